/*
 * Runs the contact sync screen. Tapping the sync button starts AddressBookService with a
 * sync-contacts action; a long press asks for a full sync. The button is then swapped for a
 * progress bar, and the screen reacts to progress, error and completion events that the default
 * EventBus delivers on the main thread. The fragment registers with the bus in onResume and
 * unregisters in onStop, so it receives no events while stopped. The header's help button opens a
 * help overlay whose step counter advances on each touch.
 */
package net.raltevel.intro.views.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.greenrobot.event.EventBus;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.R;
import net.raltevel.intro.services.AddressBookService;
import net.raltevel.intro.services.ServiceIntent;
import net.raltevel.intro.services.events.ServiceCompleteEvent;
import net.raltevel.intro.services.events.ServiceErrorEvent;
import net.raltevel.intro.services.events.ServiceProgressEvent;
import net.raltevel.intro.utility.ErrorHandler;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.NotificationManager;
import net.raltevel.intro.utility.UserState;
import net.raltevel.intro.utility.ViewManager;
import net.raltevel.intro.utility.ViewUtility;
import net.raltevel.intro.views.controls.ProgressView;
import net.raltevel.intro.views.controls.RalteVelButton;
import net.raltevel.intro.views.controls.RalteVelHeader;
import net.raltevel.intro.views.controls.RalteVelTextView;
import net.raltevel.intro.views.controls.how_to.HowTo;
import net.raltevel.intro.views.controls.how_to.HowToBuilder;
import net.raltevel.intro.views.controls.how_to.HowToEventListener;
import net.raltevel.intro.views.controls.how_to.HowToTextDrawer;

public class SyncFragment extends AbstractFragment {
    /**
     * Fields are protected so SyncIntroFragment can fill them in its own onCreateView and reuse
     * this class's logic.
     */
    protected View mSyncView;
    protected RalteVelHeader mHeader;
    protected RalteVelButton mBtnSync;
    protected View mProgressBar;
    protected ImageView mProgressBarInnerStart;
    protected ImageView mProgressBarInnerMiddle;
    protected RalteVelTextView mProgressLabel;
    protected ProgressView mProgressView;
    protected RalteVelButton mNotNowBtn;
    protected HowTo mHowTo;
    protected HowToEventListener mHowToEventListener;

    /**
     * Usable track width in pixels, captured in syncContacts and read by updateProgressBar; it is
     * 0 until a sync has started.
     */
    private float mProgressBarWidth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSyncView = inflater.inflate(R.layout.fragment_sync, container, false);
        mHeader = (RalteVelHeader) mSyncView.findViewById(R.id.sync_header);
        mBtnSync = (RalteVelButton) mSyncView.findViewById(R.id.sync_btn);
        mProgressBar = mSyncView.findViewById(R.id.sync_progress_bar);
        mProgressBarInnerStart = (ImageView) mProgressBar.findViewById(R.id.sync_progress_inner_start);
        mProgressBarInnerMiddle = (ImageView) mProgressBar.findViewById(R.id.sync_progress_inner_middle);
        mProgressLabel = (RalteVelTextView) mProgressBar.findViewById(R.id.sync_progress_lbl);
        mProgressView = (ProgressView) mSyncView.findViewById(R.id.sync_progress);

        wireHeader();
        wireSync();

