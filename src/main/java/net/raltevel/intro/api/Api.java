package net.raltevel.intro.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.raltevel.intro.api.callback.ErrorCallback;
import net.raltevel.intro.api.callback.ProgressCallback;
import net.raltevel.intro.api.callback.SuccessCallback;
import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.Log;
import net.raltevel.intro.utility.JsonUtility;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.MappingUtility;
import net.raltevel.intro.utility.StringUtility;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * API manager singleton is used to connect to the REST API endpoints.  This
 * singleton can be configured and invoked statically, effectively tying down all requests
 * to a single queue.
 */
public abstract class Api {

    /**
     * Shared by every request. buildUrl reads these at call time, so a setter changes only
     * requests built after it runs.
     */
    private static String sApiToken;
    private static String sBaseUrl;
    private static String sApiVersion;
    private static String sClientPlatform;

    private static ImageLoader sImageLoader;
    private static RequestQueue sRequestQueue;

    private static int TIMEOUT_MS = 30000;

    /**
     * Get the base URL for the configured API.
     * @return  The base URL string.
     */
    public static String getBaseUrl() {
        return sBaseUrl;
    }

    /**
     * Set the base URL for the configured API.  Your API endpoints will be relative to this base URL.
     * @param baseUrl  The base URL for all API endpoints.
     */
    public static void setBaseUrl(String baseUrl) {
        sBaseUrl = baseUrl;
    }

    /**
     * Gets the API token.  This should represent the user state and what access rights the current user has.
     * @return  The API token.
     */
    public static String getApiToken() {
        return sApiToken;
    }

    /**
     * Sets the API token.  This should represent the user state and what access rights the current user has.
     * @param auth  The API token that is currently logged in.
     */
    public static void setApiToken(String auth) {
        sApiToken = auth;
    }

    /**
     * Gets the API version.  It is sent with every request as the "v" query parameter.
     * @return  The API version.
     */
    public static String getApiVersion() {
        return sApiVersion;
    }

    /**
     * Sets the API version.  It is sent with every request as the "v" query parameter.
     * @param apiVersion  The version of the API you wish to invoke.
     */
    public static void setApiVersion(String apiVersion) {
        sApiVersion = apiVersion;
    }

    /**
     * Gets the client platform.
     * @return  The client platform string.
     */
    public static String getClientPlatform() {
        return sClientPlatform;
    }

    /**
     * Sets the client platform.
     * @param platform  The client platform string.
     */
    public static void setClientPlatform(String platform) {
        sClientPlatform = platform;
    }

    /**
     * Initializes the queue.  Should be called before any API calls.
     * @param context  The application context.
     */
    public static void initQueue(Context context) {
        // Must run before invoke, invokeUrl, invokeSetImage or cancelRequest, since they use
        // sRequestQueue and sImageLoader. IntroApplication calls it from onCreate.
        sRequestQueue = Volley.newRequestQueue(context);

        // This cache never stores anything and always misses, so every image is fetched through
        // the queue again.
        sImageLoader = new ImageLoader(sRequestQueue, new ImageLoader.ImageCache() {
            @Override
            public void putBitmap(String url, Bitmap bitmap) {
            }

            @Override
            public Bitmap getBitmap(String url) {
                return null;
            }
        });
    }

    /**
     * Invoke image download at the given URL.
     * @param imageUrl         The URL of the image you want to download.
     * @param networkImageView The network image view to invoke loading.
     */
    public static void invokeSetImage(String imageUrl, NetworkImageView networkImageView) {
        networkImageView.setImageUrl(imageUrl, sImageLoader);
    }

    /**
     * Invokes the given URL using the specified method (as one of the android Request.Method types.)  The success
     * and error callbacks, when given, receive the invocation results after the HTTP request has been fulfilled.
     */
    public static void invokeUrl(String tag, String url, final int method, final Map body, final SuccessCallback successCallback, final ErrorCallback errorCallback) {
        String urlString;
        Map params = new HashMap();

        // For GET, the body entries become query parameters and an empty map is sent as params.
        // For other methods, the body map is sent and the URL carries only version and token.
        if (method == Method.GET) {
            urlString = buildUrl(url, body);
        } else {
            urlString = buildUrl(url);
            params = body;
        }

        url = urlString.replace(Api.getBaseUrl(), "");
        if (method == Method.POST) {
            Logging.log("URL: " + redactToken(url) + "\nBody:" + params, Log.LogType.LOG_TYPE_POST_REQUEST);
        } else {
            Logging.log("URL: " + redactToken(url), Log.LogType.LOG_TYPE_GET_REQUEST);
        }

        // future.get() has no timeout, so the calling thread waits until Volley delivers a result.
        // Volley delivers on the main thread, so this method must run off it.
        RequestFuture<Object> future = RequestFuture.newFuture();

        ApiRequest request = new ApiRequest(method, url, params, future, future);
        request.setTag(tag);
        // One retry with backoff 1.0: the first attempt allows 30000 ms and the retry 30000 +
        // 30000 = 60000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 1, 1.0F));
        future.setRequest(sRequestQueue.add(request));

        try {
            // The future serves as both listener and error listener. A Volley failure arrives as
            // an exception whose cause is the VolleyError.
            Object response = future.get();
            handleResponse(response, successCallback, errorCallback);
        } catch (Exception e) {
            // Any other cause, such as an interrupt, goes to errorCallback when one is given, or
            // only to the log.
            if (e.getCause() instanceof VolleyError) {
                handleError((VolleyError) e.getCause(), errorCallback);
            } else if (errorCallback != null) {
                errorCallback.onError(new RalteVelException(e));
            } else {
                Logging.log(new RalteVelException(e));
            }
        }
    }

