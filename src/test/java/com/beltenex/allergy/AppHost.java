package com.beltenex.allergy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.beltenex.allergy.util.SharedPreferenceUtil;
import com.beltenex.allergy.wa.WASplashActivity;
import com.beltenex.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Plays the part of the device for the app under Robolectric: the stand-in server, activity start-up
 * from the intents the app sends, and waiting for the app's background work. Used by the tests and
 * by the start command (AppStart).
 */
public final class AppHost {

    private static String baseUrl;

    private AppHost() {
    }

    /**
     * Starts the stand-in server once and points the app's URLs at it (before the Application is made).
     * Each Robolectric sandbox (one per graphics mode, for instance) loads its own AppHost and server,
     * while the system property is the JVM's: every call points it back at this sandbox's server.
     */
    public static synchronized String startServer() {
        if (baseUrl == null) {
            try {
                baseUrl = StandInServer.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("beltenex.baseUrl", baseUrl);
        return baseUrl;
    }

    /** The user taps the app's launcher icon: the system starts the splash screen with the launcher's intent. */
    public static WASplashActivity tapLauncher() {
        return launch(WASplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), WASplashActivity.class.getName()));
    }

    /** An install whose user went through the intake and its survey before (home opens no intake). */
    public static void pastIntake() {
        SharedPreferenceUtil.saveBooleanInSP(app(), "should_show_intake", false);
        SharedPreferenceUtil.saveBooleanInSP(app(), "wa_survey_third_question_done", true);
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        storage();
        memory();
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        settle();
        return controller.get();
    }

    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new WeakHashMap<>();

    /** The lifecycle of an activity started by {@link #launch}, to pause, stop or destroy it as the system does. */
    public static ActivityController<?> lifecycle(Activity activity) {
        return CONTROLLERS.get(activity);
    }

