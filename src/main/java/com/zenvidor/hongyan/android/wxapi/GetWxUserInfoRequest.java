/*
 * Builds a server request that sends a WeChat openid and access token and turns the answer's data
 * object into a WXUserInfo. The constructor keeps both values, buildParams sends them under the
 * keys openid and access_token, and parseData maps the returned JSON onto the profile fields with
 * Gson.
 */
package com.zenvidor.hongyan.android.wxapi;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the WeChat profile of an authorized user (openid and access token) through the server.
 */
public class GetWxUserInfoRequest extends SecureRequest<GetWxUserInfoRequest.WXUserInfo> {
    private final String openId;
    private final String accessToken;

    public GetWxUserInfoRequest(String openId, String accessToken, ResponseListener<WXUserInfo> listener) {
        super(ApiUrls.apiUrl("wx/userinfo"), listener);
        this.openId = openId;
        this.accessToken = accessToken;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        // A null openId or token is stored as a null value, since HashMap allows null values.
        params.put("openid", openId);
        params.put("access_token", accessToken);
        return params;
    }

    @Override
    public WXUserInfo parseData(JSONObject data) throws JSONException, IllegalStateException {
        // Gson fills each field whose name matches a JSON key and ignores any other keys, so a key
        // the answer leaves out keeps its field null.
        return new Gson().fromJson(data.toString(), WXUserInfo.class);
    }

    /**
     * The WeChat profile: sex 1 male, 2 female.
     */
    public static class WXUserInfo {
        /**
         * Field names must equal the server's JSON keys, because Gson matches on them; renaming
         * one leaves it unset.
         */
        private String openid;
        private String unionid;
        private String nickname;
        /**
         * Stays 0 when the answer has no sex key, a value that is neither 1 nor 2.
         */
        private int sex;
        private String province;
        private String city;
        private String country;
        private String headimgurl;
        private List<String> privilege;

        public String getOpenid() {
            return openid;
        }

        public String getUnionid() {
            return unionid;
        }

        public String getNickname() {
            return nickname;
        }

        public int getSex() {
            return sex;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getCountry() {
            return country;
        }

        public String getHeadimgurl() {
            return headimgurl;
        }

        public List<String> getPrivilege() {
            return privilege;
        }
    }
}
