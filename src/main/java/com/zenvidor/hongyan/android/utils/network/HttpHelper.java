package com.zenvidor.hongyan.android.utils.network;

import android.content.Context;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.utils.NetworkUtils2;

import java.util.Map;

import org.json.JSONObject;

/**
 * Static entry points that build Volley requests carrying the stored token and queue them.
 */
public class HttpHelper {


    /**
     * Shared statics that every call overwrites with the current "tokens" preference, default "".
     */
    public static String token;
    private static PreferenceHelper preferences;
    private static final String TAG = "o";

    /**
     * Uses the caller's timeout and retry count. Unlike the other methods it adds straight to the
     * queue, so it is sent even when a proxy is set.
     */
    public static void postString(String url, Map<String, String> params,
                                  Response.Listener<String> listener,
                                  Response.ErrorListener errorListener, int time, int retryCount) {
        Logger.d(TAG, "url= " + url);

        HeaderStringRequest request = new HeaderStringRequest(
                url, listener, errorListener,params, Request.Method.POST);

        preferences = PreferenceHelper.getInstance(sfApplication.getContext());
        token = preferences.getString("tokens", "");
        request.addHeader(token);

        RetryPolicy policy = new CustomRetryPolicy(
                time,
                retryCount,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        request.setRetryPolicy(policy);

        request.setTag(url);

        sfApplication.getRequestQueue().add(request);
    }

    public static void getString(String url, Map<String, String> param,
                                 Response.Listener<String> listener,
                                 Response.ErrorListener errorListener) {
        url = NetworkUtils2.buildUrl(url, param);
        Logger.d(TAG, "url= " + url);
        HeaderStringRequest request = new HeaderStringRequest(
                url, listener, errorListener,null, Request.Method.GET);
        preferences = PreferenceHelper.getInstance(sfApplication.getContext());
        token = preferences.getString("tokens", "");
        request.addHeader(token);
        // A 30000 ms timeout with one retry. With Volley's backoff multiplier of 1, the retry gets
        // 30000 + 30000 × 1 = 60000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        request.setRetryPolicy(policy);

        request.setTag(url);
        addRequest(request);
    }

    public static void  postJson(String url,Map<String, String> params,
                                 Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener) {
        Logger.d(TAG, "url= " + url);
        ParamJsonRequest request = new ParamJsonRequest(
                url, listener, errorListener, params,
                Request.Method.POST);
        preferences = PreferenceHelper.getInstance(sfApplication.getContext());
        token = preferences.getString("tokens", "");
        request.addHeader(token);
        RetryPolicy policy = new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        request.setRetryPolicy(policy);

        request.setTag(url);
        addRequest(request);
    }

    public static void postForm(String url,Map<String, String> params,
                                Response.Listener<String> listener,
                                Response.ErrorListener errorListener) {
        // The logged URL shows the params as a query string, but the request sends them as form
        // params to the plain url.
        Logger.d(TAG, "url= " + NetworkUtils2.buildUrl(url, params));
        HeaderStringRequest request = new HeaderStringRequest(
                url, listener, errorListener,params,Request.Method.POST);
        preferences = PreferenceHelper.getInstance(sfApplication.getContext());
        token = preferences.getString("tokens", "");
        request.addHeader(token);
        RetryPolicy policy = new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        request.setRetryPolicy(policy);

        request.setTag(url);
        addRequest(request);
    }

    public static void getJsonWithParams(String url, Map<String, String> params,
                                         Response.Listener<JSONObject> listener,
                                         Response.ErrorListener errorListener) {
        // The params go into the query string, and the request itself is built with no params.
        url = NetworkUtils2.buildUrl(url, params);
        getJson(url,listener,errorListener);
    }

    public static void getJson (String url,
                                Response.Listener<JSONObject> listener,
                                Response.ErrorListener errorListener) {
        Logger.d(TAG, "url= " + url);
        ParamJsonRequest request = new ParamJsonRequest(
                url, listener, errorListener, null,
                Request.Method.GET);
        preferences = PreferenceHelper.getInstance(sfApplication.getContext());
        token = preferences.getString("tokens", "");
        request.addHeader(token);
        RetryPolicy policy = new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        request.setRetryPolicy(policy);

        request.setTag(url);
        addRequest(request);
    }

    public static void  postEntity(String url,RequestEntity entity,
                                   Response.Listener<JSONObject> listener,
                                   Response.ErrorListener errorListener) {
        Logger.d(TAG, "url= " + url);
        EntityJsonRequest request = new EntityJsonRequest(
                url, listener, errorListener);
        preferences = PreferenceHelper.getInstance(sfApplication.getContext());
        token = preferences.getString("tokens", "");

        request.addHeader(token);
        request.setEntity(entity);

        RetryPolicy policy = new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        request.setRetryPolicy(policy);

        request.setTag(url);
        addRequest(request);
    }

    public static void  postJsonBody(String url,JSONObject jsonBody,
                                     Response.Listener<JSONObject> listener,
                                     Response.ErrorListener errorListener) {
        Logger.d(TAG, "url= " + url);
        PostJsonRequest request = new PostJsonRequest(
                url, listener, errorListener, jsonBody);
        preferences = PreferenceHelper.getInstance(sfApplication.getContext());
        token = preferences.getString("tokens", "");
        // PostJsonRequest takes the token through setAuthToken rather than addHeader.
        request.setAuthToken(token);
        RetryPolicy policy = new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        request.setRetryPolicy(policy);

        request.setTag(url);
        addRequest(request);
    }

    /**
     * On Ice Cream Sandwich and later, the JVM system properties are read, and a missing port
     * counts as -1. A proxy counts as set only when the host is non-empty and the port is not -1.
     * A non-numeric port property throws NumberFormatException.
     */
    private static boolean isProxySet(Context context) {
        String host;
        int port;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            host = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            port = Integer.parseInt(portStr != null ? portStr : "-1");
        } else {
            host = Proxy.getHost(context);
            port = Proxy.getPort(context);
        }

        return !(TextUtils.isEmpty(host) || port == -1);
    }




    /**
     * When a proxy is detected, the request is dropped without calling either listener.
     */
    private static void addRequest(Request request) {
        // 如果当前手机使用了代理，拒绝执行网络访问
        if (!isProxySet(sfApplication.getContext())) {
            sfApplication.getRequestQueue().add(request);
        }
    }
}
