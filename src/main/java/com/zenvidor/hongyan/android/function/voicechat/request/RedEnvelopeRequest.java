/*
 * Posts room_id and red_packet_id to room/redpacket and maps the answer into GetRedEnvelopeBean
 * with Gson. It sends the same two fields as the detail load in RedEnvelopePresenter, but to a
 * different endpoint, so both take the same id pair.
 */
package com.zenvidor.hongyan.android.function.voicechat.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.voicechat.bean.GetRedEnvelopeBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grabs a share of red envelope redPacketId in a room.
 */
public class RedEnvelopeRequest extends SecureRequest<GetRedEnvelopeBean> {
    private final int roomId;
    private final int redPacketId;

    public RedEnvelopeRequest(int roomId, int redPacketId, ResponseListener<GetRedEnvelopeBean> listener) {
        super(ApiUrls.apiUrl("room/redpacket"), listener);
        this.roomId = roomId;
        this.redPacketId = redPacketId;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", String.valueOf(roomId));
        // roomId 12 and redPacketId 345 give room_id "12" and red_packet_id "345".
        params.put("red_packet_id", String.valueOf(redPacketId));
        return params;
    }

    @Override
    public GetRedEnvelopeBean parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        // Each call builds its own Gson, and the data object is first turned back into JSON text.
        return new Gson().fromJson(dataObj.toString(), GetRedEnvelopeBean.class);
    }
}
