/*
 * Shows the allergy dashboard for the selected persona. Each resume sets metrics names, builds the
 * action bar, asks the weather utility for data for the selected location's zip code, and checks
 * session counters. When data arrives, the listener shows the page and then, on the UI thread,
 * fills in the profile and location, the day and night weather, a tip from the local database, and
 * a column of allergy level bars. When no data is available, the page is swapped for a
 * no-connection layout with a retry button. Views are bound once in onActivityCreated, so every
 * later update depends on mView and mContext, which onCreateView sets first.
 */
package com.beltenex.allergy.dashboard;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beltenex.adLibrary.ad_type.AdType;
import com.beltenex.allergy.BaseAdsFragment;
import com.beltenex.allergy.R;
import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.db.BelteNexAllergy101SQLHelper;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.util.AllergyUtils;
import com.beltenex.allergy.util.Constants;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergy.util.UserSettings;
import com.beltenex.allergy.util.BelteNexUtils;
import com.beltenex.allergy.util.ui.AllergyLevelBarView;
import com.beltenex.allergy.util.ui.RemoteWebViewActivity;
import com.beltenex.allergy.util.ui.WebViewActivity;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.beans.AllergyArticleDataBean;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Acts as the click listener for the weather header, tip, retry and Allergy 101 views, and tells
 * them apart by view id in onClick. Each bar in the graph gets its own anonymous listener instead.
 */
public class AllergyForecastFragment extends BaseAdsFragment implements OnClickListener {

