/*
 * Volley JSON request that always uses POST with the given body, returns its own header map and
 * decodes replies into a JSONObject. setAuthToken passes that map to NetworkUtils2.addAuthHeader,
 * so it must be called before the request is queued for the header to go out. Decoding errors
 * become a Volley ParseError, which Volley routes to the error listener. Successful replies go
 * straight to the stored response listener.
 */
package com.zenvidor.hongyan.android.utils.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.utils.NetworkUtils2;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostJsonRequest extends JsonObjectRequest {
    /**
     * getHeaders returns this same map, so entries added through setAuthToken are what Volley
     * sends.
     */
    private Map<String, String> headers = new HashMap<String, String>(1);
    private Response.Listener<JSONObject> responseListener;

    public PostJsonRequest(String url, Response.Listener<JSONObject> responseListener,
                           Response.ErrorListener listener,
                           JSONObject requestBody){
        super(Method.POST, url, requestBody, responseListener, listener);
        // Kept here because deliverResponse is overridden to call it directly.
        this.responseListener=responseListener;
    }

    public void setAuthToken(final String authToken) {
        NetworkUtils2.addAuthHeader(headers, authToken);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Logger.info("postjsonRequest","parseNetworkResponse networkResponse = "+response);
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // The cache entry is built from the reply headers so Volley can apply its usual
            // caching.
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        responseListener.onResponse(response);
    }

}
