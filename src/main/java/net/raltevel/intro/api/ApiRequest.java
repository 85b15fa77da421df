/*
 * Volley request that Api.invoke and Api.invokeUrl build, passing one RequestFuture as both
 * listeners and blocking on it. It sends its parameter map as a JSON body, and on the network
 * thread it parses the reply into a LinkedHashMap for a JSON object or a list of maps for anything
 * else. An object that has an error key becomes a RalteVelException delivered as a success value,
 * while charset or JSON failures become ParseError and reach the future's error path.
 */
package net.raltevel.intro.api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.raltevel.intro.exceptions.RalteVelException;
import net.raltevel.intro.models.Log;
import net.raltevel.intro.utility.JsonUtility;
import net.raltevel.intro.utility.Logging;
import net.raltevel.intro.utility.MappingUtility;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Generic base request class for garnering responses from REST API endpoints.
 */
public class ApiRequest<T> extends JsonRequest<Object> {
    /**
     * A JSON object with an "error" key is delivered as a successful RalteVelException, and
     * Api.handleResponse routes it to the error callback.
     */
    private Response.Listener mListener;
    /**
     * The params map is kept both for getBody and for getParamsMap; it must not be null, because
     * the constructor calls toString on it.
     */
    private Map mParams;
    private int mHtmlMethod;
    private String mUrl;

    /**
     * Returns the Volley Request.Method constant that was given to the constructor.
     */
    public int getHtmlMethod() {
        return mHtmlMethod;
    }

    public Map getParamsMap() {
        return mParams;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    public ApiRequest(int method, String url, Map params, Response.Listener<Object> listener,
                      Response.ErrorListener errorListener) {
        // The string given to super is the map's toString form, but getBody below supplies the
        // JSON bytes that are actually sent.
        super(method, url, params.toString(), listener, errorListener);

        mParams = params;
        mListener = listener;
        mHtmlMethod = method;
        mUrl = url;
    }

    @Override
    protected void deliverResponse(Object response) {
        if (response != null) {
            Logging.log("Response: " + response.toString(), Log.LogType.LOG_TYPE_RESPONSE);
        }

        // In Api this listener is the RequestFuture, so this call wakes the thread that is blocked
        // in future.get().
        mListener.onResponse(response);
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    /**
     * Runs on the network thread; the value returned here is what deliverResponse later receives.
     */
    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Object jsonData = new JSONTokener(json).nextValue();
            Response<Object> result;

            // Check if the first object in JsonData is '{' (JSONObject) or '[' (JSONArray).
            // If '{', then this is a json object but could also mean an error occurred.
            // Otherwise, the json contains an array from the REST API.
            if (jsonData instanceof JSONObject) {
                // Check to see if error object exist.
                if (((JSONObject) jsonData).has("error")) {
                    // Worked example: for {"error":{"code":404,"message":"Not found"}} the code
                    // becomes 404 and the message becomes "Not found". When a key is absent, the
                    // default passed to MappingUtility.getValue is used.
                    LinkedHashMap<String, LinkedHashMap<String, Object>> obj = JsonUtility.parseJson(json, LinkedHashMap.class);
                    LinkedHashMap<String, Object> error = obj.get("error");

                    String message = "Something Bad Happened";
                    Integer code = 0;

                    code = MappingUtility.getValue(error, "code", code);
                    message = MappingUtility.getValue(error, "message", message);

                    result = Response.success(RalteVelException.getException(code, message), HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    result = Response.success(JsonUtility.parseJson(json, LinkedHashMap.class), HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                // Any reply that is not a JSON object, such as a top-level array, is parsed as a
                // list of maps.
                result = Response.success(JsonUtility.parseJson(json, new TypeReference<List<LinkedHashMap>>(){}), HttpHeaderParser.parseCacheHeaders(response));
            }

            return result;
        } catch (UnsupportedEncodingException e) {
            // A ParseError is delivered through the error listener, so Api.invoke sees it as the
            // cause of the exception thrown by future.get().
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    public byte[] getBody() {
        // Overrides the default body, so the parameters are sent as JSON bytes rather than as
        // form-encoded text.
        return JsonUtility.writeJsonAsBytes(mParams);
    }
}
