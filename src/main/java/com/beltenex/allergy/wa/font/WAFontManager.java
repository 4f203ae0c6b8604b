/*
 * Lazily loads the Lato and Roboto typefaces from the app's assets and keeps them in static
 * fields, so each face is read from assets at most once while the fields stay set. Each getter
 * checks only its own field, and the context is used only on the first call for that face.
 */
package com.beltenex.allergy.wa.font;

import android.content.Context;
import android.graphics.Typeface;

public class WAFontManager {

    /**
     * Static, so one instance of each face is shared across all callers; each field stays null
     * until its getter is first called.
     */
    private static Typeface latoBold;
    private static Typeface latoRegular;
    private static Typeface latoLight;
    private static Typeface robotoRegular;
    private static Typeface robotoMedium;
    private static Typeface robotoSlabRegular;

    public static Typeface getLatoBold(Context context){
        if(latoBold == null){
            // The context's assets are read only here; later calls return the cached face and
            // ignore the context argument.
            latoBold = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Bold.ttf");
        }
        return latoBold;
    }

    public static Typeface getLatoRegular(Context context){
        if(latoRegular == null){
            latoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
        }
        return latoRegular;
    }

    public static Typeface getLatoLight(Context context) {
        if (latoLight == null) {
            latoLight = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Light.ttf");
        }
        return latoLight;
    }

    public static Typeface getRobotoRegular(Context context){
        if(robotoRegular == null){
            robotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        }
        return robotoRegular;
    }


    public static Typeface getRobotoMedium(Context context){
        if(robotoMedium == null){
            robotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        }
        return robotoMedium;
    }

    public static Typeface getRobotoSlabRegular(Context context){
        if(robotoSlabRegular == null){
            robotoSlabRegular = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoSlab-Regular.ttf");
        }
        return robotoSlabRegular;
    }
}
