/*
 * Looks up chat partners' names and avatars for a list of uids. buildParams joins the uids into
 * one comma-separated parameter. parseData turns each entry of the answer's users array into a
 * HongyanImUserInfo and collects them in a map keyed by uid.
 */
package com.zenvidor.hongyan.android.function.message.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.message.bean.HongyanImUserInfo;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Names and avatars of chat partners, for ids the IM user cache lacks. The ids go comma-joined as
 * "uids"; the answer's "users" list is returned keyed by uid.
 */
public class UserInfoRequest extends SecureRequest<Map<String, HongyanImUserInfo>> {
    private final List<String> uids;

    public UserInfoRequest(List<String> uids, ResponseListener<Map<String, HongyanImUserInfo>> listener) {
        super(ApiUrls.apiUrl("im_user_info"), listener);
        this.uids = uids;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        // TextUtils.join puts commas between the ids with no spaces or quoting, so ["12","34"]
        // becomes "12,34". An empty list sends "".
        params.put("uids", TextUtils.join(",", uids));
        return params;
    }

    @Override
    public Map<String, HongyanImUserInfo> parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        Map<String, HongyanImUserInfo> result = new HashMap<>();
        // A missing data object, or a users key that is absent or not an array, gives null. The
        // loop then runs zero times and an empty map comes back.
        JSONArray users = dataObj == null ? null : dataObj.optJSONArray("users");
        Gson gson = new Gson();
        for (int i = 0; users != null && i < users.length(); i++) {
            // getJSONObject throws JSONException when an element is not an object, and that ends
            // the whole parse.
            HongyanImUserInfo info = gson.fromJson(users.getJSONObject(i).toString(), HongyanImUserInfo.class);
            // Entries without a uid are dropped. When a uid appears twice, the later entry
            // replaces the earlier one in the map.
            if (info != null && info.getUid() != null) {
                result.put(info.getUid(), info);
            }
        }
        return result;
    }
}
