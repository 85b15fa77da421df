/*
 * Intro variant of the coworker-invite screen, built by overriding the base fragment's hooks. It
 * highlights "Skip" in its own empty message, shows the skip button, progress view and header back
 * button, and wires the back button. It moves on to InviteFriendsIntroFragment after a successful
 * invite, a tap on the empty message, or a confirmed skip.
 */
package net.raltevel.intro.views.activity;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import net.raltevel.intro.R;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.NotificationManager;
import net.raltevel.intro.utility.ViewManager;
import net.raltevel.intro.views.controls.RalteVelModal;

public class InviteCoworkersIntroFragment extends InviteCoworkersFragment
{
    @Override
    protected String viewName()
    {
        return "Invite Coworkers Intro";
    }

    /**
     * Replaces the base version without calling it, so only "Skip" is coloured; the resource text
     * must contain that exact case-sensitive word for the span range to be found.
     */
    @Override
    protected void customizeUi()
    {
        SpannableString emptyString = new SpannableString(resString(R.string.invite_coworkers_intro_empty_message));
        String skipRef = "Skip";
        int skipIndex = emptyString.toString().indexOf(skipRef);
        emptyString.setSpan(
                new ForegroundColorSpan(resColor(R.color.raltevel_blue_color)),
                skipIndex,
                skipIndex + skipRef.length(), 0);
        mEmptyLabel.setText(emptyString);

        mSkipBtn.setVisibility(View.VISIBLE);
        mProgressView.setVisibility(View.VISIBLE);
        mHeaderView.showBackButton(true);

        // The header is wired here because customizeUi is the hook the base onCreateView runs, and
        // the base has no separate header wiring step.
        wireHeader();
    }

    protected void wireHeader()
    {
        mHeaderView.setLeftButtonOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Logging.logEvent(viewName(), "back", "click");
                ViewManager.back();
            }
        });
    }

    /**
     * The whole empty label becomes the tap target for moving on; the sync and business buttons
     * get no listeners in this variant.
     */
    @Override
    protected void wireEmptyButtons()
    {
        mEmptyLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Logging.logEvent(viewName(), "empty", "click");
                nextScreen();
            }
        });
    }

    @Override
    protected void wireSkip()
    {
        mSkipBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Logging.logEvent(viewName(), "skip", "click");
                showSkipNotification();
            }
        });
    }

    @Override
    protected void handleFinishInvite()
    {
        // Navigates first, then shows the same success notice the base shows.
        nextScreen();
        NotificationManager.showSuccess(
                resString(R.string.success_title_default),
                resString(R.string.invite_coworkers_success_invite));
    }

    /**
     * Skipping needs confirmation: only the action button calls nextScreen, and cancel and close
     * just log.
     */
    private void showSkipNotification()
    {
        NotificationManager.showActionBox(
                resString(R.string.invite_coworkers_notification_skip_title),
                resString(R.string.invite_coworkers_notification_skip_message),
                R.color.raltevel_blue_color,
                resString(R.string.invite_coworkers_notification_skip_cancel),
                resString(R.string.invite_coworkers_notification_skip_action),
                new RalteVelModal.RalteVelModalClickListener()
                {
                    @Override
                    public void onActionClick()
                    {
                        Logging.logEvent(viewName(), "skip action box", "skip");
                        nextScreen();
                    }

                    @Override
                    public void onCancelClick()
                    {
                        Logging.logEvent(viewName(), "skip action box", "cancel");
                    }

                    @Override
                    public void onRowClicked(int row)
                    {

                    }

                    @Override
                    public void onClose()
                    {
                        Logging.logEvent(viewName(), "skip action box", "close");
                    }
                });
    }

    /**
     * Each call creates a new InviteFriendsIntroFragment and hands it to ViewManager.go.
     */
    private void nextScreen()
    {
        InviteFriendsIntroFragment newFragment = new InviteFriendsIntroFragment();
        ViewManager.go(newFragment);
    }
}
