package com.beltenex.allergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;

import com.beltenex.allergy.authentication.DisclaimerActivity;
import com.beltenex.allergy.settings.TourActivity;
import com.beltenex.allergy.settings.ToursDisplayActivity;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergy.util.ui.WebViewActivity;
import com.beltenex.allergy.views.NotificationView;
import com.beltenex.allergy.wa.allergy.WAAllergy;
import com.beltenex.allergy.wa.db.WAUserDataSQLHelper;
import com.beltenex.allergy.wa.deep_link.WADeepLinkActivity;
import com.beltenex.allergy.wa.home.WAHomeActivity;
import com.beltenex.allergy.wa.model.WALocation;
import com.beltenex.allergy.wa.notifications.WANotificationsManagerActivity;
import com.beltenex.standin.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/** Jobs I1-I3: allergen alert thresholds, the daily tracker reminder, settings pages and tours. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AlertsSettingsTest {

    /**
     * Runs once per class, so every test shares one server whose URL the app reads when it builds
     * its requests.
     */
    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Before
    public void freshProcess() {
        // Clears process-wide singletons, so state from an earlier test cannot leak into this one.
        AppHost.freshProcess();
    }

    /** Home as the splash starts it, for a user who finished intake with New York as location. */
    private static ActivityController<WAHomeActivity> startHome() {
        // The location must be active and primary before the activity is built, because setup()
        // below runs create, start and resume at once, and the feed is loaded from that location.
        AppHost.pastIntake();
        WALocation location = WAUserDataSQLHelper.addLocationZipCode("10001", "New York, NY");
        WAUserDataSQLHelper.makeLocationActive(location);
        WAUserDataSQLHelper.makeLocationPrimary(location);
        ActivityController<WAHomeActivity> home = Robolectric.buildActivity(WAHomeActivity.class,
                new Intent(AppHost.app(), WAHomeActivity.class)).setup();
        // The first resume's sync posts run in the background: let them land first.
        AppHost.backgroundDone();
        return home;
    }

    private static void openSettings(WAHomeActivity home) {
        // Index 3 of the action bar's navigation is the settings tab that the tests below expect
        // to find.
        home.getSupportActionBar().setSelectedNavigationItem(3);
        AppHost.settle();
    }

    private static WAAllergy allergy(String displayName) {
        // Matches on the display name; the AssertionError means the database holds no seasonal
        // allergy by that name.
        for (WAAllergy allergy : WAUserDataSQLHelper.getAllSeasonalAllergies()) {
            if (allergy.getDisplayName().equals(displayName)) {
                return allergy;
            }
        }
        throw new AssertionError("no allergy " + displayName);
    }

    private static void dragTo(NotificationView view, int progress) {
        SeekBar bar = view.findViewById(R.id.seek_bar_notification_level);
        // setProgress alone fires only onProgressChanged, so the stop-tracking callback is called
        // by hand, as a real drag would end.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void alertThresholdsAreSavedPostedAndShownInTheFeed() {
        ActivityController<WAHomeActivity> home = startHome();
        ListView feed = home.get().findViewById(R.id.list);
        // The row at position 2 is expected to be the alerts card; the asserts below check that it
        // starts the notifications manager for a result.
        feed.performItemClick(null, 2, 2);
        ShadowActivity.IntentForResult request = shadowOf(home.get()).getNextStartedActivityForResult();
        assertEquals(WAHomeActivity.REQUEST_NOTIFICATION, request.requestCode);
        assertEquals(WANotificationsManagerActivity.class.getName(), request.intent.getComponent().getClassName());

        // Pausing and stopping home matches what the system does when the manager covers it.
        home.pause().stop();
        ActivityController<WANotificationsManagerActivity> manager =
                Robolectric.buildActivity(WANotificationsManagerActivity.class, request.intent).setup();
        AppHost.settle();
        // The request count is recorded before any change, so awaitPost only looks at requests the
        // changes cause.
        int before = StandInServer.received().size();
        dragTo(manager.get().findViewById(R.id.include_tree_component), 3);
        dragTo(manager.get().findViewById(R.id.include_grass_component), 1);
        NotificationView mold = manager.get().findViewById(R.id.include_mold_component);
        ((Switch) mold.findViewById(R.id.include_allergy_toogle)).performClick();
        manager.get().onBackPressed();
        manager.pause().stop().destroy();
        // The POST is searched for only after the manager has been backed out of and destroyed, so
        // it is whatever the back press or teardown sent.
        String post = awaitPost(before, "/papi.svc/");

        // Saved thresholds are one above the bar's progress: progress 3 gives 4, and progress 1
        // gives 2.
        assertEquals(4, allergy("Tree").getThreshold());
        assertEquals(2, allergy("Grass").getThreshold());
        assertFalse(allergy("Mold").isSelected());
        assertTrue(post, post.contains("{\"name\":\"Tree\",\"threshold\":\"4\"}"));
        assertTrue(post, post.contains("{\"name\":\"Grass\",\"threshold\":\"2\"}"));
        // A switched-off allergy is still posted, with threshold "99" instead of a level.
        assertTrue(post, post.contains("{\"name\":\"Mold\",\"threshold\":\"99\"}"));

        // Delivers the cancelled result so home's result handling runs before it restarts and
        // resumes.
        shadowOf(home.get()).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        home.restart().resume();
        AppHost.settle();
        List<String> texts = AppHost.visibleTexts(home.get());
        // The search starts at the alerts heading, so the same names elsewhere in the feed are
        // skipped. Each value comes just before its allergy's name in layout order, hence
        // indexOf(name) - 1.
        List<String> alerts = texts.subList(texts.indexOf("My Allergy Alerts"), texts.size());
        assertEquals("4", alerts.get(alerts.indexOf("Tree") - 1));
        assertEquals("2", alerts.get(alerts.indexOf("Grass") - 1));
        assertEquals("OFF", alerts.get(alerts.indexOf("Mold") - 1));
    }

    /** Body of the first POST to the stand-in, after request number {@code from}, whose path has {@code path}. */
    private static String awaitPost(int from, String path) {
        // Up to 100 rounds: each one scans the requests received since from and settles if nothing
        // matches. Entries are read as [0] method, [1] path and [3] body.
        for (int i = 0; i < 100; i++) {
            List<String[]> received = StandInServer.received();
            for (String[] r : received.subList(from, received.size())) {
                // The path is lower-cased before matching, so a lower-case path argument matches
                // regardless of the request's case.
                if (r[0].equals("POST") && r[1].toLowerCase().contains(path)) {
                    return r[3];
                }
            }
            AppHost.settle();
        }
        throw new AssertionError("no POST to " + path);
    }

    private static Calendar nextAlarm(ShadowAlarmManager alarms) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // No alarm is scheduled, as after switching the reminder off.
        if (alarm == null) {
            return null;
        }
        Calendar at = Calendar.getInstance();
        // The trigger time is read in the default time zone, so HOUR_OF_DAY is the local hour the
        // app asked for.
        at.setTimeInMillis(alarm.getTriggerAtMs());
        return at;
    }

    @Test
    public void dailyReminderAlarmPostsTheNotificationAndSwitchesOff() {
        ActivityController<WAHomeActivity> started = startHome();
        WAHomeActivity home = started.get();
        openSettings(home);
        home.findViewById(R.id.ll_daily_tracker_layout).performClick();
        AppHost.settle();
        ShadowAlarmManager alarms = shadowOf(home.getSystemService(AlarmManager.class));
        Switch reminder = home.findViewById(R.id.include_reminder_notify_toggle);
        assertTrue("the reminder is on by default", reminder.isChecked());
        // Hour 20 is the default 8 PM, the same time the label shows as "08:00 PM".
        assertEquals(20, nextAlarm(alarms).get(Calendar.HOUR_OF_DAY));
        assertTrue(AppHost.visibleTexts(home).contains("08:00 PM"));

        reminder.performClick();
        // Turning the switch off must cancel the alarm, and turning it on again must reschedule it
        // at the same hour.
        assertNull("switching off cancels the alarm", alarms.peekNextScheduledAlarm());
        reminder.performClick();
        assertEquals(20, nextAlarm(alarms).get(Calendar.HOUR_OF_DAY));

        home.findViewById(R.id.daily_jounalnumber_layout).performClick();
        AppHost.settle();
        ListView times = home.findViewById(R.id.notification_time_list);
        // getView builds a fresh view of the last row and clicks it; that row opens the time
        // picker.
        times.getAdapter().getView(times.getAdapter().getCount() - 1, null, times).performClick();
        AppHost.settle();
        // turned (recreated) with the picker open, home opens on its feed; the way back to the
        // times opens a new picker
        home = started.recreate().get();
        AppHost.settle();
        openSettings(home);
        home.findViewById(R.id.ll_daily_tracker_layout).performClick();
        AppHost.settle();
        home.findViewById(R.id.daily_jounalnumber_layout).performClick();
        AppHost.settle();
        times = home.findViewById(R.id.notification_time_list);
        times.getAdapter().getView(times.getAdapter().getCount() - 1, null, times).performClick();
        AppHost.settle();
        // The latest dialog is the picker opened by the second tap, made after recreation.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        Calendar at = nextAlarm(alarms);
        // Exactly one alarm is scheduled, so picking a new time replaced the 20:00 alarm instead
        // of adding a second.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().getIntervalMs());
        assertTrue(AppHost.visibleTexts(home).contains("07:15 AM"));
        home.onBackPressed();
        AppHost.settle();
        assertNull("Back leaves the time list", home.findViewById(R.id.notification_time_list));
        assertTrue(AppHost.visibleTexts(home).contains("Remind me every day at"));

        try {
            // Sending the alarm's PendingIntent stands in for the alarm going off.
            alarms.peekNextScheduledAlarm().operation.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        AppHost.settle();
        // The reminder is looked up under notification id 2003.
        Notification shown = shadowOf(home.getSystemService(NotificationManager.class)).getNotification(2003);
        assertNotNull("the alarm posts the reminder", shown);
        assertEquals(home.getString(R.string.display_default_notification_text2),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's tap intent must open the deep-link activity with the tracker link.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(WADeepLinkActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("webmdallergy://tracker", open.getDataString());
    }

    private static Intent tap(WAHomeActivity home, int rowId) {
        // Settles before reading the started intent, so any work the click posted has run. The
        // result is null if the row started nothing.
        home.findViewById(rowId).performClick();
        AppHost.settle();
        return shadowOf(home).getNextStartedActivity();
    }

    private static String pageLoadedBy(Intent intent) {
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // Launching the web page activity shows which URL its WebView is given, such as the
        // bundled about.html asset for the About row.
        WebViewActivity page = AppHost.launch(WebViewActivity.class, intent);
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void settingsOpenTheirPagesToursAndKeepTheUnit() {
        WAHomeActivity home = startHome().get();
        openSettings(home);

        assertEquals("file:///android_asset/about.html", pageLoadedBy(tap(home, R.id.ll_about_beltenex_allergy_layout)));
        assertEquals("https://policies.example/privacy-policy", pageLoadedBy(tap(home, R.id.ll_privacy_policy_layout)));
        assertEquals("https://policies.example/terms-and-conditions-of-use", pageLoadedBy(tap(home, R.id.ll_terms_of_user_layout)));
        Intent doNotSell = tap(home, R.id.ll_do_not_sell_layout);
        // Do-not-sell is checked only through the title extra the row passes.
        assertEquals(home.getString(R.string.do_not_sell), doNotSell.getStringExtra("com.beltenex.webmdtemplateapp.EXTRA_WEBVIEW_TITLE"));
        Intent rate = tap(home, R.id.ll_rate_review_layout);
        assertEquals("market://details?id=com.beltenex.allergy", rate.getDataString());

        Intent disclaimer = tap(home, R.id.ll_webmdcare_layout);
        // The disclaimer is opened with the check_disclimar flag set, and its text is read from
        // the launched screen.
        assertTrue(disclaimer.getBooleanExtra("check_disclimar", false));
        Activity care = AppHost.launch(DisclaimerActivity.class, disclaimer);
        assertTrue(String.join(" ", AppHost.visibleTexts(care)).contains("does not provide medical advice"));

        // The mail app the feedback goes to; with diagnostics on (the default) the device report
        // is attached.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "Compose";
        // Registering a mail app lets ACTION_SEND with type message/rfc822 resolve, so the
        // feedback row can start it.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("message/rfc822"), mail);
        Intent feedback = tap(home, R.id.ll_feedback_layout);
        assertEquals("message/rfc822", feedback.getType());
        assertNotNull("device report attached", feedback.getParcelableExtra(Intent.EXTRA_STREAM));

        Intent tours = tap(home, R.id.ll_allergy_tours);
        ToursDisplayActivity picker = AppHost.launch(ToursDisplayActivity.class, tours);
        picker.findViewById(R.id.ll_allergy_display_tour).performClick();
        Intent tourIntent = shadowOf(picker).getNextStartedActivity();
        assertTrue(tourIntent.getBooleanExtra("com.beltenex.webmdtemplateapp.EXTRAS_ALLERGY_TOUR", false));
        TourActivity tour = AppHost.launch(TourActivity.class, tourIntent);
        ViewGroup pages = tour.findViewById(R.id.tour_display_layout);
        // Pages can arrive after the first settle, so the test settles up to 50 more times until
        // three children exist.
        for (int i = 0; i < 50 && pages.getChildCount() < 3; i++) {
            AppHost.settle();
        }
        assertEquals("the allergy tour has three pages", 3, pages.getChildCount());
        for (int i = 0; i < pages.getChildCount(); i++) {
            assertNotNull("page " + i + " drawn", ((ImageView) pages.getChildAt(i)).getDrawable());
        }
        // turned (recreated), the tour is shown once, not twice over
        TourActivity turned = (TourActivity) AppHost.lifecycle(tour).recreate().get();
        AppHost.settle();
        // A single fragment after recreation shows the tour was not added a second time.
        assertEquals(1, turned.getSupportFragmentManager().getFragments().size());

        // The forecast row opens an explainer with its heading; OK closes it before the switches
        // are clicked.
        home.findViewById(R.id.ll_allergy_forecast_layout).performClick();
        AppHost.settle();
        assertTrue(AppHost.visibleTexts(home).contains("About the Allergy Forecast"));
        home.findViewById(R.id.ok_button).performClick();
        AppHost.settle();

        ((Switch) home.findViewById(R.id.include_units_measure_allergy_toggle)).performClick();
        ((Switch) home.findViewById(R.id.diagnostic_toggle)).performClick();
        // The units switch stores "C", and the diagnostics switch stores CrashReport false, where
        // the read defaults to true.
        assertEquals("C", SharedPreferenceUtil.getStringFromSP(home, "temperature_unit"));
        assertFalse(SharedPreferenceUtil.getBooleanFromSP(home, "CrashReport", true));
        Intent plainMail = tap(home, R.id.ll_feedback_layout);
        // With diagnostics off, the feedback intent is now a chooser rather than the direct send
        // with a report attached.
        assertEquals(Intent.ACTION_CHOOSER, plainMail.getAction());
        // Index 0 returns to the feed, where the weather text is drawn in the chosen unit.
        home.getSupportActionBar().setSelectedNavigationItem(0);
        AppHost.settle();
        boolean celsius = false;
        for (String text : AppHost.visibleTexts(home)) {
            // Matches a range such as "-3°/12°C"; one matching text anywhere on screen is enough.
            celsius |= text.matches("-?\\d+°/-?\\d+°C");
        }
        assertTrue("the feed's weather shows the chosen unit", celsius);
    }
}
