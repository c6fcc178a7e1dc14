/*
 * Sends a nickname, plus an invite code when one is given, to a caller-given URL and returns the
 * reply JSONObject unchanged.
 */
package com.zenvidor.hongyan.android.function.account.request;

import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置用户昵称
 */
public class SetNicknameRequest extends SecureRequest {
    private String nickname;
    /**
     * The null initialiser is always overwritten by the constructor, so the field holds whatever
     * the caller passed.
     */
    private String inviteCode = null;

    public SetNicknameRequest(String url, String nickname,String inviteCode, ResponseListener<JSONObject> listener) {
        super(url, listener);
        this.nickname = nickname;
        this.inviteCode = inviteCode;
    }

    @Override
    public Object parseData(JSONObject data) throws JSONException, IllegalStateException {
        handleResponse(data);
        return data;
    }

    public JSONObject handleResponse(JSONObject data) throws JSONException, IllegalStateException {
        return data;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<String, String>();
        // nickname is always put, even when null.
        params.put("nickname", nickname);
        // Only null skips the invite code; an empty string is still sent as invite_code, unlike
        // RegisterRequest, which skips empty ones.
        if (inviteCode != null) {
            params.put("invite_code", inviteCode);
        }
        return params;
    }
}
