/*
 * Serves titles for two actions chosen in execute: the full list and a type-ahead search, with any
 * other action getting a SERVICE_NOT_FOUND error. The list path first delivers the copy cached by
 * DatabaseUtility under the action string. It then refreshes from member/titles, and caches and
 * delivers the new list only when it differs. Both paths turn the list response into Title models
 * through ModelFactory.models, and mIntent, set by execute, supplies the action and the search
 * text.
 */
package net.raltevel.intro.services;

import android.content.Intent;
import android.net.Uri;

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
import net.raltevel.intro.models.Title;
import net.raltevel.intro.utility.Constants;

/**
 * @class TitleService
 *
 */
public class TitleService extends AbstractService {

    public TitleService() { }

    public TitleService(Intent intent) { super(intent); }

    @Override
    public void execute(Intent intent, final SuccessCallback success, final ErrorCallback error, ProgressCallback progress) {
        mIntent = intent;
        String action = mIntent.getAction();
        if (action.equals(Constants.SERVICE_GET_TITLES)) {
            getTitles(success, error);
        }else if (action.equals(Constants.SERVICE_GET_TITLE_TYPE_AHEAD)) {
            getTitleTypeAhead(success, error);
        }else {
            error.onError(new RalteVelException(("Action not found:" + action + " for class:" + getClass().getName()), RalteVelException.Code.SERVICE_NOT_FOUND.getCode()));
        }
    }

    /**
     * Success can fire zero, one or two times. A cache hit plus a changed response gives two
     * deliveries, and a cache hit plus an unchanged response gives one. No cache plus an unchanged
     * response gives none.
     */
    public void getTitles(final SuccessCallback success, final ErrorCallback error) {
        List<LinkedHashMap> response = (List) DatabaseUtility.getCachedResponse(mIntent.getAction());
        if(response != null) {
            ModelFactory.models(response, Title.class, success, error);
        }

        Api.invoke(mIntent.getAction(), "member/titles", Method.GET, null, new SuccessCallback() {
            @Override
            public void onSuccess(Object response) {
                // Caching before the models are built means the stored copy is what the next
                // responseHasChanged call compares against.
                if(DatabaseUtility.responseHasChanged(mIntent.getAction(), response)) {
                    DatabaseUtility.cacheResponse(mIntent.getAction(), response);

                    ModelFactory.models((List) response, Title.class, success, error);
                }
            }
        }, error);
    }

    public void getTitleTypeAhead(final SuccessCallback success, final ErrorCallback error) {
        String searchText = mIntent.getStringExtra(Constants.SEARCH_TEXT_KEY);
        // The encoded search text becomes the last path segment, for example "ann" gives "titles/ann".
        // Nothing is cached for type-ahead.
        Api.invoke(mIntent.getAction(), "titles/" + Uri.encode(searchText), Method.GET, null, new SuccessCallback() {
            @Override
            public void onSuccess(Object response) {
                ModelFactory.models((List) response, Title.class, success, error);
            }
        }, error);
    }

}
