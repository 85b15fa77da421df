/*
 * Fetches the current session. execute stores the intent in mIntent, and when its action equals
 * SERVICE_GET_SESSION, getSession sends a GET for the session endpoint through Api.invoke. Any
 * other action goes at once to the error callback as a SERVICE_NOT_FOUND RalteVelException. The
 * response is cast to LinkedHashMap and passed to ModelFactory.model, which builds a Session and
 * reports to the caller's success or error callback.
 */
package net.raltevel.intro.services;

import android.content.Intent;

import com.android.volley.Request.Method;

import java.util.LinkedHashMap;

import net.raltevel.intro.api.Api;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.ProgressCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.ModelFactory;
import net.raltevel.intro.models.Session;
import net.raltevel.intro.utility.Constants;

/**
 * @class SessionService
 * generates the Session object needed for all API calls
 */
public class SessionService extends AbstractService {

    public SessionService() { }

    public SessionService(Intent intent) { super(intent); }

    @Override
    public void execute(
            Intent intent,
            final SuccessCallback success,
            final ErrorCallback error,
            final ProgressCallback progress) {
        mIntent = intent;
        String action = mIntent.getAction();
        if (action.equals(Constants.SERVICE_GET_SESSION)) {
            getSession(success, error);
        }else {
            error.onError(new RalteVelException(("Action not found:" + action + " for class:" + getClass().getName()), RalteVelException.Code.SERVICE_NOT_FOUND.getCode()));
        }
    }

    private void getSession(final SuccessCallback success, final ErrorCallback error) {
        // The caller's error callback goes to Api.invoke unchanged, so request errors reach it
        // without passing through the model step.
        Api.invoke(mIntent.getAction(), "session", Method.GET, null, new SuccessCallback() {
            @Override
            public void onSuccess(Object response) {
                ModelFactory.model((LinkedHashMap) response, Session.class, success, error);
            }
        }, error);
    }
}
