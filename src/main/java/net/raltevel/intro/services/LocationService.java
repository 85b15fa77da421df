/*
 * Serves the location-list action, caching by the Intent's action string. execute stores the
 * Intent. getLocations then delivers any cached list as Location models before fetching the same
 * list from the API. The reply is stored and delivered only when DatabaseUtility reports it
 * changed, so success may fire zero, one or two times for one call.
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
import net.raltevel.intro.models.Location;
import net.raltevel.intro.models.ModelFactory;

public class LocationService extends AbstractService {

    /**
     * ServiceFactory creates services with Class.newInstance, which needs this public no-argument
     * constructor.
     */
    public LocationService() {
        super();
    }

    public LocationService(Intent intent) {
        super(intent);
    }

    @Override
    public void execute(Intent intent, final SuccessCallback success, final ErrorCallback error, ProgressCallback progress) {
        mIntent = intent;
        String action = mIntent.getAction();

        if (action.equals("net.raltevel.intro.SERVICE_GET_LOCATIONS")) {
            getLocations(success, error);
        } else {
            error.onError(new RalteVelException("Action not found:" + action + " for class:" + getClass().getName(), RalteVelException.Code.SERVICE_NOT_FOUND.getCode()));
        }
    }

    /**
     * Delivers the cached locations, if any, then fetches them from the API and
     * delivers them again when they have changed.
     */
    public void getLocations(final SuccessCallback success, final ErrorCallback error) {
        List<LinkedHashMap> cachedResponse = (List) DatabaseUtility.getCachedResponse(mIntent.getAction());

        if (cachedResponse != null) {
            ModelFactory.models(cachedResponse, Location.class, success, error);
        }

        // The action string also tags the request; it is the same string that
        // ServiceAsyncTask.cancelApiRequest passes to Api.cancelRequest.
        Api.invoke(mIntent.getAction(), "member/locations", Method.GET, null, new SuccessCallback() {
            @Override
            public void onSuccess(Object response) {
                if (DatabaseUtility.responseHasChanged(mIntent.getAction(), response)) {
                    // The raw server list is what gets cached, and it is mapped to models again on
                    // each read.
                    DatabaseUtility.cacheResponse(mIntent.getAction(), response);
                    ModelFactory.models((List) response, Location.class, success, error);
                }
            }
        }, error);
    }
}
