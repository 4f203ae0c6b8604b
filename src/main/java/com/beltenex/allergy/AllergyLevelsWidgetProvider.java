/*
 * Shows a home-screen widget with five allergen levels (ragweed, mold, grass, tree and dust) and a
 * city name for one stored location. onUpdate draws each widget from values cached in shared
 * preferences, then starts an AccuWeather fetch with this provider as the listener. The callbacks
 * store the levels as one colon-separated string and send broadcasts, and onReceive turns those
 * into redraws in a done, updating or error state. Every redraw reads the cache rather than the
 * callback data. The callbacks use a static Context set by onUpdate or onReceive, so one of those
 * must run before a callback arrives.
 */
package com.beltenex.allergy;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.beltenex.allergy.dashboard.AccuWeatherDataListener;
import com.beltenex.allergy.dashboard.AccuWeatherDataUtil;
import com.beltenex.allergy.dashboard.AllergyTypeDataBean;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergy.util.Utils;
import com.beltenex.allergy.wa.WASplashActivity;
import com.beltenex.allergy.wa.allergy.WAAllergyName;
import com.beltenex.allergy.wa.db.WAUserDataSQLHelper;
import com.beltenex.allergy.wa.location.WALocationManager;
import com.beltenex.allergy.wa.model.WAAllergenHelper;
import com.beltenex.allergy.wa.model.WALocation;
import com.beltenex.allergy.wa.model.WAWeatherData;
import com.beltenex.allergy.wa.view.ProgressCircleView;

import java.util.ArrayList;
import java.util.TreeMap;

public class AllergyLevelsWidgetProvider extends AppWidgetProvider implements AccuWeatherDataListener {

	/**
	 * Used both as the action and as a boolean extra on the launch intent, so the splash activity
	 * can tell that the widget started it.
	 */
	public final static String WIDGET_LAUNCHED_APP = "com.beltenex.allergy.WIDGET_STARTED_APP";
	/**
	 * The three actions below are broadcasts this class sends to itself: updating before a fetch,
	 * done after data is cached, and error when no data came back.
	 */
	public final static String WIDGET_UPDATING_ALLERGENS ="com.beltenex.allergy.UPDATING_ALLERGY_LEVELS";
	public final static String WIDGET_NETWORK_DONE ="com.beltenex.allergy.WIDGET_NETWORK_DONE";
	public final static String WIDGET_NETWORK_ERROR ="com.beltenex.allergy.WIDGET_NETWORK_ERROR";

	/**
	 * Overwritten on every onUpdate and onReceive, and read by the AccuWeather callbacks; it stays
	 * null until one of those entry points has run.
	 */
	private static Context context;

	/**
	 * Holds "dust:grass:mold:ragweed:tree" as integers, written by saveDataForWidget and parsed by
	 * configureAllergenLevels.
	 */
	private final static String ALLERGY_LEVEL_WIDGET_DATA_CACHE_KEY = "wa_allergy_widget_allergy_data_cache";
	private final static String ALLERGY_LEVEL_WIDGET_CITY_CACHE_KEY = "wa_allergy_widget_allergy_city_cache";
	/**
	 * Character limits passed to Utils.getEllipsizedString for the level label and for the city
	 * shown in the header.
	 */
	private final static int MAX_LENGTH_LEVEL = 9;
	private final static int MAX_LENGTH_CITY_STATE = 16;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		//Kept for the AccuWeather callbacks, which have no context of their own
		AllergyLevelsWidgetProvider.context = context;

		// updateData runs inside the loop, so each widget id starts its own fetch.
		int N = appWidgetIds.length;
		for (int i=0; i<N; i++) {
			// Cached data is drawn first, so the widget shows the last known levels while the new
			// fetch is running.
			RemoteViews views = configureViews(context, false, false);
			appWidgetManager.updateAppWidget(appWidgetIds[i], views);

			updateData(context);
		}

