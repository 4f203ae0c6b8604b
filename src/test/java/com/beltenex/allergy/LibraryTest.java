package com.beltenex.allergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.beltenex.allergy.allergy101.Allergies101CategoryActivity;
import com.beltenex.allergy.allergy101.Allergies101Fragment;
import com.beltenex.allergy.allergy101.AllergySubCategoryActivity;
import com.beltenex.allergy.util.ui.RemoteWebViewActivity;
import com.beltenex.allergy.util.ui.WebViewActivity;
import com.beltenex.allergy.wa.db.WAUserDataSQLHelper;
import com.beltenex.allergy.wa.deep_link.WADeepLinkActivity;
import com.beltenex.allergy.wa.home.WAHomeActivity;
import com.beltenex.allergylib.util.ApiConstants;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * Job H (the Allergy 101 library) on the 101 database bundled with the app, from the launcher on:
 * categories, sub-categories, articles, search, and the learn-more entry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = AppHost.DeviceGeocoder.class)
public class LibraryTest {

    private static final String ECD = "?ecd=mbl_refapp_nosp_0_android&force-mobile=1";

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    /** A user past the intake, at home in New York. */
    @Before
    public void user() {
        AppHost.freshProcess();
        AppHost.pastIntake();
        Address newYork = AppHost.address("New York", "NY", "10001", "US");
        newYork.setLatitude(40.7506);
        newYork.setLongitude(-73.9971);
        AppHost.DeviceGeocoder.answers = new ArrayList<>(Arrays.asList(newYork));
        WAUserDataSQLHelper.makeLocationActive(WAUserDataSQLHelper.addLocationZipCode("10001", "New York, NY"));
    }

    /** The app from its launcher (which unpacks the bundled 101 database), on the library tab. */
    private static WAHomeActivity startLibrary() {
        AppHost.tapLauncher();
        WAHomeActivity home = (WAHomeActivity) AppHost.followNext();
        home.getSupportActionBar().setSelectedNavigationItem(2);
        AppHost.settle();
        return home;
    }

    private static List<String> texts(Activity activity) {
        return AppHost.visibleTexts(activity);
    }

