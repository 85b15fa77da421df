/*
 * Bridges callers on the main thread to services. start creates the service named by the Intent's
 * class_name extra and runs it on a new thread. Each success, error or progress call the service
 * makes, from whatever thread, is wrapped in a Runnable and posted to the main Looper. Caller
 * callbacks therefore run on the main thread in the order posted. The task holds the Intent and
 * the three caller callbacks; any callback may be null, and its events are then dropped.
 */
package net.raltevel.intro.services;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import net.raltevel.intro.api.Api;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.ProgressCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.Log;
import net.raltevel.intro.utility.Logging;

/**
 * Runs the service named in the Intent on a background thread and posts its
 * success, error and progress callbacks to the main thread.
 */
public class ServiceAsyncTask<T> {

    SuccessCallback mSuccess;
    ErrorCallback mError;
    ProgressCallback mProgress;

    Intent mIntent;

    public ServiceAsyncTask(Intent intent) {
        mIntent = intent;
    }

    public ServiceAsyncTask(Intent intent, SuccessCallback success, ErrorCallback error) {
        mIntent = intent;
        mSuccess = success;
        mError = error;
    }

    public ServiceAsyncTask(Intent intent, final SuccessCallback success, final ErrorCallback error, final ProgressCallback progress) {
        mIntent = intent;
        mSuccess = success;
        mError = error;
        mProgress = progress;
    }

    /**
     * Uses the Intent's current action as the tag, the same string services pass as the first
     * argument of Api.invoke.
     */
    public void cancelApiRequest() {
        Api.cancelRequest(mIntent.getAction());
    }

    /**
     * Creates the service from the "class_name" extra and executes it on a new thread,
     * forwarding its results to the main thread.
     */
    public void start() {
        try {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();

                    // Each start creates a fresh service instance from the class_name extra that
                    // ServiceIntent sets.
                    AbstractService service = ServiceFactory.service(mIntent.getStringExtra("class_name"));

                    // The same Intent object is handed over, so a service that changes its action
                    // also changes what cancelApiRequest targets.
                    service.execute(mIntent, new SuccessCallback() {
                        @Override
                        public void onSuccess(final Object response) {
                            if (mSuccess != null) {
                                // A Handler on the main Looper queues the Runnable on the main
                                // thread, whichever thread the service called back on.
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                Runnable successAction = new Runnable() {
                                    @Override
                                    public void run() {
                                        mSuccess.onSuccess(response);
                                    }
                                };

                                mainHandler.post(successAction);
                            }
                        }
                    }, new ErrorCallback() {
                        @Override
                        public void onError(final RalteVelException error) {
                            if (mError != null) {
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                Runnable failAction = new Runnable() {
                                    @Override
                                    public void run() {
                                        mError.onError(error);
                                    }
                                };

                                mainHandler.post(failAction);
                            }
                        }
                    }, new ProgressCallback() {
                        @Override
                        public void onProgress(final double progress) {
                            // Progress values are forwarded as given; nothing here limits their
                            // range.
                            if (mProgress != null) {
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                Runnable progressAction = new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgress.onProgress(progress);
                                    }
                                };

                                mainHandler.post(progressAction);
                            }
                        }
                    });
                }
            };

            thread.start();
        } catch (Exception e) {
            Logging.log("Unable to call service:" + e.toString(), Log.LogType.LOG_TYPE_ERROR);
        }
    }
}
