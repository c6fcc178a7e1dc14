/*
 * Sends feedback on a finished call to user/callfeedback as four decimal-string fields: channel
 * id, feedback value, call time and call type. parseData always returns null, so listeners learn
 * only whether the request succeeded.
 */
package com.zenvidor.hongyan.android.pluginupdate.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CallFeedbackRequest extends SecureRequest<Void> {

    private int channelId;
    private int feedback;
    private int channelTime;
    private int callType;

    /**
     * @param channelId      直播间Id
     * @param feedback       反馈内容
     * @param channelTimeSec 渠道直播间时长
     * @param callType       通话类型
     */
    public CallFeedbackRequest(int channelId, int feedback, int channelTimeSec, int callType, ResponseListener<Void>
            responseListener) {
        super(ApiUrls.apiUrl("user/callfeedback"), responseListener);
        this.channelId = channelId;
        this.feedback = feedback;
        this.channelTime = channelTimeSec;
        this.callType = callType;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> body = new HashMap<>();
        // Every int is sent as decimal text, so a channelId of 1024 becomes "1024".
        body.put("channel_id", String.valueOf(channelId));
        body.put("feedback", String.valueOf(feedback));
        body.put("channel_time", String.valueOf(channelTime));
        body.put("call_type", String.valueOf(callType));
        return body;
    }

    @Override
    public Void parseData(JSONObject dataObject) throws JSONException, IllegalStateException {
        return null;
    }
}
