/*
 * Posts room_id and micro_num to room/upmicro and passes the data object to the listener
 * unchanged.
 */
package com.zenvidor.hongyan.android.function.voicechat.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the seat the user holds after entering the room, 0 when none.
 */
public class UpMicroRequest extends SecureRequest<JSONObject> {
    private final int roomId;
    /**
     * A user entering without a seat sends micro_num "0", and one in seat 4 sends "4".
     */
    private final int microNum;

    public UpMicroRequest(int roomId, int microNum, ResponseListener<JSONObject> listener) {
        super(ApiUrls.apiUrl("room/upmicro"), listener);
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
        // The data object is returned as received, and no bean mapping is done.
        return dataObj;
    }
}
