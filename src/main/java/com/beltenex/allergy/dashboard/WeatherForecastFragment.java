/*
 * Shows a three-day weather forecast, with day and night, for one of the user's saved locations,
 * with arrows to step through them and a banner ad from the base class. On each resume the
 * fragment rebuilds the list of saved zip codes, points at the active location and asks
 * AccuWeatherDataUtil for data. The listener callbacks then switch between the forecast and
 * no-connection layouts and fill the header and three day columns. The forecast map is nested: a
 * FORECAST map keyed "1" to "3", each holding DAYTIME and NIGHTTIME maps with icon codes and
 * temperatures. Views are looked up once after the activity is created, and every later step
 * relies on that having run.
 */
package com.beltenex.allergy.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltenex.adLibrary.ad_type.AdType;
import com.beltenex.allergy.BaseAdsFragment;
import com.beltenex.allergy.R;
import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.util.AllergyUtils;
import com.beltenex.allergy.wa.db.WAUserDataSQLHelper;
import com.beltenex.allergy.wa.model.WALocation;
import com.beltenex.allergylib.util.Trace;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * The hosting activity must be a WeatherForecastActivity, since it is cast to one for the action
 * bar and drawer toggle calls.
 */
public class WeatherForecastFragment extends BaseAdsFragment implements View.OnClickListener {

	private final String TAG = "WeatherForecastFragment";
	
	private ImageView mLeftArrowImg, mRightArrowImg;
	/**
	 * Icon views by column: first, second and third day, each with a day and a night image;
	 * setWeatherIconValue picks among them by its day and isDayTime arguments.
	 */
	private ImageView mFirstDayImg, mSecondDayImg, mThirdDayImg, mFirstNightImg, mSecondNightImg, mThirdNightImg;
	private TextView mCityName, mSecondDayText, mThirdDayText;
	private TextView mDayFirstTempText, mNightFirstTempText, mDaySecondTempText, mNightSecondTempText, mDayThirdTempText, mNightThirdTempText;
	private TextView mDayFirstWeatherText, mDaySecondWeatherText, mDayThirdWeatherText, mNightFirstWeatherText, mNightSecondWeatherText, mNightThirdWeatherText;
	/**
	 * Set in onActivityCreated and null before then, so nothing that touches it may run earlier.
	 */
	private WeatherForecastActivity mContext;
	private View mView;
	/**
	 * Zip codes of all saved locations that have one, in the order getAllLocations returns them;
	 * rebuilt on every resume.
	 */
	private ArrayList<String> mZipArr; 
	/**
	 * Index into mZipArr of the location being shown; the arrow handlers move it with wrap-around,
	 * e.g. with three zips, right from 2 gives 0 and left from 0 gives 2.
	 */
	private int currZipPointer = 0;
	private LinearLayout mWeatherForecastLayout;
	private RelativeLayout mNoConnectLayout,mProgressbarLayout;
	private RelativeLayout mRetryBtn;
	/**
	 * True when the argument bundle marks the screen as opened from the left navigation; it
	 * changes the action bar setup and makes the home button finish the activity.
	 */
	private boolean isWeatherForecast = false;
	private String mPageNameWeather = "weather", mSectionNameWeather = "weather";
	/**
	 * Beacon strings sent to Tracking before a left or right arrow tap moves to another location.
	 */
	private String mBeanconBack = "locbck";
	private String mBeanconNext = "locnxt";
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated root is kept because view lookups happen later, in onActivityCreated, not
		// here.
		mView = inflater.inflate(R.layout.fragment_weather_forecast, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Hands the ad setup values and a banner type to BaseAdsFragment before any of this
		// class's own setup.
		super.onActivityCreated(savedInstanceState,
				"604",
				"0",
				"0",
				"1006",
				AdType.BANNER_AD,
				"238703",
				0, 0);
		mContext = (WeatherForecastActivity) getActivity();
		// Must follow the activity cast, and runs before onResume, which needs the arrows,
		// progress bar and layouts to have been found.
		initFragmentUiComponents();
	}
	