        return mSyncView;
    }

    @Override
    protected String viewName() {
        return "Sync";
    }

    @Override
    public void onResume() {
        super.onResume();

        // The guard keeps repeated onResume calls from registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewDisappeared() {
        super.onViewDisappeared();

        // mHowTo stays null until help is first opened, so the overlay is only hidden when it
        // exists.
        if (mHowTo != null)
            mHowTo.hide();
    }

    public void onEventMainThread(ServiceProgressEvent event) {
        // progress is a 0..1 fraction of the bar width; see updateProgressBar.
        updateProgressBar(event.progress);
    }

    public void onEventMainThread(ServiceErrorEvent event) {
        ErrorHandler.processError(event.exception, resString(R.string.sync_error_upload));
        // After reporting the error, the sync button comes back and the bar empties, so the user
        // can try again.
        resetScreen();
    }

    public void onEventMainThread(ServiceCompleteEvent event) {
        mProgressLabel.setText(resString(R.string.sync_complete));
        // Leaves the screen before showing the success notice.
        ViewManager.back();

        String message = event.message;
        // When the event carries no message, the default upload-success text is used.
        if (message == null) {
            message = resString(R.string.sync_success_upload);
        }

        NotificationManager.showSuccess(resString(R.string.success_title_default), message);
        // The upload time is stored in epoch milliseconds.
        UserState.setLastUploadTime(System.currentTimeMillis());
    }

    protected void wireHeader() {
        mHeader.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.logEvent(viewName(), "back", "click");
                ViewManager.back();
            }
        });

        mHeader.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.logEvent(viewName(), "help", "click");
                drawWhatGetsUploadedHelp();
            }
        });
    }

    protected void wireSync() {
        mBtnSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.logEvent(viewName(), "sync", "click");
                syncContacts(false);
            }
        });

        // Returning true consumes the long press, so the plain click listener does not also start
        // a normal sync.
        mBtnSync.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Logging.logEvent(viewName(), "sync", "long click");
                syncContacts(true);
                return true;
            }
        });
    }

    protected void syncContacts(Boolean doFullSync) {
        // show progress bar
        mProgressBarWidth = mProgressBar.getWidth() - mProgressBar.getPaddingLeft() * 2 - mProgressBarInnerStart.getWidth() * 2;
        mBtnSync.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        // begin uploading service
        ServiceIntent uploadIntent = new ServiceIntent(IntroApplication.getAppContext(), AddressBookService.class, "net.raltevel.intro.SERVICE_SYNC_CONTACTS");
        // The full-sync flag is passed to the service under the "do_full_sync" extra.
        uploadIntent.putExtra("do_full_sync", doFullSync);
        IntroApplication.getAppContext().startService(uploadIntent);
    }

    protected void updateProgressBar(float progress) {
        // calculate width
        int width = (int) (mProgressBarWidth * progress);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mProgressBarInnerMiddle.getLayoutParams();
        lp.width = width;
        mProgressBarInnerMiddle.setLayoutParams(lp);

        // update label based on progress
        if (progress > .75) {
            // Once past 75% the label switches to the uploading text; it only returns to the
            // processing text in resetScreen.
            mProgressLabel.setText(resString(R.string.sync_uploading_contacts));
        }
    }

    protected void resetScreen() {
        mBtnSync.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the bar's layout space while it is hidden, unlike GONE.
        mProgressBar.setVisibility(View.INVISIBLE);
        mProgressLabel.setText(resString(R.string.sync_processing_contacts));

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mProgressBarInnerMiddle.getLayoutParams();
        // Shrinks the inner bar back to zero so the next sync starts empty.
        lp.width = 0;
        mProgressBarInnerMiddle.setLayoutParams(lp);
    }

    /**
     * How-to help overlay
     */
    protected void initHowTo() {
        // The overlay is built lazily with the application context and then reused for later help
        // requests.
        if (mHowTo == null) {
            mHowTo = HowToBuilder.howToBuilder(IntroApplication.getAppContext())
                    .setHowToEventListener(eventListener())
                    .build();
        }
        // Every call restarts the walkthrough at step 0 and shows it.
        mHowTo.setHowToId(0);
        mHowTo.show();
    }

    protected HowToEventListener eventListener() {
        if (mHowToEventListener == null) {
            mHowToEventListener = new HowToEventListener() {
                @Override
                public void onHowToTouchUp(HowTo howTo) {
                    // The id is incremented before the switch, so touches move 0 to 1 (bullets),
                    // then 2 (end text), then 3, which hides the overlay and resets it to 0.
                    howTo.setHowToId(howTo.getHowToId() + 1);

                    switch (howTo.getHowToId()) {
                        case 0:
                            drawWhatGetsUploadedHelp();
                            break;
                        case 1:
                            drawBullets();
                            break;
                        case 2:
                            drawEnd();
                            break;
                        default:
                            mHowTo.hide();
                            mHowTo.setHowToId(0);
                            break;
                    }
                }
            };
        }
        return mHowToEventListener;
    }

    protected void drawWhatGetsUploadedHelp() {
        // Only this draw method creates and shows the overlay; drawBullets and drawEnd rely on
        // mHowTo already existing, which holds because the touch listener only calls them after
        // this method has run.
        initHowTo();

        // xPadding is twice the x_padding dimension.
        int xPadding = (int) mRes.getDimension(R.dimen.x_padding) * 2;
        int viewWidth = mSyncView.getWidth();
        // Text sits 20% down the view, inset by xPadding on each side; e.g. a 1000x1600 view with
        // a 16px x_padding gives xPadding 32, width 936 and y 320.
        int yOrigin = (int) (mSyncView.getHeight() * .2);

        // build text drawer
        HowToTextDrawer drawer = new HowToTextDrawer(IntroApplication.getAppContext(), xPadding, yOrigin, viewWidth - (xPadding * 2));
        drawer.setText(resString(R.string.sync_help_start));
        drawer.setTextAlignment(Layout.Alignment.ALIGN_CENTER);
        mHowTo.setDrawer(drawer);

        // redraw
        mHowTo.invalidate();
    }

    protected void drawBullets() {
        Context context = IntroApplication.getAppContext();
        int xPadding = (int) mRes.getDimension(R.dimen.x_padding) * 2;
        int viewWidth = mSyncView.getWidth();
        int yOrigin = (int) (mSyncView.getHeight() * .2);

        HowToTextDrawer bullet1 = new HowToTextDrawer(context, xPadding, yOrigin, viewWidth - (xPadding * 2));
        bullet1.setText(resString(R.string.sync_help_bullet_1));
        bullet1.setTextAlignment(Layout.Alignment.ALIGN_CENTER);

        HowToTextDrawer bullet2 = new HowToTextDrawer(context, xPadding, yOrigin + ViewUtility.pxToDp(60), viewWidth - (xPadding * 2));
        bullet2.setText(resString(R.string.sync_help_bullet_2));
        bullet2.setTextAlignment(Layout.Alignment.ALIGN_CENTER);

        HowToTextDrawer bullet3 = new HowToTextDrawer(context, xPadding, yOrigin + ViewUtility.pxToDp(120), viewWidth - (xPadding * 2));
        bullet3.setText(resString(R.string.sync_help_bullet_3));
        bullet3.setTextAlignment(Layout.Alignment.ALIGN_CENTER);

        // Bullet offsets from yOrigin are 60, 120 and 210 via pxToDp, so the last gap is 90
        // instead of 60.
        HowToTextDrawer bullet4 = new HowToTextDrawer(context, xPadding, yOrigin + ViewUtility.pxToDp(210), viewWidth - (xPadding * 2));
        bullet4.setText(resString(R.string.sync_help_bullet_4));
        bullet4.setTextAlignment(Layout.Alignment.ALIGN_CENTER);
        // The first bullet is set with setDrawer and the other three are added with addDrawer.
        mHowTo.setDrawer(bullet1);
        mHowTo.addDrawer(bullet2);
        mHowTo.addDrawer(bullet3);
        mHowTo.addDrawer(bullet4);

        // redraw
        mHowTo.invalidate();
    }

    protected void drawEnd() {
        // Uses the same placement as the opening help text so the final step lines up with it.
        int xPadding = (int) mRes.getDimension(R.dimen.x_padding) * 2;
        int viewWidth = mSyncView.getWidth();
        int yOrigin = (int) (mSyncView.getHeight() * .2);

        // build text drawer
        HowToTextDrawer drawer = new HowToTextDrawer(IntroApplication.getAppContext(), xPadding, yOrigin, viewWidth - (xPadding * 2));
        drawer.setText(resString(R.string.sync_help_end));
        drawer.setTextAlignment(Layout.Alignment.ALIGN_CENTER);
        mHowTo.setDrawer(drawer);

        // redraw
        mHowTo.invalidate();
    }

}