    /**
     * Invokes the API path using the given method.  The base URL is prepended to the path, and the version and
     * token are added as query parameters before invocation.
     */
    public static void invoke(String tag, String path, final int method, final Map body, final SuccessCallback successCallback, final ErrorCallback errorCallback) {
        // Same flow as invokeUrl, except that the URL keeps the base URL in both the log and the
        // request.
        String url;
        Map params = new HashMap();

        if (method == Method.GET) {
            url = buildUrl(path, body);
        } else {
            url = buildUrl(path);
            params = body;
        }

        if (method == Method.POST) {
            Logging.log("URL: " + redactToken(url) + "\nBody:" + params, Log.LogType.LOG_TYPE_POST_REQUEST);
        } else {
            Logging.log("URL: " + redactToken(url), Log.LogType.LOG_TYPE_GET_REQUEST);
        }

        RequestFuture<Object> future = RequestFuture.newFuture();

        ApiRequest request = new ApiRequest(method, url, params, future, future);
        request.setTag(tag);
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 1, 1.0F));
        future.setRequest(sRequestQueue.add(request));

        try {
            Object response = future.get();
            handleResponse(response, successCallback, errorCallback);
        } catch (Exception e) {
            if (e.getCause() instanceof VolleyError) {
                handleError((VolleyError) e.getCause(), errorCallback);
            } else if (errorCallback != null) {
                errorCallback.onError(new RalteVelException(e));
            } else {
                Logging.log(new RalteVelException(e));
            }
        }
    }

    /**
     * Performs file upload at a given url.
     *
     * @param url              the server url
     * @param file             the file that will be uploaded
     * @param successCallback  invoked on success
     * @param errorCallback    invoked on error
     * @param progressCallback update the progress of the upload
     */
    public static void multiPartUpload(String url, File file, SuccessCallback successCallback, ErrorCallback errorCallback, ProgressCallback progressCallback) {
        // The built URL keeps the version and token query, but drops the "api/v1/" segment before
        // the file is posted.
        String prepUrl = buildUrl(url).replace("api/v1/", "");
        ApiFileHandler.postFile(prepUrl, file, successCallback, errorCallback, progressCallback);
    }

    // Masks the API token so it does not end up in the logs.
    private static String redactToken(String url) {
        // Null or empty token returns the URL unchanged; replacing "" would put the mask between
        // every character.
        if (sApiToken == null || sApiToken.isEmpty()) {
            return url;
        }
        return url.replace(sApiToken, "***");
    }

    // Builds the URL as {base}{path}?v={version}&token={token}&{params}
    private static String buildUrl(String path) {
        return buildUrl(path, null);
    }

    private static String buildUrl(String path, Map<String, String> params) {
        // Example: base "B", path "users", version "2", token "T", params {q=a} gives
        // "Busers?v=2&token=T&q=a" before escaping. A null version gives "Busers?&token=T".
        String url = sBaseUrl + path + "?";

        if (sApiVersion != null) {
            url += "v=" + sApiVersion;
        }

        if (sApiToken != null) {
            url += "&token=" + sApiToken;
        }

        // A null or empty map adds nothing. Values are joined raw; escaping happens once, on the
        // whole string.
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                String key = param.getKey();
                String value = param.getValue();

                url += "&" + key + "=" + value;
            }
        }

        return StringUtility.stringByAddingPercentEscapesUsingEncoding(url);
    }

    // Handles a response from server.
    private static void handleResponse(Object response, SuccessCallback successCallback, ErrorCallback errorCallback) {
        // ApiRequest delivers API error objects as a successful RalteVelException. Without an
        // errorCallback, that exception reaches successCallback.
        if (response instanceof RalteVelException && errorCallback != null) {
            errorCallback.onError((RalteVelException) response);
        } else if (successCallback != null) {
            successCallback.onSuccess(response);
        }
    }

    // Translates a Volley error into an exception.
    private static void handleError(VolleyError volleyError, ErrorCallback errorCallback) {
        // Only a ServerError has its body read. Other errors, and any error without an
        // errorCallback, skip parsing.
        if (errorCallback != null && volleyError instanceof ServerError) {
            try {
                String jsonString = new String(volleyError.networkResponse.data, HttpHeaderParser.parseCharset(volleyError.networkResponse.headers));
                // A body that is not a JSON object fails the cast below. It is caught by the last
                // catch and reported with the HTTP status code.
                Object json = new JSONTokener(jsonString).nextValue();

                // Check to see if error object is exist.
                if ((((JSONObject) json).has("error"))) {
                    LinkedHashMap<String, LinkedHashMap<String, Object>> response = JsonUtility.parseJson(jsonString, LinkedHashMap.class);
                    LinkedHashMap<String, Object> error = response.get("error");

                    // These defaults remain when the error map has no code or message.
                    String message = "Something Bad Happened";
                    Integer code = 0;

                    code = MappingUtility.getValue(error, "code", code);
                    message = MappingUtility.getValue(error, "message", message);

                    errorCallback.onError(RalteVelException.getException(code, message));
                } else {
                    errorCallback.onError(RalteVelException.getException(volleyError));
                }
            } catch (JSONException e) {
                errorCallback.onError(new RalteVelException(e));
            } catch (UnsupportedEncodingException e) {
                errorCallback.onError(new RalteVelException(e));
            } catch (Exception e) {
                errorCallback.onError(RalteVelException.getException(volleyError.networkResponse.statusCode, "Something Bad Happened"));
            }
        } else if (errorCallback != null) {
            errorCallback.onError(RalteVelException.getException(volleyError));
        }
    }

    // Cancel all the pending requests with given tag.
    public static void cancelRequest(String tag) {
        // Cancels only requests whose tag equals the one given to invoke or invokeUrl.
        sRequestQueue.cancelAll(tag);
    }
}
