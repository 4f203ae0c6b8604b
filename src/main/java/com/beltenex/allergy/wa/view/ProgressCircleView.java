/*
 * Draws a ring-shaped progress indicator: a full background circle, then a second circle in the
 * progress colour clipped to a pie wedge that grows from the starting angle. setProgress turns a
 * 0..1 fraction into a sweep angle and rebuilds the wedge path from the current oval, which
 * onSizeChanged replaces with the view bounds. startProgressAnimation resets progress to zero and
 * invalidates; each onDraw then advances progress by a fixed step and schedules another frame 10
 * ms later until finalProgress is reached or the duration has passed.
 */
package com.beltenex.allergy.wa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class ProgressCircleView extends View {
    /////// Constant
    private static final int DEFAULT_STARTING_ANGLE = 270;

    /////// Animation
    private long startTime;
    /**
     * Milliseconds, measured from startProgressAnimation; a time cap that ends the animation even
     * if progress never reaches finalProgress.
     */
    private long animationDuration = 10000;


    /////// GLOBAL
    private float strokeWidth = 12.5f;

    private Paint background_circle;

    private Paint progress_circle;

    private RectF oval;

    private int width;

    private int height;

    private float currentProgress;

    private float finalProgress;

    private float paddingToAvoidEdgeDistortion = 15;

    private float startingAngle;

    private float currentAngle;

    private Path clippingPath;

    private float lastCenterX = 0;
    private float lastCenterY = 0;

    public ProgressCircleView(Context context, int backgroundCircleColor,
                              int progressCircleColor, float finalProgress) {
        super(context);
        currentProgress = 0;
        currentAngle = 0;
        oval = new RectF();


        this.finalProgress = finalProgress;

        configure(context, backgroundCircleColor, progressCircleColor);
    }

    public ProgressCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        oval = new RectF();
        currentProgress = 0;
        currentAngle = 0;

        configure(context, Color.GRAY, Color.WHITE);

    }

    public void setStartingAngle(float startingAngle) {
        this.startingAngle = startingAngle;
        setProgress(finalProgress);
    }

    private void configure(Context context, int backgroundCircleColor,
                           int progressCircleColor) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Draws in software so canvas.clipPath with an arbitrary path works, since
            // hardware-accelerated canvases lack clipPath support on older API levels.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        background_circle = new Paint();
        background_circle.setStrokeWidth(strokeWidth);
        background_circle.setStyle(Style.STROKE);
        background_circle.setColor(backgroundCircleColor);
        background_circle.setAntiAlias(true);

        progress_circle = new Paint();
        progress_circle.setStrokeWidth(strokeWidth);
        progress_circle.setStyle(Style.STROKE);
        progress_circle.setAntiAlias(true);
        progress_circle.setColor(progressCircleColor);

        clippingPath = new Path();

        startingAngle = DEFAULT_STARTING_ANGLE;
    }

    public void setBackgroundCircleColor(int backgroundCircleColor) {
        background_circle.setColor(backgroundCircleColor);
    }

    public void setProgressColor(int progressCircleColor) {
        progress_circle.setColor(progressCircleColor);
    }

    public void setProgress(float progress) {
        // The fraction maps linearly to sweep degrees: 0.25 gives 90 and 1.0 a full circle.
        // Recording the oval centre here lets onSizeChanged tell whether the path was built
        // against the current bounds.
        currentAngle = progress * 360;
        lastCenterX = oval.centerX();
        lastCenterY = oval.centerY();
        updateClippingPath();
    }

    private void updateClippingPath() {
        clippingPath.reset();
        // Starting and ending at the centre closes the arc into a pie wedge, so the clip keeps the
        // whole stroke thickness inside the swept angle.
        clippingPath.moveTo(oval.centerX(), oval.centerY());
        clippingPath.addArc(oval, startingAngle, currentAngle);
        clippingPath.lineTo(oval.centerX(), oval.centerY());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        width = w;
        height = h;
        strokeWidth = width * 0.06f;
        background_circle.setStrokeWidth(strokeWidth);
        progress_circle.setStrokeWidth(strokeWidth);
        // Before the first layout the oval is empty, so any path built earlier is centred at 0,0;
        // comparing centres rebuilds the path only when the bounds actually moved.
        oval = new RectF(0, 0, width, height);

        if (!testFloatEquality(lastCenterX, oval.centerX()) || !testFloatEquality(lastCenterY, oval.centerY())) {
            updateClippingPath();
        }
        lastCenterX = oval.centerX();
        lastCenterY = oval.centerY();
    }

    private boolean testFloatEquality(float a, float b) {
        final double epsilon = 0.01;
        return Math.abs(a - b) < epsilon;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long elapsed = System.currentTimeMillis() - startTime;

        int centerX = width / 2;
        int centerY = height / 2;
        // Leaves a 15-pixel margin from the edge and, like the centre, is derived only from the
        // width.
        float radius = width / 2 - paddingToAvoidEdgeDistortion;

        canvas.drawCircle(centerX, centerY, radius, background_circle);
        // The clip stays on the canvas for the rest of this draw, which is why the background
        // circle is drawn before it and only the progress circle is cut to the wedge.
        canvas.clipPath(clippingPath);
        canvas.drawCircle(centerX, centerY, radius, progress_circle);

        if (elapsed < animationDuration && currentProgress < finalProgress) {
            float animationStep;

            // Step size depends on the target: reaching 0.5 at 0.006 per frame takes 84 frames,
            // while reaching 0.9 at 0.035 takes 26, each frame at least 10 ms apart.
            if (finalProgress <= 0.5) {
                animationStep = 0.006f;
            } else if (finalProgress > 0.5 && finalProgress <= 0.66) {
                animationStep = 0.01f;
            } else {
                animationStep = 0.035f;
            }

            currentProgress += animationStep;
            setProgress(currentProgress);
            // Schedules the next onDraw; the loop ends once currentProgress reaches finalProgress
            // or the elapsed time passes animationDuration.
            this.postInvalidateDelayed(10);
        }

    }

    public void startProgressAnimation() {
        startTime = System.currentTimeMillis();
        // startTime must be set before the redraw, because onDraw measures elapsed time from it.
        currentProgress = 0f;
        setProgress(currentProgress);
        postInvalidate();
    }
}
