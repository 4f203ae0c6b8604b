/*
 * Inflates the colour key layout into itself and draws a vertical marker line over its children at
 * a fractional position across the width. A global layout listener, registered only while
 * attached, keeps the height of the level row so dispatchDraw knows how far down the line runs.
 * setMarkLevel stores the fraction and invalidates to redraw.
 */
package com.beltenex.allergy.wa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.beltenex.allergy.R;

public class WAAllergyColorKey extends RelativeLayout {

    private View markParentTarget;
    private int markParentTargetHeight;
    private ViewTreeObserver.OnGlobalLayoutListener markParentTargetLayoutListener;

    private Paint markPaint;

    private int width;
    private float markLevel = 0.0f;

    public WAAllergyColorKey(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.allergy_color_key, this, true);

        markParentTarget = this.findViewById(R.id.allergy_color_key_level_parent);
        markParentTargetLayoutListener = (new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Refreshed after every layout pass; until the first pass it stays 0, which gives
                // a zero-length line.
                markParentTargetHeight = markParentTarget.getMeasuredHeight();
            }
        });


        markPaint = new Paint();
        markPaint.setColor(Color.RED);
        markPaint.setStrokeWidth(10);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        width = w;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(markParentTargetLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the listener on detach keeps the tree observer from holding it after the view
        // leaves the window.
        getViewTreeObserver().removeGlobalOnLayoutListener(markParentTargetLayoutListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the line sits on top; levels of 0 or less, or above 1, draw
        // nothing, and a level of 0.5 on a 400-pixel key puts the line at x = 200.
        if (markLevel > 0 && markLevel <= 1.0f) {
            canvas.drawLine(markLevel * width, 0, markLevel * width, markParentTargetHeight, markPaint);
        }
    }

    public void setMarkLevel(float _markLevel) {
        this.markLevel = _markLevel;
        invalidate();
    }
}
