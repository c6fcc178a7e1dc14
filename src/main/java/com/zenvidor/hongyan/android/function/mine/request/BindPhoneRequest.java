/*
 * Sends five parameters to the url given by the caller: the binding type, the phone number, the
 * SMS code, the password run through CryptoUtils.encodePassword, and action as decimal text. The
 * reply data object reaches the listener unchanged.
 */
package com.zenvidor.hongyan.android.function.mine.request;

import com.zenvidor.hongyan.android.utils.network.CryptoUtils;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds a phone number to the account with its SMS code and a password for it. type names the
 * binding kind, e.g. "mobile2".
 */
public class BindPhoneRequest extends SecureRequest<JSONObject> {
    private final String type;
    private final String mobile;
    private final String code;
    private final String password;
    private final int action;

    public BindPhoneRequest(String url, String type, String mobile, String code, String password, int action,
                            ResponseListener<JSONObject> listener) {
        super(url, listener);
        this.type = type;
        this.mobile = mobile;
        this.code = code;
        this.password = password;
        this.action = action;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("mobile", mobile);
        params.put("code", code);
        // Encoding happens here, so callers pass the password as typed; passing an already encoded
        // value would encode it twice.
        params.put("password", CryptoUtils.encodePassword(password));
        params.put("action", String.valueOf(action));
        return params;
    }

    @Override
    public JSONObject parseData(JSONObject data) throws JSONException, IllegalStateException {
        return data;
    }
}
