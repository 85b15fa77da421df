/*
 * Serves network lists, a group-only filter over them, and subscribe and unsubscribe calls,
 * dispatching on the Intent's action. Listing follows the cache-then-server pattern and is keyed
 * by the current action. Because getGroups reuses getNetworks, it keeps its own full network list
 * under the groups action. Subscribe maps its reply to one Network; unsubscribe passes the reply
 * through unmapped.
 */
package net.raltevel.intro.services;

import android.content.Intent;

import com.android.volley.Request.Method;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.raltevel.intro.api.Api;
import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.ProgressCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.database.DatabaseUtility;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.ModelFactory;
import net.raltevel.intro.models.Network;

public class NetworkService extends AbstractService {

    public NetworkService() {
        super();
    }

    public NetworkService(Intent intent) {
        super(intent);
    }

    @Override
    public void execute(Intent intent, final SuccessCallback success, final ErrorCallback error, ProgressCallback progress) {
        mIntent = intent;
        String action = mIntent.getAction();

        // Actions not listed fall to the error branch with SERVICE_NOT_FOUND, and no request is
        // made.
        if (action.equals("net.raltevel.intro.SERVICE_GET_NETWORKS")) {
            getNetworks(success, error);
        } else if (action.equals("net.raltevel.intro.SERVICE_GET_GROUPS")) {
            getGroups(success, error);
        } else if (action.equals("net.raltevel.intro.SERVICE_GROUP_SUBSCRIBE")) {
            joinNetwork(success, error);
        } else if (action.equals("net.raltevel.intro.SERVICE_GROUP_UNSUBSCRIBE")) {
            leaveNetwork(success, error);
        } else {
            error.onError(new RalteVelException("Action not found:" + action + " for class:" + getClass().getName(), RalteVelException.Code.SERVICE_NOT_FOUND.getCode()));
        }
    }

    /**
     * Delivers the cached networks, if any, then fetches them from the API and
     * delivers them again when they have changed.
     */
    private void getNetworks(final SuccessCallback success, final ErrorCallback error) {
        List<LinkedHashMap> cachedResponse = (List) DatabaseUtility.getCachedResponse(mIntent.getAction());

        if (cachedResponse != null) {
            ModelFactory.models(cachedResponse, Network.class, success, error);
        }

        // Both list actions fetch this same URL; only the cache key and the request tag differ.
        Api.invoke(mIntent.getAction(), "member/networks", Method.GET, null, new SuccessCallback() {
            @Override
            public void onSuccess(Object response) {
                if (DatabaseUtility.responseHasChanged(mIntent.getAction(), response)) {
                    DatabaseUtility.cacheResponse(mIntent.getAction(), response);
                    ModelFactory.models((List) response, Network.class, success, error);
                }
            }
        }, error);
    }

    private void getGroups(final SuccessCallback success, final ErrorCallback error) {
        getNetworks(new SuccessCallback() {
            @Override
            public void onSuccess(Object response) {
                // Runs once per delivery from getNetworks, so the filter applies to the cached
                // list and to a changed server list alike. For example, five networks of which two
                // are groups yield a list of two.
                List<Network> networks = (List<Network>) response;
                List<Network> groups = new ArrayList<>();

                for (Network network : networks) {
                    if (network.getType() == Network.NetworkType.NETWORK_TYPE_GROUP) {
                        groups.add(network);
                    }
                }

                // A null success is tolerated here, and the filtered list is then dropped.
                if (success != null) {
                    success.onSuccess(groups);
                }
            }
        }, error);
    }

    private void joinNetwork(final SuccessCallback success, final ErrorCallback error) {
        // The code from network_code is the only parameter, and the reply is a single object
        // mapped to one Network.
        String networkCode = mIntent.getStringExtra("network_code");
        Map<String, Object> params = new HashMap<>();

        params.put("code", networkCode);

        Api.invoke(mIntent.getAction(), "network/subscribe", Method.POST, params, new SuccessCallback() {
            @Override
            public void onSuccess(Object response) {
                ModelFactory.model((LinkedHashMap) response, Network.class, success, error);
            }
        }, error);
    }

    private void leaveNetwork(final SuccessCallback success, final ErrorCallback error) {
        String networkId = mIntent.getStringExtra("network_id");
        Map<String, Object> params = new HashMap<>();

        // The ID from network_id goes out under the parameter name code, and success receives the
        // raw reply.
        params.put("code", networkId);
        Api.invoke(mIntent.getAction(), "network/unsubscribe", Method.POST, params, success, error);
    }
}
