/*
 * Posts only the room id to room/leave and returns the data object as received.
 */
package com.zenvidor.hongyan.android.function.voicechat.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the server that the user left the room.
 */
public class LeaveRoomRequest extends SecureRequest<JSONObject> {
    private final int roomId;

    public LeaveRoomRequest(int roomId, ResponseListener<JSONObject> listener) {
        super(ApiUrls.apiUrl("room/leave"), listener);
        this.roomId = roomId;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        // room_id is the only field, so roomId 7 goes out as "7".
        params.put("room_id", String.valueOf(roomId));
        return params;
    }

    @Override
    public JSONObject parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        // No bean is made, so callers that only need success can ignore the answer.
        return dataObj;
    }
}
