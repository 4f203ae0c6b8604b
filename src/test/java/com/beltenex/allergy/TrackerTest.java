/*
 * Drives the allergy app under Robolectric the way a user would. Each test starts a fresh app
 * process that is past the intake, with New York as the active location, and opens screens from
 * the launcher. It then taps views found by their visible text. The helpers find, tap, open and
 * back move between screens and advance activity lifecycles by hand, so a tap that starts a screen
 * must be followed by open, and a finished screen by back. Days are either entered through the
 * tracker or seeded with tracked, then checked in the database, in the history list, in the
 * requests the server received and in the shared PDF.
 */
package com.beltenex.allergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.beltenex.allergy.tracker.AllergyTrackerActivity;
import com.beltenex.allergy.util.DateUtil;
import com.beltenex.allergy.wa.db.WAUserDataSQLHelper;
import com.beltenex.allergy.wa.home.WAHomeActivity;
import com.beltenex.allergy.wa.model.WATrackingDay;
import com.beltenex.allergy.wa.tracking.WASymptomListActivity;
import com.beltenex.allergy.wa.tracking.WATrackingHistoryActivity;
import com.beltenex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Jobs F (symptom tracking) and G (tracking history and the e-mailed PDF summary), from the
 * launcher on, with the drug look-up and the 30-day pollen levels from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = AppHost.DeviceGeocoder.class)
public class TrackerTest {

    /**
     * The geocoder shadow is given this address in every test; its coordinates are set once in the
     * static block, since the helper that builds it takes only names and codes.
     */
    private static final Address NEW_YORK = AppHost.address("New York", "NY", "10001", "US");

    static {
        NEW_YORK.setLatitude(40.7506);
        NEW_YORK.setLongitude(-73.9971);
    }

    /**
     * One server serves the whole class, so its received log holds requests from earlier tests
     * too; checks on that log search it or take its last match.
     */
    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    /** A user past the intake, at home in New York. */
    @Before
    public void user() {
        // A fresh process comes first so that no screen or in-memory state from an earlier test is
        // seen, then the user is placed past the intake.
        AppHost.freshProcess();
        AppHost.pastIntake();
        // A new mutable list is set for each test, so answers from one test never reach the next.
        AppHost.DeviceGeocoder.answers = new ArrayList<>(Arrays.asList(NEW_YORK));
        // Zip 10001 becomes the active location; tracked days saved afterwards carry it, as the
        // first test asserts through getZipcode.
        WAUserDataSQLHelper.makeLocationActive(WAUserDataSQLHelper.addLocationZipCode("10001", "New York, NY"));
    }

    /** The app's process ends with the test (the FileProvider keeps this test's folders until then). */
    @After
    public void processEnds() {
        AppHost.freshProcess();
    }

    /** The app from its launcher, on the tracker tab. */
    private static WAHomeActivity startTracker() {
        AppHost.tapLauncher();
        WAHomeActivity home = (WAHomeActivity) AppHost.followNext();
        // Navigation index 1 is the tracker tab; settle lets its fragment attach before the test
        // reads the screen.
        home.getSupportActionBar().setSelectedNavigationItem(1);
        AppHost.settle();
        return home;
    }

    // ---- what the user does ----

