/*
 * Hosts the app's main screen as four action-bar tabs (home feed, tracker, library, settings),
 * each of which swaps a fragment into content_frame; a fragment is created the first time its tab
 * is chosen and then reused. The active location is read from the user database at creation, and
 * read again when a location broadcast arrives or an edit or intake activity returns. When the
 * location has a non-empty zip, a weather lookup and a zip-to-coordinates lookup start; their
 * results flow back through listener callbacks into the feed fragment and the home-screen widget.
 * Receivers registered in onResume are unregistered in onPause, and any pending deep link is acted
 * on at each resume. Fragments keep state bundles in a string-keyed map held by the activity, so
 * the state outlives tab swaps for as long as this activity instance lives.
 */
package com.beltenex.allergy.wa.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBar.Tab;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.adobe.mobile.Config;
import com.ib.foreceup.util.Util;
import com.mapbox.mapboxsdk.api.ILatLng;
import com.beltenex.allergy.AllergyLevelsWidgetProvider;
import com.beltenex.allergy.BaseFragment;
import com.beltenex.allergy.R;
import com.beltenex.allergy.BelteNexApplication;
import com.beltenex.allergy.allergy101.Allergies101Fragment;
import com.beltenex.allergy.dashboard.AccuWeatherDataListener;
import com.beltenex.allergy.dashboard.AccuWeatherDataUtil;
import com.beltenex.allergy.dashboard.WeatherForecastActivity;
import com.beltenex.allergy.db.AllergySQLHelper;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.settings.DailyTrackerAlertFragment;
import com.beltenex.allergy.settings.SettingsFragment;
import com.beltenex.allergy.settings.ShowEditNotificationTimeFragment;
import com.beltenex.allergy.settings.BeltenexAllergyForecastFragment;
import com.beltenex.allergy.tracker.AllergyTrackerFragment;
import com.beltenex.allergy.util.Constants;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergy.util.BelteNexUtils;
import com.beltenex.allergy.util.ui.RemoteWebViewActivity;
import com.beltenex.allergy.wa.ManualStateSave;
import com.beltenex.allergy.wa.WABaseActionBarActivity;
import com.beltenex.allergy.wa.allergy.WAAllergy;
import com.beltenex.allergy.wa.allergy.WAAllergyName;
import com.beltenex.allergy.wa.db.WAUserDataSQLHelper;
import com.beltenex.allergy.wa.deep_link.WADeepLinkAction;
import com.beltenex.allergy.wa.deep_link.WADeepLinkAction.DeepLinkLibrarySection;
import com.beltenex.allergy.wa.deep_link.WAHandleDeepLinkUrl;
import com.beltenex.allergy.wa.feed.WAFeedData;
import com.beltenex.allergy.wa.feed.WAFeedFragment;
import com.beltenex.allergy.wa.location.WALocationEditActivity;
import com.beltenex.allergy.wa.location.WALocationManager;
import com.beltenex.allergy.wa.map.WAAllergyMapActivity;
import com.beltenex.allergy.wa.model.WADate;
import com.beltenex.allergy.wa.model.WALocation;
import com.beltenex.allergy.wa.model.WAWeatherData;
import com.beltenex.allergy.wa.notifications.WANotificationsManagerActivity;
import com.beltenex.allergy.wa.share.ActivityChooserView;
import com.beltenex.allergy.wa.share.WAShareActionProviderHelper;
import com.beltenex.allergy.wa.startup.WAStartupManager;
import com.beltenex.allergy.wa.tracking.WATrackingActivityHelper;
import com.beltenex.allergylib.webservices.beans.AllergyArticleDataBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implements all six listener interfaces, so every hosted fragment and the weather lookup report
 * back to this one activity.
 */
public class WAHomeActivity extends WABaseActionBarActivity implements SettingsFragment.SettingsFragmentEvent, DailyTrackerAlertFragment.DailyTrackerAlertFragmentEvents, AccuWeatherDataListener, WAFeedFragment.FeedFragmentEvents, ManualStateSave, BaseFragment.FragmentLifeCycleEvents {

