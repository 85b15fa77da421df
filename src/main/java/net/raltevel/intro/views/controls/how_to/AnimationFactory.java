/*
 * Pluggable fades for HowTo: fadeInView calls its listener when the fade starts and fadeOutView
 * when it ends, so HowTo can change visibility at those points.
 */
package net.raltevel.intro.views.controls.how_to;

import android.view.View;

public interface AnimationFactory {
    interface AnimationStartListener {
        void onAnimationStart();
    }

    interface AnimationEndListener {
        void onAnimationEnd();
    }

    void fadeInView(View target, long fadeTimeInMillis, AnimationStartListener startListener);

    void fadeOutView(View target, long fadeTimeInMillis, AnimationEndListener endListener);
}
