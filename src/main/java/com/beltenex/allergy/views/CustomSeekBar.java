/*
 * Adds a getter for the thumb drawable, which the setThumb override records as it passes it on to
 * SeekBar.
 */
package com.beltenex.allergy.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class CustomSeekBar extends SeekBar {

	public CustomSeekBar(Context context) {
        super(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Has no initializer, so a thumb stored through setThumb while the SeekBar constructor runs is
     * kept.
     */
    Drawable mThumb;

    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        mThumb = thumb;
    }

    public Drawable getSeekBarThumb(){
    	return mThumb;
    }
}
