/*
 * Builds the parameters of a password change and passes the response through untouched. The
 * constructor keeps both passwords as given, buildParams sends each one through
 * CryptoUtils.encodePassword under "oldpassword" and "password", and parseData hands the data
 * object to the listener unchanged.
 */
package com.zenvidor.hongyan.android.function.mine.request;

import com.zenvidor.hongyan.android.utils.network.CryptoUtils;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the account password from the old one to the new one.
 */
public class SetNewPasswordRequest extends SecureRequest<JSONObject> {
    private final String oldPassword;
    private final String newPassword;

    public SetNewPasswordRequest(String url, String oldPassword, String newPassword, ResponseListener<JSONObject> listener) {
        super(url, listener);
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("oldpassword", CryptoUtils.encodePassword(oldPassword));
        params.put("password", CryptoUtils.encodePassword(newPassword));
        return params;
    }

    @Override
    public JSONObject parseData(JSONObject data) throws JSONException, IllegalStateException {
        // The listener receives the whole data object, so the caller reads whatever fields the
        // server returns.
        return data;
    }
}
