/*
 * Draws a circle with one centred line of text, switching between a filled circle and an outline
 * according to the view's selected state. onSizeChanged records the size that onDraw later reads,
 * and onDraw chooses paint style, stroke width and colours on every pass before drawing the circle
 * and then the text over it. The colour, text and font setters only store values; none of them
 * calls invalidate, so a change appears on the next redraw that the caller or the framework
 * triggers.
 */
package com.beltenex.allergy.wa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class CircleTextView extends View {
    /////// Global
    private int width;
    private int height;
    private String text;
    private float strokeWidth;

    /**
     * Subtracted from half the width to get the radius, keeping the circle's edge off the view
     * bounds.
     */
    private float PADDING_TO_AVOID_EDGE_DISTORTION = 3;

    /////// Paint
    private int selectedTextColor = Color.BLACK;
    private int unselectedTextColor = Color.BLACK;
    private int unselectedCircleColor = Color.BLACK;
    private int selectedCircleColor = Color.WHITE;
    private Paint circlePaint = new Paint();
    private Paint textPaint;

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        circlePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Align.CENTER);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        this.width = w;
        this.height = h;
    }

    public void setTextSize(float textSize) {
        textPaint.setTextSize(textSize);
    }

    public float getTextSize() {
        return textPaint.getTextSize();
    }

    public void setSelectedCircleColor(int selectedCircleColor) {
        this.selectedCircleColor = selectedCircleColor;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    public void setUnselectedTextColor(int unselectedTextColor) {
        this.unselectedTextColor = unselectedTextColor;
    }

    public void setUnselectedCircleColor(int unselectedCircleColor) {
        this.unselectedCircleColor = unselectedCircleColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer division, so an odd size such as 101 puts the centre at 50.
        int centerX = width / 2;
        int centerY = height / 2;
        if (isSelected()) {
            // Stroke scales with width, at 6% when selected and 3% otherwise: a 100-pixel-wide
            // view gets 6 and 3 pixels.
            strokeWidth = width * 0.06f;
            circlePaint.setStyle(Style.FILL);
            circlePaint.setColor(selectedCircleColor);
            circlePaint.setStrokeWidth(strokeWidth);

            textPaint.setColor(selectedTextColor);

        } else {
            strokeWidth = width * 0.03f;

            circlePaint.setStyle(Style.STROKE);
            circlePaint.setColor(unselectedCircleColor);
            circlePaint.setStrokeWidth(strokeWidth);

            textPaint.setColor(unselectedTextColor);
        }

        drawCircle(canvas, centerX, centerY);

        drawText(canvas, centerX, centerY);
    }

    private void drawCircle(Canvas canvas, int centerX, int centerY) {
        // The radius comes only from the width, so in a view taller than it is wide the circle
        // stays width-limited; a width of 100 gives 50 - 3 = 47.
        float circleRadius = width / 2 - PADDING_TO_AVOID_EDGE_DISTORTION;
        canvas.drawCircle(centerX, centerY, circleRadius, circlePaint);
    }

    private void drawText(Canvas canvas, int centerX, int centerY) {
        // With null text only the circle is drawn.
        if (text != null) {
            // Ascent is negative and descent positive, so half their sum is the offset from the
            // baseline to the glyphs' vertical middle, and subtracting it centres the text; for
            // ascent -30 and descent 8 the baseline lands at centerY + 11.
            float textBaseLine = centerY - (textPaint.descent() + textPaint.ascent()) / 2F;
            canvas.drawText(text, centerX, (int) textBaseLine, textPaint);
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextFont(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }

    /**
     * Uses the current text paint, so the result reflects the latest text size and font that were
     * set.
     */
    public float measureTextWidth() {
        return textPaint.measureText(text);
    }
}
