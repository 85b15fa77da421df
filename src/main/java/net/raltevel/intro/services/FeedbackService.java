/*
 * Sends a free-text feedback message from the message extra to system/feedback with a fixed
 * subject. execute dispatches the single submit action and reports any other action as
 * SERVICE_NOT_FOUND.
 */
package net.raltevel.intro.services;

import android.content.Intent;

import com.android.volley.Request.Method;

import java.util.HashMap;
import java.util.Map;

import net.raltevel.intro.api.Api;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.ProgressCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.utility.Logging;

public class FeedbackService extends AbstractService {

    public FeedbackService() { }

    public FeedbackService(Intent intent) {
        super(intent);
    }

    @Override
    public void execute(Intent intent, final SuccessCallback successCallback, final ErrorCallback errorCallback, ProgressCallback progressCallback) {
        this.mIntent = intent;
        String action = mIntent.getAction();

        if (action.equals("net.raltevel.intro.SERVICE_SUBMIT_FEEDBACK")) {
            submitFeedback(successCallback, errorCallback);
        } else {
            errorCallback.onError(new RalteVelException(
                    "Action not found:" + action + " for class:" + this.getClass().getName(),
                    RalteVelException.Code.SERVICE_NOT_FOUND.getCode()));
        }
    }

    private void submitFeedback(final SuccessCallback success, final ErrorCallback error) {
        String message = mIntent.getStringExtra("message");

        Map params = new HashMap<String, Object>();
        params.put("subject", "Android Feedback");
        params.put("message", message);

        // Success passes straight through, but errors go through a wrapper: with a null error
        // callback the failure is logged instead, so a caller may submit without handling errors.
        Api.invoke(mIntent.getAction(), "system/feedback", Method.POST, params, success, new ErrorCallback() {
            @Override
            public void onError(RalteVelException e) {
                if (error != null) {
                    error.onError(e);
                } else {
                    Logging.log(e);
                }
            }
        });
    }
}