		IntentFilter intentFilter;
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.beltenex.allergy.CURRENT_LOCATION_UPDATED");
	}

	private boolean isValidLocation(WALocation location) {
		return (location!=null && location.getZipCode()!=null && !location.getZipCode().isEmpty());
	}

	/**
	 * Falls back from the active location to the current one and then to the primary one; the
	 * primary location is returned even when it is null or has no zip code.
	 */
	private WALocation getLocationForUpdate() {
		WALocation location = WAUserDataSQLHelper.getActiveLocation();
		if(!isValidLocation(location)) {
			location = WAUserDataSQLHelper.getCurrentLocation();
			if(!isValidLocation(location))
				location = WAUserDataSQLHelper.getPrimaryLocation();
		}
		return location;
	}

	private void updateData(Context context) {
		WALocation location = getLocationForUpdate();
		// If even the primary location has no zip code, a location request is made instead;
		// onReceive calls updateData again on the CURRENT_LOCATION_UPDATED action.
		if(location==null || location.getZipCode()==null || location.getZipCode().isEmpty()) {
			//no usable location yet, so request the current location
			WALocationManager.getInstance().updateCurrentLocation(context, true);
		} else {
			// The updating broadcast is sent before the fetch starts, so the header changes before
			// either onAccuWeatherDataAvailable or onAccuWeatherDataNotAvailable answers.
			context.sendBroadcast(new Intent(WIDGET_UPDATING_ALLERGENS));
			AccuWeatherDataUtil.checkAccuWeatherData(this, location.getZipCode(), context);

			// The city is cached when the fetch starts, not when data arrives, so the header can
			// show the new city next to old levels until the done broadcast.
			SharedPreferenceUtil.saveStringInSP(context, ALLERGY_LEVEL_WIDGET_CITY_CACHE_KEY, location.getCityState());
		}
	}

	/**
	 * The updating and error flags change only the header; the allergen circles always come from
	 * the cache.
	 */
	private RemoteViews configureViews(Context context, boolean updating, boolean error) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.allergy_levels_appwidget);
		configureClickHandler(context, views);
		configureCityState(context, views, updating, error);
		configureAllergenLevels(context, views);
		return views;
	}

	private void configureAllergenLevels(Context context, final RemoteViews views) {
		String locationData = SharedPreferenceUtil.getStringFromSP(context, ALLERGY_LEVEL_WIDGET_DATA_CACHE_KEY);
		int dust=0, grass=0, mold=0, ragweed=0, tree=0;

		String [] allergenLevels;
		// The levels are parsed only when the cached string splits into exactly five parts;
		// otherwise every level stays 0. For example, "2:5:0:7:3" gives dust 2, grass 5, mold 0,
		// ragweed 7 and tree 3. A part that is not an integer throws NumberFormatException.
		if(locationData!=null && (allergenLevels = locationData.split(":")).length==5) {
			dust = Integer.parseInt(allergenLevels[0]);
			grass = Integer.parseInt(allergenLevels[1]);
			mold = Integer.parseInt(allergenLevels[2]);
			ragweed = Integer.parseInt(allergenLevels[3]);
			tree = Integer.parseInt(allergenLevels[4]);
		}

		configureAllergenLevelViews(context, views, WAAllergyName.RAGWEED, ragweed);
		configureAllergenLevelViews(context, views, WAAllergyName.MOLD, mold);
		configureAllergenLevelViews(context, views, WAAllergyName.GRASS, grass);
		configureAllergenLevelViews(context, views, WAAllergyName.TREE, tree);
		configureAllergenLevelViews(context, views, WAAllergyName.DUST, dust);
	}

	private void configureAllergenLevelViews(Context context, RemoteViews views, WAAllergyName allergyName, int level) {

		ProgressCircleView progressCircleView = new ProgressCircleView(context, Color.parseColor("#757575"),
				WAAllergenHelper.getColorForAllergyLevel(level, allergyName), 0);

		// The float casts stop integer division from truncating the ratio: level 3 against a
		// maximum of 12 gives 0.25, where int division would give 0.
		float percentage = (float)level/(float)WAAllergenHelper.getMaximumLevel(allergyName);
		progressCircleView.setProgress(percentage);

		views.setTextColor(getAllergyLevelNumberText(allergyName), WAAllergenHelper.getColorForAllergyLevel(level,allergyName));
		// The level label is shortened to MAX_LENGTH_LEVEL characters, while the number next to it
		// is shown in full and uses the same color as the circle.
		views.setTextViewText(getAllergyLevelText(allergyName), Utils.getEllipsizedString(WAAllergenHelper.getTextForAllergyLevel(level, allergyName, true),MAX_LENGTH_LEVEL));
		views.setTextViewText(getAllergyLevelNumberText(allergyName), level + "");
		// A RemoteViews cannot carry a custom View, so the circle is rendered into a bitmap and
		// set on that allergen's ImageView.
		configureWeatherView(context, views, progressCircleView, getAllergyCircleView(allergyName));
	}

	/**
	 * Maps an allergen to its circle ImageView id, returning 0 for any value without a case.
	 */
	private int getAllergyCircleView(WAAllergyName allergyName) {

		int id = 0;
		switch(allergyName) {
		case RAGWEED:
			id = R.id.widget_ragweed;
			break;
		case DUST:
			id = R.id.widget_dust;
			break;
		case GRASS:
			id = R.id.widget_grass;
			break;
		case TREE:
			id = R.id.widget_tree;
			break;
		case MOLD:
			id = R.id.widget_mold;
			break;
		default:
			break;
		}

		return id;
	}

	/**
	 * Maps an allergen to the id of its text label.
	 */
	private int getAllergyLevelText(WAAllergyName allergyName) {

		int id = 0;
		switch(allergyName) {
		case RAGWEED:
			id = R.id.widget_ragweed_level;
			break;
		case DUST:
			id = R.id.widget_dust_level;
			break;
		case GRASS:
			id = R.id.grass_level;
			break;
		case TREE:
			id = R.id.widget_tree_level;
			break;
		case MOLD:
			id = R.id.widget_mold_level;
			break;
		default:
			break;
		}

		return id;
	}

	/**
	 * Maps an allergen to the id of its numeric TextView, which is also colored.
	 */
	private int getAllergyLevelNumberText(WAAllergyName allergyName) {

		int id = 0;
		switch(allergyName) {
		case RAGWEED:
			id = R.id.widget_ragweed_level_number;
			break;
		case DUST:
			id = R.id.widget_dust_level_number;
			break;
		case GRASS:
			id = R.id.widget_grass_level_number;
			break;
		case TREE:
			id = R.id.widget_tree_level_number;
			break;
		case MOLD:
			id = R.id.widget_mold_level_number;
			break;
		default:
			break;
		}

		return id;
	}

	private void configureClickHandler(Context context, RemoteViews views) {

		/*
		 * When the user clicks anything in the widget, it starts the App. This behavior is controlled here
		 */
		Intent intent = new Intent(context, WASplashActivity.class);

		//Clear any existing task before starting the app
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		intent.setAction(WIDGET_LAUNCHED_APP);
		intent.putExtra(WIDGET_LAUNCHED_APP, true);

		// Request code 0 and no flags are used for every widget, so all instances share one
		// PendingIntent to the splash activity.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		// The handler is attached to the root view, so a tap anywhere on the widget opens the app.
		views.setOnClickPendingIntent(R.id.widget_widget_root,pendingIntent);

	}

	private void configureCityState(Context context, RemoteViews views, boolean updating, boolean error) {
		String currentCityState = SharedPreferenceUtil.getStringFromSP(context, ALLERGY_LEVEL_WIDGET_CITY_CACHE_KEY);

		// A null or empty cached city means no fetch has started yet, so a waiting message is
		// shown and the location icon is hidden.
		if(currentCityState==null || currentCityState.isEmpty()){
			views.setTextViewText(R.id.widget_todays_allergy_levels, "Waiting for data...");
			views.setTextViewText(R.id.widget_display_city_state, "");
			views.setViewVisibility(R.id.widget_location_icon, View.INVISIBLE);
		} else {
			views.setTextViewText(R.id.widget_todays_allergy_levels, "Today's Allergy Levels for ");
			views.setTextViewText(R.id.widget_display_city_state, Utils.getEllipsizedString(currentCityState, MAX_LENGTH_CITY_STATE));
			views.setViewVisibility(R.id.widget_location_icon, View.VISIBLE);
		}

		if(updating) {
			views.setTextViewText(R.id.widget_todays_allergy_levels, "Updating Allergy Levels...");
			views.setTextViewText(R.id.widget_display_city_state, "");
			views.setViewVisibility(R.id.widget_location_icon, View.INVISIBLE);
		}

		// The error block runs last, so its text wins if both the updating and error flags are
		// set.
		if(error) {
			views.setTextViewText(R.id.widget_todays_allergy_levels, "Error Updating Allergy Levels");
			views.setTextViewText(R.id.widget_display_city_state, "");
			views.setViewVisibility(R.id.widget_location_icon, View.INVISIBLE);
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {

		//Kept for the AccuWeather callbacks, which have no context of their own
		AllergyLevelsWidgetProvider.context = context;

		// A null intent or action goes straight to the base class.
		if(intent!=null && intent.getAction()!=null) {
			if(intent.getAction().equals(WIDGET_NETWORK_DONE)){
				// Passing a ComponentName instead of ids redraws every instance of this widget at
				// once.
				ComponentName thisWidget = new ComponentName(context, AllergyLevelsWidgetProvider.class);
				// Build the views from the cached data
				RemoteViews remoteViews = configureViews(context, false, false);

				// Update all instances of the widget
				AppWidgetManager.getInstance(context).updateAppWidget(thisWidget, remoteViews);
			}
			else if(intent.getAction().equals("com.beltenex.allergy.CURRENT_LOCATION_UPDATED")) {
				// A newly resolved location starts a fresh fetch through the same fallback chain.
				updateData(context);
			} else if(intent!=null && intent.getAction()!=null && intent.getAction().equals(WIDGET_UPDATING_ALLERGENS)) {
				ComponentName thisWidget = new ComponentName(context, AllergyLevelsWidgetProvider.class);
				// Build the views in the updating state
				RemoteViews remoteViews = configureViews(context, true, false);

				// Update all instances of the widget
				AppWidgetManager.getInstance(context).updateAppWidget(thisWidget, remoteViews);
			} else if(intent!=null && intent.getAction()!=null && intent.getAction().equals(WIDGET_NETWORK_ERROR)) {
				ComponentName thisWidget = new ComponentName(context, AllergyLevelsWidgetProvider.class);
				// Build the views in the error state
				RemoteViews remoteViews = configureViews(context, false, true);

				// Update all instances of the widget
				AppWidgetManager.getInstance(context).updateAppWidget(thisWidget, remoteViews);
			} else {
				// Actions not handled here, such as the standard widget update broadcast, go to
				// AppWidgetProvider, which dispatches them to onUpdate.
				super.onReceive(context, intent);
			}
		}
		else {
			super.onReceive(context, intent);
		}
	}

	private void configureWeatherView(Context context, RemoteViews views, View view, int id){

		// The widget_size dimension in pixels is used for both width and height, so the circle is
		// rendered as a square bitmap of that size.
		int spec = (int) context.getResources().getDimension(R.dimen.widget_size);
		view.measure(spec, spec);
		view.layout(0, 0, spec, spec);
		// The drawing cache supplies the bitmap that getDrawingCache hands to the ImageView.
		view.setDrawingCacheEnabled(true);
		views.setImageViewBitmap(id, view.getDrawingCache());
	}

	@Override
	public void onAccuWeatherDataAvailable(TreeMap<String, Object> treeMap) {
		WAWeatherData weatherData = new WAWeatherData();
		// The raw map is parsed into a fresh WAWeatherData, using the static context because the
		// callback has none of its own.
		WAWeatherData.configureAllergyData(AllergyLevelsWidgetProvider.context, treeMap, weatherData);
		// A null location leaves the cached city untouched, since updateData already saved it when
		// the fetch began.
		saveDataForWidget(AllergyLevelsWidgetProvider.context, null, weatherData);

		// The done broadcast comes back through onReceive, which redraws all widgets from the
		// cache just written.
		Intent intent = new Intent(WIDGET_NETWORK_DONE);
		AllergyLevelsWidgetProvider.context.sendBroadcast(intent);
	}

	/**
	 * Public and static, so it can be called without a provider instance. Any missing bean, or a
	 * null weatherData, stores 0 for that allergen; for example, no dust bean with the others 4,
	 * 1, 6 and 2 stores "0:4:1:6:2". The order must match the parsing in configureAllergenLevels.
	 */
	public static void saveDataForWidget(Context context, WALocation location, WAWeatherData weatherData) {
		if(location!=null)
			SharedPreferenceUtil.saveStringInSP(context, ALLERGY_LEVEL_WIDGET_CITY_CACHE_KEY, location.getCityState());
		AllergyTypeDataBean dataBean;
		int dust, grass, mold, ragweed, tree;

		dust = (weatherData!=null && (dataBean = weatherData.getDust())!=null)?dataBean.getAllergyLevelValue():0;
		grass = (weatherData!=null && (dataBean = weatherData.getGrass())!=null)?dataBean.getAllergyLevelValue():0;
		mold = (weatherData!=null && (dataBean = weatherData.getMold())!=null)?dataBean.getAllergyLevelValue():0;
		ragweed = (weatherData!=null && (dataBean = weatherData.getRagweed())!=null)?dataBean.getAllergyLevelValue():0;
		tree = (weatherData!=null && (dataBean = weatherData.getTree())!=null)?dataBean.getAllergyLevelValue():0;


		SharedPreferenceUtil.saveStringInSP(context, ALLERGY_LEVEL_WIDGET_DATA_CACHE_KEY,
				dust+":" +
				grass+":" +
				mold+":" +
				ragweed+":" +
				tree
		);

	}

	@Override
	public void onTaskPostExecute() {
		
	}

	@Override
	public void onTaskPreExecute() {
		
	}

	@Override
	public void onAccuWeatherDataNotAvailable() {
		// The error broadcast makes onReceive redraw the widgets with the error header over the
		// old cached levels.
		Intent intent = new Intent(WIDGET_NETWORK_ERROR);
		AllergyLevelsWidgetProvider.context.sendBroadcast(intent);
	}

	/**
	 * The list-based result is ignored; the widget uses only the single-map callback.
	 */
	@Override
	public void onAccuWeatherDataAvailable(ArrayList<TreeMap<String, Object>> treeMap) {
		
	}

	@Override
	public void onProgressUpdate(int value) {
		
	}

}
