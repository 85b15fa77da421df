/*
 * Builds the home screen, sends its search box, browse buttons, alerts pane, recent-searches pane
 * and optional video progress view to other screens through ViewManager, and shows the total match
 * count across all triggers. It also runs a stepped help overlay (HowTo). A welcome step is drawn
 * once the view has been laid out, and each touch-up on the overlay raises a step number stored on
 * the overlay itself, which selects the search, alerts, nav and radial-nav highlights in turn. The
 * tour ends by hiding the overlay and marking the app as seen. One lazily built mHowTo is shared
 * by every draw step, and two steps poll a 50 ms Handler until layout or nav expansion is ready.
 */
package net.raltevel.intro.views.activity;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.R;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.Trigger;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.NotificationManager;
import net.raltevel.intro.utility.UserState;
import net.raltevel.intro.utility.ViewManager;
import net.raltevel.intro.utility.ViewUtility;
import net.raltevel.intro.utility.typeface.FontUtility;
import net.raltevel.intro.views.controls.ProgressView;
import net.raltevel.intro.views.controls.RalteVelButton;
import net.raltevel.intro.views.controls.RalteVelTextView;
import net.raltevel.intro.views.controls.RalteVelTextfield;
import net.raltevel.intro.views.controls.how_to.HowTo;
import net.raltevel.intro.views.controls.how_to.HowToBuilder;
import net.raltevel.intro.views.controls.how_to.HowToDrawer;
import net.raltevel.intro.views.controls.how_to.HowToEventListener;
import net.raltevel.intro.views.controls.how_to.HowToPathDrawer;
import net.raltevel.intro.views.controls.how_to.HowToTextDrawer;

/**
 * mRes, resString and the appear/disappear hooks are inherited from AbstractFragment, because this
 * class declares none of them.
 */
public class HomeFragment extends AbstractFragment {

    /**
     * Holds the application context, not the hosting activity; it is passed to every
     * HowToTextDrawer.
     */
    private Context mContext;

    private ViewGroup mHome;

    private View mTriggers;
    private RalteVelTextView mLblTriggerCount;
    private View mRecents;

    private RalteVelTextfield mTxtSearch;

    private View mViewAll;
    private RalteVelButton mBtnViewOrgs;
    private RalteVelButton mBtnViewTitles;
    private RalteVelButton mBtnViewLocations;

    private ImageButton mHelpBtn;
    /**
     * Stays null unless the user has not seen the video, which is why wireProgressView is guarded
     * by a null check.
     */
    private ProgressView mProgressView;

    /**
     * Shared by all draw steps; the current tour step lives on this view through setHowToId and
     * getHowToId, not in a field here.
     */
    private HowTo mHowTo;
    /**
     * Cached so that getHowTo attaches a single listener instance.
     */
    private HowToEventListener mHowToEventListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = IntroApplication.getAppContext();

        mHome = (ViewGroup) inflater.inflate(R.layout.fragment_home, container, false);

        mTxtSearch = (RalteVelTextfield) mHome.findViewById(R.id.home_search_txt);

        mViewAll = mHome.findViewById(R.id.home_view_all_pane);
        mBtnViewOrgs = (RalteVelButton) mViewAll.findViewById(R.id.home_view_all_companies_btn);
        mBtnViewTitles = (RalteVelButton) mViewAll.findViewById(R.id.home_view_all_titles_btn);
        mBtnViewLocations = (RalteVelButton) mViewAll.findViewById(R.id.home_view_all_locations_btn);

        mTriggers = mHome.findViewById(R.id.home_triggers_pane);
        mLblTriggerCount = (RalteVelTextView) mTriggers.findViewById(R.id.home_triggers_count_lbl);

        mRecents = mHome.findViewById(R.id.home_recents_pane);

        mHelpBtn = (ImageButton) mHome.findViewById(R.id.home_help_btn);

        // The progress view is looked up and made visible only in this case; otherwise it keeps
        // its layout visibility and gets no click handler.
        if (!UserState.hasSeenVideo()) {
            mProgressView = (ProgressView) mHome.findViewById(R.id.home_progress);
            mProgressView.setVisibility(View.VISIBLE);
        }