    /**
     * The user leaves the app (home key) and comes back to the activity later: the system reports the
     * app's process in the background while the activity is paused and stopped, then in the foreground
     * as it is restarted and resumed.
     */
    public static void leaveAndReturn(Activity activity) {
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app().getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Arrays.asList(process));
        lifecycle(activity).pause().stop();
        settle();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        lifecycle(activity).restart().resume();
        backgroundDone();
    }

    /**
     * Gives the device's file systems free space the way a real device reports it through StatFs
     * (Robolectric reports 0 bytes for any path not registered): 4 GB, of which 2 GB are free.
     */
    public static void storage() {
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
    }

    /**
     * Gives the app the heap of a current xxhdpi phone (ActivityManager.getMemoryClass 256 MB, where
     * Robolectric reports 16), which the app's caches size themselves by: Mapbox's tile cache takes
     * a seventh of it, and with 16 MB holds fewer tiles than one map screen shows.
     */
    public static void memory() {
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(256);
    }

    /**
     * Runs the main looper, and its delayed tasks due within a few seconds, until the app's background
     * work (threads, AsyncTasks, Rx) has been quiet for a while.
     */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long lastBusy = System.currentTimeMillis();
        long end = lastBusy + 20000;
        boolean blinked = false;
        while (System.currentTimeMillis() < end) {
            long next = looper.getNextScheduledTaskTime().toMillis();
            if (!looper.isIdle()) {
                looper.idle();
                if (!blinked) {
                    lastBusy = System.currentTimeMillis();
                }
                blinked = false;
            } else if (next > 0 && next - SystemClock.uptimeMillis() < 5000) {
                // The blinking cursor of a focused text field repeats forever: it runs, and so does
                // the frame it draws, but neither counts as the app's work.
                blinked = cursorBlinkIsNext()
                        && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0;
                if (blinked && System.currentTimeMillis() - lastBusy > 700) {
                    return;
                }
                looper.runOneTask();
                if (!blinked) {
                    lastBusy = System.currentTimeMillis();
                }
            } else if (System.currentTimeMillis() - lastBusy > 700) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static boolean cursorBlinkIsNext() {
        try {
            java.lang.reflect.Field head = android.os.MessageQueue.class.getDeclaredField("mMessages");
            head.setAccessible(true);
            android.os.Message m = (android.os.Message) head.get(Looper.getMainLooper().getQueue());
            return m != null && m.getCallback() != null && m.getCallback().getClass().getName().endsWith("Editor$Blink");
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    /**
     * Waits (at most 30 s) until no AsyncTask is running, then settles: results of downloads and of
     * tasks queued behind others on the serial executor, including a previous test's, have arrived.
     */
    public static void backgroundDone() {
        long end = System.currentTimeMillis() + 30000;
        while (((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        settle();
    }

    /** The next activity the app started, created and resumed the way the system would; null if none. */
    @SuppressWarnings("unchecked")
    public static Activity followNext() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return launch(cls, next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts a user sees on the activity's window, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File picture(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Robolectric keeps static fields from one test to the next in the same JVM, where a device
     * starts each app process empty: clears the app's process-wide singletons (which hold the user
     * id, the last activity, listeners) so that a test starts like a new process.
     */
    public static void freshProcess() {
        String[][] singletons = {
                {"com.beltenex.allergy.wa.papix.WAPapiXManager", "instance"},
                {"com.beltenex.allergy.wa.startup.WAStartupManager", "instance"},
                {"com.beltenex.allergy.wa.location.WALocationManager", "instance"},
                {"com.beltenex.allergy.wa.location.WALocationManager", "mActivity"},
                {"com.beltenex.allergy.wa.migration.WAMigration", "instance"},
                {"com.beltenex.allergy.metrics.Tracking", "sharedInstance"},
                {"com.beltenex.allergy.util.UserSettings", "_self"},
        };
        try {
            for (String[] s : singletons) {
                java.lang.reflect.Field f = Class.forName(s[0]).getDeclaredField(s[1]);
                f.setAccessible(true);
                f.set(null, null);
            }
            // The FileProvider's folders, worked out once per process from the app's data folders,
            // which Robolectric makes anew for each test.
            java.lang.reflect.Field paths = Class.forName("androidx.core.content.FileProvider").getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        DeviceGeocoder.answers = new ArrayList<>();
    }

    /**
     * Puts the device at a location fix: location permission granted, GPS and network providers on,
     * the fix as last known location of both, and the geocoder answering with the addresses given
     * (tests that use it run with @Config(shadows = AppHost.DeviceGeocoder.class)).
     */
    public static void deviceAt(double latitude, double longitude, Address... geocoded) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        lm.setLocationEnabled(true);
        for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            lm.setProviderEnabled(provider, true);
            Location fix = new Location(provider);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setTime(System.currentTimeMillis());
            lm.setLastKnownLocation(provider, fix);
        }
        DeviceGeocoder.answers = new ArrayList<>(Arrays.asList(geocoded));
    }

    /** Turns the device's location off (both providers). */
    public static void locationOff() {
        ShadowLocationManager lm = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        lm.setLocationEnabled(false);
    }

    /** An address as the device's geocoder returns it. */
    public static Address address(String city, String state, String zip, String countryCode) {
        Address a = new Address(java.util.Locale.US);
        a.setLocality(city);
        a.setAdminArea(state);
        a.setPostalCode(zip);
        a.setCountryCode(countryCode);
        return a;
    }

    /** The device's geocoder: every look-up answers with the addresses set by {@link #deviceAt}. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        static List<Address> answers = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return new ArrayList<>(answers.subList(0, Math.min(maxResults, answers.size())));
        }

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            return new ArrayList<>(answers.subList(0, Math.min(maxResults, answers.size())));
        }
    }

    /**
     * The device's widget host: Robolectric's, plus updateAppWidget(ComponentName, RemoteViews),
     * which Robolectric leaves to a missing system service and which on a device updates every
     * widget of that provider (tests that use it run with @Config(shadows = AppHost.DeviceWidgets.class)).
     */
    @Implements(AppWidgetManager.class)
    public static class DeviceWidgets extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            java.util.Map<Integer, Object> widgets = org.robolectric.util.ReflectionHelpers.getField(this, "widgetInfos");
            for (java.util.Map.Entry<Integer, Object> w : widgets.entrySet()) {
                if (provider.equals(org.robolectric.util.ReflectionHelpers.getField(w.getValue(), "providerComponent"))) {
                    updateAppWidget(w.getKey(), views);
                }
            }
        }
    }
}
