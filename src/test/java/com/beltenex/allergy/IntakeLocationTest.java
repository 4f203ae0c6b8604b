package com.beltenex.allergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergy.wa.db.WAUserDataSQLHelper;
import com.beltenex.allergy.wa.home.WAHomeActivity;
import com.beltenex.allergy.wa.intake.WAIntakeActivity;
import com.beltenex.allergy.wa.location.WALocationEditActivity;
import com.beltenex.allergy.wa.location.WALocationSearchActivity;
import com.beltenex.allergy.wa.model.WALocation;
import com.beltenex.allergy.wa.papix.WAServiceHelper;
import com.beltenex.allergylib.util.ApiConstants;
import com.beltenex.standin.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs B (intake on first run) and E (location search and edit), from the launcher on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = AppHost.DeviceGeocoder.class)
public class IntakeLocationTest {

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Before
    public void newProcess() {
        AppHost.freshProcess();
    }

    /** Launcher, splash, then the home screen; returns home (the intake, if asked for, is next). */
    private static WAHomeActivity startApp() {
        AppHost.tapLauncher();
        return (WAHomeActivity) AppHost.followNext();
    }

    /** Hands the finished screen's result to the screen that started it, as the system does. */
    private static void returnTo(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(new Intent(caller, finished.getClass()),
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppHost.settle();
    }

    private static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
        AppHost.settle();
    }

    private static void tapRows(Activity a, int listId, int... rows) {
        ListView list = a.findViewById(listId);
        for (int row : rows) {
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        }
    }

    private static View row(Activity a, int index) {
        return ((ListView) a.findViewById(R.id.list)).getChildAt(index);
    }

