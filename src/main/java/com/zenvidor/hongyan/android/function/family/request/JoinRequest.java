/*
 * Sends family_id, type and recommend_uid to family/join and parses the answer into FamilyJoin
 * with Gson. setParams must run before sending. All three values are always sent, so a request
 * that was never set up sends 0 for each.
 */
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
 * Joins a family. type is how the user joins and recommenderId the uid of the recommending host (0
 * when nobody recommended).
 */
public class JoinRequest extends SecureRequest<FamilyJoin> {
    private int familyId;
    private int type;
    private int recommenderId;

    public JoinRequest(ResponseListener<FamilyJoin> listener) {
        super(ApiUrls.apiUrl("family/join"), listener);
    }

    public void setParams(int familyId, int type, int recommenderId) {
        this.familyId = familyId;
        this.type = type;
        this.recommenderId = recommenderId;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("family_id", String.valueOf(familyId));
        // For example, joining family 5 on the recommendation of host 1001 sends family_id=5,
        // type=1, recommend_uid=1001. Joining without a recommender sends type=0 and
        // recommend_uid=0, as FamilyInfoChangeHelper builds them.
        params.put("type", String.valueOf(type));
        params.put("recommend_uid", String.valueOf(recommenderId));
        return params;
    }

    @Override
    public FamilyJoin parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        // Fields of FamilyJoin that are missing from the answer stay null or 0.
        return new Gson().fromJson(dataObj.toString(), FamilyJoin.class);
    }
}
