/*
 * Fragment base that requests ads through AdLibrary and places them on screen: a banner goes into
 * the layout's R.id.ad container, and sponsor ads become extra rows in a list. The long
 * onActivityCreated overload stores the section, position, ad type and sponsor slot spacing,
 * builds the ad properties and the library, and registers receivers for the drawer OPEN and CLOSE
 * broadcasts. onResume strips old sponsor rows and, in portrait with the drawer closed, requests
 * new ads; onPause drops the callbacks so late results are not delivered to this fragment. Sponsor
 * ads arrive in AppAdCallBack keyed by row position in mSponsorMap; mDataList is then rebuilt from
 * a copy of mFeed with "adLayout" markers at those positions, and the adapter is notified. A
 * CanShowAd hook can refuse an ad or hold it until loadQueuedAd.
 */
package com.beltenex.allergy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.beltenex.adLibrary.AdLibrary;
import com.beltenex.adLibrary.ad_interface.AdCallBackErrorCode;
import com.beltenex.adLibrary.ad_interface.IAdModel;
import com.beltenex.adLibrary.ad_interface.IAppAdCallBack;
import com.beltenex.adLibrary.ad_type.AdType;
import com.beltenex.adLibrary.setup.DefaultAdLibrarySetup;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergylib.util.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Subclasses supply onAdsVisible, onAdsGone and the metrics hook, hand over their list, adapter
 * and data through the setters, and call the long onActivityCreated overload.
 */
public abstract class BaseAdsFragment extends BaseFragment {

	/**
	 * Implement CanShowAd if you want to check some condition to determine when
	 * to show an ad. Return true if we should allow an ad to be shown. Return
	 * false if you don't want to show an ad at this instance.
	 */
	public interface CanShowAd {
		/**
		 * Implement canShowAd if you want to check some condition to determine
		 * when we show an ad. We will only call this function when an ad is
		 * available
		 */
		public boolean canShowAd();

		/**
		 * Override the queueAd method if you want to queue an ad for later if
		 * canShowAd method returns false. Returns true if you want to queue the
		 * last returned ad for later
		 */
		public boolean queueAd();
	}

	/*-#######################################################################
	**Data Members
	**#######################################################################*/
	

	private AdLibrary mAdLibrary;
	/**
	 * Ad type of the main library; BANNER_AD means one banner request, any other type means one
	 * sponsor request per free row.
	 */
	private AdType mAdType;
	private String mPos;
	private String mAppSection;
	/**
	 * Stays "0" until onActivityCreated or setBeltenexSection sets it.
	 */
	private String mBeltenexSection = "0";

	// feed
	public ArrayList<Object> mFeed = new ArrayList<Object>();

	// Sponsor Ad Data
	private int mSponsorAdInitialPos = 3;

	// Interval gap between two sponsor ads, not counting initial
	private int mSponsorAdSubsequentRowPos = 9;
	/**
	 * Stays "0" until onActivityCreated or setBeltenexSubSection sets it.
	 */
	private String mBeltenexSubSection = "0";
	
	private ListView mListView;
	/**
	 * The adapter's getView reads mSponsorMap, so it can return the ad view for a sponsor row.
	 */
	private SponsorAdsBaseAdapter mListAdapter;

	// Ad data
	private HashMap<String, String> mAdProperties;
	private String mAdZone;

	private BroadcastReceiver mLeftNavOpenReceiver;
	private BroadcastReceiver mLeftNavCloseReceiver;

	/**
	 * The banner view currently placed in the R.id.ad container.
	 */
	private View mAdView;

	/**
	 * Both callbacks are null after onPause; loadQueuedAd does nothing until postOnResumeAdCall
	 * sets mAppCallBack again.
	 */
	private AppAdCallBack mAppCallBack;
	private AppAdCallBack mAppCallBack101;

	// 101x101 ad box
	private AdLibrary mAdLibrary101;
	private AdType mAdType101;
	private HashMap<String, String> mAdProperties101;
	private String mAdZone101;

	/**
	 * The list as shown: the feed items plus "adLayout" string markers at sponsor rows. mFeed
	 * holds the copy without markers that every rebuild starts from.
	 */
	private ArrayList<Object> mDataList = new ArrayList<Object>();
	/**
	 * Maps a row position, taken from the ad view's Integer tag, to that ad view.
	 */
	public ConcurrentHashMap<Integer, Object> mSponsorMap = new ConcurrentHashMap<Integer, Object>();
	/**
	 * The subclass's own scroll listener, which the wrapper installed in onAdAvailable forwards
	 * to.
	 */
	private AbsListView.OnScrollListener mListViewOnScroll;