    /** The view showing this text ("…" at the end: starting with it), or null. */
    static View find(View view, String text) {
        // The search is depth-first in child order, and a TextView is checked before its own
        // children, so the first match in that order is returned.
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString();
            // Because && binds tighter than ||, the prefix rule applies only to text ending in
            // "…": "Sneez…" matches "Sneezing", while "Sneez" matches only exactly.
            if (shown.equals(text) || text.endsWith("…") && shown.startsWith(text.substring(0, text.length() - 1))) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps what shows this text: its list row (scrolled to when needed), or the nearest view that takes taps. */
    static void tap(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        View v = find(root, text);
        // Rows that are off screen are not in the view tree, so each shown list is scrolled four
        // rows at a time (rows 0, 4, 8 of a ten-row list) and the main looper is idled to rebind
        // rows before searching again; once the view is found the inner loop stops at once.
        for (ListView list : lists(root, new ArrayList<>())) {
            for (int row = 0; v == null && row < list.getCount(); row += 4) {
                list.setSelection(row);
                shadowOf(Looper.getMainLooper()).idle();
                v = find(root, text);
            }
        }
        assertNotNull(text + " not on screen " + AppHost.visibleTexts(activity), v);
        // Climbs from the matched text to the first ancestor that has its own click listener or is
        // a row directly inside a list.
        while (!(v.getParent() instanceof AdapterView) && !v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        // A row without its own listener is clicked through performItemClick, so the list's item
        // listener receives the row's position and id as a real tap would deliver them.
        if (!v.hasOnClickListeners() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        AppHost.settle();
    }

    private static List<ListView> lists(View view, List<ListView> into) {
        // A list that is not shown is not collected, so tap never scrolls lists belonging to a
        // hidden part of the screen.
        if (view instanceof ListView && view.isShown()) {
            into.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /** The screen the app started comes to the front; the current one is paused and stopped. */
    static Activity open(Activity from) {
        // The order follows Android: the old screen pauses, the started one is created and resumed
        // by followNext, then the old one stops; the assert fails when the tap started nothing.
        AppHost.lifecycle(from).pause();
        Activity next = AppHost.followNext();
        assertNotNull("nothing started from " + from, next);
        AppHost.lifecycle(from).stop();
        return next;
    }

    /** The top screen has finished; the one under it comes back. */
    static void back(Activity top, Activity under) {
        // The top screen must already have called finish, for example through onBackPressed; it is
        // torn down before the screen under it restarts and resumes.
        assertTrue(top.isFinishing());
        AppHost.lifecycle(top).pause().stop().destroy();
        AppHost.lifecycle(under).restart().resume();
        AppHost.settle();
    }

    /** Types into the open action bar search and taps a suggestion (-1: the last row, which adds the text). */
    static void pickFromSearch(Activity activity, int searchItemId, String query, int row) {
        // searchItemId is the id of the expanded SearchView. The query is set without submitting,
        // and backgroundDone lets the suggestion lookup finish before the adapter is read.
        SearchView search = activity.findViewById(searchItemId);
        assertNotNull("search not open", search);
        search.setQuery(query, false);
        AppHost.backgroundDone();
        AutoCompleteTextView field = search.findViewById(R.id.search_src_text);
        ListAdapter suggestions = field.getAdapter();
        // A negative row counts from the end: with five suggestions, -1 gives index 4. Each row is
        // built fresh with no recycled view and clicked through its own listener.
        suggestions.getView(row < 0 ? suggestions.getCount() + row : row, null, (ViewGroup) field.getParent()).performClick();
        AppHost.settle();
    }

    private static String dialogMessage() {
        // Reads the most recently shown dialog, so it must be called right after the step that
        // raises it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void dialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        AppHost.settle();
    }

    private static List<String> texts(Activity activity) {
        return AppHost.visibleTexts(activity);
    }

    // ---- F ----

    @Test
    public void aDayTrackedInTheTrackerIsSavedAndShownWhenReopened() throws Exception {
        WAHomeActivity home = startTracker();
        // "Bad" is the mood choice that the database later holds as 2.
        tap(home, "Bad");

        // symptoms: two from the seeded list and a custom one typed in
        tap(home, "+ Add symptoms");
        Activity symptoms = open(home);
        assertTrue(symptoms instanceof WASymptomListActivity);
        assertTrue(texts(symptoms).containsAll(Arrays.asList("Cough", "Sneezing", "Itchy Eyes", "Wheezing")));
        tap(symptoms, "Sneezing");
        tap(symptoms, "Itchy Eyes");
        tap(symptoms, "Add a custom symptom");
        // The typed text is added through the last suggestion row and is shown capitalised as
        // "Pollen fog".
        pickFromSearch(symptoms, R.id.menu_item_search, "pollen fog", -1);
        assertTrue(texts(symptoms).contains("Pollen fog"));
        symptoms.onBackPressed();
        back(symptoms, home);
        assertTrue(texts(home).containsAll(Arrays.asList("Itchy Eyes", "Pollen fog", "Sneezing")));

        // a treatment found by the drug look-up; the same one again is refused
        tap(home, "Treatments");
        tap(home, "Add a medication or treatment");
        pickFromSearch(home, R.id.actionitem_menu_search, "cet", 0);
        // Each logged request is an array whose second element holds the address; the drug look-up
        // must have been queried with q=cet before row 0 was picked.
        assertTrue(StandInServer.received().stream().anyMatch(r -> r[1].toLowerCase(Locale.US).contains("lookupservice.ashx")
                && r[1].endsWith("q=cet")));
        assertTrue(texts(home).contains("Cetirizine"));
        tap(home, "Add a medication or treatment");
        // Picking the same drug again raises the already-exists dialog instead of a second entry,
        // and the positive button dismisses it.
        pickFromSearch(home, R.id.actionitem_menu_search, "cet", 0);
        assertEquals(home.getString(R.string.error_medication_already_exist), dialogMessage());
        dialogButton(DialogInterface.BUTTON_POSITIVE);

        // notes
        tap(home, "Notes");
        // Tapping the note text opens its editor; the done menu item saves the text and returns to
        // the note view.
        home.findViewById(R.id.tv_allergy_notes_txt).performClick();
        AppHost.settle();
        ((EditText) home.findViewById(R.id.tv_allergy_notes_edittxt)).setText("Windy day, stayed in");
        shadowOf(home).clickMenuItem(R.id.menu_item_done);
        AppHost.settle();
        assertTrue(texts(home).contains("Windy day, stayed in"));

        // Today's row is read by its day key straight from the database. Symptom names are
        // compared as a set, so their stored order does not matter, and treatments are keyed by
        // their id "1006".
        WATrackingDay saved = WAUserDataSQLHelper.getTrackingWith_YYYY_MM_DD_String(DateUtil.getYYYYmmDDfromDate(new Date()));
        assertEquals(2, saved.getMood());
        assertEquals("Windy day, stayed in", saved.getNotes());
        assertEquals("10001", saved.getZipcode());
        assertEquals(new HashSet<>(Arrays.asList("Sneezing", "Itchy Eyes", "Pollen fog")),
                new HashSet<>(saved.getSelectedSymptoms().values()));
        assertEquals("Cetirizine", saved.getSelectedTreatments().get("1006"));
        assertEquals(1, saved.getSelectedTreatments().size());

        // the app started again shows the day as it was left
        AppHost.freshProcess();
        home = startTracker();
        assertTrue(texts(home).containsAll(Arrays.asList("Itchy Eyes", "Pollen fog", "Sneezing")));
        tap(home, "Treatments");
        assertTrue(texts(home).contains("Cetirizine"));
        tap(home, "Notes");
        assertTrue(texts(home).contains("Windy day, stayed in"));
    }

    /** F: the drawer's tracker screen turned (recreated) on its notes tab shows the day's note, once. */
    @Test
    public void trackerTurnedOnItsNotesTabShowsTheNote() {
        // Seeds today with a note and no symptoms or treatments.
        tracked(0, 2, "Windy day, stayed in", new String[] {}, new String[] {});
        AppHost.tapLauncher();
        AppHost.followNext();
        Bundle today = new Bundle();
        // With show-history false, the tracker opens on today rather than on the history list.
        today.putBoolean("com.beltenex.webmdtemplateapp.EXTRAS_TRACKER_SHOW_HISTORY", false);
        AllergyTrackerActivity tracker = AppHost.launch(AllergyTrackerActivity.class, new Intent(AppHost.app(),
                AllergyTrackerActivity.class).putExtra("com.beltenex.webmdtemplateapp.EXTRAS_ALLERGY_TRACKER_BUNDLE", today));
        tap(tracker, "Notes");
        // Recreation rebuilds the activity as a turned screen would. One fragment afterwards shows
        // the restored notes fragment was not added a second time.
        AllergyTrackerActivity turned = (AllergyTrackerActivity) AppHost.lifecycle(tracker).recreate().get();
        AppHost.settle();
        assertTrue(texts(turned).contains("Windy day, stayed in"));
        assertEquals(1, turned.getSupportFragmentManager().getFragments().size());
    }

    // ---- G ----

    private static Date daysAgo(int n) {
        // Uses the local calendar and keeps the current time of day; n = 0 is now.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -n);
        return day.getTime();
    }

    private static String format(String pattern, Date date) {
        // Formats with the default locale, the same locale the screen text is expected in.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** A day tracked n days ago, saved as the tracker and the symptom list save it (symptoms and treatments "id=name"). */
    private static void tracked(int daysAgo, int mood, String notes, String[] symptoms, String[] treatments) {
        // The day's row is fetched by its key, changed and saved back. Each "id=name" entry is
        // split on "=", so "4=Itchy Eyes" gives id "4" and name "Itchy Eyes". Symptoms are marked
        // as tracked and treatments added to the available list before being selected, as the
        // screens do.
        WATrackingDay day = WAUserDataSQLHelper.getTrackingWith_YYYY_MM_DD_String(DateUtil.getYYYYmmDDfromDate(daysAgo(daysAgo)));
        day.setMood(mood);
        day.setNotes(notes);
        for (String s : symptoms) {
            WAUserDataSQLHelper.setSymptomIsTrackingWithIdentifier(s.split("=")[0], true);
            day.selectSymptom(s.split("=")[0], s.split("=")[1]);
        }
        for (String t : treatments) {
            WAUserDataSQLHelper.addAvailableTreatment(t.split("=")[0], t.split("=")[1]);
            day.selectTreatment(t.split("=")[0], t.split("=")[1]);
        }
        WAUserDataSQLHelper.saveTrackingData(day);
    }

    @Test
    public void historyShowsTheTrackedDaysAndEmailsTheirSummaryAsPdf() throws Exception {
        // Days 1 and 2 are bad (mood 2), day 3 has mood 0 and nothing selected, and day 40 lies
        // past both the 30-day and the 7-day range. This gives the summary two bad days: Sneezing
        // on 2 days, Itchy Eyes on 1, Cetirizine 2X and Fluticasone Nasal Spray 1X.
        tracked(1, 2, "Pollen everywhere & <dust>", new String[] {"1=Sneezing", "4=Itchy Eyes"}, new String[] {"1006=Cetirizine"});
        tracked(2, 2, "", new String[] {"1=Sneezing"}, new String[] {"1006=Cetirizine", "1014=Fluticasone Nasal Spray"});
        tracked(3, 0, "Rain, felt fine", new String[] {}, new String[] {});
        tracked(40, 2, "Old day", new String[] {"7=Cough"}, new String[] {});
        WAHomeActivity home = startTracker();
        shadowOf(home).clickMenuItem(R.id.menu_item_history);
        AppHost.settle();
        Activity history = open(home);
        assertTrue(history instanceof WATrackingHistoryActivity);

        // months with their tracked-day counts, newest first
        List<String> months = texts(history);
        String recentMonth = format("MMMM", daysAgo(1));
        int recentCount = 0;
        // Counts how many of days 1 to 3 fall in day 1's month. On the 2nd of a month, only day 1
        // does, so the count is 1. The count text follows its month name on screen.
        for (int n = 1; n <= 3; n++) {
            recentCount += format("MMMM", daysAgo(n)).equals(recentMonth) ? 1 : 0;
        }
        assertEquals(String.valueOf(recentCount), months.get(months.indexOf(recentMonth) + 1));
        // Newest months come first, so the month of day 1 is listed before the month of day 40.
        assertTrue(months.indexOf(recentMonth) < months.indexOf(format("MMMM", daysAgo(40))));

        // a month's days with their details; a recent day opens in the tracker
        tap(history, recentMonth);
        assertEquals(format("MMMM yyyy", daysAgo(1)), ((WATrackingHistoryActivity) history).getSupportActionBar().getTitle().toString());
        String dayOne = format("EEEE, MMM dd, yyyy", daysAgo(1));
        // The notes keep "&" and "<dust>" literally. Non-breaking spaces are turned into plain
        // ones and the text is trimmed before comparing.
        assertEquals(dayOne + " \nWell Being: Bad\nSymptoms: Sneezing, Itchy Eyes\nMedication: Cetirizine\nNotes: Pollen everywhere & <dust>",
                ((TextView) find(history.getWindow().getDecorView(), dayOne + "…")).getText().toString().replace('\u00a0', ' ').trim());
        tap(history, dayOne + "…");
        List<String> tracker = texts(history);
        assertTrue(tracker.toString(), tracker.containsAll(Arrays.asList(format("EEE, MM/dd/yy", daysAgo(1)), "Sneezing", "Itchy Eyes", "Done")));
        // its note opens in the editor, and Back returns to the day's tracker
        tap(history, "Notes");
        history.findViewById(R.id.tv_allergy_notes_txt).performClick();
        AppHost.settle();
        // Back from the note editor returns to that day's tracker and leaves the history screen
        // open.
        history.onBackPressed();
        AppHost.settle();
        assertFalse(history.isFinishing());
        assertTrue(texts(history).contains(format("EEE, MM/dd/yy", daysAgo(1))));

        // a day older than 30 days: the warning, and No keeps the tracker closed
        history.onBackPressed();
        AppHost.settle();
        history.onBackPressed();
        AppHost.settle();
        tap(history, format("MMMM", daysAgo(40)));
        tap(history, format("EEEE, MMM dd, yyyy", daysAgo(40)) + "…");
        assertEquals(history.getString(R.string.history_accu_weather_alert_message), dialogMessage());
        // The No button must leave the tracker closed, so its question does not appear.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(texts(history).contains("How are your allergies today?"));
        history.onBackPressed();
        AppHost.settle();

        // the 7-day summary: levels of the bad days from the 30-day service, symptoms, treatments, sponsor
        tap(history, "Email Allergy Summary");
        AlertDialog range = ShadowAlertDialog.getLatestAlertDialog();
        // Chooses the 7-day range for the summary.
        range.findViewById(R.id.tv_7_days).performClick();
        // the levels request, then the sponsor image download, then the PDF is shared
        for (int i = 0; i < 3 && shadowOf(AppHost.app()).peekNextStartedActivity() == null; i++) {
            AppHost.backgroundDone();
        }
        // reduce keeps the last matching request, because the log spans every test in the class.
        String[] levels = StandInServer.received().stream().filter(r -> r[1].toLowerCase(Locale.US).contains("/weatherapi.svc/indices"))
                .reduce((a, b) -> b).orElse(null);
        assertNotNull(levels);
        // The fourth element holds the request's content: zip|date pairs for days 1 and 2 only, so
        // day 3, which had mood 0, is not requested.
        assertTrue(levels[3], levels[3].contains("10001|" + format("yyyy-MM-dd", daysAgo(1)))
                && levels[3].contains("10001|" + format("yyyy-MM-dd", daysAgo(2))) && !levels[3].contains(format("yyyy-MM-dd", daysAgo(3))));

        View report = history.findViewById(R.id.rl_pdf_layout);
        List<String> reportTexts = new ArrayList<>();
        collectTexts(report, reportTexts);
        assertTrue(reportTexts.toString(), reportTexts.containsAll(Arrays.asList("7 Day Summary", "2 Bad Days Reported",
                "Sneezing", "2 Days", "Itchy Eyes", "1 Day", "Cetirizine", "2X", "Fluticasone Nasal Spray", "1X", "Sample sponsor")));
        assertEquals(5, ((LinearLayout) history.findViewById(R.id.ll_pie_layout)).getChildCount());
        assertEquals(View.VISIBLE, history.findViewById(R.id.ll_pdf_adv).getVisibility());

        Intent chooser = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Allergy Summary "));
        Uri pdf = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.beltenex.allergy.fileprovider", pdf.getAuthority());
        // the file behind the shared address: the provider's "pdf_summary" folder is the app's Download folder
        assertEquals("pdf_summary", pdf.getPathSegments().get(0));
        // The provider's "pdf_summary" path maps to the app's external Download folder. The file
        // is read as ISO-8859-1 so that every byte becomes exactly one character and binary
        // content survives the comparison.
        File shared = new File(AppHost.app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), pdf.getLastPathSegment());
        String file = new String(Files.readAllBytes(shared.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(file.startsWith("%PDF-1.4") && file.trim().endsWith("%%EOF"));
        // The PDF must have a header and an end marker, a 612 × 792 point page (8.5 × 11 inches at
        // 72 points per inch), and at least one embedded image.
        assertTrue(file.contains("/MediaBox [0 0 612 792]") && file.contains("/Subtype /Image"));
    }

    private static void collectTexts(View view, List<String> into) {
        // Only VISIBLE text is collected. GONE groups are skipped whole, while an INVISIBLE group
        // is still walked, so its children that are marked VISIBLE are added.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup && view.getVisibility() != View.GONE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
