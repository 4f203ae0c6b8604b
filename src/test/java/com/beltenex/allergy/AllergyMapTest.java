package com.beltenex.allergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergy.wa.WASplashActivity;
import com.beltenex.allergy.wa.db.WAUserDataSQLHelper;
import com.beltenex.allergy.wa.feed.WATrendingSymptomCard;
import com.beltenex.allergy.wa.home.WAHomeActivity;
import com.beltenex.standin.StandInServer;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.views.MapView;
import com.mapbox.mapboxsdk.views.util.Projection;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The allergy map draws the county levels of its tile set (GetAllergyTileAllergyLevelTask.BASE_URL,
 * through the base-URL setting): started from the launcher with a place set, the home feed's map card
 * and the map screen show the place's county in the colour that the app's colour key gives the level
 * the map's summary names.
 * The pictures are saved under out/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = AppHost.DeviceGeocoder.class)
public class AllergyMapTest {

    private static final String[] MAP_LEVELS = {"Mild", "Mild Moderate", "Moderate", "Moderate Severe", "Severe"};

    private static final Address NEW_YORK = place("10001", "New York", "NY", "New York", 40.7506, -73.9971);

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Before
    public void freshProcess() {
        AppHost.freshProcess();
    }

    private static Address place(String zip, String city, String state, String county, double lat, double lon) {
        Address a = AppHost.address(city, state, zip, "US");
        a.setSubAdminArea(county);
        a.setLatitude(lat);
        a.setLongitude(lon);
        return a;
    }

    /** The colours of levels 1 to 5 in the app's colour key (WAAllergyColorKey's layout). */
    private static int[] colorKey() {
        ViewGroup key = new RelativeLayout(AppHost.app());
        View.inflate(AppHost.app(), R.layout.allergy_color_key, key);
        ViewGroup bar = key.findViewById(R.id.allergy_color_key_level_parent);
        int[] colors = new int[bar.getChildCount()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = ((ColorDrawable) bar.getChildAt(i).getBackground()).getColor();
        }
        assertEquals(5, colors.length);
        return colors;
    }

    /** Path part of the tile at zoom z that holds the point: "z/x/y". */
    private static String tileOf(double lat, double lon, int z) {
        PointF pixel = Projection.latLongToPixelXY(lat, lon, z, null);
        android.graphics.Point tile = Projection.pixelXYToTileXY((int) pixel.x, (int) pixel.y, null);
        return z + "/" + tile.x + "/" + tile.y;
    }

    private static long requests(String pathEnd) {
        return StandInServer.received().stream().filter(r -> r[1].endsWith(pathEnd)).count();
    }

    /** A user past the intake with the place saved and active, starting the app from the launcher. */
    private static WAHomeActivity startApp(Address place) {
        SharedPreferenceUtil.saveBooleanInSP(AppHost.app(), "should_show_intake", false);
        SharedPreferenceUtil.saveBooleanInSP(AppHost.app(), "wa_survey_third_question_done", true);
        WAUserDataSQLHelper.makeLocationActive(WAUserDataSQLHelper.addLocationZipCode(place.getPostalCode(),
                place.getLocality() + ", " + place.getAdminArea()));
        AppHost.DeviceGeocoder.answers = new ArrayList<>(Arrays.asList(place));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(AppHost.app(), WASplashActivity.class.getName());
        AppHost.launch(WASplashActivity.class, launcher);
        WAHomeActivity home = (WAHomeActivity) AppHost.followNext();
        AppHost.settle();
        return home;
    }

