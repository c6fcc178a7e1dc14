/*
 * Posts room_id and the wanted seat to room/joinmicro and hands the raw data object to the
 * listener.
 */
package com.zenvidor.hongyan.android.function.voicechat.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes seat microNum. Error code 2 means not enough gold, 3 a plain refusal and 4 a family-only seat.
 */
public class JoinMicroRequest extends SecureRequest<JSONObject> {
    private final int roomId;
    /**
     * The seat number is passed through unchecked, so seat 2 is sent as micro_num "2".
     */
    private final int microNum;

    public JoinMicroRequest(int roomId, int microNum, ResponseListener<JSONObject> listener) {
        super(ApiUrls.apiUrl("room/joinmicro"), listener);
        this.roomId = roomId;
        this.microNum = microNum;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", String.valueOf(roomId));
        params.put("micro_num", String.valueOf(microNum));
        return params;
    }

    @Override
    public JSONObject parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        return dataObj;
    }
}
