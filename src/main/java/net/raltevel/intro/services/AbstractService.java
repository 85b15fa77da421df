/*
 * Base type for services that run one intent action and report through success, error and progress
 * callbacks; subclasses keep the intent in mIntent for their helper methods.
 */
package net.raltevel.intro.services;

import android.content.Intent;

import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.ProgressCallback;
import net.raltevel.intro.api.callback.SuccessCallback;

public abstract class AbstractService {
    protected Intent mIntent;

    public AbstractService() {
    }

    public AbstractService(Intent intent) {
        mIntent = intent;
    }

    public abstract void execute(Intent intent, final SuccessCallback successCallback,
                                 final ErrorCallback errorCallback, final ProgressCallback progressCallback);
}
