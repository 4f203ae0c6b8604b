package com.beltenex.allergy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

/**
 * The start command (README): the host's part only. It starts the stand-in server, launches the
 * launcher activity with the real Application and manifest, follows each activity the app starts,
 * answers the device's permission dialog of a screen that asks as a user would ("Don't allow"),
 * and for each screen saves a picture under out/ and prints its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart {

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Test
    public void start() throws Exception {
        Activity screen = AppHost.tapLauncher();
        for (int i = 1; screen != null && i <= 12; i++) {
            String name = screen.getClass().getSimpleName();
            ShadowActivity.PermissionsRequest ask = shadowOf(screen).getLastRequestedPermission();
            if (ask != null) {
                int[] answers = new int[ask.requestedPermissions.length];
                Arrays.fill(answers, PackageManager.PERMISSION_DENIED);
                System.out.println("== " + name + " asks for " + Arrays.toString(ask.requestedPermissions) + ": Don't allow");
                screen.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, answers);
                AppHost.settle();
            }
            File png = AppHost.picture(screen, new File("out", i + "-" + name + ".png"));
            System.out.println("== screen " + i + ": " + name + " (" + png + ")");
            for (String text : AppHost.visibleTexts(screen)) {
                System.out.println("   " + text);
            }
            screen = AppHost.followNext();
        }
    }
}
