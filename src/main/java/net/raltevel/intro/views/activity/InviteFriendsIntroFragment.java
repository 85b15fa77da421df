package net.raltevel.intro.views.activity;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import net.raltevel.intro.R;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.NotificationManager;
import net.raltevel.intro.utility.ViewManager;
import net.raltevel.intro.views.controls.RalteVelModal;

/**
 * Onboarding version of the invite screen. It moves forward to TriggerIntroFragment instead of
 * going back, and offers a skip on errors and on empty states.
 */
public class InviteFriendsIntroFragment extends InviteFriendsFragment {

    //--------------------------------------------------
    // Inner Class Life-Cycle Methods
    //--------------------------------------------------
    @Override
    protected String viewName() {
        return "Invite Friends Intro";
    }

    //--------------------------------------------------
    // Inner Class Customization
    //--------------------------------------------------
    @Override
    protected void customizeNoContactsUi() {
        // Get base no contacts message from bundle
        String emptyMessage = resString(R.string.invite_friends_intro_empty_message);
        // Instantiate a new SpannableString with the text
        SpannableString span = new SpannableString(emptyMessage);

        // Set the blue color
        span.setSpan(
                new ForegroundColorSpan(resColor(R.color.raltevel_blue_color)),
                emptyMessage.indexOf("Skip"),
                emptyMessage.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // Set the text with the spannable
        mEmptyButton.setText(span);
    }

    /**
     * Plain text with no colored span, unlike the base screen.
     */
    @Override
    protected void customizeNoSearchResultsUi() {
        // Get the no search results message from bundle
        String emptyMessage = resString(R.string.invite_friends_search_empty);
        mEmptyButton.setText(emptyMessage);
    }

    /**
     * Runs from the base onCreateView before any data is loaded. Header wiring lives here because
     * the base screen does not wire its header.
     */
    @Override
    protected void customizeUi() {
        super.customizeUi();

        // Show the progress bar
        mProgressView.setVisibility(View.VISIBLE);

        // Set the Invite Friends button text from the string bundle
        mFriendBtn.setText(resString(R.string.invite_friends_intro_none_selected));

        // Show the back button
        mHeader.showBackButton(true);

        // Wire events
        wireHeader();
    }

    //--------------------------------------------------
    // Inner Class Methods
    //--------------------------------------------------
    private void wireHeader() {
        mHeader.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Log event for analytics
                Logging.logEvent(viewName(), "back", "click");

                // Go back to the previous screen
                ViewManager.back();
            }
        });
    }

    //--------------------------------------------------
    // Inner Class Handler Methods
    //--------------------------------------------------
    @Override
    protected void handleAllDeselected() {
        // The text change follows the base background change, so both the color and the label
        // reflect the empty selection.
        super.handleAllDeselected();
        // Set the button text to the none selected state
        mFriendBtn.setText(resString(R.string.invite_friends_intro_none_selected));
    }

    /**
     * On this screen the empty button skips ahead instead of opening sync.
     */
    @Override
    protected void handleEmptyButtonClick() {

        // Pass the screen along
        nextScreen();
    }

    @Override
    protected void handleError(RalteVelException exception) {

        // Set the alert message
        String message = exception.getClientMessage();
        // Falls back to a generic message when the exception carries no usable client text.
        if(message == null || message.isEmpty()) {
            message = resString(R.string.invite_friends_intro_notification_invite_error_message);
        }

        // Show the notification error
        NotificationManager.showActionBox(
                resString(R.string.error_title_default),
                message,
                R.color.raltevel_blue_color,
                resString(R.string.invite_friends_intro_notification_invite_error_cancel),
                resString(R.string.invite_friends_intro_notification_invite_error_action),
                new RalteVelModal.RalteVelModalClickListener() {

                    @Override
                    public void onRowClicked(int index) {
                    }

                    @Override
                    public void onCancelClick() {
                        // Log event for analytics
                        Logging.logEvent(viewName(), "error action box", "skip");
                        // Cancel on the error box skips ahead without sending anything.
                        nextScreen();
                    }

                    @Override
                    public void onActionClick() {
                        // Log event for analytics
                        Logging.logEvent(viewName(), "error action box", "try again");
                        // Retry resends the current selection, which is still held in
                        // mDataSelected.
                        friendContacts();
                    }

                    @Override
                    public void onClose() {
                        // Log event for analytics
                        Logging.logEvent(viewName(), "error action box", "close");
                    }

                });
    }

    @Override
    protected void handleFriendClickNoneSelected() {
        // Show the notification error
        NotificationManager.showActionBox(
                resString(R.string.invite_friends_intro_notification_none_selected_title),
                resString(R.string.invite_friends_intro_notification_none_selected_message),
                R.color.raltevel_blue_color,
                resString(R.string.invite_friends_intro_notification_none_selected_cancel),
                resString(R.string.invite_friends_intro_notification_none_selected_action),
                new RalteVelModal.RalteVelModalClickListener() {
                    @Override
                    public void onRowClicked(int index) {
                    }

                    @Override
                    public void onCancelClick() {
                        // Log event for analytics
                        Logging.logEvent(viewName(), "friend action box", "cancel");
                    }

                    // The action button here is the skip option, and the cancel button only closes
                    // the box.
                    @Override
                    public void onActionClick() {
                        // Log event for analytics
                        Logging.logEvent(viewName(), "friend action box", "skip");

                        // Pass the screen along
                        nextScreen();
                    }

                    @Override
                    public void onClose() {
                        // Log event for analytics
                        Logging.logEvent(viewName(), "friend action box", "close");
                    }
                });
    }

    @Override
    protected void handleOneSelected() {
        super.handleOneSelected();
        // Set the button text to the send state
        mFriendBtn.setText(resString(R.string.invite_friends_send_now));
    }

    /**
     * Moves forward in the intro flow instead of going back and showing the nav.
     */
    @Override
    protected void handleSuccess() {
        //Go to the next screen
        nextScreen();

        // Show a success message
        NotificationManager.showSuccess(resString(R.string.success_title_default), resString(R.string.invite_friends_success_invite));
    }

    /**
     * Intentionally empty, so the nav is not shown again while the user is inside the intro flow.
     */
    @Override
    protected void handleDisappeared() {
    }

    /**
     * Creates a new fragment on each call, so every skip or success pushes a fresh screen.
     */
    private void nextScreen() {
        // create the next view object
        TriggerIntroFragment triggerIntroFragment = new TriggerIntroFragment();

        // Goto the next screen
        ViewManager.go(triggerIntroFragment);
    }
}
