/*
 * Posts the room id and the held seat to room/heartbeat and maps the data object into
 * RoomHeartBeatBean with Gson. Because the values are final, each poll needs a new instance built
 * with the current seat.
 */
package com.zenvidor.hongyan.android.function.voicechat.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.voicechat.bean.RoomHeartBeatBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Polls the live state of a room; microNum is the seat the user holds, 0 when none.
 */
public class HeartBeatRequest extends SecureRequest<RoomHeartBeatBean> {
    private final int roomId;
    private final int microNum;

    public HeartBeatRequest(int roomId, int microNum, ResponseListener<RoomHeartBeatBean> listener) {
        super(ApiUrls.apiUrl("room/heartbeat"), listener);
        this.roomId = roomId;
        this.microNum = microNum;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", String.valueOf(roomId));
        // A user with no seat sends micro_num "0".
        params.put("micro_num", String.valueOf(microNum));
        return params;
    }

    @Override
    public RoomHeartBeatBean parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        // A new Gson is made for each answer, and the data object is serialized to text first
        // because the text is what gets mapped.
        return new Gson().fromJson(dataObj.toString(), RoomHeartBeatBean.class);
    }
}
