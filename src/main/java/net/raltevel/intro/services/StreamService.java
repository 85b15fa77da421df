/*
 * Loads the member's streams. execute stores the intent in mIntent, and only for the
 * SERVICE_GET_STREAMS action does getStreams send a GET to member/streams through Api.invoke.
 * Other actions go to the error callback as SERVICE_NOT_FOUND. The response is cast to List and
 * passed to ModelFactory.models with Stream.class, which reports the built models or an error to
 * the caller's callbacks. Nothing is cached.
 */
package net.raltevel.intro.services;

import android.content.Intent;

import com.android.volley.Request.Method;

import java.util.List;

import net.raltevel.intro.api.Api;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.ProgressCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.ModelFactory;
import net.raltevel.intro.models.Stream;
import net.raltevel.intro.utility.Constants;

/**
 * @class StreamService
 */
public class StreamService extends AbstractService {

    public StreamService() { }

    public StreamService(Intent intent) { super(intent); }

    @Override
    public void execute(Intent intent, final SuccessCallback success, final ErrorCallback error, ProgressCallback progress) {
        mIntent = intent;
        String action = mIntent.getAction();
        if (action.equals(Constants.SERVICE_GET_STREAMS)) {
            getStreams(success, error);
        }else {
            error.onError(new RalteVelException(("Action not found:" + action + " for class:" + getClass().getName()), RalteVelException.Code.SERVICE_NOT_FOUND.getCode()));
        }
    }



    /**
     * This method is public but reads the action from mIntent, so mIntent must already be set, as
     * execute does, before a direct call.
     */
    public void getStreams(final SuccessCallback success, final ErrorCallback error) {
        Api.invoke(mIntent.getAction(), "member/streams", Method.GET, null, new SuccessCallback() {
            @Override
            public void onSuccess(Object response) {
                ModelFactory.models((List) response, Stream.class, success, error);
            }
        }, error);
    }
}
