/*
 * Shows a feedback screen with a header, a text area and a send button, and submits the typed text
 * to the server. onCreateView inflates the layout, looks up the three controls, then wires their
 * listeners. The send button and a key release in the text area both lead to sendFeedback. On
 * success it goes back and shows a notice; on failure it hands the error to ErrorHandler with a
 * default message.
 */
package net.raltevel.intro.views.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.raltevel.intro.R;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.RalteVelSystem;
import net.raltevel.intro.utility.ErrorHandler;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.NotificationManager;
import net.raltevel.intro.utility.ViewManager;
import net.raltevel.intro.views.controls.RalteVelButton;
import net.raltevel.intro.views.controls.RalteVelHeader;
import net.raltevel.intro.views.controls.RalteVelTextArea;

public class FeedbackFragment extends AbstractFragment {

    private View mVFeedback;

    private RalteVelHeader mVRalteVelHeader;
    private RalteVelTextArea mTxtFeedback;
    private RalteVelButton mBtnFeedback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //inflate layout
        mVFeedback = inflater.inflate(R.layout.fragment_feedback, container, false);
        mVRalteVelHeader = (RalteVelHeader) mVFeedback.findViewById(R.id.feedback_header);
        mTxtFeedback = (RalteVelTextArea) mVFeedback.findViewById(R.id.feedback_txt);
        mBtnFeedback = (RalteVelButton) mVFeedback.findViewById(R.id.feedback_btn);

        // Wiring must come after the lookups above, because each wire method reads a field they
        // set and would fail on a null view otherwise.
        wireHeader();
        wireFeedbackButton();
        wireTextArea();

        return mVFeedback;
    }

    @Override
    protected String viewName() {
        // Used as the screen name in every event this fragment logs.
        return "Feedback";
    }

    private void wireHeader() {
        mVRalteVelHeader.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.logEvent(viewName(), "back", "click");
                ViewManager.back();
            }
        });
    }

    private void wireFeedbackButton() {
        mBtnFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logging.logEvent(viewName(), "send", "click");
                sendFeedback();
            }
        });
    }

    private void wireTextArea() {
        mTxtFeedback.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // Sends only when a key event is present and it is not a press, so one key press
                // and release sends once, on the release; editor actions delivered without a
                // KeyEvent send nothing.
                if (keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                    Logging.logEvent(viewName(), "send", "enter");
                    sendFeedback();
                }
                // Returning false leaves the action unconsumed, so the text area still applies its
                // own handling.
                return false;
            }
        });
    }

    private void sendFeedback() {
        // The text is read at send time with no check, so an empty area is submitted as an empty
        // string.
        RalteVelSystem.submitFeedback(mTxtFeedback.getText().toString(), new SuccessCallback() {
            @Override
            public void onSuccess(Object body) {
                // Navigation and the success notice wait for the server to take the feedback.
                ViewManager.back();
                NotificationManager.showSuccess(resString(R.string.feedback_success_title), resString(R.string.feedback_success_message));
            }
        }, new ErrorCallback() {
            @Override
            public void onError(RalteVelException e) {
                // On failure the screen stays open, so the typed text is still there for another
                // try.
                ErrorHandler.processError(e, resString(R.string.error_message_default));
            }
        });
    }
}
