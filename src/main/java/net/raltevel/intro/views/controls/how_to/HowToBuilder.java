/*
 * Collects settings for a HowTo overlay through chainable setters, starting from the HowToDefault
 * values, an AnimatorAnimationFactory and the no-op listener. build creates the overlay with the
 * stored context and applies the settings. It then attaches the overlay to the decor view of the
 * activity from IntroApplication.getRootActivity and starts its fade in. The activity is looked up
 * once, when the builder is made.
 */
package net.raltevel.intro.views.controls.how_to;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.raltevel.intro.IntroApplication;

public class HowToBuilder {
    private Context mContext;
    /**
     * Root activity captured at construction; build inserts the overlay into its window.
     */
    private Activity mActivity;
    private int mBackgroundColor;
    private long mFadeTimeInMillis;
    /**
     * Null until a drawer is added; build hands this same list to the overlay, so drawers added
     * afterward also change an overlay already built.
     */
    private List<HowToDrawer> mDrawers;
    private HowToEventListener mEventListener;
    private AnimationFactory mAnimationFactory;
    private Paint mEraserPaint;

    public static HowToBuilder howToBuilder(Context context) {
        return new HowToBuilder(context);
    }

    protected HowToBuilder(Context context) {
        mContext = context;
        mActivity = IntroApplication.getRootActivity();
        mAnimationFactory = new AnimatorAnimationFactory();
        mEventListener = HowToEventListener.NONE;
        mFadeTimeInMillis = HowToDefault.defaultFadeTime();
        mBackgroundColor = HowToDefault.defaultBackgroundColor();
        mEraserPaint = HowToDefault.defaultEraserPaint();
    }

    public HowToBuilder setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;

        return this;
    }

    public HowToBuilder setEraserPaint(Paint eraserPaint) {
        mEraserPaint = eraserPaint;

        return this;
    }

    public HowToBuilder setHowToEventListener(HowToEventListener eventListener) {
        mEventListener = eventListener;

        return this;
    }

    public HowToBuilder setFadeTimeInMillis(long fadeTimeInMillis) {
        mFadeTimeInMillis = fadeTimeInMillis;

        return this;
    }

    public HowToBuilder addDrawer(HowToDrawer drawer) {
        if (mDrawers == null) {
            mDrawers = new ArrayList<>();
        }

        mDrawers.add(drawer);

        return this;
    }

    public HowToBuilder addDrawers(List<HowToDrawer> drawers) {
        if (mDrawers == null) {
            mDrawers = new ArrayList<>();
        }

        mDrawers.addAll(drawers);

        return this;
    }

    public HowTo build() {
        HowTo howTo = new HowTo(mContext);

        howTo.setHelpBackgroundColor(mBackgroundColor);
        howTo.setAnimationFactory(mAnimationFactory);
        howTo.setFadeDurations(mFadeTimeInMillis);
        howTo.setHowToEventListener(mEventListener);
        howTo.setEraserPaint(mEraserPaint);

        // Without drawers the overlay keeps a null list and draws only the background.
        if (mDrawers != null) {
            howTo.setDrawers(mDrawers);
        }

        insert(howTo);

        return howTo;
    }

    /**
     * Added as the last child of the window's decor view, so it draws above the activity content.
     */
    public void insert(HowTo howTo) {
        ((ViewGroup) mActivity.getWindow().getDecorView()).addView(howTo);

        // show runs after attaching, so the fade animates a view that is already in the window.
        howTo.show();
    }
}