    private static String loadedUrl(Activity viewer) {
        return shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** A link retried from an app page (as WebViewFragment.tryAgain sends it, with the plain "url" extra) opens in the viewer. */
    @Test
    public void aRetriedLinkOpensInTheViewer() {
        String article = "https://www.beltenex.com/allergies/tree-pollen";
        Activity viewer = AppHost.launch(RemoteWebViewActivity.class,
                new Intent(AppHost.app(), RemoteWebViewActivity.class).putExtra("url", article).putExtra("navigation", false));
        assertEquals(ApiConstants.localUrl(article + ECD), loadedUrl(viewer));
    }

    @Test
    public void categoriesLeadThroughSubCategoriesToArticles() throws Exception {
        WAHomeActivity home = startLibrary();
        // the allergy_master categories in their sort order, under the featured article
        List<String> library = texts(home);
        List<String> categories = Arrays.asList("Allergy Basics", "Treatment & Relief", "Outdoor Allergies", "Pollen Allergies",
                "Mold Allergy", "Indoor Allergies", "Tree Pollen");
        int first = library.lastIndexOf("Treatment & Relief") - 1;
        assertEquals(categories, library.subList(first, first + 7));
        String featured = ((TextView) home.findViewById(R.id.banner_article_subtext)).getText().toString();
        assertTrue(library.toString(), !featured.isEmpty() && library.indexOf(featured) >= 0 && library.indexOf(featured) < first);
        home.findViewById(R.id.header_image_layout).performClick();
        Intent featuredArticle = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(RemoteWebViewActivity.class.getName(), featuredArticle.getComponent().getClassName());
        assertTrue(featuredArticle.getStringExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_TIP_INTENT_DATA")
                .startsWith("https://www.beltenex.com/allergies/"));

        // the list's row, not the banner above it, whose title can name the same category
        ListView list = home.findViewById(R.id.allergy_101_listview);
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        AppHost.settle();
        Activity category = TrackerTest.open(home);
        assertTrue(category instanceof Allergies101CategoryActivity);
        assertEquals(Arrays.asList("Allergy Basics", "Understanding Allergies"), texts(category).subList(0, 2));

        TrackerTest.tap(category, "Understanding Allergies");
        Activity articles = TrackerTest.open(category);
        assertTrue(articles instanceof AllergySubCategoryActivity);
        assertEquals(Arrays.asList("Allergy Basics", "What Is an Allergy?", "Common Allergy Triggers", "Testing"),
                texts(articles).subList(0, 4));

        TrackerTest.tap(articles, "Testing");
        Activity testing = TrackerTest.open(articles);
        assertEquals(Arrays.asList("Allergy Basics", "How Allergy Tests Work", "Quiz: Allergy or Cold?"), texts(testing).subList(0, 3));

        TrackerTest.tap(testing, "How Allergy Tests Work");
        Activity viewer = TrackerTest.open(testing);
        assertTrue(viewer instanceof RemoteWebViewActivity);
        // the viewer loads the article from this machine's stand-in, which serves its page
        String url = loadedUrl(viewer);
        assertEquals(ApiConstants.localUrl("https://www.beltenex.com/allergies/basics/how-allergy-tests-work" + ECD), url);
        assertTrue(url.startsWith(AppHost.startServer()));
        assertTrue(page(url).contains("<title>How Allergy Tests Work</title>"));
    }

    private static String page(String url) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = page.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return s.useDelimiter("\\A").next();
        }
    }

    /** The library's search field, opened from its action bar item. */
    private static SearchView openSearch(WAHomeActivity home) {
        Toolbar bar = home.findViewById(R.id.action_bar);
        MenuItem item = bar.getMenu().findItem(R.id.actionitem_search);
        item.expandActionView();
        AppHost.settle();
        return (SearchView) item.getActionView();
    }

    /** The suggestion rows after typing the text: each row's view and title. */
    private static List<View> search(SearchView field, String text, List<String> titles) {
        field.setQuery(text, false);
        AppHost.settle();
        AutoCompleteTextView input = field.findViewById(R.id.search_src_text);
        ListAdapter rows = input.getAdapter();
        List<View> views = new ArrayList<>();
        titles.clear();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, (ViewGroup) input.getParent());
            views.add(row);
            titles.add(((TextView) row.findViewById(R.id.category_list_textview)).getText().toString());
        }
        return views;
    }

    @Test
    public void searchListsMatchingArticlesAndTheSiteSearch() throws Exception {
        WAHomeActivity home = startLibrary();
        SearchView field = openSearch(home);
        List<String> titles = new ArrayList<>();

        // title matches first, then the site search link
        List<View> rows = search(field, "pollen", titles);
        assertEquals("Pollen Travels Far", titles.get(0));
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("What Is Pollen?", "Tree Pollen Season", "Grass Pollen Allergy")));
        assertEquals("Search BelteNex.com", titles.get(titles.size() - 1));

        rows.get(titles.indexOf("What Is Pollen?")).performClick();
        Intent article = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(RemoteWebViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("https://www.beltenex.com/allergies/pollen/what-is-pollen",
                article.getStringExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_TIP_INTENT_DATA"));

        // the site search opens in the web view, on the stand-in's search page for the text
        rows.get(rows.size() - 1).performClick();
        Intent site = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), site.getComponent().getClassName());
        String url = site.getStringExtra("com.beltenex.webmdtemplateapp.EXTRA_ALLERGY_TIP_INTENT_DATA");
        assertTrue(url, url.startsWith(AppHost.startServer()) && url.endsWith("query=pollen"));
        assertTrue(page(url).contains("What Is Pollen?"));

        // nothing matches: only the site search link
        search(field, "zzqx", titles);
        assertEquals(Arrays.asList("Search BelteNex.com"), titles);
    }

    @Test
    public void learnMoreLinkOpensTheAllergysCategoriesForAResult() {
        WAHomeActivity home = startLibrary();
        ActivityController<?> homeLife = AppHost.lifecycle(home);
        homeLife.pause();
        ActivityController<WADeepLinkActivity> link = Robolectric.buildActivity(WADeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("webmdallergy://library/outdoor")));
        shadowOf(link.get()).setIsTaskRoot(false);
        link.setup();
        homeLife.resume();
        AppHost.settle();

        ShadowActivity.IntentForResult learnMore = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Allergies101Fragment.LEARN_MORE_REQUEST_CODE, learnMore.requestCode);
        assertEquals(Allergies101CategoryActivity.class.getName(), learnMore.intent.getComponent().getClassName());
        shadowOf(AppHost.app()).getNextStartedActivity();
        Activity category = AppHost.launch(Allergies101CategoryActivity.class, learnMore.intent);
        assertEquals(Arrays.asList("Outdoor Allergies", "Outdoor Triggers"), texts(category).subList(0, 2));
    }
}
