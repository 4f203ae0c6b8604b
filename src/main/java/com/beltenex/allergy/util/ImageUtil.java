package com.beltenex.allergy.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.beltenex.image.ImageFetcher;
import com.beltenex.image.ImageResizeHandler;

public class ImageUtil {
    public static void loadImageResizable(Object data, View imageView,ImageResizeHandler onImageProcessingFinished, ImageFetcher fragmentImageFetcher, Resources resources, double percentageOfUsableScreenHeight)
    {
        Resources contextResources = resources;
        DisplayMetrics dm = contextResources.getDisplayMetrics();

        // Usable height is the screen height minus 130 dp and the status bar; e.g. 1920 px at
        // density 3 with a 72 px status bar gives 1920 - 390 - 72 = 1458.
        double usableHeight = dm.heightPixels - dpToPx(130, dm) - getStatusBarHeight(contextResources);
        int height =(int) ( usableHeight * percentageOfUsableScreenHeight );

        // Leaves 10 dp of horizontal margin, e.g. 1080 - 30 = 1050 px at density 3.
        int width = dm.widthPixels - dpToPx(10, dm);

        fragmentImageFetcher.loadImage(data, imageView, onImageProcessingFinished,height,width);
        Log.v("ImageFetcher","Width: "+width+" H : "+height);
    }

    /**

     * Converts density independent pixels to device specific pixels.
     *
     * @param dp

     *          A value in dp (density independent pixels) unit. Which we need to convert into pixels

     * @return An int value to represent px equivalent to dp depending on device density

     */

    private static int dpToPx(int dp, DisplayMetrics displayMetrics){

        // Rounds to the nearest pixel, e.g. 10 dp at density 1.5 gives 15 px.
        return Math.round(dp * displayMetrics.density);

    }
    /**

     * Attempts to return the status bar height. If the status bar cannot be found then

     * 0 is returned.

     *

     * @return The status bar height

     */

    private static int getStatusBarHeight(Resources resources){

        int result = 0;
        // Looks up the platform dimension by name; a return of 0 means it was not found.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {

            result = resources.getDimensionPixelSize(resourceId);

        }
        return result;

    }
}
// vi:ts=4:sw=4:et
