/*
 * Base for requests that post a subclass-built entity and turn the JSON reply into a typed result.
 * execute asks buildParams for the entity, passes it to HttpHelper.postEntity with a reply
 * listener and an error listener created per call, and then marks the request as loading. A reply
 * with status 1 has its data object passed to parseData, and the result goes to onSuccess. Every
 * other outcome becomes an ErrorCollector with a code and goes through onError, which clears
 * loading and forwards to the callback.
 */
package com.zenvidor.hongyan.android.utils.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.utils.NetworkUtils2;

import org.json.JSONObject;

public abstract class EntityRequest<T> {

    public interface Callback<T> {
        public void onSuccess(T data);

        public void onError(ErrorCollector errorCollector);
    }

    /**
     * May be null; both the success path and onError check it before calling.
     */
    protected Callback<T> listener;

    protected boolean loading = false;

    private String url;

    /**
     * Static, so every instance of every subclass shares it; each constructor overwrites it with
     * its own simple class name, so logs show the last request constructed.
     */
    private static String TAG;

    public EntityRequest(final String url, final Callback<T> listener) {
        this.url = url;
        this.listener = listener;
        TAG = getClass().getSimpleName();
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ErrorCollector errorCollector = new ErrorCollector();
                // -3 marks any transport failure reported by Volley.
                errorCollector.addError(-3,
                        ErrorCollector.networkError);
                onError(errorCollector);
            }
        };
    }

    private Response.Listener<JSONObject> createResponseListener() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    Logger.debug(TAG, "Request response= " + jsonObject.toString());
                    // optInt gives 0 when status is missing or not numeric, so such replies take
                    // the error branch.
                    if (jsonObject.optInt("status") == 1) {
                        T data = null;
                        // parsed keeps onSuccess from running after a parse failure was already
                        // reported; a null result from parseData still counts as success.
                        boolean parsed = false;
                        try {
                            JSONObject dataObj = jsonObject.optJSONObject("data");
                            data = parseData(dataObj);
                            parsed = true;
                        } catch (Exception e) {
                            ErrorCollector errorCollector = new ErrorCollector();
                            // -4 carries the whole reply text when parseData throws.
                            errorCollector.addError(-4,
                                    jsonObject.toString());
                            onError(errorCollector);
                        }
                        if (parsed && listener != null) {
                            listener.onSuccess(data);
                        }
                    } else {
                        ErrorCollector errorCollector = NetworkUtils2.parseError(jsonObject);
                        onError(errorCollector);
                    }
                } else {
                    ErrorCollector errorCollector = new ErrorCollector();
                    // -2 covers a reply that arrived with no JSON body.
                    errorCollector.addError(-2,
                            ErrorCollector.serviceError);
                    onError(errorCollector);
                }
                // Reached on every branch, including after onError, which has already cleared it.
                loading = false;
            }

        };
    }

    /**
     * 构建请求参数
     *
     * @return HttpEntity
     */
    abstract public HttpEntity buildParams();

    /**
     * 解析json数据为目标对象
     *
     * @return Java对象
     */
    abstract public T parseData(final JSONObject dataObj)
            throws Exception;

    public void onError(ErrorCollector errorCollector) {
        loading = false;
        Logger.debug(TAG, "Request error= " + errorCollector.toString());
        if (listener != null) {
            listener.onError(errorCollector);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public void execute() {
        HttpEntity entity = buildParams();
        HttpHelper.postEntity(url, entity, createResponseListener(),
                createErrorListener());
        // Set after posting; the reply or error listener clears it again.
        loading = true;
    }
}
