package com.beltenex.allergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.beltenex.adLibrary.AdLibrary;
import com.beltenex.adLibrary.ad_interface.IAppAdCallBack;
import com.beltenex.adLibrary.ad_type.AdType;
import com.beltenex.adLibrary.setup.DefaultAdLibrarySetup;
import com.beltenex.adservice.PlaceholderAdView;
import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergy.wa.allergy.WAAllergy;
import com.beltenex.allergy.wa.allergy.WAAllergyName;
import com.beltenex.allergy.wa.db.WAUserDataSQLHelper;
import com.beltenex.allergy.wa.feed.WAFeedFragment;
import com.beltenex.allergy.wa.home.WAHomeActivity;
import com.beltenex.allergylib.util.ApiConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Job M (ads). SHOW_AD is off in the app, so no screen asks for an ad by itself; the ad library's own
 * request path is run here for the home feed with the request AdConstantsAllergy builds, and the
 * feed's own ad callback puts what the ad stand-in serves on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = AppHost.DeviceGeocoder.class)
public class AdsTest {

    /** Held here: the ad library keeps its callback weakly, as the screens keep theirs in a field. */
    private IAppAdCallBack callback;

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Before
    public void freshProcess() {
        AppHost.freshProcess();
        PlaceholderAdView.setFill(true);
    }

    @After
    public void adsFill() {
        PlaceholderAdView.setFill(true);
    }

    /** A user past the intake (tree and grass allergies, survey answered) opening the app. */
    private static WAHomeActivity startApp() {
        AppHost.pastIntake();
        WAUserDataSQLHelper.makeLocationActive(WAUserDataSQLHelper.addLocationZipCode("10001", "New York, NY"));
        for (WAAllergy allergy : WAUserDataSQLHelper.getAllAllergies()) {
            allergy.setSelected(allergy.getAllergyName() == WAAllergyName.TREE || allergy.getAllergyName() == WAAllergyName.GRASS);
            WAUserDataSQLHelper.updateAllergy(allergy);
        }
        String[] reactions = AppHost.app().getResources().getStringArray(R.array.intake_survey_question_1_answers);
        AdConstantsAllergy.saveSurveyString(AppHost.app(), reactions[0] + "," + reactions[2], true, "wheezn:snezng");
        AppHost.tapLauncher();
        return (WAHomeActivity) AppHost.followNext();
    }

    private static WAFeedFragment feed(WAHomeActivity home) {
        return (WAFeedFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The feed's own ad callback (BaseAdsFragment's), as the screen hands it to its ad library. */
    private static IAppAdCallBack callbackOf(BaseAdsFragment screen) throws Exception {
        Constructor<?> c = Class.forName(BaseAdsFragment.class.getName() + "$AppAdCallBack").getDeclaredConstructor(BaseAdsFragment.class);
        c.setAccessible(true);
        return (IAppAdCallBack) c.newInstance(screen);
    }

    private static String tag(WAAllergyName name) {
        for (WAAllergy allergy : WAUserDataSQLHelper.getAllAllergies()) {
            if (allergy.getAllergyName() == name) {
                return "" + allergy.getAllergyId();
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void feedShowsThePlaceholderAdServedForTheRequestTheAppBuilds() throws Exception {
        WAHomeActivity home = startApp();
        WAFeedFragment feed = feed(home);
        // the feed's own section, as home is opened with no section of its own
        assertEquals("20", feed.getBeltenexSection());
        LinearLayout banner = feed.getView().findViewById(R.id.ad);
        ListView list = feed.getView().findViewById(R.id.list);
        // SHOW_AD is off: the feed asked for no ad by itself
        assertEquals(0, banner.getChildCount());
        assertFalse(feed.getDataList().contains("adLayout"));

        // the feed's banner request (app 604, section 20, position 1006), with a page condition and segments
        HashMap<String, String> params = AdConstantsAllergy.getAdSpecificParameter(home, "604", "20", "0",
                AdConstantsAllergy.AD_POS_BANNER_AD, AdConstantsAllergy.BANNER_AD_ZONE, "cond7", "12__34");
        callback = callbackOf(feed);
        AdLibrary ads = new AdLibrary(DefaultAdLibrarySetup.getInstance(home), callback, home, AdConstantsAllergy.AD_UNIT);
        ads.setAdType(AdType.BANNER_AD);
        ads.setScreenSpecificMap(params);
        ads.getAd();
        AppHost.settle();

        assertEquals(View.VISIBLE, banner.getVisibility());
        PlaceholderAdView ad = (PlaceholderAdView) banner.getChildAt(0);
        assertEquals(R.id.ad_view, ad.getId());
        assertEquals("Ad 320 x 50\npos 1006", ad.getText().toString());
        assertEquals(AdConstantsAllergy.AD_UNIT, ad.getAdUnitId());
        Map<String, String> sent = ad.getRequest();
        assertEquals("" + ApiConstants.ADS_CURRENT_ENV, sent.get("env"));
        assertEquals("604", sent.get("app"));
        assertEquals("20", sent.get("sect"));
        assertEquals("0", sent.get("sbs"));
        assertEquals("1006", sent.get("pos"));
        assertEquals(tag(WAAllergyName.TREE) + "&mat=" + tag(WAAllergyName.GRASS), sent.get("mat"));
        assertEquals("11&sr=13&sr=21&sr=31&sr=34", sent.get("sr"));
        assertEquals("cond7", sent.get("pt"));
        assertEquals("12&bc=34", sent.get("excl_cat"));
        assertTrue(sent.get("transactionID").matches("\\d{19,}"));
        assertEquals(SharedPreferenceUtil.getIntFromSP(home, "App_ad_session", -1) + "", sent.get("ses"));
        assertFalse(sent.containsKey("zone") || sent.containsKey("xpg") || sent.containsKey("bc"));

        // the feed's sponsor rows (position 1038, the first at row 2), as the feed sets them up
        ads.setAdType(AdType.DYNAMIC_SPONSOR_AD);
        ads.setScreenSpecificMap(AdConstantsAllergy.getAdSpecificParameter(home, "604", "20", "0", "1038", "342683"));
        ads.setViewTag(2);
        ads.getAd(false);
        AppHost.settle();
        assertEquals("adLayout", feed.getDataList().get(2));
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Ad 320 x 50\npos 1038", ((PlaceholderAdView) row).getText().toString());
    }

    @Test
    public void anAdServiceWithNothingToServeTakesTheBannerAway() throws Exception {
        WAHomeActivity home = startApp();
        WAFeedFragment feed = feed(home);
        LinearLayout banner = feed.getView().findViewById(R.id.ad);
        callback = callbackOf(feed);
        AdLibrary ads = new AdLibrary(DefaultAdLibrarySetup.getInstance(home), callback, home, AdConstantsAllergy.AD_UNIT);
        ads.setAdType(AdType.BANNER_AD);
        ads.setScreenSpecificMap(AdConstantsAllergy.getAdSpecificParameter(home, "604", "20", "0",
                AdConstantsAllergy.AD_POS_BANNER_AD, AdConstantsAllergy.BANNER_AD_ZONE));
        ads.getAd();
        AppHost.settle();
        assertEquals(1, banner.getChildCount());

        PlaceholderAdView.setFill(false);
        ads.getAd();
        AppHost.settle();
        assertEquals(0, banner.getChildCount());
        assertEquals(View.GONE, banner.getVisibility());
    }
}
