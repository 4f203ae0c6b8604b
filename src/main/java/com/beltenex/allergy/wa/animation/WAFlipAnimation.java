/*
 * Flips from one view to another by rotating about the vertical centre line, hiding fromView and
 * showing toView once half the duration has passed. reverse swaps the two views and clears
 * forward, which stops the angle being negated, so the same instance can flip back the other way.
 */
package com.beltenex.allergy.wa.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class WAFlipAnimation extends Animation {
    private Camera camera;

    private View fromView;
    private View toView;

    private float centerX;
    private float centerY;

    private boolean forward = true;

    public WAFlipAnimation(View fromView, View toView, long duration) {
        this.fromView = fromView;
        this.toView = toView;

        setDuration(duration);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public boolean isAnimationForward() {
        return forward;
    }

    public void reverse() {
        forward = false;

        View switchView = toView;

        toView = fromView;
        fromView = switchView;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

        // This uses integer division, so a width of 101 gives a centerX of 50.
        centerX = width / 2;
        centerY = height / 2;
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The PI factors cancel, so degrees is interpolatedTime times 180: 0 at the start, 90
        // halfway and 180 at the end.
        float degrees = (float) (interpolatedTime * Math.PI * 180.0 / Math.PI);

        // Past halfway the angle is shifted into -90..0, so the incoming view turns from edge-on
        // to flat; for example, 0.75 gives 135 - 180 = -45. Visibility is set again on every later
        // frame.
        if (interpolatedTime >= 0.5f) {
            degrees -= 180.f;
            fromView.setVisibility(View.GONE);
            toView.setVisibility(View.VISIBLE);
        }

        if (forward) {
            degrees = -degrees; //determines direction of rotation when flip begins
        }

        final Matrix matrix = t.getMatrix();

        camera.save();
        // Pushes the view back by twice the angle's size, so it recedes most, by 180, when edge-on
        // at 90 degrees.
        camera.translate(0, 0, Math.abs(degrees) * 2.0f);
        camera.getMatrix(matrix);
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Shifting the origin to the centre before the camera matrix and back after it makes the
        // rotation pivot on the view's middle rather than its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
