/*
 * Builds the quick-match call to the user/call/idle endpoint, sending a match id and call type as
 * string parameters and mapping the JSON reply onto QuickMatchBean with Gson.
 */
package com.zenvidor.hongyan.android.function.voip.quickmatch;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickMatchRequest extends SecureRequest<QuickMatchBean> {

    private String matchId;
    private int callType;

    public QuickMatchRequest(String matchId, int callType, ResponseListener<QuickMatchBean> listener) {
        super(ApiUrls.apiUrl("user/call/idle"), listener);
        this.matchId = matchId;
        this.callType = callType;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("match_id", matchId);
        // The call type is sent as its decimal string, so 2 becomes "2".
        params.put("call_type", String.valueOf(callType));
        return params;
    }

    @Override
    public QuickMatchBean parseData(JSONObject obj) throws JSONException, IllegalStateException {
        // A null response object gives a null result instead of a bean.
        if (null != obj) {
            return new Gson().fromJson(obj.toString(), QuickMatchBean.class);
        }
        return null;
    }
}
