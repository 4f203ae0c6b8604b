/*
 * Factories for view animations: full-width horizontal slides, a centered rotation that holds its
 * end angle, and a vertical grow or shrink that sets visibility when done. Each call returns a new
 * animation for the caller to start.
 */
package com.beltenex.allergy.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {

    public static TranslateAnimation createHorizontalSlideOut(final boolean isLeft, Long duration) {

        // X goes from the view's own position to one full view width left when isLeft, else right;
        // Y stays put.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                isLeft?(-1.0f):(1.0f), Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);

        animation.setInterpolator(new LinearInterpolator());
        // defaults to 250ms
        animation.setDuration(duration == null ? 250l : duration);

        return animation;
    }

    public static TranslateAnimation createHorizontalSlideIn(boolean isRight, Long duration) {

        // Mirror of the slide-out: starts a full width to the right when isRight, else to the
        // left, and ends in place.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, (isRight ? 1.0f : -1.0f), Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);

        animation.setInterpolator(new LinearInterpolator());
        // defaults to 250ms
        animation.setDuration(duration == null ? 250l : duration);

        return animation;
    }

    public static RotateAnimation rotate90(final float fromDegrees, final float toDegrees) {
        // Pivots at the view's center and holds toDegrees after the 250 ms run, so a later call
        // can rotate back from there.
        final RotateAnimation rotate = new RotateAnimation(fromDegrees,
                toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setFillAfter(true);
        rotate.setDuration(250l);

        return rotate;
    }

    public static Animation createDropDownAnimation(final View view,final boolean isVisible) {
        // Only Y scales, 0 to full height when showing and full height to 0 when hiding; pivot 0,0
        // is the top-left, so the view unrolls from its top edge.
        Animation anim = new ScaleAnimation(
                1f, 1f, // Start and end values for the X axis scaling
                isVisible ? 0f : 1f, isVisible ? 1f : 0f, // Start and end values for the Y axis scaling
                0f, 0f); // Pivot point of X and Y scaling
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Visibility changes only at the end, so a hiding view keeps its space while
                // shrinking and becomes GONE after 200 ms.
                view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        });

        return anim;
    }

}
// vi:ts=4:sw=4:et
