package net.raltevel.intro.views.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Resizes a view by changing its layout params from the size they have when the animation starts
 * to the target width and height.
 */
public class ResizeAnimation extends Animation {
    private final View mView;
    private final int mTargetWidth;
    private final int mTargetHeight;
    private int mStartWidth;
    private int mStartHeight;

    public ResizeAnimation(View view, int targetWidth, int targetHeight) {
        mView = view;
        mTargetWidth = targetWidth;
        mTargetHeight = targetHeight;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Read here, not in the constructor, so a resize queued behind another starts from where
        // that one ended.
        mStartWidth = mView.getLayoutParams().width;
        mStartHeight = mView.getLayoutParams().height;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        mView.getLayoutParams().width = (int) (mStartWidth + (mTargetWidth - mStartWidth) * interpolatedTime);
        mView.getLayoutParams().height = (int) (mStartHeight + (mTargetHeight - mStartHeight) * interpolatedTime);
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
