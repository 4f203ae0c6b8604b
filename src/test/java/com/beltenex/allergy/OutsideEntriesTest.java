package com.beltenex.allergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.beltenex.allergy.util.AES256Cipher;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergy.util.ui.RemoteWebViewActivity;
import com.beltenex.allergy.wa.WASplashActivity;
import com.beltenex.allergy.wa.db.WAUserDataSQLHelper;
import com.beltenex.allergy.wa.deep_link.WADeepLinkActivity;
import com.beltenex.allergy.wa.home.WAHomeActivity;
import com.beltenex.allergy.wa.model.WALocation;
import com.beltenex.allergy.wa.papix.WAServiceHelper;
import com.beltenex.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

/**
 * Jobs J (deep links, push-opened receiver), K (home-screen widget) and L (server sync), each from
 * its outside entry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = AppHost.DeviceWidgets.class)
public class OutsideEntriesTest {

    private static String base;

    @BeforeClass
    public static void server() {
        base = AppHost.startServer();
    }

    @Before
    public void newProcess() {
        AppHost.freshProcess();
    }

    /** State of an install whose intake was done for the place: active and primary, survey done. */
    private static WALocation installedAt(String zip, String cityState) {
        Context c = AppHost.app();
        AppHost.pastIntake();
        SharedPreferenceUtil.saveBooleanInSP(c, "intake_disclaimer_accepted", true);
        WALocation l = WAUserDataSQLHelper.addLocationZipCode(zip, cityState);
        WAUserDataSQLHelper.makeLocationActive(l);
        WAUserDataSQLHelper.makeLocationPrimary(l);
        return l;
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClassName(AppHost.app(), WADeepLinkActivity.class.getName());
    }

    private static int selectedTab(WAHomeActivity home) {
        return home.getSupportActionBar().getSelectedNavigationIndex();
    }

    private static List<String[]> requestsOf(String guid) {
        List<String[]> out = new ArrayList<>();
        for (String[] r : StandInServer.received()) {
            if (r[1].contains("userid=" + guid)) {
                out.add(r);
            }
        }
        return out;
    }

    /** The importance the system reports for the app's process, as seen from the screen. */
    private static void processImportance(Context screen, int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                AppHost.app().getPackageName(), android.os.Process.myPid(), null);
        info.importance = importance;
        ActivityManager am = (ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    /**
     * J: with the app not running a tracker link goes through the splash screen first, and home
     * then opens on the tracker tab.
     */
    @Test
    public void deepLinkStartsAppOnTheLinkedTab() {
        installedAt("60601", "Chicago, IL");
        WADeepLinkActivity linkScreen = Robolectric.buildActivity(WADeepLinkActivity.class,
                link("webmdallergy://tracker")).setup().get();
        assertTrue(linkScreen.isFinishing());

        WASplashActivity splash = (WASplashActivity) AppHost.followNext();
        assertNotNull(splash);
        WAHomeActivity home = (WAHomeActivity) AppHost.followNext();
        assertEquals(1, selectedTab(home));
    }

    /**
     * J: with home running, a library link, an article link (?url=) and an unknown host: home acts
     * on the first two when it comes back to the front, and stays as it is for the unknown one.
     */
    @Test
    public void deepLinksWhileHomeRuns() {
        installedAt("60601", "Chicago, IL");
        AppHost.tapLauncher();
        Intent homeIntent = shadowOf(AppHost.app()).getNextStartedActivity();
        ActivityController<WAHomeActivity> home = Robolectric.buildActivity(WAHomeActivity.class, homeIntent).setup();
        AppHost.settle();
        assertEquals(0, selectedTab(home.get()));

        String[] links = {"webmdallergy://library", "webmdallergy://home?url=https://www.site.example/allergy/tips.htm",
                "webmdallergy://home?url=" + Uri.encode("https://www.site.example/allergy/tips.htm?src=push&page=2"),
                "webmdallergy://weather"};
        for (String uri : links) {
            home.pause();
            ActivityController<WADeepLinkActivity> linkScreen = Robolectric.buildActivity(WADeepLinkActivity.class, link(uri));
            shadowOf(linkScreen.get()).setIsTaskRoot(false);
            linkScreen.setup();
            assertNull(shadowOf(AppHost.app()).peekNextStartedActivity());
            home.resume();
            AppHost.settle();
            if (uri.endsWith("library")) {
                assertEquals(2, selectedTab(home.get()));
            } else if (uri.contains("?url=")) {
                Intent article = shadowOf(AppHost.app()).getNextStartedActivity();
                assertEquals(RemoteWebViewActivity.class.getName(), article.getComponent().getClassName());
                assertEquals(Uri.decode(uri.substring(uri.indexOf("?url=") + 5)),
                        article.getStringExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_TIP_INTENT_DATA"));
            } else {
                assertEquals(2, selectedTab(home.get()));
                assertNull(shadowOf(AppHost.app()).peekNextStartedActivity());
            }
        }
    }

    /** J: the push-opened broadcast opens home in a new task; a received push opens nothing. */
    @Test
    public void openedPushOpensHome() {
        String pkg = AppHost.app().getPackageName();
        AppHost.app().sendBroadcast(new Intent(pkg + ".intent.APPBOY_PUSH_RECEIVED").setPackage(pkg));
        AppHost.settle();
        assertNull(shadowOf(AppHost.app()).peekNextStartedActivity());

        AppHost.app().sendBroadcast(new Intent(pkg + ".intent.APPBOY_NOTIFICATION_OPENED").setPackage(pkg));
        AppHost.settle();
        Intent opened = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(WAHomeActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    private static String get(String path) throws Exception {
        try (InputStream in = new URL(base + path).openStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return s.useDelimiter("\\A").next();
        }
    }

    private static String levelText(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /**
     * K: an update shows the active place and its tree, grass, mold, ragweed and dust levels as the
     * stand-in reports them; after a location change it shows the new place; its error action
     * marks it; a tap starts the splash screen as started by the widget.
     */
    @Test
    public void widgetShowsActivePlaceAndOpensApp() throws Exception {
        installedAt("30301", "Atlanta, GA");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(AppHost.app()));
        int id = widgets.createWidget(AllergyLevelsWidgetProvider.class, R.layout.allergy_levels_appwidget);
        AppHost.settle();

        View widget = widgets.getViewFor(id);
        assertEquals("Atlanta, GA", levelText(widget, R.id.widget_display_city_state));
        JSONArray pollen = new JSONObject(get("/forecasts/v1/daily/5day/1002?details=true"))
                .getJSONArray("DailyForecasts").getJSONObject(0).getJSONArray("AirAndPollen");
        int[] ids = {R.id.widget_grass_level_number, R.id.widget_mold_level_number, R.id.widget_ragweed_level_number,
                R.id.widget_tree_level_number};
        for (int k = 0; k < ids.length; k++) {
            assertEquals(String.valueOf(pollen.getJSONObject(k + 1).getInt("CategoryValue")), levelText(widget, ids[k]));
        }
        int dust = (int) new JSONArray(get("/indices/v1/daily/1day/1002/groups/dustdander")).getJSONObject(0).getDouble("Value");
        assertEquals(String.valueOf(dust), levelText(widget, R.id.widget_dust_level_number));

        WALocation portland = WAUserDataSQLHelper.addLocationZipCode("97201", "Portland, OR");
        WAUserDataSQLHelper.makeLocationActive(portland);
        AppHost.app().sendBroadcast(new Intent("com.beltenex.allergy.CURRENT_LOCATION_UPDATED"));
        AppHost.settle();
        widget = widgets.getViewFor(id);
        assertEquals("Portland, OR", levelText(widget, R.id.widget_display_city_state));

        AppHost.app().sendBroadcast(new Intent(AllergyLevelsWidgetProvider.WIDGET_NETWORK_ERROR));
        AppHost.settle();
        widget = widgets.getViewFor(id);
        assertEquals("Error Updating Allergy Levels", levelText(widget, R.id.widget_todays_allergy_levels));

        assertTrue(widget.findViewById(R.id.widget_widget_root).performClick());
        Intent started = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(WASplashActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(AllergyLevelsWidgetProvider.WIDGET_LAUNCHED_APP, false));
    }

    /**
     * L: the first resume posts the allergy data, the app state and the newsletter e-mail with the
     * signature headers, keeps the returned ids and registers the push id with each platform; the
     * return from background posts the app state again as an update of its object and does not
     * register again.
     */
    @Test
    public void syncOnFirstResumeAndOnReturnFromBackground() {
        installedAt("75201", "Dallas, TX");
        SharedPreferenceUtil.saveStringInSP(AppHost.app(), "SHAREDPREFEMAIL", AES256Cipher.symmetricEncrypt("reader@mail.example"));
        AppHost.tapLauncher();
        Intent homeIntent = shadowOf(AppHost.app()).getNextStartedActivity();
        ActivityController<WAHomeActivity> home = Robolectric.buildActivity(WAHomeActivity.class, homeIntent).setup();
        AppHost.settle();

        String guid = WAServiceHelper.getUserGuid();
        // The adds and the per-platform registrations run on chained background tasks.
        for (long end = System.currentTimeMillis() + 15000; requestsOf(guid).stream().filter(r -> r[1].contains("/papi.svc/data/anons")
                || r[1].contains("/push2.svc/source/")).count() < 5 && System.currentTimeMillis() < end; ) {
            AppHost.backgroundDone();
        }
        List<String[]> first = requestsOf(guid);
        List<String> adds = new ArrayList<>();
        int pushes = 0;
        for (String[] r : first) {
            if (r[1].contains("/papi.svc/data/anons")) {
                assertFalse(r[2].isEmpty());
                adds.add(r[3]);
            } else if (r[1].contains("/push2.svc/source/")) {
                pushes++;
                assertTrue(r[3].contains(guid));
            }
        }
        assertEquals(3, adds.size());
        String bodies = String.join("\n", adds);
        assertTrue(bodies.contains("\"Type\":\"allergyData\"") && bodies.contains("\"zipCode\":\"75201\""));
        assertTrue(bodies.contains("\"Type\":\"allergyAppState\""));
        assertTrue(bodies.contains("\"email\":\"reader@mail.example\""));
        assertEquals(2, pushes);
        String allergyId = WAServiceHelper.getAllergyObjectPostCachedData();
        String appStateId = WAServiceHelper.getAppStatePostCachedData();
        assertNotNull(allergyId);
        assertNotNull(appStateId);
        assertTrue(SharedPreferenceUtil.getBooleanFromSP(AppHost.app(), "did_register_push2", false));

        processImportance(home.get(), ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        home.pause().stop();
        processImportance(home.get(), ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        home.restart().start().resume();
        for (long end = System.currentTimeMillis() + 30000; requestsOf(guid).size() == first.size()
                && System.currentTimeMillis() < end; ) {
            AppHost.backgroundDone();
        }
        AppHost.settle();

        List<String[]> second = requestsOf(guid);
        second = second.subList(first.size(), second.size());
        assertEquals(1, second.size());
        assertTrue(second.get(0)[1].contains("/papi.svc/update/anons"));
        assertTrue(second.get(0)[3].contains("\"_id\":\"" + appStateId + "\""));
        assertEquals(allergyId, WAServiceHelper.getAllergyObjectPostCachedData());
    }
}
