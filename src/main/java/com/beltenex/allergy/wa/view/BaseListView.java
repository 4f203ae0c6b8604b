/*
 * A ListView whose child drawing catches IndexOutOfBoundsException, so an index error raised
 * mid-draw ends that frame early instead of crashing the app; construction and all other behavior
 * pass straight through to ListView.
 */
package com.beltenex.allergy.wa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ListView;

public class BaseListView extends ListView {

    public BaseListView(Context context) {
        super(context);
    }


    public BaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // When the exception is caught, that frame's children may be only partly drawn until the
        // next invalidation redraws them.
        try {
            super.dispatchDraw(canvas);
        } catch (IndexOutOfBoundsException e) {
            // Ignore index errors raised by ListView while drawing
        }
    }
}
