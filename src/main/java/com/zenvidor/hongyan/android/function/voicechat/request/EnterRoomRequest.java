/*
 * Posts the room id to room/enter and maps the returned data object into a ChatRoomDetailBean with
 * Gson before it reaches the listener.
 */
package com.zenvidor.hongyan.android.function.voicechat.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.voicechat.bean.ChatRoomDetailBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enters a room and returns its detail. An error with code 2 means the gold is not enough.
 */
public class EnterRoomRequest extends SecureRequest<ChatRoomDetailBean> {
    /**
     * Kept final, so each request object stands for one room and entering another room takes a new
     * request.
     */
    private final int roomId;

    public EnterRoomRequest(int roomId, ResponseListener<ChatRoomDetailBean> listener) {
        super(ApiUrls.apiUrl("room/enter"), listener);
        this.roomId = roomId;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", String.valueOf(roomId));
        return params;
    }

    @Override
    public ChatRoomDetailBean parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        // Gson skips JSON fields with no match in ChatRoomDetailBean, and bean fields missing from
        // the JSON keep their defaults.
        return new Gson().fromJson(dataObj.toString(), ChatRoomDetailBean.class);
    }
}
