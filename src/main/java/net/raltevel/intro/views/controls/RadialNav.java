/*
 * Bottom navigation bar whose home button toggles a fan of RadialNavButtons between a hidden pile
 * at the bar's top center and an elliptical arc above it, and which reports inbox, outbox and
 * arc-button taps to a RadialNavHandler. Expand and collapse requests go through a FIFO queue of
 * reflected Method objects. tryPopAnimation runs them one at a time, and the end listener on the
 * last button's animation clears mIsAnimating, records the new mIsExtended and drains the queue
 * again. Each badge setter stores its count and shows the badge only while that count is positive.
 */
package net.raltevel.intro.views.controls;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.R;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.Log;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.ViewUtility;

public class RadialNav extends RelativeLayout {

    // region Member Variables
    private List<RadialNavButton> mButtons = new ArrayList<RadialNavButton>();
    private RelativeLayout mVButtonContainer;
    /**
     * Receives every tap result. While it is null, taps on inbox, outbox and arc buttons do
     * nothing, including the collapse an arc tap would queue.
     */
    private RadialNavHandler mRadialNavHandler;
    private RalteVelTextView mOutboxBadge;
    private RalteVelTextView mInboxBadge;
    private FrameLayout mIvBar;
    private FrameLayout mIvBarLogo;
    private FrameLayout mIvBarCenter;
    private FrameLayout mVGradient;
    private RelativeLayout mVRadialNav;
    /**
     * Set only in an end listener, so during an animation it still holds the state from before
     * that animation.
     */
    private boolean mIsExtended = false;
    /**
     * True from the start of expand or collapse until the last button's set ends. While it is
     * true, tryPopAnimation leaves queued entries waiting.
     */
    private boolean mIsAnimating = false;
    /**
     * Backing counts for the decrement methods. The setters store any value, and the decrement
     * methods clamp at 0.
     */
    private int mDataOutboxCount;
    private int mDataInboxCount;
    private Context mContext;
    /**
     * Pending expand/collapse steps, looked up by name in toggleExpansion and run in arrival order
     * by tryPopAnimation.
     */
    private LinkedList<Method> mAnimationQueue = new LinkedList<Method>();
    // endregion

    // region Public Types
    public enum RadialNavButtonType { RADIAL_NAV_BUTTON_LEFT, RADIAL_NAV_BUTTON_CENTER, RADIAL_NAV_BUTTON_RIGHT,
        RADIAL_NAV_BUTTON_INVITE_COWORKERS, RADIAL_NAV_BUTTON_INVITE_FRIENDS, RADIAL_NAV_BUTTON_HOME,
        RADIAL_NAV_BUTTON_MY_CONTACTS, RADIAL_NAV_BUTTON_SETTINGS };

    /**
     * Implemented by the host to react to taps. For arc buttons it is called after the collapse
     * has been queued.
     */
    public interface RadialNavHandler{
        void onHandle(RadialNavButtonType type);
    }
    // endregion

    // region Contructors
    public RadialNav(Context context) {
        super(context);
        // Every constructor passes a null container, so the inflated layout comes back unattached
        // and init adds it itself. attrs are not read.
        init(context, null);
    }