        // Runs after mLblTriggerCount is assigned, because the success callback writes straight
        // into that label.
        setTriggerCount();

        wireHelp();
        wireSearch();
        wireViewAll();
        wireTriggers();
        wireRecentSearches();

        if (mProgressView != null) {
            wireProgressView();
        }

        return mHome;
    }

    @Override
    protected String viewName() {
        return "Home";
    }

    @Override
    public void onViewAppeared() {
        // The guard covers the hook firing before onCreateView has found the label.
        if (mLblTriggerCount != null) {
            setTriggerCount();
        }

        // The default branch of the overlay listener sets the seen flag, so once the tour has been
        // finished this stops scheduling the welcome.
        if (!UserState.hasSeenApp()) {
            delayWelcome();
        }
    }

    @Override
    public void onViewDisappeared() {
        super.onViewDisappeared();

        if (mTxtSearch != null) {
            mTxtSearch.clearFocus();
        }

        // Hides the overlay so it does not stay drawn over the next screen.
        if (mHowTo != null) {
            mHowTo.hide();
        }
    }

    /**
     * Polls every 50 ms until mHome reports a nonzero width, meaning it has been laid out, because
     * drawWelcome measures view and window sizes; it keeps rescheduling with no limit while the
     * width is 0.
     */
    private void delayWelcome() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mHome != null && mHome.getWidth() > 0) {
                    drawWelcome();
                } else {
                    delayWelcome();
                }
            }
        }, 50);
    }

    private void wireHelp() {
        mHelpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.logEvent(viewName(), "help", "click");

                // Jumps straight to the search step without changing the step number, so the next
                // touch-up advances from whatever number the overlay already holds.
                drawSearchHelp();
            }
        });
    }

    private void wireSearch() {
        mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView textView, int actionId, KeyEvent event) {
                boolean isComplete = false;

                // Acts only when actionId is 0 (KEYCODE_UNKNOWN) and the event is a key-down, so
                // the key-up of the same press falls through and returns false.
                if (actionId == KeyEvent.KEYCODE_UNKNOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                    Logging.logEvent(viewName(), "search", "enter");

                    String searchText = mTxtSearch.getText();

                    if (searchText != null && !searchText.isEmpty()) {
                        // The same search text is passed as both arguments.
                        final SearchFragment searchFragment =
                                SearchFragment.newInstance(searchText, searchText);

                        ViewManager.go(searchFragment);

                        // Hide the keyboard
                        InputMethodManager imm =
                                (InputMethodManager) IntroApplication.getAppContext()
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the soft keyboard using the editor's window token, then drops
                        // focus so it does not reopen.
                        imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);

                        mTxtSearch.clearFocus();

                        isComplete = true;
                    } else {
                        NotificationManager.showError(
                                resString(R.string.search_error_no_text_title),
                                resString(R.string.search_error_no_text_message));
                    }
                }

                // True consumes the action only after a successful navigation; empty text shows
                // the error and returns false.
                return isComplete;
            }
        });
    }

    private void wireViewAll() {
        mBtnViewOrgs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.logEvent(viewName(), "browse orgs", "click");

                browse(BrowseFragment.Type.BROWSE_ORGS);
            }
        });

        mBtnViewTitles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.logEvent(viewName(), "browse titles", "click");

                browse(BrowseFragment.Type.BROWSE_TITLES);
            }
        });

        mBtnViewLocations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.logEvent(viewName(), "browse locations", "click");

                browse(BrowseFragment.Type.BROWSE_LOCATIONS);
            }
        });
    }

    private void wireTriggers() {
        mTriggers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.logEvent(viewName(), "alerts", "click");

                TriggerFragment triggerFragment = new TriggerFragment();
                ViewManager.go(triggerFragment);
            }
        });
    }

    private void wireRecentSearches() {
        mRecents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.logEvent(viewName(), "recent searches", "click");

                RecentSearchesFragment fragment = new RecentSearchesFragment();
                ViewManager.go(fragment);
            }
        });
    }

    private void wireProgressView() {
        mProgressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewManager.videos();
            }
        });
    }

    private void setTriggerCount() {
        // The meaning of the false argument is defined by Trigger.getTriggers. An error is only
        // logged, leaving the label at its previous text.
        Trigger.getTriggers(false, new SuccessCallback() {
            @Override
            public void onSuccess(Object result) {
                int numMatches = computeTriggerCount((List<Trigger>) result);
                // The int is turned into a string by concatenation, so the label shows plain
                // digits such as "5".
                mLblTriggerCount.setText("" + numMatches);
            }
        }, new ErrorCallback() {
            @Override
            public void onError(RalteVelException ralteVelException) {
                Logging.log(ralteVelException);
            }
        });
    }

    /**
     * Adds up getMatches over the list, for example triggers with 2, 0 and 3 matches give 5; an
     * empty list gives 0.
     */
    private int computeTriggerCount(List<Trigger> triggers) {
        int numMatches = 0;

        for (Trigger trigger : triggers) {
            numMatches += trigger.getMatches();
        }

        return numMatches;
    }

    private void browse(BrowseFragment.Type browseType) {
        BrowseFragment fragment = BrowseFragment.newInstance(browseType);
        ViewManager.go(fragment);
    }

    private void drawWelcome() {
        RootActivity root = IntroApplication.getRootActivity();

        int width = root.getWindow().getDecorView().getWidth();
        int height = root.getWindow().getDecorView().getHeight();

        Rect helpBtnRect = ViewUtility.getRect(root.findViewById(R.id.home_help_btn), 0, width, height);
        // A circle centred on the help button, with a radius of half the button's width.
        HowToDrawer helpThere = new HowToPathDrawer(
                new Point(helpBtnRect.centerX(), helpBtnRect.centerY()), helpBtnRect.width() / 2);

        // Twice the x_padding dimension; text blocks start at this x and span the width minus this
        // padding on both sides, for example width 1080 and padding 32 give 1016.
        int padding = (int) mRes.getDimension(R.dimen.x_padding) * 2;

        // The title sits pxToDp(100) above the vertical middle, and the body below it sits
        // pxToDp(50) above the middle.
        HowToTextDrawer label = new HowToTextDrawer(mContext, padding,
                (height / 2) - ViewUtility.pxToDp(100), width - (padding * 2));
        label.setTextSize(25);
        label.setTypeface(FontUtility.latoBold());
        label.setTextAlignment(Layout.Alignment.ALIGN_CENTER);
        label.setText(resString(R.string.home_help_welcome_title));

        HowToTextDrawer welcome = new HowToTextDrawer(mContext, padding,
                (height / 2) - ViewUtility.pxToDp(50), width - (padding * 2));
        welcome.setText(resString(R.string.home_help_welcome_body, UserState.getUserFirstName()));
        welcome.setTextAlignment(Layout.Alignment.ALIGN_CENTER);

        mHowTo = getHowTo();
        mHowTo.setDrawer(helpThere);
        mHowTo.addDrawer(label);
        mHowTo.addDrawer(welcome);
        // Setting the step to 0 makes the first touch-up raise it to 1, which selects the search
        // step.
        mHowTo.setHowToId(0);
        mHowTo.invalidate();

        // A welcome drawn again after the overlay was hidden is shown again, as in drawSearchHelp.
        if (mHowTo.getVisibility() == View.GONE) {
            mHowTo.show();
        }
    }

    private void drawSearchHelp() {
        RootActivity root = IntroApplication.getRootActivity();

        int width = root.getWindow().getDecorView().getWidth();

        Rect searchRect = ViewUtility.getRect(mTxtSearch, ViewUtility.pxToDp(4));
        HowToDrawer boxSearch = new HowToPathDrawer(searchRect, ViewUtility.pxToDp(5));

        int padding = (int) mRes.getDimension(R.dimen.x_padding) * 2;

        HowToTextDrawer searchLabel = new HowToTextDrawer(mContext, padding,
                (searchRect.bottom + ViewUtility.pxToDp(15)), width - (padding * 2));
        searchLabel.setText(resString(R.string.home_help_search));

        // Calls getHowTo, so this step also works from the help button before any welcome has
        // built the overlay.
        mHowTo = getHowTo();
        // Each step starts its drawing set with setDrawer and appends the rest with addDrawer.
        mHowTo.setDrawer(boxSearch);
        mHowTo.addDrawer(searchLabel);
        mHowTo.invalidate();

        if (mHowTo.getVisibility() == View.GONE) {
            mHowTo.show();
        }
    }

    private void drawAlertHelp() {
        RootActivity root = IntroApplication.getRootActivity();

        int width = root.getWindow().getDecorView().getWidth();
        int height = root.getWindow().getDecorView().getHeight();

        Rect alertsRect = ViewUtility.getRect(mTriggers, 4, width, height);
        HowToDrawer boxAlerts = new HowToPathDrawer(alertsRect);

        int padding = (int) mRes.getDimension(R.dimen.x_padding) * 2;

        // The label starts pxToDp(15) below the highlighted rectangle's bottom edge.
        HowToTextDrawer alertsLabel = new HowToTextDrawer(mContext, padding,
                (alertsRect.bottom + ViewUtility.pxToDp(15)), width - (padding * 2));
        alertsLabel.setText(resString(R.string.home_help_alerts));

        // Uses mHowTo directly; this is reached only from the overlay listener, which exists only
        // on an overlay built by getHowTo, so mHowTo is already set.
        mHowTo.setDrawer(boxAlerts);
        mHowTo.addDrawer(alertsLabel);
        mHowTo.invalidate();
    }

    private void drawNavHelp() {
        RootActivity root = IntroApplication.getRootActivity();

        int width = root.getWindow().getDecorView().getWidth();
        int height = root.getWindow().getDecorView().getHeight();

        int radNavHeight = (int) mRes.getDimension(R.dimen.radial_nav_height);
        int thumbRadius = ViewUtility.pxToDp(5);
        // For example, a nav height of 200 and a thumb radius of 10 give 130 + 10 = 140.
        int buttonRadius = (int) (radNavHeight * 0.65) + thumbRadius;

        Rect myRect = ViewUtility.getRect(root.findViewById(R.id.radial_nav_outbox_container), 4, width, height);
        HowToDrawer myRectDrawer = new HowToPathDrawer(
                new Point(myRect.centerX(), (height - radNavHeight / 2)), buttonRadius);

        Rect theirRect = ViewUtility.getRect(root.findViewById(R.id.radial_nav_inbox_container), 4, width, height);
        HowToDrawer theirRectDrawer = new HowToPathDrawer(
                new Point(theirRect.centerX(), (height - radNavHeight / 2)), buttonRadius);

        // Unlike the other steps, the padding is not doubled; the two labels split the remaining
        // width, for example (1080 - 32) / 2 = 524, so they start at x = 16 and x = 540.
        int padding = (int) mRes.getDimension(R.dimen.x_padding);
        int paneWidth = (width - padding * 2) / 2;

        // Placed pxToDp(115) above the top of the outbox container; the second label reuses this
        // label's text origin y so both share one baseline row.
        HowToTextDrawer myLabel = new HowToTextDrawer(mContext, padding,
                (myRect.top - ViewUtility.pxToDp(115)), paneWidth);
        myLabel.setText(resString(R.string.home_help_my_requests));

        HowToTextDrawer theirLabel = new HowToTextDrawer(mContext, (padding + paneWidth),
                (myLabel.getTextOrigin().y), paneWidth);
        theirLabel.setText(resString(R.string.home_help_their_requests));
        theirLabel.setTextAlignment(Layout.Alignment.ALIGN_OPPOSITE);

        mHowTo.setDrawer(myRectDrawer);
        mHowTo.addDrawer(theirRectDrawer);
        mHowTo.addDrawer(myLabel);
        mHowTo.addDrawer(theirLabel);
        mHowTo.invalidate();
    }

    // We need to wait for the nav to expand so draws to appear in the right place
    private void drawRadialNavHelp() {
        final RootActivity root = IntroApplication.getRootActivity();

        // radialNavHome is measured right after this call, while the surrounding buttons are
        // measured only once delayedDraw sees the nav extended.
        root.expandRadialNavButtons();

        View radialNavHome = root.findViewById(R.id.radialNavHome);
        Rect radNavRect = ViewUtility.getRect(radialNavHome);
        // The circle, with radius pxToDp(60), is centred pxToDp(15) below the home button's
        // centre.
        int y = radNavRect.centerY() + ViewUtility.pxToDp(15);
        Point navHomeOrigin = new Point(radNavRect.centerX(), y);

        HowToDrawer navHomeLoc = new HowToPathDrawer(navHomeOrigin, ViewUtility.pxToDp(60));

        int padding = (int) mRes.getDimension(R.dimen.x_padding) * 2;
        // This step sizes the text from mHome rather than the decor view, putting the label at
        // half the fragment's height.
        int paneWidth = (mHome.getWidth() - padding * 2);

        HowToTextDrawer centerLabel = new HowToTextDrawer(mContext,
                padding, (int) (mHome.getHeight() * 0.5), paneWidth);
        centerLabel.setText(resString(R.string.home_help_nav));
        centerLabel.setTextAlignment(Layout.Alignment.ALIGN_CENTER);

        mHowTo.setDrawer(navHomeLoc);
        mHowTo.addDrawer(centerLabel);
        mHowTo.invalidate();

        delayedDraw(root);
    }

    /**
     * Rechecks every 50 ms until the root reports the nav extended, with no limit on retries.
     */
    private void delayedDraw(final RootActivity root) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (root.isNavExtended()) {
                    drawRadialNavButtonsHelp(root);
                } else {
                    delayedDraw(root);
                }
            }
        }, 50);
    }

    /**
     * Adds circles to the drawers already set by drawRadialNavHelp instead of replacing them, so
     * the home highlight and label stay visible.
     */
    private void drawRadialNavButtonsHelp(RootActivity root) {
        // Each ring has a radius of 60% of the radial_nav_icon_height dimension.
        int buttonRadius = (int) (mRes.getDimension(R.dimen.radial_nav_icon_height) * 0.6);

        List<View> navButtons = new ArrayList<View>();
        navButtons.add(root.findViewById(R.id.radial_nav_left_button));
        navButtons.add(root.findViewById(R.id.radial_nav_top_left_button));
        navButtons.add(root.findViewById(R.id.radial_nav_top_button));
        navButtons.add(root.findViewById(R.id.radial_nav_top_right_button));
        navButtons.add(root.findViewById(R.id.radial_nav_right_button));

        for (View v : navButtons) {
            Rect rect = ViewUtility.getRect(v);
            Point origin = new Point(rect.centerX(), rect.centerY());

            HowToDrawer thumbRectDrawer = new HowToPathDrawer(origin, buttonRadius);
            mHowTo.addDrawer(thumbRectDrawer);
        }

        mHowTo.invalidate();
    }

    /**
     * Builds the overlay on first use and attaches the shared listener; later calls return the
     * same instance.
     */
    private HowTo getHowTo() {
        if (mHowTo == null) {
            HowToBuilder builder = HowToBuilder.howToBuilder(IntroApplication.getAppContext());
            mHowTo = builder.setHowToEventListener(howToEventListener()).build();
        }

        return mHowTo;
    }

    private HowToEventListener howToEventListener() {
        if (mHowToEventListener == null) {
            mHowToEventListener = new HowToEventListener() {
                @Override
                public void onHowToTouchUp(HowTo view) {
                    // Increments before switching, so after the welcome set 0 the touch-ups run 1
                    // search, 2 alerts, 3 nav, 4 radial nav, and then 5 reaches the default
                    // branch.
                    view.setHowToId(view.getHowToId() + 1);

                    switch (view.getHowToId()) {
                        case 1:
                            drawSearchHelp();
                            break;

                        case 2:
                            drawAlertHelp();
                            break;


                        case 3:
                            drawNavHelp();
                            break;

                        case 4:
                            drawRadialNavHelp();
                            break;

                        default:
                            // Collapses the nav that step 4 expanded. Resetting to 1 matches the
                            // search step that the help button draws, so a touch-up after that
                            // shows alerts next.
                            IntroApplication.getRootActivity().collapseRadialNavButtons();
                            mHowTo.hide();
                            mHowTo.setHowToId(1);

                            // Records that the tour has been completed, which stops onViewAppeared
                            // from scheduling the welcome again.
                            if (!UserState.hasSeenApp()) {
                                UserState.setSeenApp(true);
                            }
                            break;
                    }
                }
            };
        }

        return mHowToEventListener;
    }
}
