/*
 * Base for requests whose parameters may be encrypted, compressed or tagged with a token before
 * sending, and whose replies are decoded before being parsed as JSON. The sending methods first
 * call buildParams. They then apply encryptParams when encrypted is set and encodeParams when
 * compressed is set, and add a tk entry when a token exists. The map goes to HttpHelper with reply
 * and error listeners built per call. The reply listener runs decodeResponse and checks the
 * status. For compressed requests it also checks that the echoed time equals lastTime, then gives
 * parseData's result to both listeners. Every failure goes through onError, which clears
 * requested.
 */
package com.zenvidor.hongyan.android.utils.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.message.rsa.RsaCipher;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.utils.NetworkUtils2;
import com.zenvidor.hongyan.android.utils.cipher.ByteCipher;
import com.zenvidor.hongyan.android.utils.crypto.codec.ByteEncoder;
import com.zenvidor.hongyan.android.utils.crypto.codec.CryptoUtil;
import com.renrerel.devkit.url.QueryBuilder;

import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SecureRequest<T> {

    public interface ResponseListener<T> {

        public void onSuccess(T data);

        public void onError(ErrorCollector errorCollector);
    }

    public interface ResultListener<T> {

        public void onResult(T result, int type);

        public void onError(ErrorCollector errorCollector, int type);
    }

    protected SecureRequest.ResponseListener<T> listener;
    protected ResultListener<T> resultListener;
    private final String url;
    /**
     * Static and overwritten by each constructor, so all requests log under the most recently
     * constructed class name.
     */
    private static String TAG;
    /**
     * True from sending until a reply or error arrives; read through isRequested and isRunning.
     */
    protected boolean requested = false;
    /**
     * When non-null it is sent as tk and forms part of the reply decryption key; updateToken sets
     * it.
     */
    private String token = null;
    private boolean encrypted = false;
    private boolean compressed = false;
    /** Set when encryptParams could not encrypt; the caller has been told and nothing is sent. */
    private boolean encryptFailed = false;

    /**
     * Set by encodeParams and compared with the time echoed in a compressed reply's data object.
     */
    protected long lastTime;

    /**
     * Passed back with every result and error so a ResultListener can tell requests apart.
     */
    protected int requestType;

    public SecureRequest(final String url) {
        this.url = url;
        TAG = getClass().getSimpleName();
    }

    public SecureRequest(final String url, final SecureRequest.ResponseListener<T> listener) {
        this(url);
        this.listener = listener;
    }

    public SecureRequest(final String url,
                         final SecureRequest.ResultListener<T> resultListener) {
        this(url);
        this.resultListener = resultListener;
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ErrorCollector errorCollector = new ErrorCollector();
                // -3 for any transport error Volley reports.
                errorCollector.addError(-3,
                        ErrorCollector.networkError);
                onError(errorCollector);
            }
        };
    }

    private Response.Listener<String> createResponseListener() {
        return response -> {
            // Cleared first so it ends up false on every path, including the early returns below.
            requested = false;
            // If decoding throws, the raw text is kept; when that is not valid JSON the reply ends
            // in the -2 branch.
            response = decodeResponse(response);

            JSONObject jsonObject = null;
            try {
                if (response != null)
                    jsonObject = new JSONObject(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (jsonObject != null) {
                Logger.debug(TAG, jsonObject.toString());
                if (jsonObject.optInt("status") == 1) {
                    T data;
                    try {
                        if (jsonObject.has("msg")) {
                            // onMessage does nothing here; subclasses override it to receive the
                            // msg field.
                            onMessage(jsonObject.getString("msg"));
                        }
                        // With compressed set, a null data object throws on has() and is reported
                        // as -6 by the generic catch.
                        JSONObject jsonObjectData = jsonObject.optJSONObject("data");
                        // Reject responses whose echoed time does not match the request's
                        if (compressed && jsonObjectData.has("time")) {
                            // optLong gives 0 for a non-numeric time, which never equals a
                            // lastTime taken from the clock.
                            final long responseTime = jsonObjectData.optLong("time");
                            if (responseTime != lastTime) {
                                ErrorCollector errorCollector = new ErrorCollector();
                                errorCollector.addError(-6,
                                        ErrorCollector.illegalError);
                                onError(errorCollector);
                                return;
                            }
                            data = parseData(jsonObject.optJSONObject("data"));
                        } else {
                            // Without compression, or when data carries no time, the data is
                            // parsed with no time check.
                            data = parseData(jsonObject.optJSONObject("data"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // -4 for malformed JSON; any other exception from parseData, such as
                        // IllegalStateException, becomes -6 below.
                        ErrorCollector errorCollector = new ErrorCollector();
                        errorCollector.addError(-4,
                                ErrorCollector.jsonError);
                        onError(errorCollector);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorCollector errorCollector = new ErrorCollector();
                        errorCollector.addError(-6,
                                ErrorCollector.illegalError);
                        onError(errorCollector);
                        return;
                    }
                    // Both listeners may be set, and each receives the same parsed result.
                    if (listener != null) {
                        listener.onSuccess(data);
                    }
                    if (resultListener != null) {
                        resultListener.onResult(data, requestType);
                    }
                } else {
                    // Any status other than 1, including a missing one, is turned into an error by
                    // NetworkUtils2.parseError.
                    onError(NetworkUtils2.parseError(jsonObject));
                }
            } else {
                ErrorCollector errorCollector = new ErrorCollector();
                errorCollector.addError(-2,
                        ErrorCollector.serviceError);
                onError(errorCollector);
            }

        };
    }

    public void onMessage(String message) {

    }

    protected Map<String, String> encodeParams(Map<String, String> params) {
        // Also adds time to the caller's map. For example {id=7} becomes a query carrying id and
        // time, ByteCipher encrypts it, and the result is sent as the single entry r.
        lastTime = System.currentTimeMillis();
        params.put("time", String.valueOf(lastTime));
        String result = QueryBuilder.buildQuery(params);
        byte[] encrytedData = ByteCipher.getInstance().encrypt(result.getBytes());
        // The encrypted bytes become a String in the platform default charset.
        String encryted = new String(encrytedData);
        Map<String, String> paramsEnc = new HashMap<>();
        paramsEnc.put("r", encryted);
        return paramsEnc;
    }

    protected Map<String, String> encryptParams(Map<String, String> params)  {
        // Reset on each call so that a later success clears an earlier failure.
        encryptFailed = false;
        String encryted = null;
        String name = "r";
        JSONObject jsonObject = new JSONObject();
        try {
            // time goes in first, so a time key in params overwrites it; this value is not stored
            // in lastTime.
            jsonObject.put("time", System.currentTimeMillis());
            for (String s : params.keySet()) {
                jsonObject.put(s, params.get(s));
            }
        } catch (JSONException e) {
            // A JSONException leaves the entries added so far, and encryption still goes ahead.
            e.printStackTrace();
        }
        String result = jsonObject.toString();
        try {
            // Encrypts the JSON text with the key loaded from RsaCipher, then encodes the bytes
            // with ByteEncoder.
            PublicKey key = RsaCipher.loadPublicKey(RsaCipher.PUBLIC_KEY);
            encryted = ByteEncoder.encode(RsaCipher.encrypt(result.getBytes(),key));
        } catch (Exception e) {
            e.printStackTrace();
            encryptFailed = true;
            // The caller hears -6 through onError here, and the null return tells the sending
            // method to stop.
            ErrorCollector errorCollector = new ErrorCollector();
            errorCollector.addError(-6,
                    ErrorCollector.illegalError);
            onError(errorCollector);
            return null;
        }
        Map<String, String> paramsEnc = new HashMap<>();
        paramsEnc.put(name, encryted);
        return paramsEnc;
    }

    /**
     * 获取token
     *
     * @return Token
     */
    public String getToken() {
        return token;
    }

    protected void updateToken() {
        String substring = null;
        // For example, a time of 12345678901 gives the token 678901; a string shorter than six
        // digits is used whole.
        Long times = System.currentTimeMillis();
        String time = String.valueOf(times);
        int length = time.length();
        if (length >= 6)
            substring = time.substring(length - 6);
        else
            substring = time;
        this.token = substring;
    }

    /**
     * 构建请求参数
     *
     * @return Map
     */
    abstract public Map<String, String> buildParams();

    /**
     * 解析json数据为目标对象
     *
     * @return Java对象
     */
    abstract public T parseData(final JSONObject dataObj) throws JSONException, IllegalStateException;

    public void onError(ErrorCollector errorCollector) {
        requested = false;
        Logger.debug(TAG, "Request error= " + errorCollector.toString());
        if (listener != null) {
            listener.onError(errorCollector);
        }
        if (resultListener != null) {
            resultListener.onError(errorCollector, requestType);
        }
    }

    public void cancelAndRelease() {
        // With a null url nothing is cancelled and the listeners stay attached.
        if (url != null) {
            // Cleared before cancelling so replies already in flight find no listener to call.
            listener = null;
            resultListener = null;
            // Volley's cancelAll(tag) cancels queued requests whose tag equals this url.
            sfApplication.getRequestQueue().cancelAll(url);
        }
    }

    public void cancel() {
        if (url != null) {
            // Unlike cancelAndRelease, the listeners stay attached.
            sfApplication.getRequestQueue().cancelAll(url);
        }
    }

    public void post() {
        Map<String, String> params = buildParams();
        // The flag is cleared only inside encryptParams, so this returns when the latest
        // encryptParams call failed; its error was already delivered.
        if (encryptFailed) return;
        if (params != null) {
            if (encrypted) {
                // Encryption runs before compression, so with both on, the compressed payload
                // holds r and time.
                params = encryptParams(params);
                // null means encryption failed and onError has already run.
                if (params == null) return;
            }
            if (compressed) {
                params = encodeParams(params);
            }
        }
        if (getToken() != null) {
            // Collections.EMPTY_MAP is immutable, so it is replaced with a HashMap before tk is
            // added; a null map is replaced too.
            if (params == null || params == Collections.EMPTY_MAP) {
                params = new HashMap<>();
            }
            params.put("tk", getToken());
        }
        // post sends the map through HttpHelper.getString.
        HttpHelper.getString(url, params, createResponseListener(), createErrorListener());
        requested = true;
    }

    public void put() {
        Map<String, String> params = buildParams();
        if (encryptFailed) return;
        if (params != null) {
            if (encrypted) {
                params = encryptParams(params);
                if (params == null) return;
            }
            if (compressed) {
                params = encodeParams(params);
            }
        }
        if (getToken() != null) {
            if (params == null || params == Collections.EMPTY_MAP) {
                params = new HashMap<>();
            }
            params.put("tk", getToken());
        }
        // put sends the same prepared map as a form through HttpHelper.postForm.
        HttpHelper.postForm(url, params, createResponseListener(), createErrorListener());
        requested = true;
    }

    public void executeRange(int start, int end) {
        Map<String, String> params = buildParams();
        if (encryptFailed) return;
        if (params != null) {
            if (encrypted) {
                params = encryptParams(params);
                if (params == null) return;
            }
            if (compressed) {
                params = encodeParams(params);
            }
        }
        if (getToken() != null) {
            if (params == null || params == Collections.EMPTY_MAP) {
                params = new HashMap<>();
            }
            params.put("tk", getToken());
        }
        // start and end are passed unchanged to HttpHelper.postString.
        HttpHelper.postString(url, params, createResponseListener(), createErrorListener(), start, end);
        requested = true;
    }

    public String decodeResponse(String response) {
        if (response != null) {
            try {
                String decodedResposne;
                if (getToken() != null) {
                    // With a token, CryptoUtil first decrypts the reply using the token joined to
                    // a fixed suffix.
                    decodedResposne = CryptoUtil.decrypt(response, getToken() + "KEY_SUFFIX_PLACEHOLDER");
                } else {
                    decodedResposne = response;
                }
                if (compressed) {
                    // Compressed replies then go through ByteCipher decryption of their UTF-8
                    // bytes.
                    byte[] decrytedData = ByteCipher.getInstance().decrypt(decodedResposne.getBytes(StandardCharsets.UTF_8));
                    // The decrypted bytes become a String in the platform default charset.
                    response = new String(decrytedData);
                } else {
                    response = decodedResposne;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    public boolean isRequested() {
        return requested;
    }

    // Other names callers use: reads go as post(), submissions as the form put().
    public void execute() {
        post();
    }

    public void request() {
        post();
    }

    public void enqueue() {
        post();
    }

    public void send() {
        put();
    }

    public void submit() {
        put();
    }

    public void sendRequest() {
        put();
    }

    public boolean isRunning() {
        // Same flag as isRequested, under the name some callers use.
        return isRequested();
    }
}
