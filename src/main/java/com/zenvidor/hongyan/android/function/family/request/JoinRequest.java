package com.zenvidor.hongyan.android.function.family.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.family.bean.FamilyJoin;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins a family. type is how the user joins and role the role of the recommending user (0 when
 * nobody recommended).
 */
public class JoinRequest extends SecureRequest<FamilyJoin> {
    private int familyId;
    private int type;
    private int role;

    public JoinRequest(ResponseListener<FamilyJoin> listener) {
        super(ApiUrls.apiUrl("family/join"), listener);
    }

    public void setParams(int familyId, int type, int role) {
        this.familyId = familyId;
        this.type = type;
        this.role = role;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("family_id", String.valueOf(familyId));
        params.put("type", String.valueOf(type));
        params.put("role", String.valueOf(role));
        return params;
    }

    @Override
    public FamilyJoin parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        return new Gson().fromJson(dataObj.toString(), FamilyJoin.class);
    }
}
