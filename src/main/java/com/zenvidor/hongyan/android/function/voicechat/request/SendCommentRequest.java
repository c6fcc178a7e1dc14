package com.zenvidor.hongyan.android.function.voicechat.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether the user may post on the room's public screen now; the text itself goes through the IM chat room.
 */
public class SendCommentRequest extends SecureRequest<JSONObject> {
    private final int roomId;

    public SendCommentRequest(int roomId, ResponseListener<JSONObject> listener) {
        super(ApiUrls.apiUrl("room/comment"), listener);
        this.roomId = roomId;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", String.valueOf(roomId));
        return params;
    }

    @Override
    public JSONObject parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        return dataObj;
    }
}
