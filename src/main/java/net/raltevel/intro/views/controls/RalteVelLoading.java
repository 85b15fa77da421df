/*
 * A loading indicator that inflates a layout holding background, gear and logo images, and grows
 * or shrinks the gear and logo with resize animations. Callers ask for a change through
 * enqueueExpand or enqueueCollapse. Each request is stored as a reflected Method in a first-in,
 * first-out queue, and tryPopAnimation runs one request at a time, guarded by mIsAnimating. Expand
 * sizes this view and its child to MATCH_PARENT, overshoots the images by bounceDistance, settles
 * them at the target size and then starts an endless gear spin. Collapse overshoots, shrinks both
 * images to zero, then zeroes the container and stops the spin.
 */
package net.raltevel.intro.views.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;
import java.util.LinkedList;

import net.raltevel.intro.R;
import net.raltevel.intro.models.Log;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.ViewUtility;
import net.raltevel.intro.views.animations.ResizeAnimation;

public class RalteVelLoading extends RelativeLayout
{
    private ImageView mIvBackground, mIvGear, mIvLogo;
    private View mVLoading;
    private Context mContext;
    /**
     * Final gear and logo size after an expand. The overshoot step sizes them to imageWidth +
     * bounceDistance before they settle back to this value.
     */
    private final int imageWidth = ViewUtility.pxToDp(39);
    private final int imageHeight = ViewUtility.pxToDp(39);
    private final int bounceDistance = ViewUtility.pxToDp(5);
    /**
     * Created on the first spin() and reused after that, so stopSpin has something to cancel only
     * once an expand has completed.
     */
    private Animation mAnimSpin;
    /**
     * Becomes true only at the end of the whole expand chain and false only at the end of the
     * collapse chain, so it reports the last finished transition, not the one in progress.
     */
    private boolean mIsExtended = false;
    /**
     * Busy flag that keeps queued requests from starting while another chain is still running.
     */
    private boolean mIsAnimating = false;
    /**
     * Holds the public no-argument methods expand and collapse, found by name and later invoked on
     * this instance in the order they were added.
     */
    private LinkedList<Method> mAnimationQueue = new LinkedList<>();

    public RalteVelLoading(Context context)
    {
        super(context);
        // Passing this as the inflate root, with attachToRoot false, makes the layout's own
        // layout_ attributes produce the child's params. The other constructors pass null, so
        // those attributes are dropped and addView supplies defaults.
        init(context, this);
    }

