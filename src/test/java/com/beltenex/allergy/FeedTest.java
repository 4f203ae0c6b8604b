/*
 * Robolectric tests for the home feed, the weather forecast, the article viewer, the newsletter
 * card and the allergy map, each run from the launcher in a fresh process. Expected values are not
 * fixed: they are fetched over HTTP from the same local server the app uses (get, forecastDays,
 * pollen), so the assertions follow whatever data it serves. The device geocoder answers from the
 * static list AppHost.DeviceGeocoder.answers, which geocoderFinds replaces. The weather API URL is
 * captured per test instance and restored after each test, because one test points it at a port
 * where nothing listens.
 */
package com.beltenex.allergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.beltenex.allergy.allergy101.Allergies101CategoryActivity;
import com.beltenex.allergy.dashboard.WeatherForecastActivity;
import com.beltenex.allergy.util.AES256Cipher;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergy.util.ui.RemoteWebViewActivity;
import com.beltenex.allergy.wa.db.WAUserDataSQLHelper;
import com.beltenex.allergy.wa.feed.WAContentCard;
import com.beltenex.allergy.wa.feed.WAFeedData;
import com.beltenex.allergy.wa.feed.WAFeedType;
import com.beltenex.allergy.wa.feed.WANewsletterCard;
import com.beltenex.allergy.wa.feed.WATrendingSymptomCard;
import com.beltenex.allergy.wa.feed.WAWeatherCard;
import com.beltenex.allergy.wa.home.WAHomeActivity;
import com.beltenex.allergy.wa.map.WAAllergyMapActivity;
import com.beltenex.allergy.wa.map.WAAllergyMapFragment;
import com.beltenex.allergy.wa.model.WALocation;
import com.beltenex.allergy.wa.notifications.WANotificationsManagerActivity;
import com.beltenex.allergylib.util.ApiConstants;
import com.beltenex.standin.StandInServer;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.views.MapView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/**
 * Jobs C1-C4 (home feed, weather forecast, article viewer, newsletter sign-up) and D (allergy map),
 * from the launcher on, with the weather and the map grid from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = AppHost.DeviceGeocoder.class)
public class FeedTest {

    /**
     * ALLERGENS follows the order of the location card's bars, so index 2 is Tree. LEVELS is
     * indexed by category value 0 to 5, and a value above 5 would throw
     * ArrayIndexOutOfBoundsException in expectedCards.
     */
    private static final String[] ALLERGENS = {"Mold", "Dust", "Tree", "Grass", "Ragweed"};
    private static final String[] LEVELS = {"NO ALERT - TODAY LOOKS GOOD!", "LOW", "MODERATE", "HIGH", "VERY HIGH",
            "EXTREMELY HIGH"};

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    private final String weatherApi = ApiConstants.URL_ACCU_WEATHER_API;

    @Before
    public void freshProcess() {
        // Each test starts from a fresh process state.
        AppHost.freshProcess();
    }

    @After
    public void weatherServiceBack() {
        ApiConstants.URL_ACCU_WEATHER_API = weatherApi;
    }

    // ---- the device and the user's data ----

    private static Address place(String zip, String city, String state, String county, double lat, double lon) {
        // The county goes into subAdminArea, which the map summary shows, and the coordinates are
        // used for taps on the map.
        Address a = AppHost.address(city, state, zip, "US");
        a.setSubAdminArea(county);
        a.setLatitude(lat);
        a.setLongitude(lon);
        return a;
    }

    static final Address NEW_YORK = place("10001", "New York", "NY", "New York", 40.7506, -73.9971);
    private static final Address DALLAS = place("75201", "Dallas", "TX", "Dallas", 32.7876, -96.7994);

    /** The geocoder answers with this place for any look-up. */
    private static void geocoderFinds(Address... places) {
        // Copies the arguments into a new list; with no arguments the list is empty, which models
        // a look-up that finds nothing.
        AppHost.DeviceGeocoder.answers = new ArrayList<>(Arrays.asList(places));
    }

    private static WALocation savePlace(Address a) {
        // The saved label is "Locality, AdminArea", e.g. "Dallas, TX", the same text the location
        // card shows.
        return WAUserDataSQLHelper.addLocationZipCode(a.getPostalCode(), a.getLocality() + ", " + a.getAdminArea());
    }

    /** A user past the intake, with places saved (the first active), starting the app from the launcher. */
    static WAHomeActivity startApp(Address active, Address... others) {
        // Only the first place is made active; the others are just saved. The geocoder is then set
        // to answer with the active place.
        AppHost.pastIntake();
        WAUserDataSQLHelper.makeLocationActive(savePlace(active));
        for (Address other : others) {
            savePlace(other);
        }
        geocoderFinds(active);
        AppHost.tapLauncher();
        // The launcher's next screen must be the home feed; any other screen fails the cast.
        WAHomeActivity home = (WAHomeActivity) AppHost.followNext();
        // Lets the feed's network loads finish before the caller reads it.
        AppHost.settle();
        return home;
    }

    // ---- what the stand-in server says ----

    private static String get(String path) throws Exception {
        // startServer returns the server's base URL, which the path is appended to; it is also
        // called again here on the already running server.
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.startServer() + path).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The "\A" delimiter makes the whole body one token; an empty body returns "".
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    private static String locationKey(Address a) throws Exception {
        // The location key is taken from the first postal-code search result and is needed by
        // every forecast and index path.
        return new JSONArray(get("/locations/v1/postalcodes/search?q=" + a.getPostalCode())).getJSONObject(0).getString("Key");
    }

    private static JSONArray forecastDays(Address a) throws Exception {
        return new JSONObject(get("/forecasts/v1/daily/5day/" + locationKey(a) + "?details=true")).getJSONArray("DailyForecasts");
    }

    /**
     * Returns the CategoryValue of the AirAndPollen entry with that exact name, or fails when the
     * day has none.
     */
    private static int pollen(JSONObject day, String name) throws Exception {
        JSONArray list = day.getJSONArray("AirAndPollen");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("Name").equals(name)) {
                return list.getJSONObject(i).getInt("CategoryValue");
            }
        }
        throw new AssertionError("no " + name);
    }

    private static long requests(String pathPart) {
        // Counts every recorded request whose path contains the fragment, over the whole run.
        // Callers therefore compare a count before and after an action.
        return StandInServer.received().stream().filter(r -> r[1].contains(pathPart)).count();
    }

    /** The texts the location, weather and trending cards must show for the place, in screen order. */
    private static List<String> expectedCards(Address a, boolean celsius) throws Exception {
        JSONObject today = forecastDays(a).getJSONObject(0);
        // the dust word is the one of the data's level (its category), on the app's own mapping
        int dust = new JSONArray(get("/indices/v1/daily/1day/" + locationKey(a) + "/groups/dustdander"))
                .getJSONObject(0).getInt("CategoryValue");
        // Same order as ALLERGENS, so ALLERGENS[i] is paired with LEVELS[levels[i]] below.
        int[] levels = {pollen(today, "Mold"), dust, pollen(today, "Tree"), pollen(today, "Grass"),
                pollen(today, "Ragweed")};
        List<String> texts = new ArrayList<>();
        texts.add(a.getLocality() + ", " + a.getAdminArea());
        for (int i = 0; i < ALLERGENS.length; i++) {
            texts.add(ALLERGENS[i]);
            texts.add(LEVELS[levels[i]]);
        }
        double high = today.getJSONObject("Temperature").getJSONObject("Maximum").getDouble("Value");
        double low = today.getJSONObject("Temperature").getJSONObject("Minimum").getDouble("Value");
        // Celsius truncates toward zero, e.g. high 77.0 gives (77 − 32) / 1.8 = 25 and low 50.0
        // gives 10, so "25°/10°C". Fahrenheit rounds, e.g. 77.4 and 50.6 give "77°/51°F".
        texts.add(celsius ? (int) (((float) high - 32f) / 1.8f) + "°/" + (int) (((float) low - 32f) / 1.8f) + "°C"
                : Math.round(high) + "°/" + Math.round(low) + "°F");
        texts.add("Allergy Map for " + a.getLocality() + ", " + a.getAdminArea());
        return texts;
    }

    private static void assertShowsInOrder(Activity screen, List<String> expected) {
        List<String> shown = AppHost.visibleTexts(screen);
        int from = 0;
        for (String text : expected) {
            // Each text is searched only after the previous match, so other texts may come in
            // between. E.g. shown [A, X, B] passes [A, B] but fails [B, A].
            int at = shown.subList(from, shown.size()).indexOf(text);
            assertTrue("'" + text + "' missing after position " + from + " in " + shown, at >= 0);
            from += at + 1;
        }
    }

    // ---- the feed list ----

    private static ListView feedList(WAHomeActivity home) {
        return home.findViewById(R.id.list);
    }

    static int rowOf(WAHomeActivity home, Class<?> cardType) {
        ListView list = feedList(home);
        // Returns the first adapter position whose item is of the card class.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (cardType.isInstance(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError("no " + cardType.getSimpleName() + " in the feed");
    }

    /** Scrolls the row into view and returns its view. */
    static View showRow(WAHomeActivity home, int row) {
        ListView list = feedList(home);
        // setSelection alone doesn't create the row's view. A measure and layout at the list's
        // current size do, and the child index is the row minus the first visible position.
        list.setSelection(row);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.getChildAt(row - list.getFirstVisiblePosition());
    }

    private static void tapRow(WAHomeActivity home, int row) {
        ListView list = feedList(home);
        View view = showRow(home, row);
        // Fires the list's item-click listener with the row's view, position and id, as a tap
        // would.
        list.performItemClick(view, row, list.getAdapter().getItemId(row));
        AppHost.settle();
    }

    private static Intent nextStarted() {
        // Peeks without removing, so followNext can still open that activity.
        return shadowOf(AppHost.app()).peekNextStartedActivity();
    }

    // ---- C1 home feed ----

    @Test
    public void feedShowsTheActivePlacesLevelsAndWeatherAndCachesThem() throws Exception {
        WAHomeActivity home = startApp(NEW_YORK, DALLAS);
        assertShowsInOrder(home, expectedCards(NEW_YORK, false));
        // the widget is told that fresh levels are saved
        assertTrue(shadowOf(AppHost.app()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.beltenex.allergy.WIDGET_NETWORK_DONE".equals(i.getAction())));

        // a bar flips the card to the allergen's back, which offers alerts and the library
        ViewGroup bars = home.findViewById(R.id.location_card_allergens_root);
        // Child 2 is the Tree bar, per ALLERGENS order; true means a click listener handled it.
        assertTrue(bars.getChildAt(2).performClick());
        AppHost.settle();
        assertEquals("Tree", text(home, R.id.location_card_back_allergen_name));
        // Index 6 of the expected texts is Tree's level: 0 is the place, then name/level pairs for
        // Mold (1, 2), Dust (3, 4) and Tree (5, 6).
        assertEquals(expectedCards(NEW_YORK, false).get(6), text(home, R.id.location_card_back_allergen_level));
        assertFalse(text(home, R.id.location_card_back_allergen_description).isEmpty());
        assertTrue(home.findViewById(R.id.location_card_back_get_alerts).performClick());
        // getNextStartedActivity removes the start it returns, so the next assertion sees the
        // following start.
        assertEquals(WANotificationsManagerActivity.class.getName(),
                shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.findViewById(R.id.location_card_back_learn_more).performClick());
        assertEquals(Allergies101CategoryActivity.class.getName(),
                shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.findViewById(R.id.location_card_back_back_button).performClick());
        AppHost.settle();

        // Celsius chosen in settings, and the other saved place made active
        SharedPreferenceUtil.saveStringInSP(home, "temperature_unit", "C");
        WAUserDataSQLHelper.makeLocationActive(WAUserDataSQLHelper.getLocation(DALLAS.getPostalCode()));
        geocoderFinds(DALLAS);
        home.sendBroadcast(new Intent("com.beltenex.allergy.CURRENT_LOCATION_UPDATED"));
        AppHost.settle();
        assertShowsInOrder(home, expectedCards(DALLAS, true));

        // back to New York within the cache time: no new request, New York's levels again
        long forecastsBefore = requests("/forecasts/v1/daily/5day/" + locationKey(NEW_YORK));
        WAUserDataSQLHelper.makeLocationActive(WAUserDataSQLHelper.getLocation(NEW_YORK.getPostalCode()));
        home.sendBroadcast(new Intent("com.beltenex.allergy.CURRENT_LOCATION_UPDATED"));
        AppHost.settle();
        // An unchanged count means New York's forecast came from the cache. The texts still use
        // Celsius from the setting above.
        assertEquals(forecastsBefore, requests("/forecasts/v1/daily/5day/" + locationKey(NEW_YORK)));
        assertShowsInOrder(home, expectedCards(NEW_YORK, true));
    }

    @Test
    public void withoutTheWeatherServiceTheFeedAndForecastShowTheirNoDataState() throws Exception {
        int closedPort;
        // Port 0 takes a free port, and closing the socket leaves nothing listening there, so
        // weather requests fail to connect.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        ApiConstants.URL_ACCU_WEATHER_API = "http://127.0.0.1:" + closedPort;
        WAHomeActivity home = startApp(NEW_YORK);

        // The failed load must raise an alert dialog titled with the something-went-wrong string.
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(error);
        assertEquals(home.getString(R.string.something_went_wrong), shadowOf(error).getTitle().toString());
        List<String> shown = AppHost.visibleTexts(home);
        assertTrue(shown.toString(), shown.contains("DATA UNAVAILABLE"));
        // The weather card shows placeholder temperatures and an update-failed note instead of
        // values.
        assertTrue(shown.toString(), shown.contains("_°/_°F") && shown.contains("update failed"));

        tapRow(home, rowOf(home, WAWeatherCard.class));
        Activity forecast = AppHost.followNext();
        assertTrue(forecast instanceof WeatherForecastActivity);
        // The forecast opened from the card shows its no-connection layout and hides the main one.
        assertEquals(View.VISIBLE, forecast.findViewById(R.id.no_connection_dashboard_layout).getVisibility());
        assertEquals(View.GONE, forecast.findViewById(R.id.forecast_main_layout).getVisibility());
    }

    /** C1: a place in a country the weather service does not cover gets the no-data state, not an endless wait. */
    @Test
    public void aPlaceTheWeatherServiceDoesNotCoverShowsTheNoDataState() throws Exception {
        // A London place with a non-US postal code, for which the feed must still settle into the
        // no-data texts.
        WAHomeActivity home = startApp(place("SW1A", "London", "LND", "Westminster", 51.5010, -0.1420));
        List<String> shown = AppHost.visibleTexts(home);
        assertTrue(shown.toString(), shown.contains("_°/_°F") && shown.contains("update failed"));
    }

    // ---- C2 weather forecast ----

    @Test
    public void weatherCardOpensTheForecastOfTheSamePlace() throws Exception {
        WAHomeActivity home = startApp(NEW_YORK, DALLAS);
        tapRow(home, rowOf(home, WAWeatherCard.class));
        Intent started = nextStarted();
        assertEquals(WeatherForecastActivity.class.getName(), started.getComponent().getClassName());
        WeatherForecastActivity forecast = (WeatherForecastActivity) AppHost.followNext();

        // opened from the feed: the drawer stays shut
        DrawerLayout drawer = findDrawer(forecast.getWindow().getDecorView());
        // Opened from the feed, the forecast screen keeps its drawer locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));

        assertForecast(forecast, NEW_YORK);
        // the arrows step to the other saved place
        assertTrue(forecast.findViewById(R.id.rightArrowImgId).performClick());
        AppHost.settle();
        assertForecast(forecast, DALLAS);
    }

    /**
     * Depth-first search returning the first DrawerLayout in the view tree, or null if there is
     * none.
     */
    private static DrawerLayout findDrawer(View v) {
        if (v instanceof DrawerLayout) {
            return (DrawerLayout) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                DrawerLayout d = findDrawer(((ViewGroup) v).getChildAt(i));
                if (d != null) {
                    return d;
                }
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertForecast(Activity forecast, Address a) throws Exception {
        JSONArray days = forecastDays(a);
        // The location name is shown as the locality in upper case, e.g. "NEW YORK".
        assertEquals(a.getLocality().toUpperCase(), text(forecast, R.id.location_name_textview));
        int[][] tempViews = {{R.id.day_temperature_text, R.id.firtview_night_temperature_text},
                {R.id.second_day_temperature_text, R.id.secondview_night_temperature_text},
                {R.id.thirdview_day_temperature_text, R.id.thirdview_night_temperature_text}};
        // The first three days' highs and lows must match the forecast rounded to whole degrees,
        // each followed by a degree sign.
        for (int d = 0; d < 3; d++) {
            JSONObject t = days.getJSONObject(d).getJSONObject("Temperature");
            assertEquals(Math.round(t.getJSONObject("Maximum").getDouble("Value")) + "°", text(forecast, tempViews[d][0]));
            assertEquals(Math.round(t.getJSONObject("Minimum").getDouble("Value")) + "°", text(forecast, tempViews[d][1]));
        }
        // Day names are checked only for days 1 and 2. EpochDate is in seconds, hence × 1000, and
        // it is formatted as an upper-case US day abbreviation in the default time zone.
        for (int d = 1; d < 3; d++) {
            String day = new SimpleDateFormat("EEE", Locale.US)
                    .format(new Date(days.getJSONObject(d).getLong("EpochDate") * 1000L)).toUpperCase();
            assertEquals(day, text(forecast, d == 1 ? R.id.secondDayTxt : R.id.thirdDayTxt));
        }
    }

    // ---- C3 article viewer ----

    @Test
    public void articleCardOpensTheArticleToShareAndFollowsInPageDeepLinks() throws Exception {
        WAHomeActivity home = startApp(NEW_YORK);
        int row = rowOf(home, WAContentCard.class);
        // Walks forward from the first content card to the first article. Each row passed on the
        // way must also be a content card, or the cast fails.
        while (((WAContentCard) feedList(home).getAdapter().getItem(row)).getSource().getFeedType() != WAFeedType.WAFeedTypeArticle) {
            row++;
        }
        WAFeedData article = ((WAContentCard) feedList(home).getAdapter().getItem(row)).getSource();
        // the article's picture, named in the feed table, is on its card
        showRow(home, row);
        AppHost.settle();
        ImageView picture = showRow(home, row).findViewById(R.id.feed_content_card_image);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertNotNull(picture.getDrawable());
        tapRow(home, row);
        Intent started = nextStarted();
        assertEquals(RemoteWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(article.getArticleUrl(), started.getStringExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_TIP_INTENT_DATA"));
        RemoteWebViewActivity viewer = (RemoteWebViewActivity) AppHost.followNext();
        WebView page = viewer.findViewById(R.id.webView);
        // This query is appended to every article URL the viewer loads.
        String ecd = "?ecd=mbl_refapp_nosp_0_android&force-mobile=1";
        // loaded from this machine's stand-in, which serves the article's page
        String loaded = shadowOf(page).getLastLoadedUrl();
        // localUrl maps the article URL onto the local server, and the last two checks confirm
        // that server serves the page with the article's title.
        assertEquals(ApiConstants.localUrl(article.getArticleUrl() + ecd), loaded);
        assertTrue(loaded.startsWith(AppHost.startServer()));
        assertTrue(get(loaded.substring(AppHost.startServer().length())).contains("<title>" + article.getTitle() + "</title>"));

        // share: the menu's Share action offers the apps that take text and sends them the article
        ResolveInfo notes = new ResolveInfo();
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = "org.example.notes";
        notes.activityInfo.name = "org.example.notes.ShareActivity";
        notes.activityInfo.applicationInfo = new ApplicationInfo();
        notes.activityInfo.applicationInfo.packageName = "org.example.notes";
        notes.nonLocalizedLabel = "Notes";
        shadowOf(viewer.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), notes);
        // The page is reported as finished by hand before the options menu is built.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // A fresh MenuBuilder is filled by the activity's own onCreateOptionsMenu and searched for
        // the item titled "Share".
        MenuBuilder menu = new MenuBuilder(viewer);
        viewer.onCreateOptionsMenu(menu);
        MenuItem share = null;
        for (int i = 0; i < menu.size(); i++) {
            if ("Share".contentEquals(menu.getItem(i).getTitle())) {
                share = menu.getItem(i);
            }
        }
        assertNotNull(share);
        menu.performItemAction(share, 0);
        // Picks the first chooser entry, the Notes target registered above.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent sent = nextStarted();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("org.example.notes", sent.getComponent().getPackageName());
        assertEquals(article.getArticleUrl(), sent.getStringExtra(Intent.EXTRA_TEXT));
        // Removes the send intent, so the next peek sees the start caused by the links below.
        shadowOf(AppHost.app()).getNextStartedActivity();

        // in-page links with the app's prefix: an article link loads in place, a screen link goes home
        WebViewClient client = shadowOf(page).getWebViewClient();
        String other = "https://www.beltenex.com/allergies/tree/tree-pollen";
        // true means the viewer handled the link: the url parameter is loaded in place, with the
        // same query appended.
        assertTrue(client.shouldOverrideUrlLoading(page, "webmdallergy://home?url=" + other));
        assertEquals(ApiConstants.localUrl(other + ecd), shadowOf(page).getLastLoadedUrl());
        // A link to a screen starts the home activity with FLAG_ACTIVITY_CLEAR_TOP; the home
        // screen then opens with navigation index 1 selected.
        assertTrue(client.shouldOverrideUrlLoading(page, "webmdallergy://tracker"));
        Intent back = nextStarted();
        assertEquals(WAHomeActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        WAHomeActivity again = (WAHomeActivity) AppHost.followNext();
        assertEquals(1, again.getSupportActionBar().getSelectedNavigationIndex());
    }

    // ---- C4 newsletter ----

    private static View newsletterCard(WAHomeActivity home) {
        // The card's view is fetched anew on each call, since the list may rebuild its rows
        // between submissions.
        return showRow(home, rowOf(home, WANewsletterCard.class));
    }

    private static void submitEmail(WAHomeActivity home, String email) {
        View card = newsletterCard(home);
        ((EditText) card.findViewById(R.id.newsletter_card_email_field)).setText(email);
        assertTrue(card.findViewById(R.id.newsletter_card_submit_button).performClick());
        AppHost.settle();
    }

    /** The message of the newsletter dialog with that tag, which is then closed. */
    private static String dialogMessage(WAHomeActivity home, String tag) {
        // Each dialog's message is read and the dialog dismissed, so the next submission's dialog
        // with the same tag is the one found.
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        String message = shadowOf((AlertDialog) dialog.getDialog()).getMessage().toString();
        dialog.dismiss();
        AppHost.settle();
        return message;
    }

    @Test
    public void newsletterCardRegistersAValidAddress() throws Exception {
        WAHomeActivity home = startApp(NEW_YORK);
        // Requests are counted from here, so the next check shows that an address without "@" is
        // rejected without contacting the server.
        long subscribes = requests("/jsonp/subscribe");

        submitEmail(home, "pat.example.com");
        assertEquals(home.getString(R.string.newsletter_email_validation_failure),
                dialogMessage(home, "dialog_newsletter_reg_failure"));
        assertEquals(subscribes, requests("/jsonp/subscribe"));

        // the service turns down an address it cannot use; the card stays to try again
        submitEmail(home, "pat@example.c");
        assertEquals(home.getString(R.string.newsletter_failure), dialogMessage(home, "dialog_newsletter_reg_failure"));
        assertFalse(SharedPreferenceUtil.getBooleanFromSP(home, "did_register_newletter", false));
        assertEquals(View.VISIBLE, newsletterCard(home).findViewById(R.id.newsletter_card_submit_button).getVisibility());

        String email = "pat+feed@example.com";
        submitEmail(home, email);
        assertTrue(dialogMessage(home, "dialog_newsletter_reg_success").contains(email));
        // The address is URL-encoded in the request, with + as %2B and @ as %40.
        assertTrue(StandInServer.received().stream().anyMatch(r -> r[1].contains("/jsonp/subscribe?email=pat%2Bfeed%40example.com&")));
        assertTrue(SharedPreferenceUtil.getBooleanFromSP(home, "did_register_newletter", false));
        // The saved address is stored encrypted; decrypting it with AES256Cipher must give back
        // the address that was entered.
        assertEquals(email, AES256Cipher.symmetricDecrypt(SharedPreferenceUtil.getStringFromSP(home, "SHAREDPREFEMAIL")));
        // After registering, the card no longer has an email field.
        assertTrue(newsletterCard(home).findViewById(R.id.newsletter_card_email_field) == null);
    }

    // ---- D allergy map ----

    private static final String[] MAP_LEVELS = {"Mild", "Mild Moderate", "Moderate", "Moderate Severe", "Severe"};

    /**
     * The expected level is the highest of tree, grass, ragweed and mold, excluding dust, clamped
     * to 1 to 5. E.g. tree 2, grass 4, ragweed 0, mold 1 gives 4, "Moderate Severe"; all zero
     * gives 1, "Mild".
     */
    private static void assertMapSummary(Activity map, Address a) throws Exception {
        JSONObject today = forecastDays(a).getJSONObject(0);
        int level = Math.max(Math.max(pollen(today, "Tree"), pollen(today, "Grass")),
                Math.max(pollen(today, "Ragweed"), pollen(today, "Mold")));
        level = Math.max(1, Math.min(5, level));
        assertEquals(a.getSubAdminArea() + ", " + a.getAdminArea(), text(map, R.id.allergy_map_summary_name));
        assertEquals(MAP_LEVELS[level - 1], text(map, R.id.allergy_map_summary_level_name));
    }

    @Test
    public void allergyMapShowsTheLevelOfTheTappedCounty() throws Exception {
        WAHomeActivity home = startApp(NEW_YORK);
        View trending = showRow(home, rowOf(home, WATrendingSymptomCard.class));
        // The trending card's button opens the map with the active place's zip code as the
        // "zipcode" extra.
        assertTrue(trending.findViewById(R.id.feed_trending_symptom_card_button).performClick());
        Intent started = nextStarted();
        assertEquals(WAAllergyMapActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(NEW_YORK.getPostalCode(), started.getStringExtra("zipcode"));
        FragmentActivity map = (FragmentActivity) AppHost.followNext();
        // the map opens on the place and shows its county
        assertMapSummary(map, NEW_YORK);

        // The map's fragment is taken as the first fragment of the activity's fragment manager.
        WAAllergyMapFragment fragment = (WAAllergyMapFragment) map.getSupportFragmentManager().getFragments().get(0);
        MapView mapView = map.findViewById(R.id.allergy_map_mapview);
        geocoderFinds(DALLAS);
        // The tap is delivered straight to the fragment's handler. The geocoder answers with
        // Dallas, so the summary switches to Dallas County.
        fragment.onTapMap(mapView, new LatLng(DALLAS.getLatitude(), DALLAS.getLongitude()));
        AppHost.settle();
        assertMapSummary(map, DALLAS);

        // a point the geocoder knows no county for
        geocoderFinds();
        fragment.onTapMap(mapView, new LatLng(31.0, -100.0));
        AppHost.settle();
        assertEquals("No data found, try tapping elsewhere...", ShadowToast.getTextOfLatestToast());
        assertMapSummary(map, DALLAS);
    }
}