    /**
     * A new receiver is built on every resume; the one unregistered in onPause is the one that the
     * preceding onResume registered.
     */
    private BroadcastReceiver currentLocationReceiver;
    /**
     * May be null when the database has no active location; fetchLocationBasedDataAndUpdateViews
     * then does nothing.
     */
    private WALocation activeLocation;
    /**
     * Created the first time the home tab is selected and kept afterward, so feed contents survive
     * switches to other tabs.
     */
    private WAFeedFragment feed;
    /**
     * Like feed, these three are created on the first selection of their tab and reused on later
     * selections.
     */
    private AllergyTrackerFragment mTrackerFragment;
    private Allergies101Fragment mAllergies101Fragment;
    private SettingsFragment mSettingsFragment;
    /**
     * Bound to content_frame and handed to the tracker fragment as its event listener in
     * configureTracking.
     */
    private WATrackingActivityHelper tracking;
    /**
     * Set to null between onPause and the next onResume; onResume registers again only when it
     * finds null.
     */
    private BroadcastReceiver mForceupReceiver;
    /**
     * Kept only in memory for this activity instance; a later save under the same key replaces the
     * earlier bundle.
     */
    private Map<String, Bundle> manualSaveState = new HashMap<>();

    /**
     * These indexes match the order in which configureTabs adds the tabs (home 0, tracker 1,
     * library 2); settings ends up at index 3 and has no index constant.
     */
    private static final int HOME_TAB_INDEX = 0;
    /**
     * Each text constant is used three ways: as the tab label, as the content description, and as
     * the id that getAndConfigureFragment matches.
     */
    private static final String HOME_TAB_TEXT = "home";
    private static final int TRACKER_TAB_INDEX = 1;
    private static final String TRACKER_TEXT = "tracker";
    private static final int LIBRARY_TAB_INDEX = 2;
    private static final String LIBRARY_TEXT = "library";
    private static final String SETTINGS_TAB_TEXT = "settings";

    /**
     * Filled while each tab is built, and read by the shared tab listener to decide which fragment
     * to show.
     */
    private Map<Tab, String> tabToFragId = new HashMap<>();

    /**
     * These request codes come back in onActivityResult; REQUEST_LOCATION and REQUEST_INTAKE share
     * one branch there.
     */
    public static final int REQUEST_LOCATION = 1000;
    public static final int REQUEST_NOTIFICATION = 2000;
    public static final int REQUEST_INTAKE = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Created before configureTabs so the helper exists by the time a tracker selection calls
        // configureTracking.
        tracking = new WATrackingActivityHelper(this, R.id.content_frame);
        // Read before configureTabs, because adding the first tab selects it, and that selection
        // passes activeLocation to the feed.
        activeLocation = WAUserDataSQLHelper.getActiveLocation();
        configureTabs();

        WAStartupManager.getInstance().onCreateMainActivity(this);

