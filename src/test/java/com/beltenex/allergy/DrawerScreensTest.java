/*
 * Robolectric tests that drive the app's older drawer-based screens and the services behind them,
 * against the local HTTP server that AppHost starts once for the class. Each test builds its own
 * user first: launchApp() runs the launcher start-up, and owner() fetches the owner persona,
 * records tree and grass intake and watches, and makes New York active. Screens are reached by
 * opening a drawer and tapping a row (fromDrawer). Results are read from visible texts, the app's
 * SQLite tables, shared preferences and the requests StandInServer recorded. Asynchronous work is
 * waited for with AppHost.settle() in loops capped at 50 or 100 rounds.
 */
package com.beltenex.allergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.beltenex.allergy.dashboard.AccuWeatherDataListener;
import com.beltenex.allergy.dashboard.AccuWeatherDataUtil;
import com.beltenex.allergy.dashboard.AllergyForecastActivity;
import com.beltenex.allergy.settings.BeltenexAllergyForecastActivity;
import com.beltenex.allergy.twitter.TwitterActivity;
import com.beltenex.allergy.wa.network.location.WAGetLocationsByNameOrZipcodeTask;
import com.beltenex.allergylib.webservices.WeatherServices;
import com.beltenex.allergylib.webservices.beans.LocationDetails;
import com.beltenex.allergy.db.PapiSQLHelper;
import com.beltenex.allergy.db.UserDataSQLHelper;
import com.beltenex.allergy.papi.GetDataFromPapi;
import com.beltenex.allergy.settings.NotificationManagerUtils;
import com.beltenex.allergy.tracker.AllergyTrackerActivity;
import com.beltenex.allergy.tracker.AllergyTrackerUtils;
import com.beltenex.allergy.wa.db.WAUserDataSQLHelper;
import com.beltenex.allergy.wa.model.WALocation;
import com.beltenex.standin.StandInServer;
import com.beltenex.allergy.personas.GetUserAndPersonaData;
import com.beltenex.allergy.personas.PersonaAllergyBean;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergy.util.UserSettings;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/** The older drawer screens and the services behind them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class DrawerScreensTest {

    /**
     * Runs once before any test, because every test's network calls go to this server.
     */
    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    /**
     * The signed-in owner from the personas service, with tree and grass allergies watched at
     * New York, selected as the drawer's profile (New York is also the app's active location);
     * returns its persona id.
     */
    private static String owner() {
        // The persona download must report success, because the owner's persona id is read back
        // from the local user-data database on the next line.
        assertTrue(new GetUserAndPersonaData(AppHost.app()).getUsersandPersonas());
        String personaId = UserDataSQLHelper.getOwnerPersonaId();
        PersonaAllergyBean intake = new PersonaAllergyBean();
        intake.setPersonaID(personaId);
        intake.setAllergyID(new ArrayList<>(Arrays.asList("6", "7")));
        // Stores the intake for the two allergy ids at the current time under zip 10001; the
        // watches below use the same ids.
        UserDataSQLHelper.updatePersonaAllergyWithIntake(intake, System.currentTimeMillis(), "client-intake", "10001");
        for (String allergy : intake.getAllergyID()) {
            // One watch row per allergy id, so the ids come out as "client-watch-6" and
            // "client-watch-7" and never clash.
            UserDataSQLHelper.insertIntakeIntoPersonaWatch("client-watch-" + allergy, personaId, allergy, "10001",
                    "New York, NY", System.currentTimeMillis(), "3");
        }
        UserSettings.singleton(AppHost.app()).setSelectedPersonaId(personaId);
        // addLocationZipCode returns the saved WALocation, which makeLocationActive needs. The
        // tests then expect "New York, NY" next to the persona name.
        WALocation location = WAUserDataSQLHelper.addLocationZipCode("10001", "New York, NY");
        WAUserDataSQLHelper.makeLocationActive(location);
        return personaId;
    }

    /** Opens the drawer, taps the row and lets the drawer close; returns the screen it started. */
    private static Activity fromDrawer(Activity screen, int rowId) {
        // Works only on screens whose layout has R.id.drawer_layout; any other screen gives null
        // here.
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        // Passing false skips the animation, so the drawer is open at once and its rows can be
        // clicked after one settle.
        drawer.openDrawer(GravityCompat.START, false);
        AppHost.settle();
        screen.findViewById(rowId).performClick();
        // The tap asks the drawer to close; the close animation's end is played here.
        drawer.closeDrawer(GravityCompat.START, false);
        // Settling after the close lets the started activity be recorded. followNext then returns
        // that new screen, while the caller keeps using its original screen's drawer.
        AppHost.settle();
        return AppHost.followNext();
    }

    /** The app as its users start it: the launcher runs the splash start-up (content, 101 library). */
    private static void launchApp() {
        // Start-up runs first; the two tour flags are set afterwards, so both tours count as
        // visited for the screens opened later.
        AppHost.tapLauncher();
        SharedPreferenceUtil.saveBooleanInSP(AppHost.app(), "is_forecast_tour_visited", true);
        SharedPreferenceUtil.saveBooleanInSP(AppHost.app(), "is_trackers_tour_visited", true);
    }

    private static String text(Activity screen) {
        // Joining with " | " lets one assertion match neighbouring texts, e.g. "Me" followed by
        // "New York, NY" gives "Me | New York, NY".
        return String.join(" | ", AppHost.visibleTexts(screen));
    }

    @Test
    public void drawerOpensEachScreenWithData() {
        launchApp();
        String personaId = owner();
        // A third watch, for Atlanta (30301), gives the Atlanta alert pushed below a watched place
        // of the owner's.
        UserDataSQLHelper.insertIntakeIntoPersonaWatch("client-watch-atl", personaId, "3", "30301", "Atlanta, GA",
                System.currentTimeMillis(), "2");
        // Pushed allergy alerts for the owner, as the push service hands them to the app's receiver:
        // yesterday's for New York, today's for Atlanta, and one whose JSON is malformed.
        long now = System.currentTimeMillis();
        // One day earlier: 24 × 3600 × 1000 = 86,400,000 ms before now.
        long yesterday = now - 24L * 3600 * 1000;
        push("mid-1", alert(personaId, yesterday, "10001", "{\"Index\":\"tree\",\"Threshold\":\"3\"},{\"Index\":\"grass\",\"Threshold\":\"4\"}"));
        push("mid-2", alert(personaId, now, "30301", "{\"Index\":\"mold\",\"Threshold\":\"2\"}"));
        // This JSON stops after the opening brace of the first group; the inbox checks below
        // expect it to yield no row.
        push("mid-3", "{\"PersonId\":\"" + personaId + "\",\"ZipCodeGroups\":[{");
        Activity forecast = AppHost.launch(AllergyForecastActivity.class,
                new Intent(AppHost.app(), AllergyForecastActivity.class));
        assertTrue(text(forecast), text(forecast).contains("Me | New York, NY"));

        // Each fromDrawer call opens a new screen from the same forecast activity, whose drawer is
        // reused for every row.
        assertTrue(text(fromDrawer(forecast, R.id.rel_allergy_101_layout)).contains("Tree Pollen"));
        assertTrue(text(fromDrawer(forecast, R.id.rel_allergy_tracker_layout)).contains("How are your allergies today?"));
        // Kept so its rows can be tapped at the end of the test, after the other screens have been
        // opened.
        Activity inboxScreen = fromDrawer(forecast, R.id.rel_notification_layout);
        // two rows, newest first, each under its day's header; the malformed alert is dropped
        List<String> inbox = AppHost.visibleTexts(inboxScreen);
        // The pattern gives day-of-week, month abbreviation, two-digit day and year in the default
        // locale; both day headers are built with it.
        SimpleDateFormat header = new SimpleDateFormat("EEE, MMM dd, yyyy", Locale.getDefault());
        int atlanta = indexContaining(inbox, "Atlanta, GA - mold levels are moderate");
        int newYork = indexContaining(inbox, "New York, NY - grass levels are very high");
        int today = inbox.indexOf(header.format(new Date(now)));
        int dayBefore = inbox.indexOf(header.format(new Date(yesterday)));
        // The full order is today's header, the Atlanta row, yesterday's header, then the New York
        // row. This proves that the rows are grouped by day and that the newest comes first.
        assertTrue(inbox.toString(), 0 <= today && today < atlanta && atlanta < dayBefore && dayBefore < newYork);
        // Exactly two subjects: the New York alert, which names both tree and grass, still gives
        // one row, and the malformed alert gives none.
        assertEquals(inbox.toString(), 2, inbox.stream().filter(t -> t.contains(" levels are ")).count());
        assertEquals("opening the inbox marks it read", 0, NotificationManagerUtils.getUnReadNotificationsCount());
        Activity settings = fromDrawer(forecast, R.id.menu_settings_layout);
        // The first tap opens the daily tracker section, and the second tap opens its reminder
        // entry, so the reminder times become visible texts.
        settings.findViewById(R.id.ll_daily_tracker_layout).performClick();
        AppHost.settle();
        settings.findViewById(R.id.daily_jounalnumber_layout).performClick();
        AppHost.settle();
        assertTrue("the reminder times of the older settings screen", text(settings).contains("08:00 PM"));
        String weather = text(fromDrawer(forecast, R.id.rel_weather_forecast_layout));
        // Any temperature shown as digits followed by a degree sign passes, so the exact forecast
        // values don't matter here.
        assertTrue(weather, weather.matches(".*\\d+°.*"));

        // The forecast's own screens: a bar opens its alert details, the menu opens the help.
        ViewGroup bars = forecast.findViewById(R.id.graphview_parent);
        // Two watched allergies at New York, each giving a bar followed by a separator, make 4
        // children.
        assertEquals("a bar and a separator for tree and for grass", 4, bars.getChildCount());
        // Child 0 is the tree bar, so the details opened are tree's.
        bars.getChildAt(0).performClick();
        AppHost.settle();
        assertTrue(text(forecast), text(forecast).contains("Related to Tree Allergies"));
        // Going back returns from the details to the forecast itself before its menu is used.
        forecast.onBackPressed();
        AppHost.settle();
        shadowOf(forecast).clickMenuItem(R.id.menu_item_help);
        AppHost.settle();
        assertTrue(text(forecast).contains("About the Allergy Forecast"));

        // after the drawer's use a screen keeps its title
        Activity library = fromDrawer(forecast, R.id.rel_allergy_101_layout);
        // The drawer is opened and closed by hand, without a row tap, to check that this alone
        // leaves the action bar title as it was.
        DrawerLayout drawer = library.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        AppHost.settle();
        drawer.closeDrawer(GravityCompat.START, false);
        AppHost.settle();
        assertEquals("Allergies 101", ((AppCompatActivity) library).getSupportActionBar().getTitle().toString());

        // a tap on an inbox row opens the forecast of its place
        ListView rows = inboxScreen.findViewById(R.id.notification_inbox_list);
        // Only the rows currently laid out as children are searched; the click goes to the row's
        // child view, not the list item.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView subject = rows.getChildAt(i).findViewById(R.id.notification_list_child_txt);
            if (subject != null && subject.getText().toString().contains("Atlanta")) {
                rows.getChildAt(i).findViewById(R.id.notification_list_childview).performClick();
            }
        }
        AppHost.settle();
        // The screen started by the tap; the assertion that follows requires it to be a forecast
        // screen.
        Activity place = AppHost.followNext();
        assertTrue(place instanceof AllergyForecastActivity);
        // The forecast of the tapped place loads asynchronously, so up to 50 settles are allowed
        // until Atlanta appears.
        for (int i = 0; i < 50 && !text(place).contains("Atlanta"); i++) {
            AppHost.settle();
        }
        assertTrue(text(place), text(place).contains("Me | Atlanta, GA"));
    }

    /**
     * Builds the push payload: e.g. alert("p", 1000, "10001", prefs) gives
     * {"PersonId":"p","Timestamp":"/Date(1000-0500)/","ZipCodeGroups":[{"ZipCode":"10001","Preferences":[prefs]}]}.
     * The preferences text is spliced in raw, so callers pass comma-separated JSON objects.
     */
    private static String alert(String personaId, long time, String zip, String preferences) {
        return "{\"PersonId\":\"" + personaId + "\",\"Timestamp\":\"/Date(" + time + "-0500)/\","
                + "\"ZipCodeGroups\":[{\"ZipCode\":\"" + zip + "\",\"Preferences\":[" + preferences + "]}]}";
    }

    private static void push(String messageId, String json) {
        String pkg = AppHost.app().getPackageName();
        // The action is the app's package name plus ".intent.APPBOY_PUSH_RECEIVED". setPackage
        // limits the broadcast to the app, and the extras carry the message id and the raw JSON.
        AppHost.app().sendBroadcast(new Intent(pkg + ".intent.APPBOY_PUSH_RECEIVED").setPackage(pkg)
                .putExtra(NotificationManagerUtils.RICH_NOTIFICATION_ID_EXTRA, messageId).putExtra("json", json));
        // Lets the receiver run before the next push or screen.
        AppHost.settle();
    }

    private static int indexContaining(List<String> texts, String part) {
        for (int i = 0; i < texts.size(); i++) {
            if (texts.get(i).contains(part)) {
                return i;
            }
        }
        // Failing here, instead of returning -1, reports the whole list. Otherwise a missing row
        // could slip through the ordering comparison.
        throw new AssertionError("no '" + part + "' in " + texts);
    }

    @Test
    public void trackedMoodRoundTripsThroughTheSyncServiceAndPapi() {
        launchApp();
        String personaId = owner();
        Bundle day = new Bundle();
        // The tracker is opened on a single day, not on its history view.
        day.putBoolean("com.beltenex.webmdtemplateapp.EXTRAS_TRACKER_SHOW_HISTORY", false);
        AllergyTrackerActivity tracker = AppHost.launch(AllergyTrackerActivity.class,
                new Intent(AppHost.app(), AllergyTrackerActivity.class)
                        .putExtra("com.beltenex.webmdtemplateapp.EXTRAS_ALLERGY_TRACKER_BUNDLE", day));
        // Today's key as eight digits, year then month then day, in the US locale, matching the
        // format of the saved mood.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        AllergyTrackerUtils.saveMoodForPersonaID(tracker, personaId, 1, today, "10001");
        // Only requests recorded after this point are searched, so earlier tests' traffic can't
        // satisfy the waits.
        int before = StandInServer.received().size();

        // Opening the drawer of the tracker runs the combined sync: upload, then download.
        ((DrawerLayout) tracker.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The upload has to appear before the download is awaited, and its content must name the
        // persona.
        String upload = awaitRequest(before, "POST", "/syncapi.svc/uploadchanges");
        assertTrue(upload, upload.contains(personaId));
        awaitRequest(before, "GET", "/syncapi.svc/downloadchanges/");
        String remoteId = null;
        // The server id is written into the local row only after the download is handled, so the
        // column is polled for up to 50 settles.
        for (int i = 0; i < 50 && remoteId == null; i++) {
            AppHost.settle();
            remoteId = moodColumn(personaId, "remote_id");
        }
        assertNotNull("the downloaded change gives the local row its server id", remoteId);
        assertTrue(remoteId.startsWith("obj-"));
        assertNotNull(SharedPreferenceUtil.getStringFromSP(tracker, "download_to_timestamp"));

        // PAPI app data brings the object back after the local row is lost.
        BelteNexApplication.getInstance().getUserDataDatabase().delete("persona_mood", "persona_id = ?", new String[] {personaId});
        // Registers the server id as an instance id, so the app-data fetch below has an object to
        // bring back into the emptied table.
        PapiSQLHelper.insertInstanceIdsString(tracker, remoteId);
        assertTrue(new GetDataFromPapi(tracker).getAppDataCollectionFromPapi());
        assertEquals("1", moodColumn(personaId, "mood"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void xmlLocationAndWeatherPathReadsTheStandIn() {
        List<List<LocationDetails>> found = new ArrayList<>();
        // Each list of results the task delivers is added to found; the loop below waits until at
        // least one arrives.
        new WAGetLocationsByNameOrZipcodeTask(AppHost.app(), found::add, true).execute("Seattle");
        // A one-element array lets the anonymous listener store its result, since a local variable
        // captured by it must be effectively final.
        TreeMap<String, Object>[] weather = new TreeMap[1];
        AccuWeatherDataUtil.getAccuWeatherDataFromServer(new AccuWeatherDataListener() {
            public void onTaskPreExecute() { }
            public void onTaskPostExecute() { }
            public void onProgressUpdate(int state) { }
            public void onAccuWeatherDataNotAvailable() { }
            public void onAccuWeatherDataAvailable(TreeMap<String, Object> result) {
                weather[0] = result;
            }
            public void onAccuWeatherDataAvailable(ArrayList<TreeMap<String, Object>> result) { }
        }, "98101");
        // Waits for both asynchronous calls, at most 50 settles; if either never answers, the get
        // calls below fail.
        for (int i = 0; i < 50 && (found.isEmpty() || weather[0] == null); i++) {
            AppHost.settle();
        }
        LocationDetails seattle = found.get(0).get(0);
        assertEquals("Seattle", seattle.getCity());
        assertEquals("98101", seattle.getZipCode());
        // The pollen values are a nested map under KEY_AIRPOLLEN, hence the unchecked cast.
        TreeMap<String, Object> pollen = (TreeMap<String, Object>) weather[0].get(WeatherServices.KEY_AIRPOLLEN);
        assertNotNull(weather[0].toString(), pollen);
        assertNotNull(pollen.get(WeatherServices.KEY_TREE));
        assertEquals("98101", weather[0].get(WeatherServices.KEY_ZIPCODE));
        // The forecast map is keyed by day number as a string; key "1" must be present.
        assertNotNull(((TreeMap<String, Object>) weather[0].get(WeatherServices.KEY_FORECAST)).get("1"));
    }

    @Test
    public void twitterPostAndForecastInfoScreensWork() {
        Activity info = AppHost.launch(BeltenexAllergyForecastActivity.class,
                new Intent(AppHost.app(), BeltenexAllergyForecastActivity.class));
        assertTrue(text(info).contains("About the Allergy Forecast"));

        // The status text arrives as an extra and should prefill the edit field.
        TwitterActivity twitter = AppHost.launch(TwitterActivity.class, new Intent(AppHost.app(), TwitterActivity.class)
                .putExtra("com.beltenex.webmdtemplateapp.EXTRA_TWITTER_INTENT_EMBEDDED_STATUS", "Tree pollen is high today"));
        EditText status = twitter.findViewById(R.id.revieew);
        assertEquals("Tree pollen is high today", status.getText().toString());
        int before = StandInServer.received().size();
        twitter.findViewById(R.id.save_button).performClick();
        String post = awaitRequest(before, "POST", "/statuses/update.json");
        // Either form-encoding of the spaces, %20 or +, is accepted.
        assertTrue(post, post.contains("status=Tree%20pollen%20is%20high%20today") || post.contains("status=Tree+pollen+is+high+today"));
    }

    /**
     * Returns the column of the first persona_mood row for the persona, or null when no row
     * exists; the cursor is closed by try-with-resources. The column name is concatenated into the
     * SQL, so callers pass fixed names.
     */
    private static String moodColumn(String personaId, String column) {
        try (Cursor c = BelteNexApplication.getInstance().getUserDataDatabase().rawQuery(
                "select " + column + " from persona_mood where persona_id = ?", new String[] {personaId})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Scans the recorded requests from index from onward, up to 100 settle rounds. The method must
     * match exactly, and the path must appear in the lower-cased request path, so path must be
     * given in lower case. Returns the request's fourth field, which callers search for the sent
     * content, or throws AssertionError.
     */
    private static String awaitRequest(int from, String method, String path) {
        for (int i = 0; i < 100; i++) {
            List<String[]> received = StandInServer.received();
            for (String[] r : received.subList(from, received.size())) {
                if (r[0].equals(method) && r[1].toLowerCase(Locale.US).contains(path)) {
                    return r[3];
                }
            }
            AppHost.settle();
        }
        throw new AssertionError("no " + method + " " + path);
    }
}
