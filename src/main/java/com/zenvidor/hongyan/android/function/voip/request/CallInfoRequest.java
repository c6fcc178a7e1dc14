/*
 * Builds the call report from six values given to the constructor. buildParams turns each value
 * into a string parameter with a snake_case key. parseData passes the data object on unchanged to
 * the listener.
 */
package com.zenvidor.hongyan.android.function.voip.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports how a call ended: its channel, the minutes charged, the result code
 * (CallRecordManager.toCode), the start time and the seconds talked. The answer's data object is
 * handed on as is (it carries "honey").
 */
public class CallInfoRequest extends SecureRequest<JSONObject> {
    private int channelId;
    private int channelTime;
    /**
     * Minutes billed; BaseCallController.getChargeCount supplies such a count.
     */
    private int totalMinutes;
    private int result;
    /**
     * Start time in milliseconds, as BaseCallController.getStartTime gives it. It is 0 when the
     * call never connected.
     */
    private long startTime;
    /**
     * Seconds talked. BaseCallController.getTotalTime returns 0 here for a call that never
     * connected.
     */
    private int duration;

    public CallInfoRequest(int channelId, int channelTime, int totalMinutes, int result, long startTime, int duration,
                           ResponseListener<JSONObject> listener) {
        super(ApiUrls.apiUrl("user/call/report"), listener);
        this.channelId = channelId;
        this.channelTime = channelTime;
        this.totalMinutes = totalMinutes;
        this.result = result;
        this.startTime = startTime;
        this.duration = duration;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("channel_id", String.valueOf(channelId));
        params.put("channel_time", String.valueOf(channelTime));
        params.put("total_minutes", String.valueOf(totalMinutes));
        params.put("result", String.valueOf(result));
        params.put("start_time", String.valueOf(startTime));
        params.put("duration", String.valueOf(duration));
        return params;
    }

    @Override
    public JSONObject parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        // Returns the same object without copying, so the listener reads "honey" and any other
        // keys straight from it.
        return dataObj;
    }
}