	private void initFragmentUiComponents() {
		mCityName = (TextView) mView.findViewById(R.id.location_name_textview);
		mLeftArrowImg = (ImageView) mView.findViewById(R.id.leftArrowImgId);
		mRightArrowImg = (ImageView) mView.findViewById(R.id.rightArrowImgId);
		mFirstDayImg = (ImageView) mView.findViewById(R.id.firstview_day_time_image);
		mSecondDayImg = (ImageView) mView.findViewById(R.id.secondview_day_time_image);
		mThirdDayImg = (ImageView) mView.findViewById(R.id.thrid_view_day_time_image);
		mFirstNightImg = (ImageView) mView.findViewById(R.id.night_time_image);
		mSecondNightImg = (ImageView) mView.findViewById(R.id.secondview_night_time_image);
		mThirdNightImg = (ImageView) mView.findViewById(R.id.thirdview_night_time_image);
		
		mDayFirstTempText = (TextView) mView.findViewById(R.id.day_temperature_text);
		mDaySecondTempText = (TextView) mView.findViewById(R.id.second_day_temperature_text);
		mDayThirdTempText = (TextView) mView.findViewById(R.id.thirdview_day_temperature_text);
		mNightFirstTempText = (TextView) mView.findViewById(R.id.firtview_night_temperature_text);
		mNightSecondTempText = (TextView) mView.findViewById(R.id.secondview_night_temperature_text);
		mNightThirdTempText = (TextView) mView.findViewById(R.id.thirdview_night_temperature_text);
		
		mDayFirstWeatherText = (TextView) mView.findViewById(R.id.firtview_subtext);
		mDaySecondWeatherText = (TextView) mView.findViewById(R.id.secondview_subtext);
		mDayThirdWeatherText = (TextView) mView.findViewById(R.id.thirdview_wheather_day_subtext);
		mNightFirstWeatherText = (TextView) mView.findViewById(R.id.firstview_wheather_night_subtext);
		mNightSecondWeatherText = (TextView) mView.findViewById(R.id.secondview_wheather_night_subtext);
		mNightThirdWeatherText = (TextView) mView.findViewById(R.id.thirdview_wheather_night_subtext);

		mSecondDayText = (TextView) mView.findViewById(R.id.secondDayTxt);
		mThirdDayText = (TextView) mView.findViewById(R.id.thirdDayTxt);

		mNoConnectLayout = (RelativeLayout) mView.findViewById(R.id.no_connection_dashboard_layout);

		mWeatherForecastLayout = (LinearLayout) mView.findViewById(R.id.forecast_main_layout);
		mProgressbarLayout = (RelativeLayout) mView.findViewById(R.id.progressbar_layout);
		mRetryBtn = (RelativeLayout) mView.findViewById(R.id.retrytext);
		
		// The fragment is the click handler for both arrows and the retry view; onClick tells them
		// apart by view id.
		mLeftArrowImg.setOnClickListener(this);
		mRightArrowImg.setOnClickListener(this);
		mRetryBtn.setOnClickListener(this);

		// Reading the arguments here means isWeatherForecast is set before onResume builds the
		// action bar.
		getBundleData();
	}

	private void getBundleData() {
		Bundle bundle = getArguments();
		if(bundle != null){
			// A missing bundle or key leaves the flag false.
			isWeatherForecast = bundle.getBoolean("com.beltenex.webmdtemplateapp.EXTRA_WEATHER_FORECAST_CALL_LEFTNAV");
		}
		Trace.d(TAG, "getBundleData::"+isWeatherForecast);
	}
	
	@Override
	public void onResume() {
		// Page name and section are set before the base class's onResume runs, and the forecast is
		// fetched again on every resume so added or removed locations show up.
		setPagecallValuesForMetrics();
		super.onResume();
		initActionBar();
		getWeatherForecastData();
	}