	// hold a reference to a function we call when we want to check whether or
	// not we can show an ad
	private CanShowAd mCanShowAd;

	/**
	 * Only the latest refused ad is kept; a newer queued ad replaces it.
	 */
	private List<View> mQueuedAdViews;
	private IAdModel mQueuedAdModel;

	/**
	 * Set once the list's scroll state changes; after that an arriving ad no longer scrolls the
	 * list back to its first visible row.
	 */
	private boolean hasScrolled = false;
	
	/**
	 * When true, setListView and onAdClosed request sponsor ads for every free slot.
	 */
	private boolean mPreLoadAds=false;

	public void setPreLoad(boolean mPreLoadAds) {
		this.mPreLoadAds = mPreLoadAds;
	}

	/*-#######################################################################
	**Constuctors & Oncreate
	**#######################################################################*/

	public BaseAdsFragment() {
		super();
	}

	/**
	 * Every call registers a new pair of receivers, and onDestroyView unregisters them. A
	 * pSponsAdRowPose of zero or less turns off preLoadAds.
	 */
	public void onActivityCreated(final Bundle bundle, final String pAppSection,
			final String pWebmdsSection, final String pBeltenexSubSection,
			final String pPos, final AdType pAdType, final String pAdZone,
			final int pSponsAdInitPos, final int pSponsAdRowPose) {
		mAppSection = pAppSection;
		// A non-blank section extra in the launching intent wins over pWebmdsSection.
		this.mBeltenexSection = pWebmdsSection;
		if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null) {		
			String sectionDrawer = getActivity().getIntent().getExtras().
					getString("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_AD_SECTION");
			if(sectionDrawer != null && !sectionDrawer.trim().
					equalsIgnoreCase("")) {
				this.mBeltenexSection = sectionDrawer;
			} else  {
				this.mBeltenexSection = pWebmdsSection;
			}			
			
		}
		this.mBeltenexSubSection = pBeltenexSubSection;
		this.mPos = pPos;
		this.mAdType = pAdType;
		this.mAdZone = pAdZone;
		this.mSponsorAdInitialPos = pSponsAdInitPos;
		this.mSponsorAdSubsequentRowPos = pSponsAdRowPose;
		// super stores the activity in mContext, which updateAdLibrary passes on, so it must run
		// before intialiseAdLib.
		super.onActivityCreated(bundle);
		
		intialiseAdLib();