    public RadialNav(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context, null);
    }

    public RadialNav(Context context,AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, null);
    }
    // endregion

    // region Public Methods
    public void setHandler(RadialNavHandler radialNavHandler){
        mRadialNavHandler =radialNavHandler;
    }

    public boolean isExtended() {
        return mIsExtended;
    }

    /**
     * Shows the count as text. Visibility flips only between INVISIBLE and VISIBLE, so a GONE
     * badge stays gone, and a negative count changes the text but not the visibility.
     */
    public void setInboxBadgeCount(int badgeCount){
        mDataInboxCount = badgeCount;
        mInboxBadge.setText(badgeCount + "");

        if (badgeCount > 0 && mInboxBadge.getVisibility() == INVISIBLE)
            mInboxBadge.setVisibility(VISIBLE);
        else if (badgeCount == 0 && mInboxBadge.getVisibility() == VISIBLE)
            mInboxBadge.setVisibility(INVISIBLE);
    }

    public void decrementInboxBadgeCount(){
        // Clamps at zero: from 0 the count stays 0, and from 3 it becomes 2. The setter then hides
        // the badge once the count reaches 0.
        mDataInboxCount = ((mDataInboxCount - 1) >= 0 ? mDataInboxCount - 1 : 0);
        setInboxBadgeCount(mDataInboxCount);
    }

    public void setOutboxBadgeCount(int badgeCount){
        mDataOutboxCount = badgeCount;
        mOutboxBadge.setText(badgeCount + "");

        if (badgeCount > 0 && mOutboxBadge.getVisibility() == INVISIBLE)
            mOutboxBadge.setVisibility(VISIBLE);
        else if (badgeCount == 0 && mOutboxBadge.getVisibility() == VISIBLE)
            mOutboxBadge.setVisibility(INVISIBLE);
    }

    public void decrementOutboxBadgeCount(){
        // Same clamping as the inbox decrement.
        mDataOutboxCount = ((mDataOutboxCount - 1) >= 0 ? mDataOutboxCount - 1 : 0);
        setOutboxBadgeCount(mDataOutboxCount);
    }
    // endregion

    // region Private Methods
    private void init(Context context, ViewGroup container){
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //  Find each of the elements of the view
        mVRadialNav = (RelativeLayout) inflater.inflate(R.layout.control_radial_nav, container);
        mVButtonContainer = (RelativeLayout) mVRadialNav.findViewById(R.id.radialNavButtonContainer);
        mIvBar = (FrameLayout) mVRadialNav.findViewById(R.id.radialNavBar);
        mIvBarLogo = (FrameLayout) mVRadialNav.findViewById(R.id.radialNavHomeLogo);
        mIvBarCenter = (FrameLayout) mVRadialNav.findViewById(R.id.radialNavHome);
        mVGradient = (FrameLayout) mVRadialNav.findViewById(R.id.vGradient);
        // Places the gradient at y ViewUtility.pxToDp(200). expand animates it to 0, and collapse
        // animates it to the nav's height.
        mVGradient.setY(ViewUtility.pxToDp(200));
        mOutboxBadge = (RalteVelTextView) mVRadialNav.findViewById(R.id.radial_nav_outbox_badge);
        mInboxBadge = (RalteVelTextView) mVRadialNav.findViewById(R.id.radial_nav_inbox_badge);

        // Collect each of the buttons in the container.
        for (int i = 0; i < mVButtonContainer.getChildCount(); i++){
            RadialNavButton v = (RadialNavButton) mVButtonContainer.getChildAt(i);
            mButtons.add(v);
        }

        // mButtons must already be filled here, because attachEvents loops over it to attach the
        // button listeners.
        attachEvents(mVRadialNav);
        addView(mVRadialNav);
    }

    private void attachEvents(View vRadialNav){
        View inbox = vRadialNav.findViewById(R.id.radial_nav_inbox_container);
        inbox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onInboxClick(vRadialNav);
            }
        });

        View outbox = vRadialNav.findViewById(R.id.radial_nav_outbox_container);
        outbox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onOutboxClick(vRadialNav);
            }
        });

        Button btnHome = (Button) vRadialNav.findViewById(R.id.btnHome);
        btnHome.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                RadialNav.this.onHomeClick(vRadialNav);
            }
        });

        // Attach the events for the other buttons.
        for(int i = 0; i < mButtons.size(); i++) {
            RadialNavButton btn = mButtons.get(i);
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    RadialNav.this.onRadialButtonClick(view);
                }
            });
        }
    }

    /**
     * An inbox tap maps to RADIAL_NAV_BUTTON_RIGHT and an outbox tap to LEFT. Neither one touches
     * the arc.
     */
    private void onInboxClick(View view){
        if (mRadialNavHandler != null)
            mRadialNavHandler.onHandle(RadialNavButtonType.RADIAL_NAV_BUTTON_RIGHT);
    }

    private void onOutboxClick(View view){
        if (mRadialNavHandler != null)
            mRadialNavHandler.onHandle(RadialNavButtonType.RADIAL_NAV_BUTTON_LEFT);
    }

    private void onHomeClick(View view){
        enqueueToggle();
    }

    private void onRadialButtonClick(View view){
        if (mRadialNavHandler != null) {
            RadialNavButtonType type;
            // Any id other than the four listed maps to RADIAL_NAV_BUTTON_SETTINGS.
            switch (view.getId()){
                case (R.id.radial_nav_left_button):
                    type = RadialNavButtonType.RADIAL_NAV_BUTTON_INVITE_COWORKERS;
                    break;
                case (R.id.radial_nav_top_left_button):
                    type = RadialNavButtonType.RADIAL_NAV_BUTTON_INVITE_FRIENDS;
                    break;
                case (R.id.radial_nav_top_button):
                    type = RadialNavButtonType.RADIAL_NAV_BUTTON_HOME;
                    break;
                case (R.id.radial_nav_top_right_button):
                    type = RadialNavButtonType.RADIAL_NAV_BUTTON_MY_CONTACTS;
                    break;
                default:
                    type = RadialNavButtonType.RADIAL_NAV_BUTTON_SETTINGS;
                    break;
            }

            // The collapse is queued, or already running, before the handler is called.
            enqueueCollapse();
            mRadialNavHandler.onHandle(type);
        }
    }

    @SuppressWarnings("unused")
    public void enqueueExpand(){
        toggleExpansion("expand");
    }

    @SuppressWarnings("unused")
    public void enqueueCollapse(){
        toggleExpansion("collapse");
    }

    public void enqueueToggle(){
        // mIsExtended only changes when a running animation ends, so while one runs the toggle
        // goes against the state that animation is heading to.
        toggleExpansion(mIsExtended != mIsAnimating ? "collapse" : "expand");
    }

    /**
     * The name must match a declared no-argument method. A failed lookup is logged and nothing is
     * queued, but the queue is still drained.
     */
    private void toggleExpansion(String methodName){
        try {
            // getDeclaredMethod finds the private expand and collapse, and invoking them from
            // inside RadialNav passes the access check.
            Method method = RadialNav.class.getDeclaredMethod(methodName);
            mAnimationQueue.add(method);
        } catch (Exception ex) {
            Logging.log(new RalteVelException(ex).toString(), Log.LogType.LOG_TYPE_ERROR);
        }

        tryPopAnimation();
    }

    private void tryPopAnimation(){
        // Stops as soon as an entry starts an animation, and the end listener calls back here for
        // the rest. Example, two quick home taps from collapsed: the first queues expand, which
        // runs at once. The second sees mIsAnimating true and mIsExtended false, so it queues
        // collapse, and the loop stops. The end listener of expand then pops and runs that
        // collapse.
        while (mAnimationQueue.size() != 0 && !mIsAnimating){
            Method animation = mAnimationQueue.pop();

            try {
                // A popped method whose guard fails, such as collapse while already collapsed,
                // starts nothing and attaches no end listener, so the loop goes on to the entry
                // behind it.
                animation.invoke(this);
            } catch (Exception ex) {
                Logging.log(new RalteVelException(ex).toString(), Log.LogType.LOG_TYPE_ERROR);
            }
        }
    }

    private void expand(){
        // Runs only when idle and collapsed.
        if (!mIsAnimating && !mIsExtended) {
            mIsAnimating = true;

            // centerOffset is in pixels, as passed to the y property, and the durations are in
            // milliseconds. collapse uses the same values.
            int centerOffset = 13;
            int barDuration = 300;
            int gradientDuration = 200;
            int buttonDuration = 150;

            // animate the home button up.
            AnimatorSet animationSet = new AnimatorSet();
            // Offsets are relative to the current y, and collapse applies +13, so a full
            // expand/collapse pair returns the home button and logo to their start.
            ObjectAnimator animBarCenter = ObjectAnimator.ofFloat(mIvBarCenter, "y", mIvBarCenter.getY() - centerOffset);
            animBarCenter.setDuration(barDuration);

            ObjectAnimator animBarLogo = ObjectAnimator.ofFloat(mIvBarLogo, "y", mIvBarLogo.getY() - centerOffset);
            animBarLogo.setDuration(barDuration);

            ObjectAnimator animGradient = ObjectAnimator.ofFloat(mVGradient, "y", 0);
            animGradient.setDuration(gradientDuration);

            animationSet.playTogether(animBarCenter, animBarLogo, animGradient);
            animationSet.start();

            // expand the animation buttons at the radius set.
            int buttonWidth = (int) IntroApplication.getAppContext().getResources().getDimension(R.dimen.radial_nav_icon_width);
            int buttonHeight = (int) IntroApplication.getAppContext().getResources().getDimension(R.dimen.radial_nav_icon_height);

            for (int i = 0; i < mButtons.size(); i++) {
                RadialNavButton btn = mButtons.get(i);
                Point center = pointForExpandedButton(i);

                ObjectAnimator animAlpha = ObjectAnimator.ofFloat(btn, "alpha", 1);
                ObjectAnimator animX = ObjectAnimator.ofFloat(btn, "x", center.x - buttonWidth / 2);
                ObjectAnimator animY = ObjectAnimator.ofFloat(btn, "y", center.y - buttonHeight / 2);

                AnimatorSet animButtonSet = new AnimatorSet();
                animButtonSet.playTogether(animX, animY, animAlpha);
                // Button i starts i*50 ms later. For example, index 4 begins at 200 ms and ends at
                // 350 ms, after the 300 ms bar move.
                animButtonSet.setStartDelay(i * 50);
                animButtonSet.setDuration(buttonDuration);

                // Add the completion handler for the last of the aniations.
                if (i == mButtons.size() - 1){
                    animButtonSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            mIsAnimating =false;
                            mIsExtended = true;
                            // Runs any entry queued while this expand played.
                            tryPopAnimation();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                }

                animButtonSet.start();
            }
        }
    }

    private void collapse(){
        if (!mIsAnimating && mIsExtended) {
            mIsAnimating = true;

            // Constants that we'll use to calculate the destination.
            int centerOffset = 13;
            int barDuration = 300;
            int gradientDuration = 200;
            int buttonDuration = 150;

            // animate the home button down.
            AnimatorSet animationSet = new AnimatorSet();
            ObjectAnimator animBarCenter = ObjectAnimator.ofFloat(mIvBarCenter, "y", mIvBarCenter.getY() + centerOffset);
            animBarCenter.setDuration(barDuration);

            ObjectAnimator animBarLogo = ObjectAnimator.ofFloat(mIvBarLogo, "y", mIvBarLogo.getY() + centerOffset);
            animBarLogo.setDuration(barDuration);

            // Sends the gradient back down to the nav's full height.
            ObjectAnimator animGradient = ObjectAnimator.ofFloat(mVGradient, "y", mVRadialNav.getHeight());
            animGradient.setDuration(gradientDuration);

            animationSet.playTogether(animBarCenter, animBarLogo, animGradient);
            animationSet.start();

            // collapse the animation buttons towards the center.
            Point origin = iconOriginPoint();

            int buttonWidth = (int) IntroApplication.getAppContext().getResources().getDimension(R.dimen.radial_nav_icon_width);
            int buttonHeight = (int) IntroApplication.getAppContext().getResources().getDimension(R.dimen.radial_nav_icon_height);

            for (int i = 0; i < mButtons.size(); i++) {
                RadialNavButton btn = mButtons.get(i);

                ObjectAnimator animAlpha = ObjectAnimator.ofFloat(btn, "alpha", 0);
                ObjectAnimator animX = ObjectAnimator.ofFloat(btn, "x", origin.x - buttonWidth / 2);
                ObjectAnimator animY = ObjectAnimator.ofFloat(btn, "y", origin.y - buttonHeight / 2);

                AnimatorSet animButtonSet = new AnimatorSet();
                animButtonSet.playTogether(animX, animY, animAlpha);
                animButtonSet.setStartDelay(i * 50);
                animButtonSet.setDuration(buttonDuration);

                // Add a handler for the last animation.
                if (i == mButtons.size() - 1){
                    animButtonSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            mIsAnimating =false;
                            mIsExtended = false;
                            // Runs any entry queued while this collapse played.
                            tryPopAnimation();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                }

                animButtonSet.start();
            }
        }
    }

    /**
     * The horizontal center of the nav at the top edge of the bar, in the nav's coordinates.
     */
    private Point iconOriginPoint(){
        return new Point(mVRadialNav.getWidth() / 2,
                mVRadialNav.getHeight() - mIvBar.getHeight());
    }

    /**
     * Places button centers on the upper half of an ellipse around the bar origin, moved down by
     * ViewUtility.pxToDp(20). The range is split into four equal steps, so indices 0 to 4 reach
     * from the start angle to the end angle.
     */
    private Point pointForExpandedButton(int buttonIndex){
        Point origin = iconOriginPoint();

        // We need to add a bit more room to the over all origin so that the icons do not overlap the bar.
        origin.y += ViewUtility.pxToDp(20);

        // Setup fo the ellipse equation.
        double screenWidth = mVRadialNav.getWidth();
        // The semi-axes come from the nav width: for width 1000, a = 400 and b = 300.
        double ellipseA = screenWidth * .40;
        double ellipseB = screenWidth * .30;
        double startAngle = 0.59361; // In radians.
        // endAngle equals π minus startAngle, so the arc is symmetric and index 2 falls at π/2,
        // straight above the origin.
        double endAngle = 2.5479826535897931; // In radians.

        // Each angle for the icons needs to be set according to a unified automatic distribution against the angles of the
        // ellipse.
        double angle = startAngle + (((endAngle - startAngle) / 4) * buttonIndex);

        double posX = ellipseA * Math.cos(angle);
        // Worked example with width 1000 and index 0: the angle is 0.59361, cos ≈ 0.829 and sin ≈
        // 0.559, so posX ≈ 332 and posY ≈ 168.
        double posY = ellipseB * Math.sin(angle);

        // Subtracting moves the point up, since screen y grows downward, and left while the cosine
        // is positive. Index 0 lands near (origin.x − 332, origin.y − 168), and index 4, with a
        // negative cosine, mirrors it to the right.
        return new Point((int)Math.round(origin.x - posX), (int)Math.round(origin.y - posY));
    }
    // endregion
}
