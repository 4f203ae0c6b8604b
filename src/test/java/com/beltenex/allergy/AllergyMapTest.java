package com.beltenex.allergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Before
    public void freshProcess() {
        AppHost.freshProcess();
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
        LatLng place = new LatLng(FeedTest.NEW_YORK.getLatitude(), FeedTest.NEW_YORK.getLongitude());
        String placeTile = tileOf(FeedTest.NEW_YORK.getLatitude(), FeedTest.NEW_YORK.getLongitude(), 9) + ".png";

        WAHomeActivity home = FeedTest.startApp(FeedTest.NEW_YORK);
        View card = FeedTest.showRow(home, FeedTest.rowOf(home, WATrendingSymptomCard.class));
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
        assertEquals(FeedTest.NEW_YORK.getSubAdminArea() + ", " + FeedTest.NEW_YORK.getAdminArea(), text(screen, R.id.allergy_map_summary_name));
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
