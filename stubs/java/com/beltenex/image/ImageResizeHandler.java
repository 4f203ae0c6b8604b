/*
 * Stand-in for the maker's separate image library (com.beltenex.image), not served anywhere:
 * told when a picture has been loaded and resized for its view.
 */
package com.beltenex.image;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageResizeHandler {
    void onImageResized(Bitmap image, View container);
}
