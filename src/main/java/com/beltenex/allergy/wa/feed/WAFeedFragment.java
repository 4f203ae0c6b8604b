package com.beltenex.allergy.wa.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beltenex.adLibrary.ad_type.AdType;
import com.beltenex.allergy.BaseAdsFragment;
import com.beltenex.allergy.R;
import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.db.AllergySQLHelper;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergy.util.BelteNexUtils;
import com.beltenex.allergy.wa.allergy.WAAllergy;
import com.beltenex.allergy.wa.db.WAUserDataSQLHelper;
import com.beltenex.allergy.wa.model.WALocation;
import com.beltenex.allergy.wa.model.WAWeatherData;
import com.beltenex.image.ImageFetcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WAFeedFragment extends BaseAdsFragment implements
		WALocationCard.LocationCardEvents,
		WATrendingSymptomCard.WATrendingSymptomCardEvents, AbsListView.OnScrollListener {

	/**
	 * The item click handler opens the alerts manager for this position before it checks what card
	 * sits there. buildFeedItems puts the trending card here, so a change to the card order has to
	 * keep this value in step.
	 */
	private static final int ALERT_CARD_POSITION = 2;

	/**
	 * Local Fields
	 */
	private FeedFragmentEvents events;
	private ImageFetcher mImageFetcher;

	private WALocation activeLocation;
	private WAWeatherData data;

	private ListView listView;
	private FeedListAdapater listViewAdapter;

	// Cards
	private WALocationCard locationCard;
	private WAWeatherCard weatherCard;
	private WATrendingSymptomCard trendingCard;
	private WANewsletterCard newsletterCard;
	private Set<String> metricPageRanges = new HashSet<String>();
	private boolean didInitialFeedMetricFire = false;

	public interface FeedFragmentEvents {
		void onRequestLearnMore(WAAllergy allergy);

		void onRequestEditLocation();

		void onFeedRequestingLocationData();

		void onRequestAlertsManager();

		void onRequestAllergyMap();

		void onRequestShowWeatherForecast();

		void onRequestShowArticle(WAFeedData data);
	}

	/**
	 * The data and location the location card bars were last animated for;
	 * the bars animate again once either of them changes.
	 */
	private WAWeatherData lastAnimatedData = null;
	private WALocation lastAnimatedLocation = null;

	/**
	 * When true, the next onResume keeps the current page ranges and does not
	 * fire the initial page metric.
	 */
	private boolean doNotFireInitialMetrics = false;
	private boolean hideNewsLetter = false;

	private ArrayList<Object> feedItems;
	private BroadcastReceiver mNewsletterReceiver;
	private List<WAFeedData> feedData;

	/**
	 * The feed content is read once here, when the fragment is constructed: up to 8 articles and 7
	 * tips, shuffled together. buildFeedItems reuses this same order on every resume.
	 */
	public WAFeedFragment() {
		super();
		feedData = AllergySQLHelper.getFeedObjectsForType(WAFeedType.WAFeedTypeArticle, 8);
		feedData.addAll(AllergySQLHelper.getFeedObjectsForType(WAFeedType.WAFeedTypeTip, 7));
		Collections.shuffle(feedData);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.feed_fragment, container, false);
		listView = (ListView) rootView.findViewById(R.id.list);
		listView.setCacheColorHint(0);
		return rootView;
	}

	/**
	 * Saves the list state, destroys the ads and unregisters the newsletter
	 * receiver.
	 */
	@Override
	public void onPause() {
		// The scroll metric flag is cleared first so that scrolling caused by saving state and
		// tearing down ads cannot send page metrics.
		super.onPause();
		didInitialFeedMetricFire = false;
		manualStateSave();
		destroyAds();
		// Each onPause unregisters the receiver that onResume registered, keeping exactly one
		// registration while the fragment is resumed.
		unregisterNewsletter();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Any pause left over from a fling is lifted before exit-early is set, so queued image
		// work is not held back while the fragment is stopped.
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
	}

	/**
	 * Overriden method to rebuild the content of the list and cards, since
	 * the state might have changed while the feed was not visible
	 */
	@Override
	public void onResume() {
		//We do not want to reset our page range if we are just coming back from the map so we
		//protect that
		if (doNotFireInitialMetrics) {
			mShouldCallPageMetrics = false;
		} else {
			metricPageRanges.clear();
		}
		
		// This runs before super.onResume so that the section and page name are set before the
		// base class sends its page call.
		setPagecallValuesForMetrics();
		super.onResume();
		
		mImageFetcher.setExitTasksEarly(false);
		if (!doNotFireInitialMetrics) {
			sendMetricForCurrentPageWithModule(listView.getFirstVisiblePosition());
		}
		// Scroll events reach the metric call only after this point. onPause sets the flag back to
		// false, so any scrolling the list does while resuming or restoring state does not send
		// page metrics.
		didInitialFeedMetricFire = true;
		
		buildFeedItems();
		registerNewsletterBroadCast();
		
		//Now reset everything back to the initial state for the next resume
		mShouldCallPageMetrics = true;
		doNotFireInitialMetrics = false;
	}

	/*
	 * This function builds the total Cell Items Array to be send to the base
	 * fragment
	 * 
	 * CHANGE THIS TO ADD/ARRANGE CELL ITEM POSITION
	 */
	public void buildFeedItems() {
		feedItems = new ArrayList<Object>();
		feedItems.add(locationCard); // Pos 0
		feedItems.add(weatherCard); // Pos 1
		// Built anew on every resume, so thresholds changed in the alerts manager show here.
		feedItems.add(new WAAlertCard(WAUserDataSQLHelper.getAllSeasonalAllergies())); // Pos 2
		feedItems.add(trendingCard); // Pos 3
		// The newsletter card is shown only while the did_register_newletter flag is unset. With
		// it, every content card moves one position down.
		if (getActivity() != null && !getActivity().isFinishing() && !SharedPreferenceUtil.getBooleanFromSP(getActivity(), "did_register_newletter", false)) {
			feedItems.add(newsletterCard);
		}
		// Feed types other than article and tip, such as WAFeedTypeFact, are skipped and do not
		// appear in the feed.
		for (WAFeedData data : feedData) {
			if (data.getFeedType() == WAFeedType.WAFeedTypeArticle) {
				feedItems.add(new WAContentCard(data.getImageName(), data
						.getTitle(), data.getArticleDesc(), data, mImageFetcher, getActivity()));
			} else if (data.getFeedType() == WAFeedType.WAFeedTypeTip) {
				feedItems.add(new WAContentCard(data.getTitle(), data.getArticleDesc(), data, mImageFetcher, getActivity()));
			}
		}
		setPreLoad(true);

		setDataList(feedItems);
		setListView(listView, this);
		setListAdapter(listViewAdapter);
		
		listViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Overriden Activity Crate Method, we intialize all cards and image fetcher
	 * here
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The ad library has to be set up here, after the activity exists and before the cards and
		// adapter are built.
		super.onActivityCreated(savedInstanceState, "604", "20", "0", "1038",AdType.DYNAMIC_SPONSOR_AD, "342683", 2, 4);
		initialize101AdLib(AdType.DYNAMIC_SPONSOR_AD, "342683", "20", "0");
		// get the image fetcher we will use for thumbnails.
		mImageFetcher = BelteNexApplication.getInstance().getImageFetcher(
				getActivity().getSupportFragmentManager());

		setPagecallValuesForMetrics();

		// Cards are created with whatever data and location have been set so far. Either may still
		// be null here, and updateFeed pushes newer values to the cards later.
		locationCard = new WALocationCard(this, data, WAUserDataSQLHelper.getAllSeasonalAllergies(), activeLocation);
		weatherCard = new WAWeatherCard();
		trendingCard = new WATrendingSymptomCard(this, activeLocation);
		newsletterCard = new WANewsletterCard();

		// create list adapter
		listViewAdapter = new FeedListAdapater();
		listView.setAdapter(listViewAdapter);

		// set listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Fire Alerts Manager
				if (position == ALERT_CARD_POSITION) {
					requestAlertManager();

				} else if (getDataList() != null && getDataList().size() > position
				&& getDataList().get(position) instanceof WAWeatherCard) {
						events.onRequestShowWeatherForecast();

				} else if (isPositionContentCard(position)) {
					WAContentCard card = (WAContentCard) getDataList().get(position);
					if (events != null && card != null) {
						if (card.getSource() != null) {
							//Each article here is a potential metric source and we need to update to track them
							//uniquely instead of rolling them into one pile
							String pathSuffix = (card.getSource().getFeedType()== WAFeedType.WAFeedTypeTip)? "tip" : "artcl";
							Tracking.setBeaconString(BelteNexUtils.getLastPathSegmentFromUrl(card.getSource().getArticleUrl()) + "_" + pathSuffix);
						}
						events.onRequestShowArticle(card.getSource());
					}
				}
			}
		});

		// State Load
		manualStateLoad();
	}

	/**
	 * ListView Scroll event handling Calls the pane for where the user is in
	 * the list view and the current module
	 * 
	 * @param position
	 */
	private void sendMetricForCurrentPageWithModule(int position) {
		// Two list positions share one page range: positions 0 and 1 give range 0, and 4 and 5
		// give range 2. Each range is reported at most once until onResume clears the set.
		int pageRange = position / 2;
		if (!metricPageRanges.contains("" + pageRange)) {
			metricPageRanges.add("" + pageRange);
			String pageName = "beltenex.com/app-alg-home/home_feed-" + pageRange;
			// Page Name with current pane in proper format. EX:
			//
			// beltenex.com/app-alg-home/home_feed-1
			//
			Tracking.setSection("home");
			Map<String, String> metricMap = getMetricMap(pageName, pageRange);
			Tracking.getInstance(getActivity()).OmnitureTrackingAdHoc(metricMap);
		}
	}

	/**
	 * Builds metric map out
	 * 
	 * @param pageName
	 *            the name of the page
	 * @param pane
	 *            the current pane
	 * @return the metric map
	 */
	private Map<String, String> getMetricMap(String pageName, int pane) {
		Map<String, String> metricMap = new HashMap<String, String>();
		metricMap.put("prop20", pageName);
		metricMap.put("prop9", "" + pane);
		metricMap.put("prop37", "app-alg-home");
		return metricMap;
	}

	/**
	 * Checks if a position is occupied by a content card.
	 * 
	 * @param position
	 *            the position to check
	 * @return true if it is a content card, false otherwise
	 */
	private boolean isPositionContentCard(int position) {
		return getDataList().get(position) instanceof WAContentCard;
	}

	@Override
	protected void setPagecallValuesForMetrics() {
		Tracking.setSection("home");
		Tracking.setPageName("home");
	}

	/**
	 * Entrypoint for any Activity that defines a WAFeedFragment. We push the
	 * data to all the cards.
	 * 
	 * @param context
	 *            the context passed to the cards.
	 */
	public void updateFeed(Context context) {
		if (locationCard != null) {
			locationCard.update(context, data, activeLocation);
		}
		if (weatherCard != null) {
			weatherCard.update(data);
		}
		if (trendingCard != null) {
			trendingCard.update(context, activeLocation);
		}
		// Throws if called before onActivityCreated has created the adapter.
		listViewAdapter.notifyDataSetChanged();
	}

	/**
	 * updates only the weather card if all else fails
	 */
	public void updateWeatherCardWithError() {
		if (weatherCard != null) {
			weatherCard.showUpdateFailed();
		}
		listViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Entrypoint to update the map
	 * 
	 * @param location
	 */
	public void updateTrendingCard(WALocation location) {
		if (trendingCard != null) {
			trendingCard.update(getActivity(), location);
		}
	}

	/**
	 * Clears the map if it needs cleared
	 */
	public void clearTrendingMap() {
		if (trendingCard != null) {
			trendingCard.hideMap();
		}
	}

	/****************************************************************************
	 * WALocationCard Interface implementations
	 */

	/**
	 * Make a request for the AlertManager fragment
	 */
	private void requestAlertManager() {
		if (events != null) {
			events.onRequestAlertsManager();
		}
	}

	/**
	 * Set the weather object to be used by the location feed card
	 * 
	 * @param data
	 *            the weather object
	 * @param activeLocation
	 *            the active location
	 */
	public void setLocationWeatherData(WAWeatherData data, WALocation activeLocation) {
		this.data = data;
		this.activeLocation = activeLocation;
		// The unit is applied again whenever new data arrives, because each new data object starts
		// without the stored setting.
		configureTemperatureUnit();
	}

	/**
	 * Applies the stored temperature unit setting, if there is one, to the
	 * weather data
	 */
	private void configureTemperatureUnit() {
		String temperatureUnit = SharedPreferenceUtil.getStringFromSP(BelteNexApplication.getInstance().getApplicationContext(), "temperature_unit");
		if ((temperatureUnit != null) && (data != null)) {
			data.setTemperatureUnit(temperatureUnit);
		}
	}

	/****************************************************************************
	 * Fragment State Management
	 */

	/**
	 * Utility method to load the state of the listview from the
	 * manualStateLoadSaveState method of BaseFragment.
	 */
	private void manualStateLoad() {
		// mManualStateSave comes from BaseFragment and may be null. Without it, no saved list
		// position is restored.
		if (mManualStateSave != null) {
			Bundle savedState = mManualStateSave
					.manualStateLoadSaveState(getClass().getSimpleName());
			if (savedState != null) {
				Parcelable parcelable = savedState.getParcelable("state");
				if (parcelable != null) {
					listView.onRestoreInstanceState(parcelable);
				}
			}
		}
	}

	/**
	 * Utility method to save the state of the listview from onPause
	 * Uses mManualStateSave from BaseFragment
	 */
	private void manualStateSave() {
		if ((mManualStateSave != null) && (listView != null)) {
			Parcelable parcelable = listView.onSaveInstanceState();

			Bundle savedState = new Bundle();
			savedState.putParcelable("state", parcelable);

			mManualStateSave.manualStateSaveState(getClass().getSimpleName(),
					savedState);
		}
	}

	/****************************************************************************
	 * WALocationCard Interface
	 */

	@Override
	public void onLocationCardLoadingComplete() {
		if (events != null) {
			events.onFeedRequestingLocationData();
		}
	}

	@Override
	public void onLocationCardLocationTapped() {
		if (events != null) {
			events.onRequestEditLocation();
		}
	}

	@Override
	public void onLocationCardGetAlertsTapped() {
		requestAlertManager();
	}

	@Override
	public void onLocationCardBarAnimationsCompleted(WAWeatherData data,
			WALocation location) {
		lastAnimatedData = data;
		lastAnimatedLocation = location;
	}

	@Override
	public boolean shouldAnimateBarsFor(WAWeatherData data, WALocation location) {
		// Bars animate whenever anything is null, or when the data or location differs by equals
		// from the values recorded after the last completed animation.
		return (lastAnimatedData == null || lastAnimatedLocation == null
				|| data == null || location == null) ? true : !lastAnimatedData
				.equals(data) || !lastAnimatedLocation.equals(location);
	}

	/****************************************************************************
	 * WATrendingSymptomCard interface
	 */

	@Override
	public void onMapTapped() {
		if (events != null) {
			events.onRequestAllergyMap();
		}
	}

	@Override
	public void onLocationCardLearnMoreTapped(WAAllergy allergy) {
		if (events != null) {
			events.onRequestLearnMore(allergy);
		}
	}

	/****************************************************************************
	 * Setter/Getters
	 */

	public void setWeatherData(WAWeatherData data) {
		this.data = data;
	}

	public void setLocation(WALocation location) {
		this.activeLocation = location;
	}

	public void setFragmentEvents(FeedFragmentEvents events) {
		this.events = events;
	}

	/****************************************************************************
	 * Feed List Adapter (generic, not WABaseAdapter form).
	 */
	private class FeedListAdapater extends SponsorAdsBaseAdapter {

		private static final int TYPE_LOCATION_CARD = 0;
		private static final int TYPE_WEATHER_CARD = 1;
		private static final int TYPE_ALERT_CARD = 2;
		private static final int TYPE_TRENDING_CARD = 3;
		private static final int TYPE_CONTENT_CARD = 4;
		private static final int TYPE_AD_CARD = 5;
		private static final int TYPE_NEWSLETTER_CARD = 6;

		/**
		 * Empty constructor for Feed List Adapter
		 */
		private FeedListAdapater() {
			super();
		}

		@Override
		public Object getItem(int position) {
			return getDataList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			if (getDataList() != null && getDataList().size() > 0) {

				// A list of exactly two items is padded with a hidden view
				// so that it holds three items.
				if (getDataList().size() == 2) {
					View intervening = new View(mContext);
					intervening.setVisibility(View.GONE);
					getDataList().add(intervening);
					return 3;
				}

				return getDataList().size();
			}
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 7;
		}

		/**
		 * @category baseadapter method
		 */
		@Override
		public int getItemViewType(int position) {

			// Account for the ad card that always show up
			if (position >= getDataList().size()) {
				return TYPE_AD_CARD;
			}

			// Location Card
			if (getDataList().get(position) instanceof WALocationCard) {
				return TYPE_LOCATION_CARD;
			}

			// Weather Card
			else if (getDataList().get(position) instanceof WAWeatherCard) {
				return TYPE_WEATHER_CARD;
			}

			// Alert Card
			else if (getDataList().get(position) instanceof WAAlertCard) {
				return TYPE_ALERT_CARD;
			}

			// Trending Card
			else if (getDataList().get(position) instanceof WATrendingSymptomCard) {
				return TYPE_TRENDING_CARD;
			}

			// Content Card
			else if (getDataList().get(position) instanceof WAContentCard) {
				return TYPE_CONTENT_CARD;
			}
			else if (getDataList().get(position) instanceof WANewsletterCard) {
				return TYPE_NEWSLETTER_CARD;
			}
			return TYPE_AD_CARD;
		}

		/**
		 * @category baseadapter method
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views from the base ad adapter take priority over the card views.
			View customView = super.getView(position, convertView, parent);
			if (customView != null) {
				return customView;
			} else if (getDataList().get(position) instanceof WAFeedCard) {
				WAFeedCard card = (WAFeedCard) getDataList().get(position);

				//if we are hiding the newsletter card, just display a blank card
				if (hideNewsLetter && card instanceof WANewsletterCard ) {
					return new View(getActivity());
				} else {
					return card.constructView(getActivity(), convertView,
							getActivity().getLayoutInflater());
				}
			}

			return convertView;
		}
	}

	private void registerNewsletterBroadCast() {
		mNewsletterReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// This reads the same flag as buildFeedItems. The card is hidden now, and it is
				// left out altogether at the next rebuild.
				if (SharedPreferenceUtil.getBooleanFromSP(getActivity(), "did_register_newletter", false )) {
					hideNewsLetter = true;
				} else {
					if (newsletterCard != null) {
						newsletterCard.setClickable();
					}
				}

				listViewAdapter.notifyDataSetChanged();
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.beltenex.allergy.NEWSLETTER");
		getActivity().registerReceiver(mNewsletterReceiver, filter);
	}
	
	private void unregisterNewsletter(){
		getActivity().unregisterReceiver(mNewsletterReceiver);
	}

	/** 
	 * pass in true for this argument if you are about to return to the feed
	 * and want the next onResume to keep the current page ranges and skip the
	 * initial page metric.
	 */
	public void setDoNotFireOnResumeMetrics(boolean shouldNotReinitializeAnalyticsState) {
		this.doNotFireInitialMetrics = shouldNotReinitializeAnalyticsState;
	}

	@Override
	protected void onAdsVisible() {

	}

	@Override
	protected void onAdsGone() {

	}

	/****************************************************************************
	 * Scroll Listener Interface
	 */

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// 2 is AbsListView.SCROLL_STATE_FLING. Any other state, idle or touch scroll, resumes
		// image loading.
		if (scrollState != 2) {// SCROLL_STATE_FLING = 2
			mImageFetcher.setPauseWork(false);
		} else {
			//Only pause the image fetcher while flinging on API levels below 11
			if (Build.VERSION.SDK_INT < 11) {
				mImageFetcher.setPauseWork(true);
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Scroll events that arrive before onResume has sent the first page metric are ignored.
		if (didInitialFeedMetricFire) {
			sendMetricForCurrentPageWithModule(firstVisibleItem);
		}
	}

}