        // Registered here, so the first onResume after onCreate finds the field non-null and does
        // not register a second time.
        mForceupReceiver = Util.registerForceupReceiver(this);
        Tracking.getInstance(this);
        sendAdvertisingId();
    }

    private void sendAdvertisingId() {
        Map<String, Object> info = new HashMap<>();
        // The stored string falls back to an empty string when the preference is missing; this
        // single-entry map is passed to collectLifecycleData.
        info.put("wapp.maid", SharedPreferenceUtil.getStringFromSP(this,
                "SP_ADVERTISING_ID", ""));
        Log.d(getClass().getSimpleName(), "Data for advertising id call: " + info.get("wapp.maid"));
        com.adobe.mobile.Config.collectLifecycleData(this, info);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a link requested while this activity was in the background is
        // acted on when it returns.
        handleDeepLink();
        // Paired with unregisterCurrentLocationReceiver in onPause, so location broadcasts only
        // arrive while the screen is in the foreground.
        registerCurrentLocationReceiver();
        if (mForceupReceiver == null) {
            mForceupReceiver = Util.registerForceupReceiver(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Util.unregisterForceupReceiver(this, mForceupReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing lets the startup manager tell an activity that is closing from one that is
        // only leaving the foreground.
        WAStartupManager.getInstance().onPauseMainActivity(isFinishing());
        unregisterCurrentLocationReceiver();
        Util.unregisterForceupReceiver(this, mForceupReceiver);
        // Cleared here and registered again in onResume, so onDestroy passes null when the
        // activity is destroyed while paused.
        mForceupReceiver = null;
    }

    private void registerCurrentLocationReceiver() {
        currentLocationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The location is read again from the database rather than from the intent;
                // passing false keeps the feed's trending map.
                activeLocation = WAUserDataSQLHelper.getActiveLocation();
                fetchLocationBasedDataAndUpdateViews(false);
            }
        };
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with exactly this action string reach the receiver.
        filter.addAction("com.beltenex.allergy.CURRENT_LOCATION_UPDATED");
        registerReceiver(currentLocationReceiver, filter);
    }

    private void unregisterCurrentLocationReceiver() {
        unregisterReceiver(currentLocationReceiver);
    }

    private void hideKeyboard() {
        // When no view has focus there is no window token to use, so nothing is hidden.
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Returns null for an id it does not recognise, and the tab listener then skips the replace.
     * Listeners and the location are set again on every selection, so the feed always receives the
     * current activeLocation.
     */
    private Fragment getAndConfigureFragment(String fragId) {
        Fragment frag = null;
        if (fragId.equals(HOME_TAB_TEXT)) {
            if (feed == null) {
                feed = new WAFeedFragment();
            }
            frag = feed;
            feed.setFragmentEvents(this);
            feed.setLocation(activeLocation);
        } else if (fragId.equals(TRACKER_TEXT)) {
            if (mTrackerFragment == null) {
                mTrackerFragment = new AllergyTrackerFragment();
            }
            frag = mTrackerFragment;
            // Called on every tracker selection, so the tracker's date is reset to the current
            // date and its events are registered again each time.
            configureTracking(frag);
        } else if (fragId.equals(LIBRARY_TEXT)) {
            if (mAllergies101Fragment == null) {
                mAllergies101Fragment = new Allergies101Fragment();
            }
            frag = mAllergies101Fragment;
        } else if (fragId.equals(SETTINGS_TAB_TEXT)) {
            if (mSettingsFragment == null) {
                mSettingsFragment = new SettingsFragment();
            }
            frag = mSettingsFragment;
            SettingsFragment sf = (SettingsFragment) frag;
            sf.setSettingsFragmentEvent(this);
        }

        // The state-save and lifecycle wiring applies to whichever of the four fragments extends
        // BaseFragment.
        if (frag instanceof BaseFragment) {
            BaseFragment baseFrag = (BaseFragment) frag;
            baseFrag.setManualStateSave(this);
            baseFrag.setFragmentLifeCycleEventsListener(this);
        }
        return frag;
    }

    private void configureTracking(Fragment frag) {
        // A final copy is needed so the anonymous TrackerEvents can reach the fragment;
        // addCustomTreatment forwards to treatmentFooterClicked, and onDismissed does nothing.
        final Fragment finalFrag = frag;
        AllergyTrackerFragment atf = (AllergyTrackerFragment) frag;
        atf.setTrackerData(WADate.getInstance().getCurrentDate());
        atf.setFragmentEvents(tracking);
        tracking.configureTrackerEvents(new WATrackingActivityHelper.TrackerEvents() {

            @Override
            public void onDismissed() {

            }

            @Override
            public void addCustomTreatment() {
                AllergyTrackerFragment atf = (AllergyTrackerFragment) finalFrag;
                atf.treatmentFooterClicked();
            }
        });
    }

    private void configureTabs() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // One listener serves all four tabs; it tells them apart only through the entries in
        // tabToFragId.
        ActionBar.TabListener listener = new ActionBar.TabListener() {

            @Override
            public void onTabUnselected(Tab tab, FragmentTransaction ft) {
            }

            @Override
            public void onTabSelected(Tab tab, FragmentTransaction ft) {
                // The keyboard is hidden before the swap so it does not stay open over the
                // incoming fragment.
                hideKeyboard();
                Fragment fragToSwap = getAndConfigureFragment(tabToFragId.get(tab));
                if (fragToSwap != null) {
                    // The transaction is supplied by the action bar, which commits it after the
                    // callback returns, so no commit is called here.
                    ft.replace(R.id.content_frame, fragToSwap, null);
                }
            }

            @Override
            public void onTabReselected(Tab tab, FragmentTransaction ft) {

            }
        };
        // The order of these calls fixes the tab indexes that HOME_TAB_INDEX, TRACKER_TAB_INDEX
        // and LIBRARY_TAB_INDEX assume.
        actionBar.addTab(getHomeTab(actionBar, listener));
        actionBar.addTab(getTrackerTab(actionBar, listener));
        actionBar.addTab(getLibraryTab(actionBar, listener));
        actionBar.addTab(getSettingsTab(actionBar, listener));
    }

    private Tab getHomeTab(ActionBar actionBar, ActionBar.TabListener listener) {
        // Inflated with no parent; the action bar attaches the view through setCustomView.
        View view = getLayoutInflater().inflate(R.layout.actionbar_tab_view, null);

        //set tab text
        TextView tabTextView = (TextView) view.findViewById(R.id.actionbar_tab_view_text);
        tabTextView.setText(HOME_TAB_TEXT);

        //set tab image
        ImageView tabIconView = (ImageView) view.findViewById(R.id.actionbar_tab_view_tab_icon);
        tabIconView.setImageDrawable(getResources().getDrawable(R.drawable.forecast_grey));

        // Unlike the other three tabs, this one sets its label only on the custom view and does
        // not call setText on the tab.
        Tab tab = actionBar.newTab().setTabListener(listener).setCustomView(view);
        // The map entry is stored before the tab is returned and added, because adding the first
        // tab can select it right away and the listener needs the entry.
        tabToFragId.put(tab, HOME_TAB_TEXT);
        tab.setContentDescription(HOME_TAB_TEXT);
        return tab;
    }

    private Tab getTrackerTab(ActionBar actionBar, ActionBar.TabListener listener) {
        View view = getLayoutInflater().inflate(R.layout.actionbar_tab_view, null);

        //set tab tExt
        TextView tabTextView = (TextView) view.findViewById(R.id.actionbar_tab_view_text);
        tabTextView.setText(TRACKER_TEXT);

        //set tab image
        ImageView tabIconView = (ImageView) view.findViewById(R.id.actionbar_tab_view_tab_icon);
        tabIconView.setImageDrawable(getResources().getDrawable(R.drawable.tracker_grey));

        Tab tab = actionBar.newTab().setText(TRACKER_TEXT).setTabListener(listener).setCustomView(view);
        tabToFragId.put(tab, TRACKER_TEXT);
        tab.setContentDescription(TRACKER_TEXT);
        return tab;
    }

    private Tab getLibraryTab(ActionBar actionBar, ActionBar.TabListener listener) {
        View view = getLayoutInflater().inflate(R.layout.actionbar_tab_view, null);

        //set tab text
        TextView tabText = (TextView) view.findViewById(R.id.actionbar_tab_view_text);
        tabText.setText(LIBRARY_TEXT);

        //set tab image
        ImageView tabIconView = (ImageView) view.findViewById(R.id.actionbar_tab_view_tab_icon);
        tabIconView.setImageDrawable(getResources().getDrawable(R.drawable.library_grey));

        Tab tab = actionBar.newTab().setText(LIBRARY_TEXT).setTabListener(listener).setCustomView(view);
        tabToFragId.put(tab, LIBRARY_TEXT);
        tab.setContentDescription(LIBRARY_TEXT);
        return tab;
    }

    private Tab getSettingsTab(ActionBar actionBar, ActionBar.TabListener listener) {
        View view = getLayoutInflater().inflate(R.layout.actionbar_tab_view, null);

        //set tab text
        TextView tabText = (TextView) view.findViewById(R.id.actionbar_tab_view_text);
        tabText.setText(SETTINGS_TAB_TEXT);

        //set tab image
        ImageView tabIconView = (ImageView) view.findViewById(R.id.actionbar_tab_view_tab_icon);
        tabIconView.setImageDrawable(getResources().getDrawable(R.drawable.settings_grey));

        Tab tab = actionBar.newTab().setText(SETTINGS_TAB_TEXT).setTabListener(listener).setCustomView(view);
        tabToFragId.put(tab, SETTINGS_TAB_TEXT);
        tab.setContentDescription(SETTINGS_TAB_TEXT);
        return tab;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LOCATION:
            case REQUEST_INTAKE:
                handleUpdateLocation();
                // An intake result also tells the feed to skip its next resume metrics; this step
                // runs after handleUpdateLocation.
                if (requestCode == REQUEST_INTAKE && feed != null) {
                    feed.setDoNotFireOnResumeMetrics(true);
                }
                break;
            case REQUEST_NOTIFICATION:
                // Returning from the alerts manager refreshes the feed.
                feed.updateFeed(this);
                break;
            case 2312:
                getSupportActionBar().setSelectedNavigationItem(LIBRARY_TAB_INDEX);
                break;
            default:
                break;
        }
    }

    /**
     * When either location is null, the new value replaces the old one unconditionally and is
     * fetched as not new. When both exist, a refetch with isNewLocation true happens only if
     * isDifferentLocation says they differ. For example, if the old and new zip are both 10001
     * with the same city/state, nothing happens.
     */
    private void handleUpdateLocation() {
        WALocation possibleNewLocation = WAUserDataSQLHelper.getActiveLocation();
        if (activeLocation == null || possibleNewLocation == null) {
            activeLocation = possibleNewLocation;
            fetchLocationBasedDataAndUpdateViews(false);
        } else if (isDifferentLocation(possibleNewLocation)) {
                activeLocation = possibleNewLocation;
                fetchLocationBasedDataAndUpdateViews(true);
            }
    }

    private void fetchLocationBasedDataAndUpdateViews(boolean isNewLocation) {
        // A null location, a null zip or an empty zip skips everything, including the updating
        // broadcast.
        if (activeLocation != null && activeLocation.getZipCode() != null && !activeLocation.getZipCode().isEmpty()) {
            if (isNewLocation) {
                // Clearing the trending map only for a new location keeps cached trends when the
                // same place is simply refreshed.
                feed.clearTrendingMap();
            }
            // Sent before the lookups start, so listeners learn an update is in progress; the
            // weather result arrives later in onAccuWeatherDataAvailable, because this activity is
            // passed as the listener.
            sendBroadcast(new Intent("com.beltenex.allergy.UPDATING_ALLERGY_LEVELS"));
            AccuWeatherDataUtil.checkAccuWeatherData(this, activeLocation.getZipCode(), this);
            WALocationManager.getInstance().getLatitudeLongitudeFromZipcode(this, activeLocation.getZipCode(), new WALocationManager.GetLatitudeLongitudeFromZipcode() {
                @Override
                public void onResult(ILatLng latlng) {
                    if (latlng != null) {
                        // The coordinates are cached under the zip before the trending card is
                        // redrawn; a null result leaves the cache and the card unchanged.
                        WALocationManager.getInstance().cacheLatitudeLongitude(
                                activeLocation.getZipCode(), latlng.getLatitude(), latlng.getLongitude());
                        feed.updateTrendingCard(activeLocation);
                    }
                }
            });
        }
    }

    private void setFeedNullState() {
        // Clears the weather but keeps the location, so the feed can show its empty-weather state
        // for the current place.
        feed.setLocationWeatherData(null, activeLocation);
        if (feed.isAdded()) {
            feed.updateFeed(WAHomeActivity.this);
        }
    }

    /**
     * Compares with null-aware equality; two nulls count as equal. Returns true when either
     * city/state or zip differs. For example, the same zip with a new city/state gives true.
     */
    private boolean isDifferentLocation(WALocation location) {
        // Requires activeLocation to be non-null; handleUpdateLocation calls this only after
        // checking that both locations are non-null.
        boolean diffCityState = false;
        boolean diffZipcode = false;
        if (( (activeLocation.getCityState() == null && location.getCityState() != null) ||
                (activeLocation.getCityState() != null && location.getCityState() == null) ) ||
                (activeLocation.getCityState() != null && location.getCityState() != null && (!activeLocation.getCityState().equals(location.getCityState()))) ) {
            diffCityState = true;
        }
        if ( ((activeLocation.getZipCode() == null && location.getZipCode() != null) ||
                (activeLocation.getZipCode() != null && location.getZipCode() == null)) ||
                (activeLocation.getZipCode() != null && location.getZipCode() != null && (!activeLocation.getZipCode().equals(location.getZipCode()))) ) {
            diffZipcode = true;
        }
        return (diffCityState || diffZipcode);
    }

    private void updateFeedWithWeatherData(WAWeatherData weatherData) {
        // A null weatherData changes nothing, so the feed keeps whatever weather it showed before.
        if (weatherData != null){
            // The description field arrives holding a numeric code, which is replaced by its
            // mapped text. For example "12" becomes getWeatherMappingInfo(12); a non-numeric value
            // such as "abc" becomes an empty string.
            String code = weatherData.getWeatherDescription();
            try {
                code = BelteNexApplication.getInstance().getWeatherMappingInfo(Integer.parseInt(code));
                weatherData.setWeatherDescription(code);
            } catch (NumberFormatException e) {
                weatherData.setWeatherDescription("");
            }
            feed.setLocationWeatherData(weatherData, activeLocation);
            // The data is stored on the feed either way; the redraw only happens while the
            // fragment is attached.
            if (feed.isAdded()) {
                feed.updateFeed(WAHomeActivity.this);
            }
        }
    }

    @Override
    public void onSettingsFragmentShareTapped() {
        // The share metric is recorded with the launch intent for the app the user picks in the
        // dialog.
        WAShareActionProviderHelper.showShareAppDialog(this,
                new ActivityChooserView.GetLaunchIntent() {
                    @Override
                    public void getLaunchIntent(Intent intent) {
                        WAShareActionProviderHelper.fireShareAppMetric(WAHomeActivity.this, intent);
                    }
                });
    }

    @Override
    public void onSettingsFragmentAllergyForecastTapped() {
        BeltenexAllergyForecastFragment settings = new BeltenexAllergyForecastFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Settings sub-screens are pushed onto the back stack in content_frame, so Back returns to
        // the settings tab without any tab selection taking place.
        fragmentTransaction.replace(R.id.content_frame, settings);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onSettingsFragmentDailyTrackerAlert() {
        DailyTrackerAlertFragment dailyTrackerAlert = new DailyTrackerAlertFragment();
        // Sets this activity as the listener, so onDailyTrackerAlertFragmentShowEditNotification
        // reaches it.
        dailyTrackerAlert.setFragmentEvent(this);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, dailyTrackerAlert);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onDailyTrackerAlertFragmentShowEditNotification() {
        ShowEditNotificationTimeFragment dailyTrackerAlert = new ShowEditNotificationTimeFragment();
        dailyTrackerAlert.setActionBarActivity(this);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, dailyTrackerAlert);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onProgressUpdate(int progress) {

    }

    @Override
    public void onTaskPreExecute() {

    }

    @Override
    public void onTaskPostExecute() {

    }

    @Override
    public void onAccuWeatherDataAvailable(ArrayList<TreeMap<String, Object>> forecastResult) {

    }

    //used for widgets
    @Override
    public void onAccuWeatherDataAvailable(TreeMap<String, Object> forecastResult) {
        // The same parsed result goes to both the feed and the widget.
        WAWeatherData weatherData = WAWeatherData.parseServerResult(this, forecastResult);
        updateFeedWithWeatherData(weatherData);
        updateWidget(weatherData);
    }

    private void updateWidget(WAWeatherData weatherData) {
        // The data is saved before the broadcast, so the widget provider can read it when it
        // receives WIDGET_NETWORK_DONE; the explicit class targets only that provider.
        AllergyLevelsWidgetProvider.saveDataForWidget(this, activeLocation, weatherData);
        Intent widgetUpdate = new Intent(this, AllergyLevelsWidgetProvider.class);
        widgetUpdate.setAction("com.beltenex.allergy.WIDGET_NETWORK_DONE");
        sendBroadcast(widgetUpdate);
    }

    @Override
    public void onAccuWeatherDataNotAvailable() {
        // When the feed is not attached, nothing is cleared and its previous weather stays stored.
        if (feed.isAdded()) {
            setFeedNullState();
        }
    }

    @Override
    public void onRequestAllergyMap() {
        Intent intent = new Intent(this, WAAllergyMapActivity.class);
        // The map activity receives the active zip under the "zipcode" extra.
        intent.putExtra("zipcode", activeLocation.getZipCode());
        startActivity(intent);
    }

    @Override
    public void onFeedRequestingLocationData() {
        fetchLocationBasedDataAndUpdateViews(false);
    }

    @Override
    public void onRequestEditLocation() {
        showEditLocationActivity();
    }

    private void showEditLocationActivity() {
        Intent intent = new Intent(this, WALocationEditActivity.class);
        // Started for a result, so a finished edit comes back as REQUEST_LOCATION and runs
        // handleUpdateLocation; the slide animation is applied right after the start.
        startActivityForResult(intent, REQUEST_LOCATION);
        overridePendingTransition(com.beltenex.allergy.R.anim.abc_slide_in_bottom, com.beltenex.allergy.R.anim.abc_slide_out_bottom);
    }

    @Override
    public void onRequestAlertsManager() {
        Intent intent = new Intent(this, WANotificationsManagerActivity.class);
        // The result comes back as REQUEST_NOTIFICATION, which refreshes the feed.
        startActivityForResult(intent, REQUEST_NOTIFICATION);
    }

    @Override
    public void onRequestShowWeatherForecast() {
        Intent intent = new Intent(this, WeatherForecastActivity.class);
        Bundle bundle = new Bundle();
        // The flag is put inside a nested bundle, and that bundle is attached under the
        // forecast-bundle extra.
        bundle.putBoolean("com.beltenex.webmdtemplateapp.EXTRA_WEATHER_FORECAST_CALL_LEFTNAV", true);
        intent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_FORECAST_BUNDLE", bundle);
        startActivity(intent);
    }

    @Override
    public void onRequestLearnMore(WAAllergy allergy) {
        // A null allergy, or a learn-more activity that fails to start, falls back to showing the
        // library tab.
        if (allergy != null) {
            String textToSearch = getTextToSearch(allergy);
            boolean didStart = Allergies101Fragment.startLearnMoreActivity(this, textToSearch);
            if (!didStart) {
                getSupportActionBar().setSelectedNavigationItem(LIBRARY_TAB_INDEX);
            }
        } else {
            getSupportActionBar().setSelectedNavigationItem(LIBRARY_TAB_INDEX);
        }
    }

    private String getTextToSearch(WAAllergy allergy) {
        String searchText = null;
        // DUST maps to the indoor search text; every other allergy name maps to the outdoor text.
        if (allergy.getAllergyName().equals(WAAllergyName.DUST)) {
            searchText = getTextToSearch(DeepLinkLibrarySection.INDOOR);
        } else {
            searchText = getTextToSearch(DeepLinkLibrarySection.OUTDOOR);
        }
        return searchText;
    }

    private String getTextToSearch(DeepLinkLibrarySection page) {
        String searchText = null;
        // Sections other than OUTDOOR and INDOOR, such as NONE, return null.
        switch (page) {
            case OUTDOOR:
                searchText = getString(R.string.out_door_text);
                break;
            case INDOOR:
                searchText = getString(R.string.indoor_text);
                break;
            default:
                break;
        }
        return searchText;
    }

    @Override
    public void onRequestShowArticle(WAFeedData feedData) {
        if (feedData != null) {
            // The article is looked up in the local database by its dctmid. When it is not found,
            // the feed's own url and title are sent; otherwise the stored article fields are sent,
            // with an empty string for the tip data when its url is null.
            AllergyArticleDataBean articleData = AllergySQLHelper.getArticleDataForDctmid(feedData.getDctmid());
            BelteNexUtils.setPageNameForMetrics(feedData.getArticleUrl());
            // This shared static flag is set before the web view launches, so that screen shows
            // its share menu.
            Constants.SHOULD_SHOW_SHARE_MENU = true;
            Intent showIntent = new Intent(this, RemoteWebViewActivity.class);
            if (articleData == null) {
                showIntent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_TWITTER_URL", feedData.getArticleUrl());
                showIntent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_WEBVIEW_TITLE", feedData.getTitle());
                showIntent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_TIP_INTENT_DATA", feedData.getArticleUrl());
            } else {
                showIntent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_TWITTER_URL", articleData.getUrl());
                showIntent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ARTICLEID", articleData.getTopic_id());
                showIntent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_WEBVIEW_RELEVANCE_CODE", articleData.getRelevanceCode());
                showIntent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_AD_SECTION", articleData.getAllergyType());
                showIntent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_AD_SUBSECTION", articleData.getSection());
                showIntent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_TIP_INTENT_DATA", articleData.getUrl() != null ? articleData.getUrl() : "");
            }
            startActivity(showIntent);
        }
    }

    private void handleDeepLink() {
        // The flag is reset in both branches, so each requested link is handled only once.
        boolean isDeepLinkActionRequested = WAHandleDeepLinkUrl.isDeepLinkActionRequested(this);
        if (isDeepLinkActionRequested) {
            WAHandleDeepLinkUrl.setIsDeepLinkActionRequested(this, false);
            WADeepLinkAction action = WAHandleDeepLinkUrl.getAction(this);
            switch (action.getAction()) {
                case SHOW_HOME:
                    // Selecting a tab goes through onTabSelected, which swaps in that tab's
                    // fragment.
                    getSupportActionBar().setSelectedNavigationItem(HOME_TAB_INDEX);
                    break;
                case SHOW_TRACKER:
                    getSupportActionBar().setSelectedNavigationItem(TRACKER_TAB_INDEX);
                    break;
                case SHOW_LIBRARY:
                    showLibrary(action);
                    break;
                case SHOW_ARTICLE:
                    showDeepLinkUrlArticle(action.getArticle());
                    break;
                default:
                    break;
            }
        } else {
            WAHandleDeepLinkUrl.setIsDeepLinkActionRequested(this, false);
        }
    }

    private void showLibrary(WADeepLinkAction action) {
        String textToSearch = null;
        boolean didStart = false;
        // NONE and any unlisted section open the library tab. INDOOR and OUTDOOR first try the
        // learn-more activity and open the tab only when it does not start.
        switch (action.getSection()) {
            case NONE:
                getSupportActionBar().setSelectedNavigationItem(LIBRARY_TAB_INDEX);
                break;
            case INDOOR:
                textToSearch = getTextToSearch(DeepLinkLibrarySection.INDOOR);
                didStart = Allergies101Fragment.startLearnMoreActivity(this, textToSearch);
                if (!didStart) {
                    getSupportActionBar().setSelectedNavigationItem(LIBRARY_TAB_INDEX);
                }
                break;
            case OUTDOOR:
                textToSearch = getTextToSearch(DeepLinkLibrarySection.OUTDOOR);
                didStart = Allergies101Fragment.startLearnMoreActivity(this, textToSearch);
                if (!didStart) {
                    getSupportActionBar().setSelectedNavigationItem(LIBRARY_TAB_INDEX);
                }
                break;
            default:
                getSupportActionBar().setSelectedNavigationItem(LIBRARY_TAB_INDEX);
                break;
        }
    }

    private void showDeepLinkUrlArticle(String article) {
        // A null or empty article opens nothing.
        if (article != null && !article.isEmpty()) {
            Intent showIntent = new Intent(this, RemoteWebViewActivity.class);
            showIntent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_TIP_INTENT_DATA", article);
            startActivity(showIntent);
        }
    }

    @Override
    public void manualStateSaveState(String uniqueKey, Bundle data) {
        // Null bundles are ignored, so an earlier saved state is not overwritten by an empty save.
        if (data != null) {
            manualSaveState.put(uniqueKey, data);
        }
    }

    @Override
    public Bundle manualStateLoadSaveState(String uniqueKey) {
        // Returns null when nothing has been saved under the key.
        return manualSaveState.get(uniqueKey);
    }

    @Override
    public void onFragmentResume(BaseFragment frag) {
        // The feed uses pan mode and the library uses resize mode; other fragments leave whichever
        // mode was set last.
        if (frag == feed) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else if (frag == mAllergies101Fragment) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

}
