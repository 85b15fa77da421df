/*
 * Serves the member's company list and a type-ahead company search. Each delivers any cached
 * result as Organization models before querying the server. The list uses a relative API path and
 * the action as cache key. The search builds an absolute URL from a configured prefix and caches
 * per search text. Server results are cached and delivered only when reported changed.
 */
package net.raltevel.intro.services;

import android.content.Intent;
import android.net.Uri;

import com.android.volley.Request.Method;

import java.util.ArrayList;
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
import net.raltevel.intro.models.Organization;
import net.raltevel.intro.utility.SystemProperties;

public class OrganizationService extends AbstractService {

    public OrganizationService() {
        super();
    }

    public OrganizationService(Intent intent) {
        super(intent);
    }

    @Override
    public void execute(Intent intent, final SuccessCallback success, final ErrorCallback error, ProgressCallback progress) {
        mIntent = intent;
        String action = mIntent.getAction();

        if (action.equals("net.raltevel.intro.SERVICE_GET_ORGANIZATIONS")) {
            getOrganizations(success, error);
        } else if (action.equals("net.raltevel.intro.SERVICE_GET_ORG_TYPE_AHEAD")) {
            getOrganizationTypeAhead(success, error);
        } else {
            error.onError(new RalteVelException("Action not found:" + action + " for class:" + getClass().getName(), RalteVelException.Code.SERVICE_NOT_FOUND.getCode()));
        }
    }

    /**
     * Delivers the cached companies, if any, then fetches them from the API and
     * delivers them again when they have changed.
     */
    public void getOrganizations(final SuccessCallback success, final ErrorCallback error) {
        List<LinkedHashMap> cachedResponse = (List) DatabaseUtility.getCachedResponse(mIntent.getAction());

        if (cachedResponse != null) {
            ModelFactory.models(cachedResponse, Organization.class, success, error);
        }

        // The plain action is both the cache key and the request tag here, unlike the type-ahead
        // below.
        Api.invoke(mIntent.getAction(), "member/companies", Method.GET, null, new SuccessCallback() {
            @Override
            public void onSuccess(Object response) {
                if (DatabaseUtility.responseHasChanged(mIntent.getAction(), response)) {
                    DatabaseUtility.cacheResponse(mIntent.getAction(), response);
                    ModelFactory.models((List) response, Organization.class, success, error);
                }
            }
        }, error);
    }

    public void getOrganizationTypeAhead(final SuccessCallback success, final ErrorCallback error) {
        String searchText = mIntent.getStringExtra("search_text");
        // Each search text gets its own entry, e.g. text "ab" gives
        // "net.raltevel.intro.SERVICE_GET_ORG_TYPE_AHEAD" followed by "ab". A null text appends
        // "null".
        final String cacheUri = mIntent.getAction() + searchText;
        // A cached result is read back as a list, matching the unwrapped company list that the
        // reply handler stores.
        List<LinkedHashMap> cachedResponse = (List) DatabaseUtility.getCachedResponse(cacheUri);

        if (cachedResponse != null) {
            ModelFactory.models(cachedResponse, Organization.class, success, error);
        }

        // The configured value is a URL prefix, and the search text is appended to it encoded.
        String url = SystemProperties.read("tempAutoComplete");

        // invokeUrl takes the whole URL rather than a path relative to the API. Uri.encode escapes
        // characters such as spaces, so "a b" is sent as "a%20b". The tag is the plain action,
        // shared by every search text.
        Api.invokeUrl(mIntent.getAction(), url + Uri.encode(searchText), Method.GET, null, new SuccessCallback() {
            @Override
            public void onSuccess(Object response) {
                // Organization list is 1 level deep in the response, so grab it before updating cache
                List<LinkedHashMap> organizations = (ArrayList) ((Map) response).get("companies");

                // Only the inner list is compared and cached; the rest of the reply is discarded.
                if (DatabaseUtility.responseHasChanged(cacheUri, organizations)) {
                    DatabaseUtility.cacheResponse(cacheUri, organizations);
                    ModelFactory.models(organizations, Organization.class, success, error);
                }
            }
        }, error);
    }
}
