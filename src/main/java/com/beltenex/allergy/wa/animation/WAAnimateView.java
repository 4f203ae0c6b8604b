package com.beltenex.allergy.wa.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * This class supports animation methods.
 */
public class WAAnimateView {
    //region Nested Classes
    public interface OnAnimationEvent {
        void onAnimationEnd();
    }
    //endregion

    //region Public Methods
    /**
     * Moves a View horizontally from its current position by the given x offset
     *
     * @param view     the view to move
     * @param fromX    not used; the move starts at the view's current position
     * @param toX      the x offset to move to
     * @param duration the duration
     * @param event    the animation completion event
     */
    public static void moveViewBySetX(final View view, float fromX, float toX, long duration, final OnAnimationEvent event) {
        // The translation is relative to where the view is now, which is why fromX is ignored.
        final float startX = view.getX();
        TranslateAnimation slideAnimation = new TranslateAnimation(0, toX, 0, 0);
        slideAnimation.setDuration(duration);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A TranslateAnimation only moves the drawing, so x is set explicitly once the
                // slide ends, at its starting x moved by toX.
                view.setX(startX + toX);

                //TODO: Find a solution to fix flicker issue caused by setting x in onAnimationEnd, below is a hack workaround
                animationFlickerFix(view);

                // The callback is optional; a null event just skips notification.
                if (event != null) {
                    event.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // A 1 ms zero-distance animation replaces the finished one so the view is not drawn
            // once more at its translated offset.
            private void animationFlickerFix(View view_) {
                Animation move = new TranslateAnimation(0, 0, 0, 0);
                move.setDuration(1);
                view_.startAnimation(move);
            }
        });
        view.startAnimation(slideAnimation);
    }

    /**
     * Moves a View the specified horizontal distance between sides of its parent using
     * layout params.
     * <p>
     * After the animation is complete, this method works around a flicker when rendering.
     *
     * @param view          the view to move
     * @param finalLeftMargin    the final left margin after the view has been translated
     * @param translationDistance   the distance in pixels to translate the view
     * @param duration      the duration of animation
     * @param event         the animation completion event
     */
    public static void moveViewByLayoutParams(final View view, final int finalLeftMargin, float translationDistance, long duration, final OnAnimationEvent event)
    {
        // The slide is purely visual; the real position change happens only in onAnimationEnd
        // through the left margin.
        TranslateAnimation slideAnimation = new TranslateAnimation(0, translationDistance, 0, 0);
        slideAnimation.setDuration(duration);
        slideAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Assumes the parent is a FrameLayout; any other layout params type throws
                // ClassCastException here.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                // finalLeftMargin should match where the translation ends, otherwise the view
                // jumps when the animation is replaced.
                lp.leftMargin = finalLeftMargin;
                view.setLayoutParams(lp);

                //TODO: Find a solution to fix flicker issue caused by setting x in onAnimationEnd, below is a hack workaround
                final TranslateAnimation move = new TranslateAnimation(0, 0, 0, 0);
                move.setDuration(1);
                view.startAnimation(move);

                if (event != null)
                {
                    event.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
        view.startAnimation(slideAnimation);
    }
    //endregion
}