    /** Scrolls the feed to the map card and returns its view. */
    private static View showMapCard(WAHomeActivity home) {
        ListView list = home.findViewById(R.id.list);
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            if (list.getAdapter().getItem(row) instanceof WATrendingSymptomCard) {
                list.setSelection(row);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                return list.getChildAt(row - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no map card in the feed");
    }

    /** The picture of the map as the window shows it (the window drawn, the map's part cut out). */
    private static Bitmap draw(MapView map) {
        View window = map.getRootView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        int[] at = new int[2];
        map.getLocationInWindow(at);
        return Bitmap.createBitmap(bitmap, at[0], at[1], map.getWidth(), map.getHeight());
    }

    /**
     * Lets the map's tiles arrive: draws the map as the screen does, frame after frame (a frame asks
     * for the tiles it lacks, which come in off the main thread), until the place shows a level
     * colour, at most 20 s.
     */
    private static void awaitTiles(MapView map, LatLng place) throws Exception {
        int[] colors = colorKey();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Bitmap frame = draw(map);
            PointF at = map.getProjection().toPixels(place, null);
            int pixel = frame.getPixel((int) at.x, (int) at.y);
            if (Arrays.stream(colors).anyMatch(c -> c == pixel)) {
                return;
            }
            Thread.sleep(100);
            AppHost.settle();
        }
    }

    /**
     * The picture shows the place's county as an area in the level's colour: under the place, and
     * 15 dp on each side of it; the map's corners, away from any county, are not in a level colour.
     */
    private static void assertCountyShown(String what, MapView map, Bitmap frame, LatLng place, int level) {
        int[] colors = colorKey();
        String expected = Integer.toHexString(colors[level - 1]);
        PointF at = map.getProjection().toPixels(place, null);
        int d = Math.round(15 * map.getResources().getDisplayMetrics().density);
        int[][] points = {{0, 0}, {-d, 0}, {d, 0}, {0, -d}, {0, d}};
        for (int[] p : points) {
            int px = (int) at.x + p[0];
            int py = (int) at.y + p[1];
            assertEquals(what + ": colour at " + px + "," + py + " (the place at " + at + ")", expected,
                    Integer.toHexString(frame.getPixel(px, py)));
        }
        int[][] corners = {{2, 2}, {frame.getWidth() - 3, 2}, {2, frame.getHeight() - 3},
                {frame.getWidth() - 3, frame.getHeight() - 3}};
        for (int[] c : corners) {
            int pixel = frame.getPixel(c[0], c[1]);
            assertTrue(what + ": corner " + c[0] + "," + c[1] + " in a level colour",
                    Arrays.stream(colors).noneMatch(k -> k == pixel));
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void feedCardAndMapScreenShowThePlacesCountyInTheColourOfItsLevel() throws Exception {
        LatLng place = new LatLng(NEW_YORK.getLatitude(), NEW_YORK.getLongitude());
        String placeTile = tileOf(NEW_YORK.getLatitude(), NEW_YORK.getLongitude(), 9) + ".png";

        WAHomeActivity home = startApp(NEW_YORK);
        View card = showMapCard(home);
        MapView cardMap = card.findViewById(R.id.feed_trending_symptom_card_mapview);
        assertEquals(View.VISIBLE, cardMap.getVisibility());
        assertTrue(cardMap.getWidth() > 0 && cardMap.getHeight() > 0);
        awaitTiles(cardMap, place);
        AppHost.settle();
        Bitmap cardFrame = draw(cardMap);
        AppHost.picture(home, new File("out", "allergy-map-feed.png"));

        // the map screen, opened from the card, names the place's county and its level
        assertTrue(card.findViewById(R.id.feed_trending_symptom_card_button).performClick());
        Activity screen = AppHost.followNext();
        AppHost.backgroundDone();
        assertEquals(NEW_YORK.getSubAdminArea() + ", " + NEW_YORK.getAdminArea(), text(screen, R.id.allergy_map_summary_name));
        int level = Arrays.asList(MAP_LEVELS).indexOf(text(screen, R.id.allergy_map_summary_level_name)) + 1;
        assertTrue("a level named", level >= 1);
        MapView screenMap = screen.findViewById(R.id.allergy_map_mapview);
        awaitTiles(screenMap, place);
        AppHost.settle();
        Bitmap screenFrame = draw(screenMap);
        AppHost.picture(screen, new File("out", "allergy-map-screen.png"));

        // the tiles came from the map's tile set on the stand-in server
        assertTrue(placeTile + " requested", requests("/v3/beltenex.us_county_allergy/" + placeTile) > 0);
        assertCountyShown("map card", cardMap, cardFrame, place, level);
        assertCountyShown("map screen", screenMap, screenFrame, place, level);
    }
}
