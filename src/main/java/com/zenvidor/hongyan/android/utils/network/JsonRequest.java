/*
 * Handles replies the same way as the entity-based request, but the subclass builds a JSONObject
 * that execute sends as the request body through HttpHelper.postJsonBody. A status of 1 sends the
 * data object through parseData to onSuccess. A missing reply (-2), a transport error (-3), a
 * parse exception (-4) or any other status is delivered through onError.
 */
package com.zenvidor.hongyan.android.utils.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.utils.NetworkUtils2;

import org.json.JSONObject;

public abstract class JsonRequest<T> {

    public interface Listener<T> {
        public void onSuccess(T data);

        public void onError(ErrorCollector errorCollector);
    }

    protected Listener<T> listener;

    protected boolean loading;

    private String url;

    /**
     * Static and overwritten by each constructor, so all instances log under the most recently
     * constructed class name.
     */
    private static String TAG;

    public JsonRequest(final String url, final Listener<T> listener) {
        this.url = url;
        this.listener = listener;
        TAG = getClass().getSimpleName();
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // -3 for any transport error Volley reports.
                ErrorCollector errorCollector = new ErrorCollector();
                errorCollector.addError(-3,
                        ErrorCollector.networkError);
                onError(errorCollector);
            }
        };
    }

    private Response.Listener<JSONObject> createSuccessListener() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    Logger.debug(TAG, "Request response= " + jsonObject.toString());
                    // A missing or non-numeric status reads as 0 and is treated as an error reply.
                    if (jsonObject.optInt("status") == 1) {
                        T data = null;
                        boolean parsed = false;
                        try {
                            // optJSONObject returns null when data is absent or not an object, so
                            // parseData receives null in that case.
                            data = parseData(jsonObject.optJSONObject("data"));
                            parsed = true;
                        } catch (Exception e) {
                            ErrorCollector errorCollector = new ErrorCollector();
                            errorCollector.addError(-4,
                                    jsonObject.toString());
                            onError(errorCollector);
                            e.printStackTrace();
                        }
                        // Keeps onSuccess from following a failure that was already reported
                        // through onError.
                        if (parsed && listener != null) {
                            listener.onSuccess(data);
                        }
                    } else {
                        ErrorCollector errorCollector = NetworkUtils2.parseError(jsonObject);
                        onError(errorCollector);
                    }
                } else {
                    ErrorCollector errorCollector = new ErrorCollector();
                    errorCollector.addError(-2,
                            ErrorCollector.serviceError);
                    onError(errorCollector);
                }
                loading = false;
            }

        };
    }

    /**
     * 构建请求参数
     *
     * @return JSONObject
     */
    abstract public JSONObject buildParams();

    /**
     * 解析json数据为目标对象
     *
     * @return Java对象
     */
    abstract public T parseData(final JSONObject dataObj) throws Exception;

    public void onError(ErrorCollector errorCollector) {
        Logger.debug(TAG, "Request error= " + errorCollector.toString());
        if (listener != null) {
            listener.onError(errorCollector);
        }
    }

    public void execute() {
        // buildParams runs on each execute, so every call sends a freshly built body with fresh
        // listeners.
        JSONObject params = buildParams();
        HttpHelper.postJsonBody(url, params, createSuccessListener(),
                createErrorListener());
    }

}
