/*
 * Manages the member's triggers through three actions dispatched in execute: list, add and delete,
 * with any other action reported as SERVICE_NOT_FOUND. Listing reads the cache first, keyed by the
 * action string, then the network, and it can stop at the cache when the cache_only extra is true.
 * Adding builds its endpoint from the organization id or, failing that, the domain extra, and
 * returns one Trigger model. Deleting passes the raw response straight to the caller. Every
 * request uses GET.
 */
package net.raltevel.intro.services;

import android.content.Intent;

import com.android.volley.Request.Method;

import java.util.LinkedHashMap;
import java.util.List;

import net.raltevel.intro.api.Api;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.ProgressCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.database.DatabaseUtility;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.ModelFactory;
import net.raltevel.intro.models.Trigger;
import net.raltevel.intro.utility.Constants;

/**
 * @class TriggerService
 */
public class TriggerService extends AbstractService {

    public TriggerService() { }

    public TriggerService(Intent intent) { super(intent); }

    @Override
    public void execute(Intent intent, final SuccessCallback success, final ErrorCallback error, ProgressCallback progress) {
        mIntent = intent;
        String action = mIntent.getAction();
        if (action.equals(Constants.SERVICE_GET_TRIGGERS)) {
            getTriggers(success, error);
        }else if (action.equals(Constants.SERVICE_ADD_TRIGGER)) {
            addTrigger(success, error);
        }else if (action.equals(Constants.SERVICE_DELETE_TRIGGER)) {
            deleteTrigger(success, error);
        }else {
            error.onError(new RalteVelException(("Action not found:" + action + " for class:" + getClass().getName()), RalteVelException.Code.SERVICE_NOT_FOUND.getCode()));
        }
    }

    public void getTriggers(final SuccessCallback success, final ErrorCallback error) {
        // This defaults to false, so without the extra both the cache and the network are
        // consulted.
        boolean cacheOnly = mIntent.getBooleanExtra(Constants.CACHE_ONLY_KEY, false);

        List<LinkedHashMap> response = (List) DatabaseUtility.getCachedResponse(mIntent.getAction());
        if(response != null) {
            ModelFactory.models(response, Trigger.class, success, error);
        }

        // With cache_only true and nothing cached, neither callback is ever called.
        if(!cacheOnly) {
            Api.invoke(mIntent.getAction(), "member/triggers", Method.GET, null, new SuccessCallback() {
                @Override
                public void onSuccess(Object response) {
                    // An unchanged response delivers nothing, so a caller that already got the
                    // cached list is not called again with the same data.
                    if (DatabaseUtility.responseHasChanged(mIntent.getAction(), response)) {
                        DatabaseUtility.cacheResponse(mIntent.getAction(), response);

                        ModelFactory.models((List) response, Trigger.class, success, error);
                    }
                }
            }, error);
        }
    }

    public void addTrigger(final SuccessCallback success, final ErrorCallback error) {
        String endpoint = "member/create_trigger/";
        String organizationId = mIntent.getStringExtra(Constants.ORGANIZATION_ID_KEY);
        String domain = mIntent.getStringExtra(Constants.DOMAIN_KEY);
        // A non-empty organization id wins, and a null or empty one falls back to the domain. For
        // example, id "" and domain d give member/create_trigger/d.
        if(organizationId != null && !organizationId.isEmpty()) {
            endpoint += organizationId;
        }else {
            endpoint += domain;
        }

        Api.invoke(mIntent.getAction(), endpoint, Method.GET, null, new SuccessCallback() {
            @Override
            public void onSuccess(Object response) {
                ModelFactory.model((LinkedHashMap) response, Trigger.class, success, error);
            }
        }, error);
    }

    public void deleteTrigger(final SuccessCallback success, final ErrorCallback error) {
        String triggerId = mIntent.getStringExtra(Constants.TRIGGER_ID_KEY);

        // The caller's success callback gets the response as returned, with no model built.
        Api.invoke(mIntent.getAction(), "member/delete_trigger/" + triggerId, Method.GET, null, success, error);
    }

}
