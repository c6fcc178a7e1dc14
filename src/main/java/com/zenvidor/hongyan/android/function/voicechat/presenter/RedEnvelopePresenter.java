/*
 * Loads the detail of one red envelope in a room and hands the parsed result to the listener given
 * at construction. A caller sets the room and envelope with setParams and then calls execute. Each
 * execute builds a fresh DetailRequest from the current values and sends it with put, unless the
 * last one is still reported as requested. The nested request posts both ids to the detail
 * endpoint and maps the returned data object into GetRedEnvelopeDetailBean with Gson.
 */
package com.zenvidor.hongyan.android.function.voicechat.presenter;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.voicechat.bean.GetRedEnvelopeDetailBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads who got what from one red envelope and reports to the view's listener.
 */
public class RedEnvelopePresenter {
    private final SecureRequest.ResponseListener<GetRedEnvelopeDetailBean> view;
    /**
     * Both ids stay 0 until setParams runs, so an execute before it sends room_id "0" and
     * red_packet_id "0".
     */
    private int roomId;
    private int redPacketId;
    /**
     * Only the latest request is kept, and it is the one execute checks before starting another
     * load.
     */
    private DetailRequest request;

    public RedEnvelopePresenter(SecureRequest.ResponseListener<GetRedEnvelopeDetailBean> view) {
        this.view = view;
    }

    public void setParams(int roomId, int redPacketId) {
        this.roomId = roomId;
        this.redPacketId = redPacketId;
    }

    /**
     * Skipped while the previous load is still out.
     */
    public void execute() {
        if (request != null && request.isRequested()) {
            return;
        }
        // The ids are copied into the request here, so a later setParams does not change a load
        // already sent.
        request = new DetailRequest(roomId, redPacketId, view);
        request.put();
    }

    private static class DetailRequest extends SecureRequest<GetRedEnvelopeDetailBean> {
        private final int roomId;
        private final int redPacketId;

        DetailRequest(int roomId, int redPacketId, ResponseListener<GetRedEnvelopeDetailBean> listener) {
            super(ApiUrls.apiUrl("room/redpacket/detail"), listener);
            this.roomId = roomId;
            this.redPacketId = redPacketId;
        }

        @Override
        public Map<String, String> buildParams() {
            Map<String, String> params = new HashMap<>();
            params.put("room_id", String.valueOf(roomId));
            params.put("red_packet_id", String.valueOf(redPacketId));
            return params;
        }

        @Override
        public GetRedEnvelopeDetailBean parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
            // The data object is turned back into text so Gson can map it, and a new Gson is made
            // on each parse.
            return new Gson().fromJson(dataObj.toString(), GetRedEnvelopeDetailBean.class);
        }
    }
}