    /** A finger tap: down and up at the same spot. */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        AppHost.settle();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(d);
        return String.valueOf(shadowOf(d).getMessage());
    }

    /** Bodies of the PapiX posts made for this install's user id. */
    private static List<String> papixPosts(String path) {
        List<String> bodies = new ArrayList<>();
        for (String[] r : StandInServer.received()) {
            if (r[1].contains(path + "?userid=" + WAServiceHelper.getUserGuid())) {
                bodies.add(r[3]);
            }
        }
        return bodies;
    }

    /**
     * B: first run with location off. A typed zip is found through the stand-in, the disclaimer is
     * accepted and the three questions answered; the place is stored active and primary, the
     * answers saved, the allergy data posted (as an update of the object of the first sync), back
     * stays blocked, and home then shows that place.
     */
    @Test
    public void intakeWithTypedZipOpensHomeForThatPlace() {
        AppHost.locationOff();
        WAHomeActivity home = startApp();
        WAIntakeActivity intake = (WAIntakeActivity) AppHost.followNext();
        assertTrue(shown(intake, R.id.intake_enter_zip_root));

        ((EditText) intake.findViewById(R.id.intake_enter_zip_edit)).setText("98101");
        click(intake, R.id.intake_enter_zip_yes);
        assertTrue(shown(intake, R.id.intake_disclaimer_root));
        WALocation active = WAUserDataSQLHelper.getActiveLocation();
        assertEquals("Seattle, WA", active.getCityState());
        assertEquals("98101", active.getZipCode());
        assertTrue(active.isPrimary());

        intake.onBackPressed();
        assertFalse(intake.isFinishing());

        click(intake, R.id.intake_disclaimer_yes);
        assertTrue(shown(intake, R.id.intake_survey_0_root));
        tapRows(intake, R.id.intake_survey_listview, 1, 0);
        click(intake, R.id.intake_survey_next_button);
        assertTrue(shown(intake, R.id.intake_survey_1_root));
        click(intake, R.id.intake_survey_1_yes);
        tapRows(intake, R.id.intake_survey_1_listview, 3, 0);
        click(intake, R.id.intake_survey_done_button);

        assertEquals("Antihistamine pills,Nasal steroid sprays", SharedPreferenceUtil.getStringFromSP(intake, "csv_drug_list_key"));
        assertEquals("true", SharedPreferenceUtil.getStringFromSP(intake, "waintake_activity_second_question_key"));
        assertEquals("snezng:wheezn", SharedPreferenceUtil.getStringFromSP(intake, "waintake_third_question_answer_key"));
        assertEquals("11&sr=12&sr=21&sr=31&sr=34", SharedPreferenceUtil.getStringFromSP(intake, "wa_survey_ad_survey_data"));
        assertFalse(SharedPreferenceUtil.getBooleanFromSP(intake, "should_show_intake", true));
        assertTrue(papixPosts("/update/anons").stream().anyMatch(b -> b.contains("98101")
                && b.contains(WAServiceHelper.getAllergyObjectPostCachedData())));

        returnTo(home, intake);
        assertTrue(AppHost.visibleTexts(home).contains("Seattle, WA"));
    }

    /** B: a typed zip whose search fails ends in the error message, not in a progress that stays. */
    @Test
    public void failedZipSearchEndsItsProgress() throws Exception {
        AppHost.locationOff();
        startApp();
        WAIntakeActivity intake = (WAIntakeActivity) AppHost.followNext();
        String weatherApi = ApiConstants.URL_ACCU_WEATHER_API;
        try (ServerSocket closed = new ServerSocket(0)) {
            ApiConstants.URL_ACCU_WEATHER_API = "http://127.0.0.1:" + closed.getLocalPort();
        }
        try {
            ((EditText) intake.findViewById(R.id.intake_enter_zip_edit)).setText("98101");
            click(intake, R.id.intake_enter_zip_yes);
        } finally {
            ApiConstants.URL_ACCU_WEATHER_API = weatherApi;
        }
        assertFalse(BelteNexApplication.getInstance().isProgressVisible());
        assertTrue(shown(intake, R.id.intake_enter_zip_root));
    }

    /**
     * B: the device's current location (location on, permission granted) is geocoded and stored in
     * the current-location row, which becomes active and primary.
     */
    @Test
    public void intakeUsesCurrentLocation() {
        AppHost.deviceAt(33.749, -84.388, AppHost.address("Atlanta", "Georgia", "30301", "US"));
        startApp();
        WAIntakeActivity intake = (WAIntakeActivity) AppHost.followNext();

        assertTrue(shown(intake, R.id.intake_disclaimer_root));
        WALocation active = WAUserDataSQLHelper.getActiveLocation();
        assertTrue(active.isCurrentLocation());
        assertTrue(active.isPrimary());
        assertEquals("Atlanta, GA", active.getCityState());
        assertEquals("30301", active.getZipCode());
    }

    /** B: a fix that the geocoder finds no address for falls back to zip entry. */
    @Test
    public void currentLocationWithNoAddressFallsBackToZipEntry() {
        AppHost.deviceAt(33.749, -84.388);
        startApp();
        WAIntakeActivity intake = (WAIntakeActivity) AppHost.followNext();
        assertFalse(BelteNexApplication.getInstance().isProgressVisible());
        assertTrue(shown(intake, R.id.intake_enter_zip_root));
    }

    /**
     * B, the code's own errors: an empty entry, a place the stand-in does not know, and a current
     * location outside the supported countries; none stores a place.
     */
    @Test
    public void intakeRejectsEmptyUnknownAndUnsupportedPlaces() {
        AppHost.deviceAt(51.501, -0.142, AppHost.address("London", "London", "SW1A", "GB"));
        startApp();
        WAIntakeActivity intake = (WAIntakeActivity) AppHost.followNext();
        assertTrue(dialogMessage().startsWith("We only support weather & allergy forecasts in the US & Canada"));
        assertTrue(shown(intake, R.id.intake_enter_zip_root));
        assertFalse(shown(intake, R.id.intake_enter_zip_get_current));

        click(intake, R.id.intake_enter_zip_yes);
        assertEquals("Please enter a location.", dialogMessage());

        ((EditText) intake.findViewById(R.id.intake_enter_zip_edit)).setText("Atlantis");
        click(intake, R.id.intake_enter_zip_yes);
        TextView error = intake.findViewById(R.id.intake_enter_zip_error_message);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Invalid ZIP format", error.getText().toString());
        assertNull(WAUserDataSQLHelper.getActiveLocation());
    }

    /**
     * E: from the home screen's location card, "add new location" searches the stand-in by name
     * (two Portlands found, one search finds nothing), the chosen place is added, then tapped to
     * make it active and primary; the allergy data is posted and home shows the new place. Back in
     * the list the other place is deleted, and deleting the last one is refused.
     */
    @Test
    public void locationSearchAddSelectAndDelete() {
        AppHost.locationOff();
        WAHomeActivity home = startApp();
        WAIntakeActivity intake = (WAIntakeActivity) AppHost.followNext();
        ((EditText) intake.findViewById(R.id.intake_enter_zip_edit)).setText("10001");
        click(intake, R.id.intake_enter_zip_yes);
        click(intake, R.id.intake_disclaimer_yes);
        click(intake, R.id.intake_survey_next_button);
        click(intake, R.id.intake_survey_done_button);
        returnTo(home, intake);

        click(home, R.id.location_card_location_button);
        WALocationEditActivity edit = (WALocationEditActivity) AppHost.followNext();
        assertTrue(AppHost.visibleTexts(edit).contains("New York, NY"));
        ListView places = edit.findViewById(R.id.list);
        View addRow = places.getChildAt(places.getChildCount() - 1);
        assertTrue(addRow.findViewById(R.id.location_edit_cell_drag).performClick());
        AppHost.settle();

        WALocationSearchActivity search = (WALocationSearchActivity) AppHost.followNext();
        EditText field = search.findViewById(R.id.location_search_edittext);
        field.setText("Atlantis");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppHost.settle();
        assertEquals("No results found.", dialogMessage());

        field.setText("Portland");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppHost.settle();
        ListView found = search.findViewById(R.id.location_search_list_view);
        assertEquals(2, found.getAdapter().getCount());
        assertEquals("Portland, OR", ((TextView) found.getChildAt(1).findViewById(R.id.simple_list_textview)).getText().toString());
        found.performItemClick(found.getChildAt(1), 1, 1);
        assertEquals("97201", shadowOf(search).getResultIntent().getStringExtra("zipcode"));

        int postsBefore = papixPosts("/update/anons").size();
        returnTo(edit, search);
        WALocation portland = WAUserDataSQLHelper.getLocation("97201");
        assertEquals("Portland, OR", portland.getCityState());
        assertTrue(AppHost.visibleTexts(edit).contains("Portland, OR"));
        assertTrue(papixPosts("/update/anons").size() > postsBefore);

        tap(row(edit, 1).findViewById(R.id.location_edit_cell_drag));
        WALocation active = WAUserDataSQLHelper.getActiveLocation();
        assertEquals("97201", active.getZipCode());
        assertTrue(active.isPrimary());
        returnTo(home, edit);
        assertTrue(AppHost.visibleTexts(home).contains("Portland, OR"));

        click(home, R.id.location_card_location_button);
        edit = (WALocationEditActivity) AppHost.followNext();
        assertTrue(row(edit, 0).findViewById(R.id.location_edit_cell_delete).performClick());
        AppHost.settle();
        assertNull(WAUserDataSQLHelper.getLocation("10001"));
        assertTrue(row(edit, 0).findViewById(R.id.location_edit_cell_delete).performClick());
        assertEquals("You must have at least one active location.", dialogMessage());
        assertNotNull(WAUserDataSQLHelper.getLocation("97201"));
    }
}