	private void initActionBar() {
		// Replaces the action bar's custom view with a title layout each time, then decides
		// whether the drawer toggle or an up arrow is shown.
		View customActionBarView = ((WeatherForecastActivity)mContext).getLayoutInflater().inflate(R.layout.actionbar_title, null);
		TextView mActiobarTitle = (TextView) customActionBarView.findViewById(R.id.actionbar_title_text);
		mActiobarTitle.setText(R.string.forecast_text);
		mContext.getSupportActionBar().setCustomView(customActionBarView);

		// The cached forecast for the selected location is read only to choose the action bar
		// state when offline; it is not displayed here.
		TreeMap<String, Object> mAccuWeatherForecastHashMap = AccuWeatherDataUtil.getCachedForecastDataForSelectedZipcode(AllergyUtils
				.getZipcodeForSelectedLocation());
		
		// Three cases: online and not from the left navigation enables the drawer toggle; from the
		// left navigation shows up without the drawer; offline otherwise enables the drawer only
		// if a cached forecast exists, and hides both up and drawer if not.
		if (!isWeatherForecast && AllergyUtils.isOnline(mContext)) {
			mActiobarTitle.setText(R.string.forecast_text);
			mContext.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			mContext.getSupportActionBar().setDisplayShowCustomEnabled(true);
			mContext.enableDraweToggle();
		}
		else{
			if(isWeatherForecast){
				mContext.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				mContext.getSupportActionBar().setDisplayUseLogoEnabled(false);
				mContext.disableDrawerToggle();
			} else {
				if(mAccuWeatherForecastHashMap == null){
					mContext.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
					mContext.getSupportActionBar().setDisplayUseLogoEnabled(false);
					mContext.disableDrawerToggle();
				} else {
					mActiobarTitle.setText(R.string.forecast_text);
					mContext.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					mContext.getSupportActionBar().setDisplayShowCustomEnabled(true);
					mContext.enableDraweToggle();
				}
			}
		}
		// Applied in every case so the home area shows and the built-in title stays hidden behind
		// the custom view.
		mContext.getSupportActionBar().setDisplayShowHomeEnabled(true);
		mContext.getSupportActionBar().setDisplayShowTitleEnabled(false);
		mContext.getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	private void getWeatherForecastData() {
		// A fresh list on each call, so zips from an earlier resume do not pile up.
		mZipArr = new ArrayList<String>();
		/**
		 * Collect zipcodes from all available locations.
		 * Locations without zipcode info are skipped.
		 */
		for (WALocation waLocation : WAUserDataSQLHelper.getAllLocations()) {
			if (waLocation.getZipCode() != null) {
				mZipArr.add(waLocation.getZipCode());
			}
		}

		/**
		 * Get the current location which user chosen in locaiton menu
		 * */
		WALocation mActiveLoc = WAUserDataSQLHelper.getActiveLocation();
		// The active location is expected to exist; its zip, which may be null, is compared
		// against every entry below.
		String zipcode = mActiveLoc.getZipCode();
		
		// With no saved zip codes nothing is fetched and the arrows keep their previous
		// visibility.
		if (mZipArr != null && mZipArr.size() > 0) {
			for (int i = 0; i < mZipArr.size(); i++) {
				// The match is case-insensitive and the last match wins; if none matches,
				// currZipPointer keeps the value it had, such as the location last browsed to.
				if (mZipArr.get(i).toString().equalsIgnoreCase(zipcode)) {
					currZipPointer = i;
				}
			}
			// Arrows are shown only with two or more locations; with one they are removed from the
			// layout.
			if(mZipArr.size() > 1){
				mLeftArrowImg.setVisibility(View.VISIBLE);
				mRightArrowImg.setVisibility(View.VISIBLE);
			}else{
				mLeftArrowImg.setVisibility(View.GONE);
				mRightArrowImg.setVisibility(View.GONE);
			}
			getAccuWeatherData();
		} 
	}

	private void getAccuWeatherData() {
		try {
			// Fetches data for the zip at currZipPointer; results come back through this listener,
			// whose post-execute and data-available callbacks wrap their view changes in
			// runOnUiThread.
			AccuWeatherDataUtil.checkAccuWeatherData(new AccuWeatherDataListener() {
				@Override
				public void onTaskPreExecute() {
					// Set without runOnUiThread, unlike the callbacks below.
					mProgressbarLayout.setVisibility(View.VISIBLE);
				}
	
				@Override
				public void onTaskPostExecute() {
					mContext.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							mProgressbarLayout.setVisibility(View.GONE);
						}
					});
				}
	
				@Override
				public void onProgressUpdate(int percent) {
				}
	
				@Override
				public void onAccuWeatherDataNotAvailable() {
					// Swaps the forecast layout for the no-connection layout, whose retry view
					// calls getAccuWeatherData again.
					hideWeatherForecastUI();
				}
	
				@Override
				public void onAccuWeatherDataAvailable(TreeMap<String, Object> accumap) {
					// The forecast layout is made visible before its header and columns are filled
					// from the same map.
					final TreeMap<String, Object> localDataMap = accumap;
					mContext.runOnUiThread(new Runnable() {
						public void run() {
							showWeatherForecastUI();
							updateWeatherHeaderUI(localDataMap);
							updateWeatherForecastUI(localDataMap);
						}
					});
				}
	
				// The list form of the callback is not used by this screen and does nothing.
				@Override
				public void onAccuWeatherDataAvailable(ArrayList<TreeMap<String, Object>> accuWeatherList) {
				}
			}, mZipArr.get(currZipPointer), getActivity());
		} catch (Exception e) {
			// Any exception thrown while starting the fetch is only logged, and the screen is left
			// as it was.
			Trace.d(TAG, "Accu Weather Data not avilable");
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mProgressbarLayout.setVisibility(View.GONE);
	}

	private void hideWeatherForecastUI() {
		mWeatherForecastLayout.setVisibility(View.GONE);
		mNoConnectLayout.setVisibility(View.VISIBLE);
	}
	
	private void showWeatherForecastUI() {
		mWeatherForecastLayout.setVisibility(View.VISIBLE);
		mNoConnectLayout.setVisibility(View.GONE);
	}
	
	private void updateWeatherHeaderUI(TreeMap<String, Object> mAccuForecastHashMap) {
		
		// Only the CITY entry of the LOCALDATA map is used, shown in upper case, e.g. Boston reads
		// BOSTON; runOnUiThread runs the block at once when already on the UI thread.
		if (mAccuForecastHashMap.containsKey("LOCALDATA")) {
			final TreeMap<String, Object> localDataMap = (TreeMap<String, Object>) mAccuForecastHashMap.get("LOCALDATA");

			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (localDataMap != null) {
						if (localDataMap.containsKey("CITY")) {
							String cityDetails = (String) localDataMap.get("CITY");
							mCityName.setText(cityDetails.toUpperCase());
						}
					}
				}
			});
		}
	}
	
	private void updateWeatherForecastUI(TreeMap<String, Object> mForecastHashMap) {
		// Each of the keys "1", "2" and "3" under FORECAST fills one column; a missing key leaves
		// that column showing whatever was there before, e.g. the previous location's values.
		Trace.d(TAG, "updateWeatherForecastUI::" + mForecastHashMap);

		TreeMap<String, Object> mAccuForecastDaysHashMap = null;

		if (mForecastHashMap.containsKey("FORECAST")) {
			// A FORECAST value that is not a TreeMap is ignored and no column changes.
			if (mForecastHashMap.get("FORECAST") instanceof TreeMap<?, ?>)
				mAccuForecastDaysHashMap = (TreeMap<String, Object>) mForecastHashMap.get("FORECAST");

			if (mAccuForecastDaysHashMap != null) {
				if (mAccuForecastDaysHashMap.containsKey("1")) {
					final TreeMap<String, Object> mAccuForecastTodayMap = (TreeMap<String, Object>) mAccuForecastDaysHashMap.get("1");
					mContext.runOnUiThread(new Runnable() {
						public void run() {
							setWeatherforPresentDay(mAccuForecastTodayMap);
						}
					});
				}
				if (mAccuForecastDaysHashMap.containsKey("2")) {
					final TreeMap<String, Object> mAccuForecastYesterdayMap = (TreeMap<String, Object>) mAccuForecastDaysHashMap.get("2");
					mContext.runOnUiThread(new Runnable() {
						public void run() {
							setWeatherYesterdayContent(mAccuForecastYesterdayMap);
						}
					});
				}
				if (mAccuForecastDaysHashMap.containsKey("3")) {
					final TreeMap<String, Object> mAccuForecastDayBeforeYesterdayMap = (TreeMap<String, Object>) mAccuForecastDaysHashMap.get("3");
					mContext.runOnUiThread(new Runnable() {
						public void run() {
							setWeatherbeforeYesterdayContent(mAccuForecastDayBeforeYesterdayMap);
						}
					});
				}
			}
		}
	}

	private void setWeatherforPresentDay(TreeMap<String, Object> mForecastHashMap) {
		
		// Fills the first column: icon and condition text for day and night from their WEATHERICON
		// codes, then the two temperatures; unlike the other two columns it sets no day label.
		if (mForecastHashMap != null) {
			TreeMap<String, Object> mAccuForecastDaytimeHashMap = null;
			TreeMap<String, Object> mAccuForecastNighttimeHashMap = null;
			if (mForecastHashMap.containsKey("DAYTIME")) {
				if (mForecastHashMap.get("DAYTIME") instanceof TreeMap<?, ?>)
					mAccuForecastDaytimeHashMap = (TreeMap<String, Object>) mForecastHashMap.get("DAYTIME");

				if (mAccuForecastDaytimeHashMap != null && mAccuForecastDaytimeHashMap.containsKey("WEATHERICON")) {
					String weatherIconCodeValue = (String) mAccuForecastDaytimeHashMap.get("WEATHERICON");
					if (weatherIconCodeValue != null && !weatherIconCodeValue.trim().equals("")) {
						// The icon code is parsed as an integer to look up the condition text, so
						// it must be numeric.
						mDayFirstWeatherText.setText(BelteNexApplication.getInstance().getWeatherMappingInfo(Integer.parseInt(weatherIconCodeValue)));
						// Pads the code to two digits for the drawable name: "7" gives
						// "007".substring(1), so ic_07; "12" gives "0012".substring(2), so ic_12.
						String weatherIconValue = "ic_" + ("00" + weatherIconCodeValue).substring(weatherIconCodeValue.length());
						setWeatherIconValue(weatherIconValue, true, 1);
					}
				}
			}
			if (mForecastHashMap.containsKey("NIGHTTIME")) {
				if (mForecastHashMap.get("NIGHTTIME") instanceof TreeMap<?, ?>)
					mAccuForecastNighttimeHashMap = (TreeMap<String, Object>) mForecastHashMap.get("NIGHTTIME");

				if (mAccuForecastNighttimeHashMap != null && mAccuForecastNighttimeHashMap.containsKey("WEATHERICON")) {
					String weatherIconCodeValue = (String) mAccuForecastNighttimeHashMap
							.get("WEATHERICON");
					if (weatherIconCodeValue != null && !weatherIconCodeValue.trim().equals("")) {
						mNightFirstWeatherText.setText(BelteNexApplication.getInstance().getWeatherMappingInfo(Integer.parseInt(weatherIconCodeValue)));
						String weatherIconValue = "ic_" + ("00" + weatherIconCodeValue).substring(weatherIconCodeValue.length());
						setWeatherIconValue(weatherIconValue, false, 1);
					}
				}
			}

			// Unit handling and writing to the view are left to AllergyUtils, which takes the raw
			// string and the target TextView.
			if (mAccuForecastDaytimeHashMap != null && mAccuForecastDaytimeHashMap.containsKey("HIGHTEMPERATURE")) {
				String highTemp = (String) mAccuForecastDaytimeHashMap.get("HIGHTEMPERATURE");
				/**
				 * set weather data as per their celius or fahenheit units.
				 * */
				AllergyUtils.getWeatherDataBasedOnUnits(mContext, highTemp, mDayFirstTempText);
			}
			if (mAccuForecastDaytimeHashMap != null && mAccuForecastDaytimeHashMap.containsKey("LOWTEMPERATURE")) {
				String lowTemp = (String) mAccuForecastDaytimeHashMap.get("LOWTEMPERATURE");
				/**
				 * set weather data as per their celius or fahenheit units.
				 * */
				AllergyUtils.getWeatherDataBasedOnUnits(mContext, lowTemp, mNightFirstTempText);
			}
		}
	}
	
	private void setWeatherYesterdayContent(TreeMap<String, Object> mForecastHashMap) {
		String dayCode;
		
		// Second column, fed the FORECAST entry under key "2" whatever the method name says; its
		// DAYCODE value is upper-cased and shown as the column's label.
		if (mForecastHashMap != null && mForecastHashMap.containsKey("DAYCODE")) {
			dayCode = mForecastHashMap.get("DAYCODE").toString();
			dayCode = dayCode.toUpperCase();
			mSecondDayText.setText(dayCode);
		}
		
		if (mForecastHashMap != null) {
			TreeMap<String, Object> mAccuForecastDaytimeHashMap = null;
			TreeMap<String, Object> mAccuForecastNighttimeHashMap = null;
			if (mForecastHashMap.containsKey("DAYTIME")) {
				if (mForecastHashMap.get("DAYTIME") instanceof TreeMap<?, ?>)
					mAccuForecastDaytimeHashMap = (TreeMap<String, Object>) mForecastHashMap.get("DAYTIME");

				if (mAccuForecastDaytimeHashMap != null && mAccuForecastDaytimeHashMap.containsKey("WEATHERICON")) {
					String weatherIconCodeValue = (String) mAccuForecastDaytimeHashMap.get("WEATHERICON");
					if (weatherIconCodeValue != null && !weatherIconCodeValue.trim().equals("")) {
						mDaySecondWeatherText.setText(BelteNexApplication.getInstance().getWeatherMappingInfo(Integer.parseInt(weatherIconCodeValue)));
						String weatherIconValue = "ic_" + ("00" + weatherIconCodeValue).substring(weatherIconCodeValue.length());
						// Day index 2 routes the icon to the second column's image views.
						setWeatherIconValue(weatherIconValue, true, 2);
					}
				}
			}
			if (mForecastHashMap.containsKey("NIGHTTIME")) {
				if (mForecastHashMap.get("NIGHTTIME") instanceof TreeMap<?, ?>)
					mAccuForecastNighttimeHashMap = (TreeMap<String, Object>) mForecastHashMap
							.get("NIGHTTIME");

				if (mAccuForecastNighttimeHashMap != null
						&& mAccuForecastNighttimeHashMap.containsKey("WEATHERICON")) {
					String weatherIconCodeValue = (String) mAccuForecastNighttimeHashMap
							.get("WEATHERICON");
					if (weatherIconCodeValue != null && !weatherIconCodeValue.trim().equals("")) {
						mNightSecondWeatherText.setText(BelteNexApplication.getInstance().getWeatherMappingInfo(Integer.parseInt(weatherIconCodeValue)));
						String weatherIconValue = "ic_" + ("00" + weatherIconCodeValue).substring(weatherIconCodeValue.length());
						setWeatherIconValue(weatherIconValue, false, 2);
					}
				}
			}

			if (mAccuForecastDaytimeHashMap != null && mAccuForecastDaytimeHashMap.containsKey("HIGHTEMPERATURE")) {
				String highTemp = (String) mAccuForecastDaytimeHashMap.get("HIGHTEMPERATURE");
				/**
				 * set weather data as per their celius or fahenheit units.
				 * */
				AllergyUtils.getWeatherDataBasedOnUnits(mContext, highTemp, mDaySecondTempText);
			}
			if (mAccuForecastDaytimeHashMap != null && mAccuForecastDaytimeHashMap.containsKey("LOWTEMPERATURE")) {
				String lowTemp = (String) mAccuForecastDaytimeHashMap.get("LOWTEMPERATURE");
				/**
				 * set weather data as per their celius or fahenheit units.
				 * */
				AllergyUtils.getWeatherDataBasedOnUnits(mContext, lowTemp, mNightSecondTempText);
			}
		}
	}
	
	private void setWeatherbeforeYesterdayContent(TreeMap<String, Object> mForecastHashMap) {
		String dayCode;
		// Third column, fed the FORECAST entry under key "3"; same steps as the second column,
		// with day index 3.
		if (mForecastHashMap != null && mForecastHashMap.containsKey("DAYCODE")) {
			dayCode = mForecastHashMap.get("DAYCODE").toString();
			dayCode = dayCode.toUpperCase();
			mThirdDayText.setText(dayCode);
		}
		if (mForecastHashMap != null) {
			TreeMap<String, Object> mAccuForecastDaytimeHashMap = null;
			TreeMap<String, Object> mAccuForecastNighttimeHashMap = null;
			if (mForecastHashMap.containsKey("DAYTIME")) {
				if (mForecastHashMap.get("DAYTIME") instanceof TreeMap<?, ?>)
					mAccuForecastDaytimeHashMap = (TreeMap<String, Object>) mForecastHashMap.get("DAYTIME");

				if (mAccuForecastDaytimeHashMap != null && mAccuForecastDaytimeHashMap.containsKey("WEATHERICON")) {
					String weatherIconCodeValue = (String) mAccuForecastDaytimeHashMap.get("WEATHERICON");
					if (weatherIconCodeValue != null && !weatherIconCodeValue.trim().equals("")) {
						mDayThirdWeatherText.setText(BelteNexApplication.getInstance().getWeatherMappingInfo(Integer.parseInt(weatherIconCodeValue)));
						String weatherIconValue = "ic_" + ("00" + weatherIconCodeValue).substring(weatherIconCodeValue.length());
						setWeatherIconValue(weatherIconValue, true, 3);
					}
				}
			}
			if (mForecastHashMap.containsKey("NIGHTTIME")) {
				if (mForecastHashMap.get("NIGHTTIME") instanceof TreeMap<?, ?>)
					mAccuForecastNighttimeHashMap = (TreeMap<String, Object>) mForecastHashMap
							.get("NIGHTTIME");

				if (mAccuForecastNighttimeHashMap != null
						&& mAccuForecastNighttimeHashMap.containsKey("WEATHERICON")) {
					String weatherIconCodeValue = (String) mAccuForecastNighttimeHashMap
							.get("WEATHERICON");
					if (weatherIconCodeValue != null && !weatherIconCodeValue.trim().equals("")) {
						mNightThirdWeatherText.setText(BelteNexApplication.getInstance().getWeatherMappingInfo(Integer.parseInt(weatherIconCodeValue)));
						String weatherIconValue = "ic_" + ("00" + weatherIconCodeValue).substring(weatherIconCodeValue.length());
						setWeatherIconValue(weatherIconValue, false, 3);
					}
				}
			}
			
			if (mAccuForecastDaytimeHashMap != null && mAccuForecastDaytimeHashMap.containsKey("HIGHTEMPERATURE")) {
				String highTemp = (String) mAccuForecastDaytimeHashMap.get("HIGHTEMPERATURE");
				/**
				 * set weather data as per their celius or fahenheit units.
				 * */
				AllergyUtils.getWeatherDataBasedOnUnits(mContext, highTemp, mDayThirdTempText);
			}
			if (mAccuForecastDaytimeHashMap != null && mAccuForecastDaytimeHashMap.containsKey("LOWTEMPERATURE")) {
				String lowTemp = (String) mAccuForecastDaytimeHashMap.get("LOWTEMPERATURE");
				/**
				 * set weather data as per their celius or fahenheit units.
				 * */
				AllergyUtils.getWeatherDataBasedOnUnits(mContext, lowTemp, mNightThirdTempText);
			}
		}
	}

	public void setWeatherIconValue(String icon_value, boolean isDayTime, int day) {
		// Resolves the drawable by name in this app's package, e.g. ic_07; the fallback to ic_01
		// applies if the lookup throws or finds no drawable.
		int day_icon;
		try {
			day_icon = getResources().getIdentifier(icon_value, "drawable", mContext.getPackageName());
			if (day_icon == 0) {
				day_icon = R.drawable.ic_01;
			}
		} catch (Exception e) {
			e.printStackTrace();
			day_icon = R.drawable.ic_01;
		}
		
		// Day values other than 1, 2 or 3 set no image.
		if (day == 1) {
			if (isDayTime) {
				mFirstDayImg.setImageResource(day_icon);
			} else {
				mFirstNightImg.setImageResource(day_icon);
			}
		}
		if (day == 2) {
			if (isDayTime) {
				mSecondDayImg.setImageResource(day_icon);
			} else {
				mSecondNightImg.setImageResource(day_icon);
			}
		}
		if (day == 3) {
			if (isDayTime) {
				mThirdDayImg.setImageResource(day_icon);
			} else {
				mThirdNightImg.setImageResource(day_icon);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Arrow taps send their beacon and track a page before moving, so the tracked event comes
		// before the new fetch.
		switch (v.getId()) {
		case R.id.leftArrowImgId:
			Tracking.setBeaconString(mBeanconBack);
			Tracking.getInstance(mContext).trackPage();
			
			leftArrowImgHandler();
			break;
		case R.id.rightArrowImgId:
			Tracking.setBeaconString(mBeanconNext);
			Tracking.getInstance(mContext).trackPage();
			
			rightArrowImgHandler();
			break;
		case R.id.retrytext:
			// Retry refetches the current zip without rebuilding the zip list or the action bar.
			getAccuWeatherData();
			break;
		}
	}

	private void rightArrowImgHandler() {
		// Wraps past the end to the first location.
		++currZipPointer;
		if (currZipPointer > mZipArr.size() - 1) {
			currZipPointer = 0;
		}
		getAccuWeatherData();
	}
	
	private void leftArrowImgHandler() {
		// Wraps before the start to the last location.
		--currZipPointer;
		if (currZipPointer < 0) {
			currZipPointer = mZipArr.size() - 1;
		}
		getAccuWeatherData();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Home finishes the activity only when opened from the left navigation; either way the
		// item goes on to the base class, whose return value is used.
		case android.R.id.home:
			if(isWeatherForecast)
				mContext.finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * No ad visibility handling is done by this screen.
	 */
	@Override
	protected void onAdsVisible() {
		
	}
	
	@Override
	protected void onAdsGone() {
		
	}
	
	/**
	 * Called from onResume before the base class resumes; page and section both get the same
	 * weather string.
	 */
	@Override
	protected void setPagecallValuesForMetrics() {
		Tracking.setPageName(mPageNameWeather);
		Tracking.setSection(mSectionNameWeather);
	}

}
