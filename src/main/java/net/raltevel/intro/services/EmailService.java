/*
 * Handles two email actions: checking whether an address's domain is classed as freemail, and
 * requesting a preview of the invite email. execute stores the intent and dispatches on its
 * action, and unknown actions get a SERVICE_NOT_FOUND error.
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
import net.raltevel.intro.exceptions.BadServerResponseException;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.utility.MappingUtility;

public class EmailService extends AbstractService {

    public EmailService() { }

    public EmailService(Intent intent) {
        super(intent);
    }

    @Override
    public void execute(Intent intent, final SuccessCallback successCallback, final ErrorCallback errorCallback, ProgressCallback progressCallback) {
        this.mIntent = intent;
        String action = mIntent.getAction();

        if (action.equals("net.raltevel.intro.SERVICE_IS_FREEMAIL")) {
            isEmailFreemail(successCallback, errorCallback);
        } else if (action.equals("net.raltevel.intro.SERVICE_SEND_INVITE_PREVIEW")) {
            sendPreviewInviteEmail(successCallback, errorCallback);
        } else {
            errorCallback.onError(new RalteVelException(
                    "Action not found:"+action+" for class:" + this.getClass().getName(),
                    RalteVelException.Code.SERVICE_NOT_FOUND.getCode()));
        }
    }

    /**
     * The email is appended to the path as given. The caller gets true only when the response
     * map's "type" equals "freemail" ignoring case, e.g. "FreeMail"; "business" or a missing type
     * give false. A non-map response, or a non-string type that fails the cast, gives
     * BadServerResponseException.
     */
    private void isEmailFreemail(final SuccessCallback success, final ErrorCallback error) {
        String email = mIntent.getStringExtra("email");
        Api.invoke(mIntent.getAction(), "domain/" + email, Method.GET, null, new SuccessCallback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    Map responseMap;
                    String type;
                    if (response instanceof Map) {
                        responseMap = (Map) response;
                        type = (String) MappingUtility.getValue(responseMap, "type", null);
                        if (type!=null && type.equalsIgnoreCase("freemail"))
                            success.onSuccess(true);
                        else
                            success.onSuccess(false);
                    } else
                        error.onError(new BadServerResponseException("Something bad happened"));
                } catch (Exception e) {
                    error.onError(new BadServerResponseException("Something bad happened"));
                }
            }
        }, error);
    }

    /**
     * Posts to the same member/invite path as contact invites, with preview set and no contacts
     * list; the raw response goes to the caller.
     */
    private void sendPreviewInviteEmail(SuccessCallback success, ErrorCallback error) {
        Map params = new HashMap<String, Object>();
        params.put("preview", true);

        Api.invoke(mIntent.getAction(), "member/invite", Method.POST, params, success, error);
    }
}
