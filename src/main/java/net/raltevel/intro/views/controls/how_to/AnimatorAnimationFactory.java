/*
 * Implements AnimationFactory's fades by running ObjectAnimator on a view's alpha between 0 and 1
 * for the given duration. fadeIn calls its listener when the animation starts, and fadeOut calls
 * its listener when it ends. A null listener throws at that moment.
 */
package net.raltevel.intro.views.controls.how_to;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Fades views with an ObjectAnimator on their alpha.
 */
public class AnimatorAnimationFactory implements AnimationFactory {

    @Override
    public void fadeInView(View target, long fadeTimeInMillis, final AnimationStartListener startListener) {
        // Always starts from alpha 0, so a view that is partly visible first jumps to fully
        // transparent.
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(target, "alpha", 0f, 1f);
        fadeIn.setDuration(fadeTimeInMillis);
        fadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                startListener.onAnimationStart();
            }
        });
        fadeIn.start();
    }

    @Override
    public void fadeOutView(View target, long fadeTimeInMillis, final AnimationEndListener endListener) {
        // Animator also calls onAnimationEnd after a cancel, so the end listener runs even on a
        // cancelled fade.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(target, "alpha", 1f, 0f);
        fadeOut.setDuration(fadeTimeInMillis);
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                endListener.onAnimationEnd();
            }
        });
        fadeOut.start();
    }
}
