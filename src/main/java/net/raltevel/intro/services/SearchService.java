/*
 * Serves the member's recent searches, the only action it accepts. It delivers any cached list as
 * Search models, then fetches member/searches and caches and delivers the reply when
 * DatabaseUtility reports it changed. The action string is both the cache key and the request tag.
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
import net.raltevel.intro.models.AbstractModel;
import net.raltevel.intro.models.ModelFactory;
import net.raltevel.intro.models.Search;

public class SearchService<T extends AbstractModel> extends AbstractService {

    public SearchService() {
        super();
    }

    public SearchService(Intent intent) {
        super(intent);
    }

    @Override
    public void execute(Intent intent, final SuccessCallback success, final ErrorCallback error, ProgressCallback progress) {
        mIntent = intent;
        String action = mIntent.getAction();

        if (action.equals("net.raltevel.intro.SERVICE_GET_RECENT_SEARCHES")) {
            getRecentSearches(success, error);
        } else {
            // Any other action reports SERVICE_NOT_FOUND without touching the cache or the
            // network.
            error.onError(new RalteVelException("Action not found:" + action + " for class:" + getClass().getName(), RalteVelException.Code.SERVICE_NOT_FOUND.getCode()));
        }
    }

    private void getRecentSearches(final SuccessCallback success, final ErrorCallback error) {
        // The cached value is read back as a list of parsed maps, the same form the reply handler
        // stores.
        List<LinkedHashMap> cachedResponse = (List) DatabaseUtility.getCachedResponse(mIntent.getAction());

        if (cachedResponse != null) {
            ModelFactory.models(cachedResponse, Search.class, success, error);
        }

        Api.invoke(mIntent.getAction(), "member/searches", Method.GET, null, new SuccessCallback() {
            @Override
            public void onSuccess(Object response) {
                // An unchanged reply produces no second callback, so a caller that got the cached
                // list hears nothing more.
                if (DatabaseUtility.responseHasChanged(mIntent.getAction(), response)) {
                    DatabaseUtility.cacheResponse(mIntent.getAction(), response);
                    ModelFactory.models((List) response, Search.class, success, error);
                }
            }
        }, error);
    }
}
