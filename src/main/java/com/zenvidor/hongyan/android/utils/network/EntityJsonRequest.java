package com.zenvidor.hongyan.android.utils.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.utils.NetworkUtils2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST request whose body is written by a RequestEntity and whose reply must be a single JSON
 * object.
 */
public class EntityJsonRequest extends Request<JSONObject> {
    Map<String, String> headers = new HashMap<>(1);
    private RequestEntity entity;
    private final Response.Listener<JSONObject> listener;

    public EntityJsonRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
    }

    @Override
    public byte[] getBody() {
        // The entity is serialized into memory; on IOException the error is logged and the
        // request fails instead of sending a partial body.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            entity.writeTo(bos);
        } catch (IOException e) {
            Logger.e("", "IOException writing to ByteArrayOutputStream");
            throw new RuntimeException(e);
        }
        return bos.toByteArray();
    }

    @Override
    public String getBodyContentType() {
        // The content type follows the entity. With no entity set, null is returned.
        if (entity != null) {
            return entity.getContentType().getValue();
        } else {
            return null;
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        return headers;
    }

    public void setEntity(RequestEntity entity) {
        this.entity = entity;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response headers via Volley's parser. A body that is not
            // a JSON object becomes a ParseError, not a thrown exception.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    /**
     * The token lands in the same map that getHeaders returns, so call this before the request is
     * queued.
     */
    public void addHeader(String header) {
        NetworkUtils2.addTokenHeader(headers, header);
    }


    @Override
    protected void deliverResponse(JSONObject response) {
        // A null listener is allowed; the parsed result is then dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
