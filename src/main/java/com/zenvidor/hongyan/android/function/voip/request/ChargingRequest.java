/*
 * Sends one billing tick to user/call/charging. buildParams turns the five constructor values into
 * string parameters, and parseData maps the data object onto ChargingCallBackBean with Gson.
 * BaseCallController's clock starts a tick each time a new minute begins, giving minute counts 1,
 * 2, 3 and so on.
 */
package com.zenvidor.hongyan.android.function.voip.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.voip.bean.ChargingCallBackBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One billing tick of a running call: from pays to for minute number time of the call that
 * started at timeStart. t is the tick's sequence; the answer echoes it.
 */
public class ChargingRequest extends SecureRequest<ChargingCallBackBean> {
    private int from;
    private int to;
    /**
     * The minute number being billed. It is sent as "time", while the call's start time is sent as
     * "time_start".
     */
    private int time;
    private long timeStart;
    /**
     * Sent under the short key "t". Because the answer echoes it, a reply can be matched to its
     * tick.
     */
    private long sequence;

    public ChargingRequest(int from, int to, int time, long timeStart, long sequence,
                           ResponseListener<ChargingCallBackBean> listener) {
        super(ApiUrls.apiUrl("user/call/charging"), listener);
        this.from = from;
        this.to = to;
        this.time = time;
        this.timeStart = timeStart;
        this.sequence = sequence;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("from", String.valueOf(from));
        params.put("to", String.valueOf(to));
        params.put("time", String.valueOf(time));
        params.put("time_start", String.valueOf(timeStart));
        params.put("t", String.valueOf(sequence));
        return params;
    }

    @Override
    public ChargingCallBackBean parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        // Gson maps keys to fields by name; keys the answer leaves out keep the bean's Java
        // defaults.
        return new Gson().fromJson(dataObj.toString(), ChargingCallBackBean.class);
    }
}
