/*
 * Hosts the app's screens above a radial navigation bar and picks the first screen on a fresh
 * launch. onCreate registers the activity with IntroApplication and as the nav handler, sets up
 * Api from AppState and DeviceInfo, then routes from a push payload in the intent or from the
 * stored login state. onResume refreshes the inbox and outbox badges from the session when a token
 * is stored. dispatchTouchEvent watches taps to collapse an extended nav and to dismiss the
 * keyboard when a tap lands outside the focused field.
 */
package net.raltevel.intro.views.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.LinkedHashMap;
import java.util.Map;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.R;
import net.raltevel.intro.api.Api;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.InvalidMappingException;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.ModelFactory;
import net.raltevel.intro.models.PushNotification;
import net.raltevel.intro.models.Session;
import net.raltevel.intro.utility.AppState;
import net.raltevel.intro.utility.DeviceInfo;
import net.raltevel.intro.utility.ErrorHandler;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.UserState;
import net.raltevel.intro.utility.ViewManager;
import net.raltevel.intro.views.controls.RadialNav;

public class RootActivity<T extends AbstractFragment> extends AbstractActivity implements RadialNav.RadialNavHandler {

    private RadialNav mRadialNav;
    private ViewGroup mContentContainer;

    /**
     * Position of the last ACTION_DOWN, kept until the matching ACTION_UP or ACTION_CANCEL to
     * measure how far the finger moved.
     */
    private float xTouchDown, yTouchDown;
    /**
     * Pixel limit on the summed x and y movement; e.g. down at (10,10) and up at (70,50) moves
     * 60+40=100, which is not below 100, so it counts as a scroll.
     */
    private final float MOVE_THRESHOLD_FOR_CLICK = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root);

        mRadialNav = (RadialNav) findViewById(R.id.root_radial_nav);
        mContentContainer = (ViewGroup) findViewById(R.id.root_content);

        // Registered before any routing, as ViewManager and onBackPressed reach this activity
        // through IntroApplication.
        IntroApplication.setRootActivity(this);
        mRadialNav.setHandler(this);

        // Api is configured before any request or routing, so later calls, including the session
        // fetch in onResume, use this version, base URL and platform.
        Api.setApiVersion(AppState.getApiVersion());
        Api.setBaseUrl(AppState.getApiUrl());
        Api.setClientPlatform(DeviceInfo.getDeviceName());

        // Only on a fresh start. After recreation the fragment manager restores the screens, so
        // routing is not repeated.
        if (savedInstanceState == null) {
            // Push payload handed over in the intent extras; it is null when the app was started
            // without a notification.
            Map pushData = (Map) getIntent().getSerializableExtra("push_notification");
            boolean routed = false;

            boolean hasSeenApp = UserState.hasSeenApp();
            String authToken = UserState.getAuthToken();
            // A notification is followed only for a user who has seen the app and holds a token;
            // otherwise, or when it cannot be routed, the default routing below runs.
            if (hasSeenApp && authToken != null && pushData != null) {
                routed = routePushNotification(pushData);
            }

            if (!routed) {
                routeDefault(authToken, hasSeenApp);
            }
        }

    }

    private boolean routePushNotification(Map pushData) {
        try {
            // The map is copied into a LinkedHashMap for ModelFactory, and a mapping failure is
            // logged and treated as not routed.
            PushNotification notification = ModelFactory.model(new LinkedHashMap(pushData), PushNotification.class);

            // Only INCOMING and OUTGOING open a message; any other type leaves the switch and
            // returns false.
            switch(notification.getType()) {
                case INCOMING :
                    ViewManager.inboxDetails(notification.messageId());
                    return true;
                case OUTGOING :
                    ViewManager.outboxDetails(notification.messageId());
                    return true;
            }

        } catch (InvalidMappingException e) {
            Logging.log(e);
        }

        return false;
    }

    /**
     * Four outcomes: token and seen app go home, token only goes to the sync intro, seen app
     * without a token goes to login, and neither starts the intro tour.
     */
    private void routeDefault(String authToken, boolean hasSeenApp) {
        if (authToken != null) {
            // The token is given to Api before navigating, so requests made by the first screen
            // are authorized.
            Api.setApiToken(authToken);

            if (hasSeenApp) {
                ViewManager.home();
            } else {
                ViewManager.syncIntro();
            }
        } else {
            if (hasSeenApp) {
                ViewManager.login();
            } else {
                ViewManager.introTour();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String authToken = UserState.getAuthToken();
        // An empty token is treated like a missing one, and no session request is made.
        if(authToken != null && !authToken.isEmpty()) {
            Session.getSession(new SuccessCallback() {
                @Override
                public void onSuccess(Object body) {
                    Session session = (Session)body;

                    setInboxCount(session.getInboxBadgeCount());
                    setOutboxCount(session.getOutboxBadgeCount());
                }
            }, new ErrorCallback() {
                @Override
                public void onError(RalteVelException e) {
                    // Only an authorization failure reaches ErrorHandler with the server's client
                    // message; other failures are just logged and the badges keep their old
                    // values.
                    if(e.getCode() == RalteVelException.AUTHORIZATION_CODE) {
                        ErrorHandler.processError(e, e.getClientMessage());
                    } else{
                        Logging.log(e);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {

        // The fragment manager comes from the activity registered with IntroApplication, which
        // onCreate set to this one.
        FragmentManager fm = IntroApplication.getRootActivity().getSupportFragmentManager();

        // Back stack contains 1 item
        if(fm.getBackStackEntryCount() == 1){
            super.onBackPressed();

            super.onBackPressed();
            return;
        }else {
            // With any other number of back stack entries, ViewManager decides what going back
            // means.
            ViewManager.back();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Badge setters and decrements forward straight to the radial nav; RegisterFragment-style
     * screens call these through the root activity.
     */
    public void setInboxCount(int inboxCount){
        mRadialNav.setInboxBadgeCount(inboxCount);
    }

    public void decrementInboxCount(){
        mRadialNav.decrementInboxBadgeCount();
    }

    public void setOutboxCount(int outboxCount){
        mRadialNav.setOutboxBadgeCount(outboxCount);
    }

    public void decrementOutboxCount(){
        mRadialNav.decrementOutboxBadgeCount();
    }

    public void hideNav() {
        // The visibility guard makes repeated calls do nothing; hiding also drops the content's
        // bottom margin to 0 so the content fills the freed space.
        if(mRadialNav.getVisibility() == View.VISIBLE) {
            mRadialNav.setVisibility(View.GONE);
            setContentBottomMargin(0);
        }
    }

    public void showNav() {
        // Only a GONE nav is shown again; the margin is restored so the content does not sit under
        // the nav.
        if(mRadialNav.getVisibility() == View.GONE) {
            mRadialNav.setVisibility(View.VISIBLE);
            setContentBottomMargin((int) getResources().getDimension(R.dimen.content_bottom_margin));
        }
    }

    public void collapseRadialNavButtons() {

        if(mRadialNav.isExtended()) {
            mRadialNav.enqueueCollapse();
        }
    }

    public void expandRadialNavButtons() {
        if(!mRadialNav.isExtended()) {
            mRadialNav.enqueueExpand();
        }
    }

    private void setContentBottomMargin(int bottomMargin) {
        // Assumes the container's layout params are MarginLayoutParams; the cast would throw
        // otherwise. Left, top and right margins are reset to 0 with every call.
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)mContentContainer.getLayoutParams();
        p.setMargins(0, 0, 0, bottomMargin);
        mContentContainer.requestLayout();
    }

    public boolean isNavExtended () {
        return mRadialNav.isExtended();
    }

    @Override
    public void onHandle(RadialNav.RadialNavButtonType type) {
        // Center and home both open the home screen; a type without a case does nothing.
        switch(type) {
            case RADIAL_NAV_BUTTON_CENTER:
                ViewManager.home();
                break;
            case RADIAL_NAV_BUTTON_LEFT:
                ViewManager.outboxList();
                break;
            case RADIAL_NAV_BUTTON_RIGHT:
                ViewManager.inboxList();
                break;
            case RADIAL_NAV_BUTTON_INVITE_COWORKERS:
                ViewManager.inviteCoworker();
                break;
            case RADIAL_NAV_BUTTON_INVITE_FRIENDS:
                ViewManager.inviteFriends();
                break;
            case RADIAL_NAV_BUTTON_HOME:
                ViewManager.home();
                break;
            case RADIAL_NAV_BUTTON_MY_CONTACTS:
                ViewManager.myContacts();
                break;
            case RADIAL_NAV_BUTTON_SETTINGS:
                ViewManager.settings();
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Check if the touch is a click or a scroll over the main container
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xTouchDown = event.getX();
                yTouchDown = event.getY();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                if (Math.abs(xTouchDown - event.getX()) + Math.abs(yTouchDown - event.getY()) < MOVE_THRESHOLD_FOR_CLICK) {

                    // A tap above the nav's top edge collapses an extended nav; this compares the
                    // event's y with the nav view's y position.
                    boolean shouldCollapse = event.getY() < mRadialNav.getY() && mRadialNav.isExtended();
                    if (shouldCollapse) {
                        mRadialNav.enqueueCollapse();
                    }

                    View view = getCurrentFocus();

                    // With no focused view the code falls through to the default dispatch at the
                    // end; with one, it dispatches here and returns, so the event is never
                    // dispatched twice.
                    if (view != null) {

                        // The event is dispatched before the keyboard decision, so the tap can
                        // move focus and the check sees the new focus.
                        boolean ret = super.dispatchTouchEvent(event);

                        View viewTmp = getCurrentFocus();
                        // If the tap left no focused view, the previously focused one is used so
                        // the keyboard can still be closed from its window token.
                        View viewNew = viewTmp != null ? viewTmp : view;

                        // The keyboard stays when the tap lands inside the still-focused view, or
                        // when focus has moved to another EditText. The event's window coordinates
                        // are compared with the view's rectangle in the window.
                        if (viewNew.equals(view)) {
                            Rect rect = new Rect();
                            int[] coordinates = new int[2];

                            view.getLocationInWindow(coordinates);

                            rect.set(coordinates[0], coordinates[1], coordinates[0] + view.getWidth(),
                                    coordinates[1] + view.getHeight());

                            int x = (int) event.getX();
                            int y = (int) event.getY();

                            if (rect.contains(x, y))
                                return ret;
                        } else if (viewNew instanceof EditText)
                            return ret;

                        InputMethodManager inputMethodManager = (InputMethodManager)
                                getSystemService(INPUT_METHOD_SERVICE);

                        // Reached when the tap missed the focused view, or when focus moved to
                        // something that is not an EditText.
                        inputMethodManager.hideSoftInputFromWindow(viewNew.getWindowToken(), 0);
                        viewNew.clearFocus();

                        return ret;
                    }

                }

            default:
                break;
        }

        // Reached for ACTION_DOWN, for other actions, for a movement at or above the threshold,
        // and when no view had focus.
        return super.dispatchTouchEvent(event);
    }
}