		registerLeftNavOpenBroadcast();
		registerLeftNavCloseBroadcast();
	}
	
	/*-#######################################################################
	**intialiseAdLib
	**#######################################################################*/
	private void intialiseAdLib() {
		// Ads are requested only while SHOW_AD is on. The request is built again for the current
		// section and sub-section.
		if (!AdConstantsAllergy.SHOW_AD || getActivity() == null) {
			return;
		}
		// The properties are rebuilt on every call, but the library is created only once and then
		// reused.
		updateAdLibrary(mBeltenexSection, mBeltenexSubSection, null, null);
		if (mAdLibrary == null) {
			mAdLibrary = new AdLibrary(DefaultAdLibrarySetup.getInstance(getActivity()), null, getActivity(), AdConstantsAllergy.AD_UNIT);
		}
		mAdLibrary.setAdType(mAdType);
	}

	/*-#######################################################################
	**updateAdLibrary
	**#######################################################################*/
	protected void updateAdLibrary(final String pBeltenexSection, final String pBeltenexSubSection,
			final String params, final String params1) {
		mAdProperties = AdConstantsAllergy.getAdSpecificParameter(mContext,mAppSection,
				pBeltenexSection, pBeltenexSubSection, mPos, mAdZone, params, params1);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The portrait check below uses this orientation.
		final int orientation = getResources().getConfiguration().orientation;
		boolean isNavigationDrawerOpened=false;
		final FragmentActivity activity=getActivity();
		if(null!=activity && activity instanceof BaseNavDrawerActivity){
			isNavigationDrawerOpened = ((BaseNavDrawerActivity)activity).getDrawerState();
		}
		// Stale sponsor rows are removed first, so new ad positions refer to the plain feed.
		removeSponsorAdViewsFromDataList();

		Trace.d("BaseAdsFragment", "isNavigationDrawerOpened::"+isNavigationDrawerOpened);
		// With the drawer open, the drawer activity's own sponsor ad is requested instead, and
		// only in portrait.
		if (isNavigationDrawerOpened == false) {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				// Check for new ad only if the navigation drawer is closed
				postOnResumeAdCall();
				postOnResume101BannerAdCall();
			}
		}
		else if(orientation == Configuration.ORIENTATION_PORTRAIT	&& null != activity	&& activity instanceof BaseNavDrawerActivity){
			((BaseNavDrawerActivity) activity).getLeftNavSponsorAd();

		}
	}

	/**
	 * Runs only BaseFragment.onResume: a page tracking call and the lifecycle listener, with none
	 * of the ad requests above.
	 */
	public void trackMetricsRestrictAdCalls() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// Sponsor rows are removed before the state is saved; any exception is printed and
		// swallowed.
		try {
			removeSponsorAdViewsFromDataList();
			super.onSaveInstanceState(outState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*-#######################################################################
	**registerLeftNavOpenBroadcast
	**#######################################################################*/	
	private void registerLeftNavOpenBroadcast() {
		// When the drawer opens, both libraries are paused.
		mLeftNavOpenReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context pContext, Intent pIntent) {

				if (mAdLibrary != null) {
					mAdLibrary.onPause();
				}
				if (mAdLibrary101 != null) {
					mAdLibrary101.onPause();
				}

			}
		};
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.beltenex.allergy.OPEN");
		// This needs an attached activity; the null check in intialiseAdLib does not cover it.
		getActivity().registerReceiver(mLeftNavOpenReceiver, intentFilter);

	}

	/*-#######################################################################
	**registerLeftNavCloseBroadcast
	**#######################################################################*/
	private void registerLeftNavCloseBroadcast() {
		// When the drawer closes, the sponsor rows are stripped and both ad kinds are requested
		// again.
		mLeftNavCloseReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context pContext, Intent pIntent) {

				removeSponsorAdViewsFromDataList();
				if (mAdLibrary != null) {
					postOnResumeAdCall();
				}

				if (mAdLibrary101 != null) {
					postOnResume101BannerAdCall();
				}

			}
		};
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.beltenex.allergy.CLOSE");
		getActivity().registerReceiver(mLeftNavCloseReceiver, intentFilter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the registrations made in onActivityCreated.
		getActivity().unregisterReceiver(mLeftNavOpenReceiver);
		getActivity().unregisterReceiver(mLeftNavCloseReceiver);
	}

	// remove sponsored ad views from datalist. This returns all feed items to
	// original
	private void removeSponsorAdViewsFromDataList() {
		// Runs only when an ad is held. removeAll with a singleton drops every "adLayout" marker,
		// so the feed items stay in their order.
		if (!mSponsorMap.isEmpty()) {
			mSponsorMap.clear();
			if (mDataList != null) {
				mDataList.removeAll(Collections.singleton("adLayout"));
				if (mListAdapter != null) {
					mListAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	public void postOnPauseAdCall() {
		// Dropping the callbacks stops loadQueuedAd from replaying a queued ad while the fragment
		// is paused.
		mAppCallBack=null;
		mAppCallBack101 =null;
		

	}

	@Override
	public void onPause() {
		super.onPause();
		postOnPauseAdCall();
	}

	@Override
	public void onStop() {
		super.onStop();
		// setDataList keeps the caller's list itself as mDataList, so this clear empties that list
		// too; data must be set again after a restart.
		if (mFeed != null) {
			mFeed.clear();
		}
		if (mDataList != null) {
			mDataList.clear();
		}

	}

	public void postOnResumeAdCall() {
		// The callback dropped by postOnPauseAdCall is set again; a banner is requested at once,
		// sponsor rows for the rows of the current list.
		if (mAdLibrary == null || getActivity() == null) {
			return;
		}
		// A new callback is made on every resume.
		mAppCallBack = new AppAdCallBack();
		mAdLibrary.setAppAdCallBack(mAppCallBack);
		mAdLibrary.setScreenSpecificMap(mAdProperties);
		mAdLibrary.onResume();
		if (mAdType == AdType.BANNER_AD) {
			mAdLibrary.getAd();
		} else {
			preLoadAds();
		}
	}
	public void postOnResume101BannerAdCall() {
		// The 101 ad box is a banner in the screen's ad container.
		if (mAdLibrary101 == null || mAdType101 != AdType.BANNER_AD || getActivity() == null) {
			return;
		}
		mAppCallBack101 = new AppAdCallBack();
		mAdLibrary101.setAppAdCallBack(mAppCallBack101);
		mAdLibrary101.setScreenSpecificMap(mAdProperties101);
		mAdLibrary101.onResume();
		mAdLibrary101.getAd();
	}
	

	public void destroyAds() {		
		if (mAdLibrary != null) {
			mAdLibrary.onDestroy();
		}
		if (mAdLibrary101 != null) {
			mAdLibrary101.onDestroy();
		}
	}
	
	/**
	 * Call from the method that is able to show an ad.
	 */
	public void loadQueuedAd() {
		// Replays the held ad through the normal path. If canShowAd is still false and queueAd is
		// true, the ad is held again.
		if(mAppCallBack!=null && mQueuedAdModel!=null && mQueuedAdViews!=null){
			mAppCallBack.onAdAvailable(mQueuedAdViews, mQueuedAdModel);
			this.mQueuedAdViews = null;
			this.mQueuedAdModel = null;
		}
	}

	// True when the position is not an ad slot or already holds a sponsor ad
	public boolean hasKey(int pPosition, int pInitialPos, int pInterval) {
		if (pPosition == pInitialPos) {
			return mSponsorMap.containsKey(pPosition);
		}
		return (pPosition - pInitialPos) % pInterval != 0 || mSponsorMap.containsKey(pPosition);
	}

	/**
	 * Receives ad results; only one of its instances is registered with each library.
	 */
	private class AppAdCallBack implements IAppAdCallBack {
		private IAdModel mAdModel;
		private List<View> mViews;

		@Override
		public void onAdAvailable(List<View> pViews, IAdModel pAdModel) {
			// Do not show ad if can show ad is false
			if (mCanShowAd != null && !mCanShowAd.canShowAd()) {
				if (mCanShowAd.queueAd()) {
					mQueuedAdViews = pViews;
					mQueuedAdModel = pAdModel;
				}
				return;
			}

			if ((pViews == null) || (pViews.size() == 0)) {
				return;
			}

			this.mViews = pViews;
			this.mAdModel = pAdModel;

			final AdType adType = this.mAdModel.getAdType();
			switch (adType) {
			case BANNER_AD:
				// The banner replaces whatever the container held, is shown, and then the subclass
				// is told.
				if (isAdded() && getView() != null) {
					try {
						final LinearLayout adsLayout = (LinearLayout) getView()
								.findViewById(R.id.ad);
						if (null!=adsLayout) {
							adsLayout.removeAllViews();
							mAdView = pViews.get(0);
							adsLayout.addView(mAdView);
							adsLayout.setVisibility(View.VISIBLE);
							// Callback sent to derived class.
							onAdsVisible();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			case SPONSOR_AD:
			case DYNAMIC_SPONSOR_AD:
				if (isAdded() && getView() != null) {
					// The view's tag must be an Integer row position, which preLoadAds sets
					// through setViewTag; a second ad for the same position replaces the first.
					mSponsorMap.put((Integer) (pViews.get(0).getTag()),
							pViews.get(0));
					if (null != mDataList) {
						mDataList.clear();
					}

					// The list is rebuilt from a shallow copy of mFeed. Keys are sorted ascending,
					// so each insert sees the earlier ones: with a feed of 10 and keys 3 and 6,
					// the markers end up at final indexes 3 and 6.
					mDataList = (ArrayList<Object>) mFeed.clone();
					List<Integer> keys = Collections.list(mSponsorMap.keys());
					Collections.sort(keys);

					for (int i = 0; i < keys.size(); i++) {
						if (mSponsorMap.get(keys.get(i)) instanceof View) {
							mDataList.add(keys.get(i), "adLayout");
						}
					}

					if (null != mListAdapter && null != getActivity()) {
						// The adapter, list and Handler calls below run on the UI thread.
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mListAdapter.notifyDataSetChanged();
								// The wrapper forwards both events to the subclass listener and
								// records the first scroll state change.
								mListView
										.setOnScrollListener(new AbsListView.OnScrollListener() {
											@Override
											public void onScrollStateChanged(
													AbsListView view,
													int scrollState) {

												if (mListViewOnScroll != null) {
													mListViewOnScroll
															.onScrollStateChanged(
																	view,
																	scrollState);
												}
												hasScrolled = true;
											}

											@Override
											public void onScroll(
													AbsListView view,
													int firstVisibleItem,
													int visibleItemCount,
													int totalItemCount) {

												if (mListViewOnScroll != null) {
													mListViewOnScroll.onScroll(
															view,
															firstVisibleItem,
															visibleItemCount,
															totalItemCount);
												}
											}
										});
								// Until the user scrolls, the list is scrolled to its first
								// visible row and clicked now, and again 500 ms later through a
								// Handler on the UI thread's looper.
								if (!hasScrolled) {
									mListView.smoothScrollToPosition(mListView
											.getFirstVisiblePosition());
								}
								mListView.performClick();
								Handler mHandler = new Handler();
								mHandler.postDelayed(new Runnable() {
									public void run() {
										mListView.performClick();
										if (!hasScrolled) {
											mListView.smoothScrollToPosition(mListView.getFirstVisiblePosition());
										}
										
									}
								}, 500);
							}
						});
					}

				}
				break;
			default:
				break;
			}
		}

		
		@Override
		public void onAdClosed(View pViews, IAdModel pAdModel) {
			try {
				// Both ad kinds are requested again. Without preloading the sponsor rows are
				// stripped; with it, free slots are requested again.
				postOnResume101BannerAdCall();
				postOnResumeAdCall();
				if(!mPreLoadAds){
					removeSponsorAdViewsFromDataList();
				}
				else{
					preLoadAds();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Interstitials are ignored.
		 */
		@Override
		public void onInterstitialAvailable(Object pObject,
				IAdModel pAdModel) {			
			
		}

		@Override
		public void onError(final View pViews,
				final AdCallBackErrorCode pErrorCode, final IAdModel pAdModel) {
			try {
				// The error's model replaces the one stored by the last successful ad.
				mAdModel = pAdModel;
				if (getView() != null && mAdModel != null) {
					final LinearLayout adsLayout = (LinearLayout) getView().findViewById(R.id.ad);
					switch (pErrorCode) {
					// REMOVE_AD for a banner empties and hides the container on the UI thread.
					case REMOVE_AD:
						switch (mAdModel.getAdType()) {
						case BANNER_AD:
							if(null!=adsLayout && mContext!=null){
								mContext.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										adsLayout.removeAllViews();
										adsLayout.setVisibility(View.GONE);
										
									}
								});
								
							}
							break;
						default:
							break;
						}
						break;
					// NOTIFY_DATA_SET_CHANGED for a sponsor ad puts the first view of the last
					// shown sponsor ad into the banner container on a grey background.
					case NOTIFY_DATA_SET_CHANGED:
						switch (mAdModel.getAdType()) {
						case SPONSOR_AD:
						case DYNAMIC_SPONSOR_AD:
							if (null != adsLayout && null!=mViews && mContext!=null) {
								mContext.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.MATCH_PARENT,
												LinearLayout.LayoutParams.WRAP_CONTENT);

										adsLayout.setBackgroundColor(0xffededed);
										adsLayout.addView(mViews.get(0), lp);
										adsLayout.setVisibility(View.VISIBLE);

									}
								});

							}
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}
					// Runs for every error that has a view and a model, whatever its code.
					onAdsGone();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}// end func
	}// end calss
	
	public ArrayList<Object> getDataList() {
		// Returns the live list, markers included.
		return mDataList;
	}

	/**
	 * A null list is ignored. The list is kept by reference, and a shallow copy becomes mFeed, the
	 * base for rebuilds.
	 */
	public void setDataList(final ArrayList<Object> pDataList) {
		if (null == pDataList)
			return;
		mDataList = pDataList;
		mFeed = (ArrayList<Object>) pDataList.clone();
	}

	public ListView getListView() {
		return mListView;
	}

	public void setListView(ListView pListView) {
		this.mListView = pListView;
		// Preloading also needs the stored "wa_survey_third_question_done" flag to be true.
		if(mPreLoadAds){
			if(SharedPreferenceUtil.getBooleanFromSP(mContext, "wa_survey_third_question_done", false)){
				preLoadAds();
			}
			
		}
		
		
	}

	public void setListView(ListView pListView, AbsListView.OnScrollListener pListViewListener) {
		// The listener must be set before setListView, because the wrapper installed later
		// forwards to it.
		this.mListViewOnScroll = pListViewListener;
		setListView(pListView);
	}

	public SponsorAdsBaseAdapter getListAdapter() {
		return mListAdapter;
	}

	public void setListAdapter(SponsorAdsBaseAdapter pListAdapter) {
		this.mListAdapter= pListAdapter;
	}

	public String getBeltenexSection() {
		return mBeltenexSection;
	}

	public void setBeltenexSection(final String pBeltenexSection) {
		// Only rebuilds the properties; nothing new is requested until the next
		// postOnResumeAdCall.
		this.mBeltenexSection = pBeltenexSection;
		intialiseAdLib();
	}

	public String getBeltenexSubSection() {
		return mBeltenexSubSection;
	}

	public void setBeltenexSubSection(final String pBeltenexSubSection) {
		// Same as setBeltenexSection: the properties are rebuilt but no ad is requested.
		this.mBeltenexSubSection = pBeltenexSubSection;
		intialiseAdLib();
	}

	public void setCanShowAd(final CanShowAd pCanShowAd) {
		this.mCanShowAd = pCanShowAd;
	}

	/**
	 * Preload ads
	 */
	private void preLoadAds() {
		// One sponsor request per free sponsor row, tagged with its row position: the first at
		// mSponsorAdInitialPos, then every mSponsorAdSubsequentRowPos rows.
		if (mAdLibrary == null || mAdType == AdType.BANNER_AD || mFeed == null || mSponsorAdSubsequentRowPos <= 0) {
			return;
		}
		// Example with initial 3, interval 9 and 25 feed items: requests for positions 3, 12 and
		// 21, skipping any already held in mSponsorMap.
		for (int position = mSponsorAdInitialPos; position < mFeed.size(); position++) {
			if (!hasKey(position, mSponsorAdInitialPos, mSponsorAdSubsequentRowPos)) {
				mAdLibrary.setViewTag(position);
				mAdLibrary.getAd(false);
			}
		}
	}

	/**
	 * Called after a banner is placed.
	 */
	protected abstract void onAdsVisible();
	
	/**
	 * Called after any handled ad error.
	 */
	protected abstract void onAdsGone();

	/**
	 * Must run before postOnResume101BannerAdCall. A banner box uses the banner ad position; any
	 * other type uses mPos.
	 */
	protected void initialize101AdLib(AdType pAdType, String pAdZone,
			final String params, final String params1) {
		// params and params1 are the section and sub-section of the 101 ad box.
		if (!AdConstantsAllergy.SHOW_AD || getActivity() == null) {
			return;
		}
		mAdType101 = pAdType;
		mAdZone101 = pAdZone;
		mAdProperties101 = AdConstantsAllergy.getAdSpecificParameter(getActivity(), mAppSection, params, params1,
				pAdType == AdType.BANNER_AD ? AdConstantsAllergy.AD_POS_BANNER_AD : mPos, pAdZone);
		if (mAdLibrary101 == null) {
			mAdLibrary101 = new AdLibrary(DefaultAdLibrarySetup.getInstance(getActivity()), null, getActivity(), AdConstantsAllergy.AD_UNIT);
		}
		mAdLibrary101.setAdType(pAdType);
	}
	
	/**
	 * Works on doubles: 4.0 gives true, while 3.0 and 2.5 give false because 2.5 % 2 is 0.5.
	 */
	protected boolean isEven(double  pValue) {
		return pValue % 2 == 0;
	}

	/*-#######################################################################
	**SponsorAdsBaseAdapter
	**#######################################################################*/	
	public class SponsorAdsBaseAdapter extends BaseAdapter {

		/**
		 * Returns the held ad view for an ad position and null for every other position, so
		 * subclasses must override it for feed rows.
		 */
		@Override
		public View getView(int pPosition, View pConvertView, ViewGroup pParent) {

			if (null != mSponsorMap && mSponsorMap.size() > 0
					&& mSponsorMap.get(pPosition) instanceof View) {
				return (View) mSponsorMap.get(pPosition);
			}
			return null;

		}

		@Override
		public int getCount() {
			// Reports no rows; subclasses must override this for the list to show anything.
			return 0;
		}

		@Override
		public Object getItem(int pPosition) {
			// Returns the position itself, not a feed item.
			return pPosition;
		}

		@Override
		public long getItemId(int pPosition) {
			return 0;
		}

	}// end baseadpater

}