    public RalteVelLoading(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, null);
    }

    public RalteVelLoading(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, null);
    }

    public boolean isExtended()
    {
        return mIsExtended;
    }

    /**
     * Initializes the control and its components
     *
     * @param context Caller
     */
    private void init(Context context, ViewGroup container)
    {
        // Kept for getting the inflater. The three image lookups expect those ids in the loading
        // layout.
        mContext = context;

        // Background view
        mVLoading = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.control_loading, container, false);
        mIvBackground = (ImageView) mVLoading.findViewById(R.id.loading_background_iv);
        mIvGear = (ImageView) mVLoading.findViewById(R.id.loading_gear_iv);
        mIvLogo = (ImageView) mVLoading.findViewById(R.id.loading_logo_iv);

        addView(mVLoading);
    }

    public void enqueueExpand()
    {
        try {
            // getMethod finds only public methods, so renaming or hiding expand makes this lookup
            // fail. The request is then only logged, and nothing is queued.
            Method expandMethod = RalteVelLoading.class.getMethod("expand");
            mAnimationQueue.add(expandMethod);
        } catch (NoSuchMethodException ex) {
            Logging.log("Loading enqueueExpand: " + ex.toString(), Log.LogType.LOG_TYPE_ERROR);
        }

        // Starts the request at once if nothing is running; otherwise it waits for the running
        // chain's final handler.
        tryPopAnimation();
    }

    public void enqueueCollapse()
    {
        try {
            Method collapseMethod = RalteVelLoading.class.getMethod("collapse");
            mAnimationQueue.add(collapseMethod);
        } catch (NoSuchMethodException ex) {
            Logging.log("Loading enqueueExpand: " + ex.toString(), Log.LogType.LOG_TYPE_ERROR);
        }

        tryPopAnimation();
    }

    /**
     * Does nothing while an animation runs or the queue is empty. mIsAnimating stays set from the
     * pop until the last animation of expand or collapse ends, and that handler then pops the next
     * request; a request that throws clears it at once.
     */
    private void tryPopAnimation()
    {
        if (mIsAnimating || mAnimationQueue.size() == 0) {
            return;
        }

        mIsAnimating = true;

        try {
            // pop takes the head of the queue. For example, enqueueExpand followed by
            // enqueueCollapse during the expand runs the collapse right after the expand's last
            // step.
            Method method = mAnimationQueue.pop();
            // Any exception thrown inside expand or collapse arrives wrapped in
            // InvocationTargetException and is handled by the catch below.
            method.invoke(this);
        } catch (Exception ex) {
            Logging.log("Loading tryPopAnimation: " + ex.toString(), Log.LogType.LOG_TYPE_ERROR);
            // A failed request runs no end handler, so the next one is popped here.
            mIsAnimating = false;
            // Recursion keeps trying requests until one starts without throwing or the queue is
            // empty.
            tryPopAnimation();
        }
    }

    public void expand()
    {
        // Needs this view to already have layout params from its parent; when called through the
        // queue, a failure here is caught and logged by tryPopAnimation.
        getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        requestLayout();

        mVLoading.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        mVLoading.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        mVLoading.requestLayout();

        // First step of the bounce: both images grow past their target by bounceDistance over 200
        // ms. Only the logo's listener drives the next step, and the gear keeps pace because it
        // has the same duration.
        Animation gearExpand = new ResizeAnimation(mIvGear, imageWidth + bounceDistance, imageHeight + bounceDistance);
        Animation logoExpand = new ResizeAnimation(mIvLogo, imageWidth + bounceDistance, imageHeight + bounceDistance);

        gearExpand.setDuration(200);
        logoExpand.setDuration(200);

        logoExpand.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                Animation gearCorrect = new ResizeAnimation(mIvGear, imageWidth, imageHeight);
                Animation logoCorrect = new ResizeAnimation(mIvLogo, imageWidth, imageHeight);

                gearCorrect.setDuration(200);
                logoCorrect.setDuration(200);

                logoCorrect.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        // Reached after 400 ms, once both steps are done. Clearing mIsAnimating
                        // before tryPopAnimation matters; otherwise the next request would see the
                        // flag still set and never run.
                        mIsExtended = true;
                        // The spin replaces the finished settle animation on the gear.
                        spin();

                        mIsAnimating = false;
                        tryPopAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }
                });

                mIvGear.startAnimation(gearCorrect);
                mIvLogo.startAnimation(logoCorrect);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        mIvGear.startAnimation(gearExpand);
        mIvLogo.startAnimation(logoExpand);
    }

    public void collapse()
    {
        // Collapse uses the same overshoot before shrinking, so the images briefly grow before
        // they vanish.
        Animation gearExpand = new ResizeAnimation(mIvGear, imageWidth + bounceDistance, imageHeight + bounceDistance);
        Animation logoExpand = new ResizeAnimation(mIvLogo, imageWidth + bounceDistance, imageHeight + bounceDistance);

        gearExpand.setDuration(200);
        logoExpand.setDuration(200);

        logoExpand.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Shrinks both images to zero over 200 ms. The container keeps its size until this
                // finishes.
                Animation gearCollapse = new ResizeAnimation(mIvGear, 0, 0);
                Animation logoCollapse = new ResizeAnimation(mIvLogo, 0, 0);

                gearCollapse.setDuration(200);
                logoCollapse.setDuration(200);

                logoCollapse.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        mIsExtended = false;
                        // Zeroes the container only after the images have vanished, then resets
                        // the spin so the next expand starts it from the start angle.
                        shrinkContainer();
                        stopSpin();

                        mIsAnimating = false;
                        tryPopAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }
                });

                mIvGear.startAnimation(gearCollapse);
                mIvLogo.startAnimation(logoCollapse);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        mIvGear.startAnimation(gearExpand);
        mIvLogo.startAnimation(logoExpand);
    }

    private void spin()
    {
        if (mAnimSpin == null) {
            // Turns from 0 to 359 degrees around the image's centre (0.5 of its own width and
            // height), one turn per 2700 ms. It repeats forever, and the linear interpolator keeps
            // the speed even.
            mAnimSpin = new RotateAnimation(0.0f, 359.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mAnimSpin.setDuration(2700);
            mAnimSpin.setRepeatCount(Animation.INFINITE);
            mAnimSpin.setInterpolator(new LinearInterpolator());
        }

        mIvGear.startAnimation(mAnimSpin);
    }

    private void stopSpin()
    {
        // The animation exists only once spin() has run, after a completed expand.
        if (mAnimSpin != null) {
            mAnimSpin.cancel();
            mAnimSpin.reset();
        }
    }

    private void shrinkContainer()
    {
        // A zero size takes the control out of the layout while collapsed; expand() restores
        // MATCH_PARENT.
        getLayoutParams().width = 0;
        getLayoutParams().height = 0;
        requestLayout();
    }
}
