package com.zenvidor.hongyan.android.function.message.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether the current user has blacklisted a user. The server answers with success only for a
 * blacklisted user (relation 1); otherwise with an error.
 */
public class RelationRequest extends SecureRequest<Integer> {
    private final String targetUid;

    public RelationRequest(String targetUid, ResponseListener<Integer> listener) {
        super(ApiUrls.apiUrl("relation"), listener);
        this.targetUid = targetUid;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("to_uid", targetUid);
        return params;
    }

    @Override
    public Integer parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        return dataObj == null ? 1 : dataObj.optInt("relation", 1);
    }
}
