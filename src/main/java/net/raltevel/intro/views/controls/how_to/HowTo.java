/*
 * Overlay that paints a translucent background and a list of HowToDrawer shapes into an offscreen
 * bitmap, draws that bitmap beneath its own children, and consumes every touch. HowToBuilder
 * creates it through a protected constructor, sets its color, fade time, animation factory,
 * listener and drawers, then adds it to the window and calls show. show and hide fade through the
 * AnimationFactory, which makes the overlay visible when the fade in starts and gone when the fade
 * out ends. When a finger lifts, the overlay is reported to the HowToEventListener, which decides
 * what happens next.
 */
package net.raltevel.intro.views.controls.how_to;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class HowTo extends RelativeLayout implements View.OnTouchListener {
    private int mBackgroundColor;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Paint mBasicPaint;
    private List<HowToDrawer> mDrawers;
    private int mHowToId = 0;
    private AnimationFactory mAnimationFactory;
    /**
     * Duration used for both fades.
     */
    private long mFadeTimeInMillis;
    private HowToEventListener mHowToEventListener;
    private Paint mEraserPaint;

    protected HowTo(Context context) {
        super(context);
        init(context, null);
    }

    protected HowTo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    protected HowTo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public HowToEventListener getHowToEventListener() {
        return mHowToEventListener;
    }

    public void setHowToEventListener(HowToEventListener eventListener) {
        this.mHowToEventListener = eventListener;
    }

    public int getHowToId() {
        return mHowToId;
    }

    public void setHowToId(int mHowToId) {
        this.mHowToId = mHowToId;
    }

    protected void setFadeDurations(long fadeTimeInMillis) {
        mFadeTimeInMillis = fadeTimeInMillis;
    }

    protected AnimationFactory getAnimationFactory() {
        return mAnimationFactory;
    }

    protected void setAnimationFactory(AnimationFactory animationFactory) {
        mAnimationFactory = animationFactory;
    }

    public void setDrawer(HowToDrawer drawer) {
        if (mDrawers == null) {
            mDrawers = new ArrayList<>();
        }

        // Replaces any existing drawers with this one.
        mDrawers.clear();
        mDrawers.add(drawer);
    }

    public void setDrawers(List<HowToDrawer> drawers) {
        // Keeps the given list itself rather than a copy, so later changes to that list show on
        // the next draw; a null list leaves only the background.
        this.mDrawers = drawers;
    }

    public void addDrawer(HowToDrawer drawer) {
        if (mDrawers == null) {
            mDrawers = new ArrayList<>();
        }

        mDrawers.add(drawer);
    }

    public void clearDrawers() {
        if (mDrawers != null) {
            mDrawers.clear();
        }
    }

    public Paint getEraserPaint() {
        return mEraserPaint;
    }

    public void setEraserPaint(Paint eraserPaint) {
        mEraserPaint = eraserPaint;
    }

    public int getHelpBackgroundColor() {
        return mBackgroundColor;
    }

    public void setHelpBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    private void init(Context context, AttributeSet attrs) {
        // The overlay listens to its own touches; see onTouch.
        setOnTouchListener(this);

        mBasicPaint = new Paint();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Created once at the first canvas size and reused; hide() and the end of its fade drop
        // it, so the next draw makes a new one.
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
        }

        // The bitmap ends up filled with mBackgroundColor at that color's alpha, for example 225
        // from HowToDefault. Drawers then paint on top, and one using a CLEAR eraser paint cuts
        // transparent holes through it.
        erase();
        mBitmap.eraseColor(Color.TRANSPARENT);
        mCanvas.drawColor(mBackgroundColor);

        if (mDrawers != null) {
            for (HowToDrawer drawer : mDrawers) {
                drawer.draw(mCanvas);
            }
        }

        // Drawn before super.dispatchDraw so child views appear above the overlay.
        canvas.drawBitmap(mBitmap, 0f, 0f, mBasicPaint);
        super.dispatchDraw(canvas);
    }

    public void hide() {
        clearBitmap();
        fadeOut();
    }

    private void clearBitmap() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    private void fadeOut() {
        mAnimationFactory.fadeOutView(this, mFadeTimeInMillis, new AnimationFactory.AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                setVisibility(GONE);
                // The fade's redraws built a new bitmap; a hidden overlay keeps none.
                clearBitmap();
            }
        });
    }

    public void show() {
        fadeIn();
    }

    private void fadeIn() {
        mAnimationFactory.fadeInView(this, mFadeTimeInMillis, new AnimationFactory.AnimationStartListener() {
            @Override
            public void onAnimationStart() {
                setVisibility(VISIBLE);
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
            // Only ACTION_UP notifies the listener.
            mHowToEventListener.onHowToTouchUp(this);
        }

        // Always true, so every touch is consumed and views behind the overlay receive none.
        return true;
    }

    private void erase() {
        // Needs mBitmap, so this may only run after dispatchDraw has created it.
        mBitmap.eraseColor(mBackgroundColor);
    }
}
