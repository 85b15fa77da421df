/*
 * Onboarding variant of the sync screen that reuses SyncFragment's layout, fields, event handling
 * and progress bar. It adds a "not now" button that is shown only while UserState reports
 * contacts. It also clears the header's left button image and wires only the help button. On
 * completion, instead of going back, it marks contacts and sync as done, fills the bar and moves
 * to an invite screen; "not now" leads to the same next screen.
 */
package net.raltevel.intro.views.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.raltevel.intro.R;
import net.raltevel.intro.services.events.ServiceCompleteEvent;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.UserState;
import net.raltevel.intro.utility.ViewManager;
import net.raltevel.intro.views.controls.ProgressView;
import net.raltevel.intro.views.controls.RalteVelButton;
import net.raltevel.intro.views.controls.RalteVelHeader;
import net.raltevel.intro.views.controls.RalteVelTextView;

public class SyncIntroFragment extends SyncFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super.onCreateView is not called, so the parent's view lookups are repeated here, plus
        // the not-now button.
        mSyncView = inflater.inflate(R.layout.fragment_sync, container, false);
        mHeader = (RalteVelHeader) mSyncView.findViewById(R.id.sync_header);
        mProgressBar = mSyncView.findViewById(R.id.sync_progress_bar);
        mProgressBarInnerStart = (ImageView) mProgressBar.findViewById(R.id.sync_progress_inner_start);
        mProgressBarInnerMiddle = (ImageView) mProgressBar.findViewById(R.id.sync_progress_inner_middle);
        mProgressLabel = (RalteVelTextView) mProgressBar.findViewById(R.id.sync_progress_lbl);
        mBtnSync = (RalteVelButton) mSyncView.findViewById(R.id.sync_btn);
        mNotNowBtn = (RalteVelButton) mSyncView.findViewById(R.id.sync_not_now_btn);
        mProgressView = (ProgressView) mSyncView.findViewById(R.id.sync_progress);

        mNotNowBtn.setVisibility(View.VISIBLE);
        mProgressView.setVisibility(View.VISIBLE);
        // The left button image is cleared, and the wireHeader override attaches no back listener.
        mHeader.setLeftButtonImage(null);

        // The not-now button is shown first, then removed when the user has no contacts yet.
        if (!UserState.hasContacts()) {
            mNotNowBtn.setVisibility(View.GONE);
        }

        wireHeader();
        wireSync();
        wireNotNow();

        return mSyncView;
    }

    @Override
    protected String viewName() {
        return "Sync Intro";
    }

    @Override
    public void onViewAppeared() {
        super.onViewAppeared();

        // resetScreen touches the views, so it runs only after onCreateView has set mSyncView;
        // resetting on each appearance replaces any leftover progress with the sync button.
        if (mSyncView != null) {
            resetScreen();
        }
    }

    @Override
    public void onEventMainThread(ServiceCompleteEvent event) {
        mProgressLabel.setText(resString(R.string.sync_complete));
        UserState.setLastUploadTime(System.currentTimeMillis());
        UserState.setHasContacts(true);
        UserState.setHasSynced(true);

        // fill the progress bar
        updateProgressBar(1);

        // next screen
        nextScreen();
    }

    @Override
    protected void wireHeader() {
        mHeader.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.logEvent(viewName(), "help", "click");
                drawWhatGetsUploadedHelp();
            }
        });
    }

    private void wireNotNow() {
        mNotNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.logEvent(viewName(), "not now", "click");
                nextScreen();
            }
        });
    }

    @Override
    protected void syncContacts(Boolean doFullSync) {
        // The parent swaps the button for the bar first, then the not-now button is hidden so the
        // user cannot skip ahead mid-sync.
        super.syncContacts(doFullSync);

        // hide the not now button while syncing
        mNotNowBtn.setVisibility(View.GONE);
    }

    @Override
    protected void resetScreen() {
        super.resetScreen();

        // Follows hasContacts, which a completed sync sets to true.
        mNotNowBtn.setVisibility(UserState.hasContacts() ? View.VISIBLE : View.GONE);
    }

    private void nextScreen() {
        AbstractFragment fragment;
        // Users with coworkers go to the coworker invite screen; everyone else goes to the friends
        // invite screen.
        if (UserState.hasCoworkers())
            fragment = new InviteCoworkersIntroFragment();
        else
            fragment = new InviteFriendsIntroFragment();

        // next screen
        ViewManager.go(fragment);
    }

}