	/**
	 * Host activity, cast in onCreateView, so attaching this fragment to any other activity type
	 * throws ClassCastException there. It is used for the UI thread, the action bar, the options
	 * menu and handing off to other screens.
	 */
	private AllergyForecastActivity mContext;
	private View mView;
	private ImageView mDayTimeImage, mNightTimeImage, mLocationIcon;
	private TextView mDayTemperatureTextView, mNightTemperatureTextView, mWeatherDaySubtext,
						mWeatherNightSubtext, mProfileNameText, mLocationNameText, mTipTV
						,mTipSubTv, mAllergyLevelHintTextview;
	private ScrollView mPageScrollview;
	private RelativeLayout tiplayout, mNoConnectLayout, mProgressbarLayout, mAllergy101Relativelayout;
	private LinearLayout mWeatherHeaderLayout;
    private RelativeLayout mRetryBtn;
	private final String TAG = AllergyForecastFragment.class.getSimpleName();
	/**
	 * Filled only after onCreateOptionsMenu has run. Until then, show and hide requests fall back
	 * to invalidating the menu so that it gets built.
	 */
	private MenuItem mHelpMenuItem;
	/**
	 * Article from the most recent tip load, read by the tip click handlers. A tap before any tip
	 * has loaded finds it null and opens nothing.
	 */
	private AllergyArticleDataBean mAllergyArticleBean;
	// Metrics
    private String mPageNameDashboard = "dash";
    private String mSectionDashboard = "dash";
    private String mBeaconWeather = "weather";
    private String mBeaconDriver = "driver";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mView = inflater.inflate(R.layout.fragment_dashboard_screen, container, false);
		mContext = (AllergyForecastActivity) getActivity();
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Hands the base class its ad settings, a banner ad type among them, before this
		// fragment's views are bound.
		super.onActivityCreated(savedInstanceState, "604",
				"0", "0", "1006", 
				AdType.BANNER_AD, "238703", 0, 0);
		initFragmentViews();
	}
	
	/**
	 * Method to initialize all required views for this fragment
	 */
	private void initFragmentViews() {
		mWeatherHeaderLayout = (LinearLayout) mView.findViewById(R.id.weather_header_layout);
		mDayTemperatureTextView = (TextView) mView.findViewById(R.id.day_temperature_text);
		mNightTemperatureTextView = (TextView) mView.findViewById(R.id.night_temperature_text);
		mDayTimeImage = (ImageView) mView.findViewById(R.id.day_time_image);
		mNightTimeImage = (ImageView) mView.findViewById(R.id.night_time_image);
		mWeatherDaySubtext = (TextView) mView.findViewById(R.id.wheather_day_subtext);
		mWeatherNightSubtext = (TextView) mView.findViewById(R.id.wheather_night_subtext);
		mProfileNameText = (TextView) mView.findViewById(R.id.profile_name_text);
		mTipSubTv =(TextView) mView.findViewById(R.id.tip_sub_text);
		mLocationNameText = (TextView) mView.findViewById(R.id.location_name_text);
		mLocationIcon = (ImageView) mView.findViewById(R.id.location_img);
		mRetryBtn = (RelativeLayout) mView.findViewById(R.id.retrytext);
		tiplayout = (RelativeLayout) mView.findViewById(R.id.rel_tip_layout);
		mTipTV = (TextView) mView.findViewById(R.id.tip_text);
		mAllergyLevelHintTextview = (TextView) mView.findViewById(R.id.allergy_level_hint_textview);
		mPageScrollview = (ScrollView) mView.findViewById(R.id.page_scrollview);
		mNoConnectLayout = (RelativeLayout) mView.findViewById(R.id.no_connection_dashboard_layout);
		mProgressbarLayout = (RelativeLayout) mView.findViewById(R.id.progressbar_layout);
		mAllergy101Relativelayout = (RelativeLayout) mView.findViewById(R.id.allergy_101_relativelayout);
		// All four views report to this fragment's onClick, which picks the action by the clicked
		// view's id.
		mWeatherHeaderLayout.setOnClickListener(this);
		tiplayout.setOnClickListener(this);
		mRetryBtn.setOnClickListener(this);
		mAllergy101Relativelayout.setOnClickListener(this);
	}
	
    /**
     * Method to show the allergy forecast UI 
     */
    private void showAllergyForecastUI() {
    	mPageScrollview.setVisibility(View.VISIBLE);
    	mNoConnectLayout.setVisibility(View.GONE);
    	if (mHelpMenuItem != null) {
    		mHelpMenuItem.setVisible(true);
    	} else if (mContext != null) {
    		invalidateMenuOptions();
    	}
    }
    
    /**
     * Method to hide the allergy forecast UI 
     */
    private void hideAllergyForecastUI() {
		// Wrapped in runOnUiThread, so the view changes run on the main thread whatever thread
		// calls this method. Allergy 101 is hidden too, and it only comes back after a later graph
		// rebuild that adds bars.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPageScrollview.setVisibility(View.GONE);
				mAllergy101Relativelayout.setVisibility(View.GONE);
				mNoConnectLayout.setVisibility(View.VISIBLE);
				if (mHelpMenuItem != null) {
		    		mHelpMenuItem.setVisible(false);
		    	} else if (mContext != null) {
		    		invalidateMenuOptions();
		    	}
			} 	
    	});
    }
    
    /**
	 * Method to handle need for invalidating the Options Menu
	 * 
	 */
	private void invalidateMenuOptions() {
		// Both branches make the menu rebuild, which leads to onCreateOptionsMenu running and
		// setting mHelpMenuItem.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Honeycomb and newer versions
			mContext.invalidateOptionsMenu();
		} else {
			// Add support for pre-HONEYCOMB versions
			mContext.supportInvalidateOptionsMenu();
		}
	}
	
	/**
	 * Updates the profile name and location of the user in the dashboard.
	 */
	private void updateProfileNameAndLocation(TreeMap<String, Object> accWeatherDataMap) {
		// The persona id comes from the settings singleton. The profile name is resolved from that
		// id alone, while the location name is resolved from the id together with the weather map.
		UserSettings singleton = UserSettings.singleton(mContext);
		String selectedPersonaId = singleton.getSelectedPersonaId();
		mProfileNameText.setText(AllergyUtils.getSelectedPersonaProfileName(mContext, selectedPersonaId));
		mLocationNameText.setText(AllergyUtils.getLocationNameOfSelectedPersona(selectedPersonaId, accWeatherDataMap));
		mLocationIcon.setImageResource(R.drawable.ic_locator);
	}
	
	private void initializeTriggerLevelGraph(final TreeMap<String, Object> accWeatherDataMap) {
		
		LinearLayout graphViewPanel = (LinearLayout) mView.findViewById(R.id.graphview_parent);
		// Every separator is full width and 20 px tall, and the same params object is reused for
		// each one added.
		final LinearLayout.LayoutParams separatorLayoutParams = new LinearLayout.LayoutParams(android.widget.AbsListView.LayoutParams.MATCH_PARENT, 20);
		
		//If the Graph view is initialized multiple times, the tree map collection would be added to the Child views again. 
		//Hence, remove all the Child Views while initiating the Graph View.
		graphViewPanel.removeAllViews();
		
		// Each list entry is a map whose "allergyObject" key holds the bean for one allergy type.
		// An entry that is null, empty or has no bean adds no bar.
		final ArrayList<TreeMap<String, Object>> allergyObjectArray = BelteNexAllergy101SQLHelper.getAllergyObjectArray(mContext, accWeatherDataMap);

		Trace.d(TAG, "allrgy type arr count::" + (allergyObjectArray != null ? allergyObjectArray.size() : allergyObjectArray));
		
		// A null or empty list skips this whole block, including the hint text and Allergy 101
		// updates, so those views keep their previous state.
		if(allergyObjectArray != null && allergyObjectArray.size() > 0){
		
		for(int allergyCount = 0; allergyCount < allergyObjectArray.size(); allergyCount++){
			
			TreeMap<String, Object> allergyObjectMap = allergyObjectArray.get(allergyCount);
			
			if(allergyObjectMap != null && allergyObjectMap.size() > 0 ){
				
				final AllergyTypeDataBean allergyTypeDataObject = (AllergyTypeDataBean) allergyObjectMap.get("allergyObject"); 
				
				if(allergyTypeDataObject != null){
					final View separatorView = new View(getActivity().getApplicationContext());
					separatorView.setMinimumHeight(20);
					separatorView.setBackgroundColor(Color.WHITE);
					
					int allergyLevelValue = allergyTypeDataObject.getAllergyLevelValue();
					
					Trace.d(TAG, "allergyLevelValue::" + allergyLevelValue);
					// Allergy id 5, which addDynamicText treats as the dust reading, is split into
					// 10 segments; every other id gets 5.
					int barSplitSegmentsSize = getBarSplitSegmentsSize(allergyTypeDataObject);
					Trace.d(TAG, "barSplitSegmentsSize::" + barSplitSegmentsSize);
					final int[] barGradientColorCodes = AllergyUtils.getBarGradientColorCode(mContext, allergyTypeDataObject.getAllergyIDType(), allergyTypeDataObject.getAllergyLevelValue());
					Trace.d(TAG, "barGradientColorCodes::" + barGradientColorCodes);
					
					final String allergyLevelText = allergyTypeDataObject.getAllergyTypeName();
					final String allergyTypeText = getAllergyTypeText(allergyTypeDataObject);
					
					// The list index is passed in as the bar's position, together with its level,
					// segment count, gradient colors and both label texts.
					AllergyLevelBarView obj = new AllergyLevelBarView(getActivity().getApplicationContext(),
													  allergyCount, allergyLevelValue, barSplitSegmentsSize, 
													  barGradientColorCodes, allergyLevelText, allergyTypeText);
					Trace.d(TAG, "HEIGHT OF THE TABBAR::::::" + obj.getHeight());
															
					obj.setBackgroundResource(R.drawable.graphview_gradient_shape);
					graphViewPanel.addView(obj);
					// A bar's id is its list index, so ids start at 0 on every rebuild. These ids
					// never reach this fragment's onClick, because each bar has its own listener.
					obj.setId(allergyCount);
					graphViewPanel.addView(separatorView, separatorLayoutParams);
					
					// The hint text is computed again at tap time. When the pollen map is present,
					// addDynamicText also stores this allergy's level index on the application
					// object. The next lines read it back, so the Bundle carries the index for the
					// bar that was tapped rather than the last one drawn.
					obj.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Trace.d(TAG, "Test bar allergylevelText::" + allergyLevelText);
							Trace.d(TAG, "Test bar allergyTypeText::" + allergyTypeText);
							String dynamicForecastText = addDynamicText(accWeatherDataMap, allergyTypeDataObject.getAllergyIDType());
							int allergyType=allergyTypeDataObject.getAllergyIDType();
							int arrayPosition=BelteNexApplication.getInstance().getArrayIndexPosition();
							Bundle dashboardColleaborator = new Bundle();
							dashboardColleaborator.putString("com.beltenex.webmdtemplateapp.EXTRA_DASHBOARD_ALLERGY_LEVEL_TEXT", allergyLevelText);
							dashboardColleaborator.putString("com.beltenex.webmdtemplateapp.EXTRA_DASHBOARD_ALLERGY_TYPE_TEXT", allergyTypeText);
							dashboardColleaborator.putString("com.beltenex.webmdtemplateapp.EXTRA_DASHBOARD_ALLERGY_TEXT", dynamicForecastText);
							dashboardColleaborator.putIntArray("com.beltenex.webmdtemplateapp.EXTRA_DASHBOARD_GRADIENT_COLORS", barGradientColorCodes);
							dashboardColleaborator.putInt("com.beltenex.webmdtemplateapp.EXTRA_DASHBOARD_ARRAY_INDEX", arrayPosition);
							dashboardColleaborator.putInt("com.beltenex.webmdtemplateapp.EXTRA_DASHBOARD_ALLERGY_ID", allergyType);
							// The host activity receives the Bundle of labels, hint text, colors,
							// level index and allergy id, and shows the detail screen from it.
							mContext.showAllergyForecastNotificationFragment(dashboardColleaborator);
						}
					});
				}
			}
			
		}
		
		// With more than one bar, the shared hint is hidden. With exactly one bar, the hint shows
		// that allergy's own level text.
		if(allergyObjectArray.size() > 1){
			mAllergyLevelHintTextview.setVisibility(View.GONE);
		}
		else{
			mAllergyLevelHintTextview.setVisibility(View.VISIBLE);
			//If only one allergy type present, then show its own text. eg: Mold
			if(allergyObjectArray != null && allergyObjectArray.size() > 0){
				TreeMap<String, Object> allergyObjectMap = allergyObjectArray.get(0);
				
				if(allergyObjectMap != null && allergyObjectMap.size() > 0 ){
					
					final AllergyTypeDataBean allergyTypeDataObject = (AllergyTypeDataBean) allergyObjectMap.get("allergyObject"); 
					
					if(allergyTypeDataObject != null){
						String dynamicForecastText = addDynamicText(accWeatherDataMap, allergyTypeDataObject.getAllergyIDType());
						mAllergyLevelHintTextview.setText(dynamicForecastText);
					}
				}
			}	
		}
		
		//Show Allergy-101 layout after any Allergy Item added to the graph.
		if(allergyObjectArray != null && allergyObjectArray.size() > 0){
			mAllergy101Relativelayout.setVisibility(View.VISIBLE);
		}
		
	  }
	}
	
	/**
	 * Returns the default help string unless the map holds a non-empty "AIRPOLLEN" map. In that
	 * case a level index is chosen for the allergy id, and the text is looked up under
	 * "ALLERGY_TYPE_<id>" and "LEVEL_<index>". For example, id 6 with TREE_VAL 3 looks up
	 * ALLERGY_TYPE_6 and LEVEL_3.
	 */
	private String addDynamicText(TreeMap<String, Object> accWeatherDataMap, int allergyId) {
		//For individual bar graphs, look up the hint text by allergy type and level.
		String textValue = getResources().getString(R.string.allergy_bar_help_text);
		int arrayIndex = 0;
		if(accWeatherDataMap != null){
			TreeMap<String, Object> allergensTreeMap = (TreeMap<String, Object>) accWeatherDataMap.get("AIRPOLLEN");
			if(allergensTreeMap != null && allergensTreeMap.size() > 0){
				String allergyTypeKey = "ALLERGY_TYPE_" + allergyId;
				// Ids 3, 6, 7 and 8 read an Integer level straight from the pollen map. Id 5
				// derives its level from the dust index string. Any other id, or a missing key,
				// keeps index 0.
				switch (allergyId) {
				case 3:
					if(allergensTreeMap != null && allergensTreeMap.containsKey("MOLD_VAL")){
						arrayIndex = (Integer) allergensTreeMap.get("MOLD_VAL");
					}
					break;
				case 5:
					TreeMap<String, Object> indicesTreeMap = (TreeMap<String, Object>) accWeatherDataMap.get("INDICES");
					if(indicesTreeMap != null && indicesTreeMap.containsKey("Dust")){
						String dustValue = (String) indicesTreeMap.get("Dust");
						if(dustValue != null && !dustValue.trim().equals("")){
							// The dust value must be a plain decimal integer string, or parseInt
							// throws NumberFormatException out of this method.
							int dustIntValue = Integer.parseInt(dustValue);
							// Buckets the dust reading into 0 to 5: 9 and above gives 5, 8 gives
							// 4, 6 or 7 gives 3, 4 or 5 gives 2, 2 or 3 gives 1, and 1 or below
							// stays 0. For example, a reading of "7" gives index 3.
							if(dustIntValue >= 9){
								arrayIndex = 5;
							}
							else if(dustIntValue > 7){
								arrayIndex = 4;
							}
							else if(dustIntValue > 5){
								arrayIndex = 3;
							}
							else if(dustIntValue > 3){
								arrayIndex = 2;
							}
							else if(dustIntValue > 1){
								arrayIndex = 1;
							}
						}
					}
					break;
				case 6:
					if(allergensTreeMap != null && allergensTreeMap.containsKey("TREE_VAL")){
						arrayIndex = (Integer) allergensTreeMap.get("TREE_VAL");
					}
					break;
				case 7:
					if(allergensTreeMap != null && allergensTreeMap.containsKey("GRASS_VAL")){
						arrayIndex = (Integer) allergensTreeMap.get("GRASS_VAL");
					}
					break;
				case 8:
					if(allergensTreeMap != null && allergensTreeMap.containsKey("WEED_VAL")){
						arrayIndex = (Integer) allergensTreeMap.get("WEED_VAL");
					}
					break;
				default:
					break;
				}
				Trace.d(TAG, "AllergyLevel::"+allergyId+"arrayIndex::"+arrayIndex);
				// Kept on the application object because the bar click handler reads it back right
				// after calling this method.
				BelteNexApplication.getInstance().setArrayIndexPosition(arrayIndex);
				String allergyLevelKey = "LEVEL_" + arrayIndex;
				Trace.d(TAG, "allergyTypeKey::"+allergyTypeKey+"::levelKey::"+allergyLevelKey);
				textValue = BelteNexApplication.getInstance().getAllergyHintText(allergyTypeKey, allergyLevelKey);
				Trace.d(TAG, "textValue::"+textValue);
			}
		}
		
		return textValue;
	}

	private int getBarSplitSegmentsSize(AllergyTypeDataBean obj){
		return (obj.getAllergyIDType() == 5) ? 10 : 5;
	}
	
	/**
	 * Trims the level name and upper-cases it, so " moderate " becomes "MODERATE". A name equal to
	 * "none" in any case becomes the no-alert message, and a null name gives an empty string.
	 */
	private String getAllergyTypeText(AllergyTypeDataBean obj) {
		String allergyLevelText ="";
		
		if(obj.getAllergyLevelName() != null){
			allergyLevelText = obj.getAllergyLevelName().trim().equalsIgnoreCase("NONE")?"NO ALERT - TODAY LOOKS GOOD!":obj.getAllergyLevelName().trim().toUpperCase();
		}
		
		return allergyLevelText;
	}

	@Override
    public void onResume() {
		// Runs the full refresh on every resume: metrics names, then the action bar, then a new
		// weather data request, then the session-count checks.
		setPagecallValuesForMetrics(); // Set Metrics Page/Section names
        super.onResume();
        initActionBar();
        getAccuWeatherData();
        showTourSlide();
        showRatePopup();
	}

	/**
	 * Shows dialog 2010 only when the stored count is exactly 3, then writes 4 so this branch
	 * cannot match again. This method never sets the counter to any other value.
	 */
	private void showTourSlide(){
        int sessionCount = SharedPreferenceUtil.getIntFromSP(mContext, "SP_TRACKER_TOUR_SESSION_COUNT", 0);
        Trace.d(TAG, "showTourSlide::sessioncount::" + sessionCount);
        if(sessionCount == 3){
            SharedPreferenceUtil.saveIntInSP(mContext, "SP_TRACKER_TOUR_SESSION_COUNT", ++sessionCount);
            //Show the tour slide.
            mContext.showDialogFragment(2010);
        }
    }

    /**
     * Reads the rate counter. At exactly 50 it is moved on to 51, so that branch matches only
     * once.
     */
    private void showRatePopup(){
        int sessionCount = SharedPreferenceUtil.getIntFromSP(mContext, "SP_RATE_SESSION_COUNT", 0);
        Trace.d(TAG, "Test: showRatePopup::sessioncount::" + sessionCount);
        if(sessionCount == 50){
            SharedPreferenceUtil.saveIntInSP(mContext, "SP_RATE_SESSION_COUNT", ++sessionCount);
            Trace.d(TAG, "Test: 50 Sessions show:"+sessionCount);
        }else if(sessionCount == 5 &&
                !SharedPreferenceUtil.getBooleanFromSP(mContext, "preference_rate_declined", false) ){
        	SharedPreferenceUtil.saveIntInSP(mContext, "SP_RATE_SESSION_COUNT", sessionCount);
        }
    }

	/**
	 * Loads the article for the current weather data and splits its copy at the "</b><br>" marker.
	 * The first part becomes the bold tip and the second part an optional subtext, both passed
	 * through stripHtml. For example, "<b>Close windows</b><br>Pollen peaks at noon" gives the tip
	 * "Close windows" and the subtext "Pollen peaks at noon".
	 */
	private void getDashBoardTipData(TreeMap<String, Object> accWeatherDataMap) {
		String contentCopy, tipBoldText, tipSubText ="";
		try {
			// Stored in the field because the tip click handlers later use this article's URL,
			// type and file name.
			mAllergyArticleBean = BelteNexAllergy101SQLHelper.getContentDriverContent(mContext, accWeatherDataMap);
			if(mAllergyArticleBean != null){
				contentCopy = mAllergyArticleBean.getContentCopy();
				//<tip text>["</b><br>"]<tip subtext>
				Trace.d(TAG, "contentCopy::"+contentCopy);
				if (contentCopy != null) {
					// Copy without the marker is shown whole as the tip, and the subtext view is
					// hidden.
					if(contentCopy.contains("</b><br>")){
						// String.split splits at every marker and drops trailing empty strings.
						// Copy ending in the marker therefore gives one part, and the subtext is
						// hidden. Copy that is only the marker gives no parts and falls to the
						// whole-copy branch. Any parts after the second are ignored.
						String[] contentStringArray = contentCopy.split("</b><br>");
						if(contentStringArray != null && contentStringArray.length > 0){
							if (contentStringArray.length > 0) {
								tipBoldText = contentStringArray[0];
								mTipTV.setText(stripHtml(tipBoldText));
							} else {
								tipBoldText = "";
							}
							Trace.d(TAG, "tipBoldText::"+tipBoldText);
							if (contentStringArray.length > 1) {
								tipSubText = contentStringArray[1];
							} else {
								tipSubText = "";
							}
							Trace.d(TAG, "tipSubText::"+tipSubText);
							if(tipSubText != null && !tipSubText.trim().equals("")){
								mTipSubTv.setVisibility(View.VISIBLE);
								if(tipSubText.contains("<br>")){
									// Inner <br> tags are turned into spaces before stripping;
									// otherwise Html.fromHtml would render them as line breaks in
									// the subtext.
									tipSubText = tipSubText.replaceAll("<br>", " ");
									mTipSubTv.setText(stripHtml(tipSubText));
								}
								else{
									mTipSubTv.setText(stripHtml(tipSubText));
								}
							}
							else{
								mTipSubTv.setVisibility(View.GONE);
							}
						}
						else{
							mTipTV.setText(stripHtml(contentCopy));
							mTipSubTv.setVisibility(View.GONE);	
						}
					}
					else{
						mTipTV.setText(stripHtml(contentCopy));
						mTipSubTv.setVisibility(View.GONE);
					}
				} else {
					mTipTV.setText("");
					mTipSubTv.setVisibility(View.GONE);
				}
			} else {
				Trace.d(TAG, "DB Not Created:: ");
				mTipTV.setText("");
				mTipSubTv.setVisibility(View.GONE);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Html.fromHtml parses the markup into styled text and toString drops the styling, so
	 * "<b>Tip</b>" becomes "Tip".
	 */
	public String stripHtml(String html) {
        return Html.fromHtml(html).toString();
    }
	
	/**
	 * Method to initialize the ActionBar
	 */
	private void initActionBar() {
		
        final LayoutInflater inflater = mContext.getLayoutInflater();
        // Inflated with no parent because the action bar takes ownership of the view through
        // setCustomView.
        final View customActionBarView = inflater.inflate(R.layout.actionbar_title, null);
        TextView title = (TextView) customActionBarView.findViewById(R.id.actionbar_title_text);
        title.setText(R.string.allergy);      
        mContext.getSupportActionBar().setCustomView(customActionBarView);
        
        // The cached forecast for the selected zip code matters only when the device is offline.
        TreeMap<String, Object> treeMapList = AccuWeatherDataUtil.getCachedForecastDataForSelectedZipcode(AllergyUtils.getZipcodeForSelectedLocation());
        
        // Online, or offline with a cached forecast, turns on up navigation, the custom title and
        // the drawer toggle. Offline with no cache turns up navigation and the drawer off.
        if (AllergyUtils.isOnline(mContext)) {
        	mContext.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        	mContext.getSupportActionBar().setDisplayShowCustomEnabled(true);
        	mContext.enableDraweToggle();
        } else {
        	if (treeMapList == null) {
        		mContext.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                mContext.getSupportActionBar().setDisplayUseLogoEnabled(false);
                mContext.disableDrawerToggle();
        	} else {
        		mContext.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    		mContext.getSupportActionBar().setDisplayShowCustomEnabled(true);
	    		mContext.enableDraweToggle();
        	}	
        }
        
        mContext.getSupportActionBar().setDisplayShowHomeEnabled(true);
		mContext.getSupportActionBar().setDisplayShowTitleEnabled(false);
	}
	
    private void getAccuWeatherData() {
    	// The listener's callbacks drive the page state: the progress bar during the request, then
    	// either the no-connection layout or a full dashboard update.
    	AccuWeatherDataUtil.checkAccuWeatherData(new AccuWeatherDataListener() {
			
			@Override
			public void onTaskPreExecute() {
				// Set directly, without runOnUiThread, unlike the hide in onTaskPostExecute.
				mProgressbarLayout.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onTaskPostExecute() {
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mProgressbarLayout.setVisibility(View.GONE);
					}
				});
			}
			
			@Override
			public void onProgressUpdate(int state){
			}

			@Override
			public void onAccuWeatherDataNotAvailable() {
				hideAllergyForecastUI();
			}

			@Override
			public void onAccuWeatherDataAvailable(
					TreeMap<String, Object> accWeatherDataMap) {
				showAllergyForecastUI();
				// The page is made visible before the update is posted, so the views are shown
				// while their content is still being filled.
				updateDashBoardUI(accWeatherDataMap);
			}

			@Override
			public void onAccuWeatherDataAvailable(
					ArrayList<TreeMap<String, Object>> accWeatherListArray) {
				//Do nothing! Not required!
			}
			
				
		}, AllergyUtils.getZipcodeForSelectedLocation(), getActivity());
	}
    
    /**
     * Follows FORECAST, then key "1", then DAYTIME and NIGHTTIME. Each icon code sets a subtext
     * and an icon. Both the high and low temperatures are read from the daytime map only. The map
     * argument must not be null, since containsKey is called on it straight away.
     */
    private void collaborateComponentWeatherData(final TreeMap<String, Object> accWeatherDataMap){
    	/**
    	 * Collaeborate the forecast weather data to the current weather UI
    	 */
    	TreeMap<String, Object> firstDayDataMap = null;
    	if (accWeatherDataMap.containsKey("FORECAST")) {
    		TreeMap<String, Object> forecastDataMap = (TreeMap<String, Object>) accWeatherDataMap
					.get("FORECAST");
    		if (forecastDataMap != null && forecastDataMap.containsKey("1")) {
    			firstDayDataMap = (TreeMap<String, Object>) forecastDataMap
    					.get("1");
    		}
    	}
    	
    	TreeMap<String, Object> dayTimeMap = null;
    	
    	if (firstDayDataMap != null && firstDayDataMap.containsKey("DAYTIME")) {
    		 dayTimeMap = (TreeMap<String, Object>) firstDayDataMap
    				.get("DAYTIME");
    		 if (dayTimeMap != null && dayTimeMap.containsKey("WEATHERICON")) {
     			String iconValue = (String) dayTimeMap.get("WEATHERICON");
     			if (iconValue != null && !iconValue.trim().equals("")) {
     				// Get mapping text for the weather icon.
     				mWeatherDaySubtext.setText(BelteNexApplication.getInstance()
     						.getWeatherMappingInfo(
     								Integer.parseInt(iconValue)));
     				// Left-pads the icon code with zeros to two digits: "7" becomes
     				// "007".substring(1), giving "ic_07", while "12" becomes "0012".substring(2),
     				// giving "ic_12".
     				setWeatherIconValue(
     						"ic_" + 
     						("00" + iconValue).substring(iconValue.length()), true);
     			}
     		}
    	}
    	
    	if (firstDayDataMap != null && firstDayDataMap.containsKey("NIGHTTIME")) {
    		TreeMap<String, Object> nightTimeMap = (TreeMap<String, Object>) firstDayDataMap
    				.get("NIGHTTIME");
    		if (nightTimeMap != null && nightTimeMap.containsKey("WEATHERICON")) {
     			String iconValue = (String) nightTimeMap.get("WEATHERICON");
     			if (iconValue != null && !iconValue.trim().equals("")) {
     				// Get mapping text for the weather icon.
     				mWeatherNightSubtext.setText(BelteNexApplication.getInstance()
     						.getWeatherMappingInfo(
     								Integer.parseInt(iconValue)));
     				setWeatherIconValue(
     						"ic_" + 
     						("00" + iconValue).substring(iconValue.length()), false);
     			}
     		}
    	}
    	if (dayTimeMap != null && dayTimeMap.containsKey("HIGHTEMPERATURE")) {
    		String highTemperature = (String) dayTimeMap.get("HIGHTEMPERATURE");
    		AllergyUtils.getWeatherDataBasedOnUnits(mContext, highTemperature, mDayTemperatureTextView);
    	}
    	
    	if (dayTimeMap != null && dayTimeMap.containsKey("LOWTEMPERATURE")) {
    		String lowTemperature = (String) dayTimeMap.get("LOWTEMPERATURE");
    		// The daytime low temperature fills the night text view.
    		AllergyUtils.getWeatherDataBasedOnUnits(mContext, lowTemperature, mNightTemperatureTextView);
    	}
    }
    
    private void updateDashBoardUI(final TreeMap<String, Object> accWeatherMap) {
    	Trace.d(TAG, "Is added : " + this.isAdded());
    	// Does nothing once the fragment is detached or has no view, so a late callback never
    	// touches views that are gone. Otherwise the four updates run in order on the UI thread.
    	if (isAdded() && getView() != null) {
    		mContext.runOnUiThread(new Runnable() {
    			
				@Override
				public void run() {
					/**
					 * Collaborate the current weather data to the UI.
					 */
					updateProfileNameAndLocation(accWeatherMap);
					
					collaborateComponentWeatherData(accWeatherMap);
					
					getDashBoardTipData(accWeatherMap);
					
					initializeTriggerLevelGraph(accWeatherMap);
				}
			});
    	}
    }
    
    /**
     * getIdentifier returns 0 when no drawable has the given name. Both that case and any thrown
     * exception fall back to ic_01.
     */
    public void setWeatherIconValue(String iconName, boolean isDay){
    	int id;
    	try {
		    id = this.getResources()
			    		.getIdentifier(iconName, "drawable",
			    		mContext.getPackageName());
		    if (id == 0) {
		    	id = R.drawable.ic_01;
		    }
		   } catch (Exception e) {
		   e.printStackTrace();
		   // This drawable is used when the lookup throws or finds no drawable.
		   id = R.drawable.ic_01;
		  }
    	
    	if(isDay){
    		mDayTimeImage.setImageResource(id);
    	}else{
    		mNightTimeImage.setImageResource(id);
    	}
    	
    }
    
    @Override
    public void onDestroy() {
    	 super.onDestroy();
    	 // Hides the progress layout after the base teardown, so it is not left visible if the
    	 // request is still running.
    	 mProgressbarLayout.setVisibility(View.GONE);
    }

    /**
     * The share flag is set before any check, so it stays true even when the tap opens nothing.
     * The article must have a non-empty URL. Factoid and Tip articles open the remote view when
     * the URL contains "slideshow" or "video", and open the local page otherwise. Quiz and Video
     * articles always open the remote view. Any other type does nothing.
     */
    private void onTipLayoutClick(){
		//set flag for share menu
		Constants.SHOULD_SHOW_SHARE_MENU = true;
		if(mAllergyArticleBean != null && 
				mAllergyArticleBean.getUrl() != null && mAllergyArticleBean.getUrl().length() > 0){
			String interstitialUrl = mAllergyArticleBean.getUrl();
			if(mAllergyArticleBean.getDocType().equalsIgnoreCase("Factoid") || mAllergyArticleBean.getDocType().equalsIgnoreCase("Tip") ){
				if(interstitialUrl.contains("slideshow") || interstitialUrl.contains("video")){
					showRemoteWebViewActivity();
				}
				else{
					//SET PAGE NAME FOR METRICS
					BelteNexUtils.setPageNameForMetrics((mAllergyArticleBean.getUrl()!=null)?mAllergyArticleBean.getUrl():"");
					Intent contentIntent = new Intent(getActivity(), WebViewActivity.class);				
					// The local web view receives an asset file name made from the article's file
					// name plus ".html", rather than its URL.
					contentIntent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_TIP_INTENT_DATA", mAllergyArticleBean.getFileName() + ".html");
					contentIntent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_TIP_ASSET_TYPE", mAllergyArticleBean.getDocType());
					contentIntent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_WEBVIEW_TITLE", mAllergyArticleBean.getTitle());
					contentIntent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_WEBVIEW_RELEVANCE_CODE", mAllergyArticleBean.getRelevanceCode());
					contentIntent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_AD_SECTION", mAllergyArticleBean.getAllergyType());
					contentIntent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_AD_SUBSECTION", mAllergyArticleBean.getSection());
					//SET URL TO RETIVE IN WEBVIEW ACTIVITY
					contentIntent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_TWITTER_URL", (mAllergyArticleBean.getUrl()!=null)?mAllergyArticleBean.getUrl():"");
					startActivity(contentIntent);
				}
			}				
			else if(mAllergyArticleBean.getDocType().equalsIgnoreCase("Quiz") || mAllergyArticleBean.getDocType().equalsIgnoreCase("Video")){
				showRemoteWebViewActivity();
			}
		}	
	}
    
    /**
     * Only called after onTipLayoutClick has checked that the article exists. Unlike the local
     * path, the remote view gets the URL itself as its content and no twitter URL extra.
     */
    private void showRemoteWebViewActivity(){
    	//SET PAGE NAME FOR METRICS
    	BelteNexUtils.setPageNameForMetrics((mAllergyArticleBean.getUrl()!=null)?mAllergyArticleBean.getUrl():"");
    	Intent remoteWebViewIntent = new Intent(getActivity(), RemoteWebViewActivity.class);
		remoteWebViewIntent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_TIP_INTENT_DATA", (mAllergyArticleBean.getUrl()!=null)?mAllergyArticleBean.getUrl():"");
		remoteWebViewIntent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_TIP_ASSET_TYPE", mAllergyArticleBean.getDocType());
		remoteWebViewIntent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_WEBVIEW_RELEVANCE_CODE", mAllergyArticleBean.getRelevanceCode());
		remoteWebViewIntent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_AD_SECTION", mAllergyArticleBean.getAllergyType());
		remoteWebViewIntent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_AD_SUBSECTION", mAllergyArticleBean.getSection());
		remoteWebViewIntent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_WEBVIEW_TITLE", mAllergyArticleBean.getTitle());
		startActivity(remoteWebViewIntent);
    }
    
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.allergy_forecast_help, menu);
		// Captured here so that the show and hide methods can toggle the help item directly.
		mHelpMenuItem = menu.findItem(R.id.menu_item_help);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.menu_item_help:
			//Show allergy forecast help
			mContext.showForecashHelp();
			break;
		default:
			break;
		}
		
		// Returns the base class result even when the help item has been handled here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.weather_header_layout:
				//Show weather forecast screen
				Tracking.setBeaconString(mBeaconWeather); // Set Beacon String
				Intent weatherIntent = new Intent(mContext,
						WeatherForecastActivity.class);
				Bundle weatherExtras = new Bundle();
				// The flag travels inside a nested Bundle under the forecast bundle key, not as a
				// top-level extra.
				weatherExtras.putBoolean("com.beltenex.webmdtemplateapp.EXTRA_WEATHER_FORECAST_CALL_LEFTNAV", true);
				weatherIntent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_FORECAST_BUNDLE", weatherExtras);
				startActivity(weatherIntent);
			break;
			
		case R.id.rel_tip_layout:
			Tracking.setBeaconString(mBeaconDriver); // Set Beacon String
			onTipLayoutClick();
			break;
		case R.id.retrytext:
			// Retry simply re-requests the data; if that succeeds, the listener swaps the forecast
			// page back in.
			getAccuWeatherData();
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onAdsGone() {
		
	}

	@Override
	protected void onAdsVisible() {
		
	}

	@Override
	protected void setPagecallValuesForMetrics() {
		// Set Page Name and Section Name values
		Tracking.setSection(mSectionDashboard);
		Tracking.setPageName(mPageNameDashboard);
	}
}
