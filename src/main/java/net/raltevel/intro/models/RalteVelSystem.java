/*
 * Starts a feedback submission in the background. submitFeedback puts the text under the message
 * extra of an intent that carries the submit-feedback action to FeedbackService. It then starts a
 * ServiceAsyncTask that reports to the given callbacks and returns that running task.
 */
package net.raltevel.intro.models;

import net.raltevel.intro.IntroApplication;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.services.FeedbackService;
import net.raltevel.intro.services.ServiceAsyncTask;
import net.raltevel.intro.services.ServiceIntent;

public class RalteVelSystem
{
    public static ServiceAsyncTask submitFeedback( final String feedback, final SuccessCallback successCallback, final ErrorCallback errorCallback )
    {
        ServiceIntent serviceIntent = new ServiceIntent( IntroApplication.getAppContext(), FeedbackService.class, "net.raltevel.intro.SERVICE_SUBMIT_FEEDBACK" );
        serviceIntent.putExtra( "message", feedback );
        ServiceAsyncTask<AbstractModel> asyncTask = new ServiceAsyncTask<>( serviceIntent, successCallback, errorCallback );
        asyncTask.start();
        return asyncTask;
    }
}
