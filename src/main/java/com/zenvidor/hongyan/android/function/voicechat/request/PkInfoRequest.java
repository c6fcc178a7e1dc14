/*
 * Posts the room id to room/pkinfo and maps the data object into PKActBean with Gson for the
 * listener.
 */
package com.zenvidor.hongyan.android.function.voicechat.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.voicechat.bean.PKActBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the running PK of a room.
 */
public class PkInfoRequest extends SecureRequest<PKActBean> {
    private final int roomId;

    public PkInfoRequest(int roomId, ResponseListener<PKActBean> listener) {
        super(ApiUrls.apiUrl("room/pkinfo"), listener);
        this.roomId = roomId;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        // The room id alone selects the PK, and no PK id is sent, unlike the join request.
        params.put("room_id", String.valueOf(roomId));
        return params;
    }

    @Override
    public PKActBean parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        // When Gson cannot fit the data to PKActBean, fromJson throws rather than returning null.
        return new Gson().fromJson(dataObj.toString(), PKActBean.class);
    }
}
