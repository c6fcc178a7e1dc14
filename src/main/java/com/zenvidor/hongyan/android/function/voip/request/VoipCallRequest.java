/*
 * Asks user/call to open a call and turns the data object of the answer into a VoipBean with Gson.
 * The short constructor leaves matchId null, so its requests never carry match_id.
 */
package com.zenvidor.hongyan.android.function.voip.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.voip.bean.VoipBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the call server to open a 1v1 call to target_uid. The answer carries the channel, both
 * channel keys, the price and the limits of the call.
 */
public class VoipCallRequest extends SecureRequest<VoipBean> {
    private String targetUid;
    private int chatType;
    private int source;
    private String inviteId;
    private String matchId;

    public VoipCallRequest(String targetUid, int chatType, int source, String inviteId,
                           ResponseListener<VoipBean> listener) {
        // A null matchId means buildParams leaves match_id out.
        this(targetUid, chatType, source, inviteId, null, listener);
    }

    /**
     * matchId names the quick match this call comes from.
     */
    public VoipCallRequest(String targetUid, int chatType, int source, String inviteId, String matchId,
                           ResponseListener<VoipBean> listener) {
        super(ApiUrls.apiUrl("user/call"), listener);
        this.targetUid = targetUid;
        this.chatType = chatType;
        this.source = source;
        this.inviteId = inviteId;
        this.matchId = matchId;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        // target_uid, chat_type and source are always sent. chat_type and source go as decimal
        // strings, for example a video call sends chat_type "1".
        params.put("target_uid", targetUid);
        params.put("chat_type", String.valueOf(chatType));
        params.put("source", String.valueOf(source));
        // Optional keys are added only when they are non-null, so the server never gets an
        // invite_id or match_id with no value.
        if (inviteId != null) {
            params.put("invite_id", inviteId);
        }
        if (matchId != null) {
            params.put("match_id", matchId);
        }
        return params;
    }

    @Override
    public VoipBean parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        // Gson fills the VoipBean by field name. Fields the answer leaves out keep their defaults,
        // for example limit_time 0, which means no limit.
        return new Gson().fromJson(dataObj.toString(), VoipBean.class);
    }
}
