/*
 * Fetches family/joined with no parameters and parses the answer's "list" array into FamilyJoined
 * objects with Gson.
 */
package com.zenvidor.hongyan.android.function.family.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.family.bean.FamilyJoined;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the families the user has joined, from the answer's "list".
 */
public class JoinedFamilyRequest extends SecureRequest<List<FamilyJoined>> {

    public JoinedFamilyRequest(ResponseListener<List<FamilyJoined>> listener) {
        super(ApiUrls.apiUrl("family/joined"), listener);
    }

    @Override
    public Map<String, String> buildParams() {
        return null;
    }

    @Override
    public List<FamilyJoined> parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        // A missing data object or list gives an empty list, so callers can iterate without
        // checking for null.
        if (dataObj == null || dataObj.optJSONArray("list") == null) {
            return new ArrayList<>();
        }
        // The TypeToken keeps the generic List<FamilyJoined> type that erasure would drop; without
        // it Gson would build plain maps instead.
        return new Gson().fromJson(dataObj.optJSONArray("list").toString(), new TypeToken<List<FamilyJoined>>() {}.getType());
    }
}
