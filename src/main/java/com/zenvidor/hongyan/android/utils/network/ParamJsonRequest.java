package com.zenvidor.hongyan.android.utils.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zenvidor.hongyan.android.utils.NetworkUtils2;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request with a caller-chosen method. Params are returned by getParams for Volley to form-encode,
 * and may be null.
 */
public class ParamJsonRequest extends Request<JSONObject> {
    private Response.Listener<JSONObject> listener;
    private Map<String, String> params;
    private Map<String, String> headers = new HashMap<>(1);

    public ParamJsonRequest(String url, Response.Listener<JSONObject>
            listener, Response.ErrorListener errorListener,
                            Map<String, String> params, int method) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    public void addHeader(String header) {
        NetworkUtils2.addTokenHeader(headers, header);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    getCharset(response.headers));
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    /**
     * Takes the charset from Content-Type, default "utf-8". The first segment (the media type) is
     * skipped. Only the exact key "Content-Type" and a lowercase "charset" name match. For
     * example, "application/json; charset=GBK" gives "GBK".
     */
    private String getCharset(Map<String, String> headers) {

        String charset = "utf-8";

        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            String[] params = contentType.split(";");
            // A segment without exactly one "=" is ignored.
            for (int i = 1; i < params.length; i++) {
                String[] pairs = params[i].trim().split("=");
                if (pairs.length == 2) {
                    if (pairs[0].equals("charset")) {
                        charset = pairs[1];
                        break;
                    }
                }
            }
        }
        return charset;
    }


    @Override
    protected void deliverResponse(JSONObject response) {
        // The listener is called without a null check, so it must be non-null.
        listener.onResponse(response);
    }
}
