/*
 * Posts the room, the PK id and the chosen team to room/pkjoin and passes the raw data object on.
 */
package com.zenvidor.hongyan.android.function.voicechat.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins a PK on team 1 (blue) or 2 (red); team 0 only declines.
 */
public class PkJoinRequest extends SecureRequest<JSONObject> {
    private final int roomId;
    /**
     * A String that is sent as given, rather than through String.valueOf like the int fields.
     */
    private final String pkId;
    private final int team;

    public PkJoinRequest(int roomId, String pkId, int team, ResponseListener<JSONObject> listener) {
        super(ApiUrls.apiUrl("room/pkjoin"), listener);
        this.roomId = roomId;
        this.pkId = pkId;
        this.team = team;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", String.valueOf(roomId));
        params.put("pk_id", pkId);
        // Team 2 goes out as "2", and a decline sends team "0" with the same PK id.
        params.put("team", String.valueOf(team));
        return params;
    }

    @Override
    public JSONObject parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        return dataObj;
    }
}
