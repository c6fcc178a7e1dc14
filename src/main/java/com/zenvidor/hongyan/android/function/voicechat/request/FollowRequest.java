/*
 * Posts a room id and a follow flag to room/follow and passes the data object to the listener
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
 * Follows (follow 1) or unfollows (follow 0) a room.
 */
public class FollowRequest extends SecureRequest<JSONObject> {
    private final int roomId;
    /**
     * Sent as given with no range check, so a value other than 0 or 1 reaches the server as is.
     */
    private final int follow;

    public FollowRequest(int roomId, int follow, ResponseListener<JSONObject> listener) {
        super(ApiUrls.apiUrl("room/follow"), listener);
        this.roomId = roomId;
        this.follow = follow;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", String.valueOf(roomId));
        // For follow 1, the field goes out as "1".
        params.put("follow", String.valueOf(follow));
        return params;
    }

    @Override
    public JSONObject parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        return dataObj;
    }
}
