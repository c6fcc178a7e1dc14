package com.zenvidor.hongyan.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.zenvidor.hongyan.android.utils.network.ErrorCollector;

import java.util.Map;

import org.json.JSONObject;

/**
 * Network helpers of the HTTP layer: connectivity, query strings, the token header and the error
 * reply {"status":..,"msg":..,"code"?:..}.
 */
public class NetworkUtils2 {

    /** Name of the header that carries the stored login token ("tokens" preference). */
    public static final String TOKEN_HEADER = "token";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** The url with the params added as an encoded query string. */
    public static String buildUrl(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.append(separator).append(Uri.encode(entry.getKey())).append('=')
                    .append(entry.getValue() == null ? "" : Uri.encode(entry.getValue()));
            separator = '&';
        }
        return builder.toString();
    }

    public static String appendParams(String url, Map<String, String> params) {
        return buildUrl(url, params);
    }

    /** An error reply's code is its "code" field when it has one, else its "status". */
    public static ErrorCollector parseError(JSONObject jsonObject) {
        int code = jsonObject.has("code") ? jsonObject.optInt("code") : jsonObject.optInt("status");
        return new ErrorCollector(code, jsonObject.optString("msg"));
    }

    public static ErrorCollector fromResponse(JSONObject jsonObject) {
        return parseError(jsonObject);
    }

    public static void putHeader(Map<String, String> headers, String token) {
        if (!TextUtils.isEmpty(token)) {
            headers.put(TOKEN_HEADER, token);
        }
    }

    public static void addTokenHeader(Map<String, String> headers, String token) {
        putHeader(headers, token);
    }

    public static void addAuthHeader(Map<String, String> headers, String token) {
        putHeader(headers, token);
    }
}
