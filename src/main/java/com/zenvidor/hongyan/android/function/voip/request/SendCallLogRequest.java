/*
 * Sends one log line under a trace id to user/calllog, along with a version number. The data
 * object of the answer goes to the listener unchanged.
 */
package com.zenvidor.hongyan.android.function.voip.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads one call log line (e.g. "precall") for a call trace.
 */
public class SendCallLogRequest extends SecureRequest<JSONObject> {
    private String traceId;
    private String log;
    /**
     * Sent as its decimal string under "version".
     */
    private int version;

    public SendCallLogRequest(String traceId, String log, int version, ResponseListener<JSONObject> listener) {
        super(ApiUrls.apiUrl("user/calllog"), listener);
        this.traceId = traceId;
        this.log = log;
        this.version = version;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        // HashMap accepts null values, so a null traceId or log is passed on here rather than
        // rejected.
        params.put("trace_id", traceId);
        params.put("log", log);
        params.put("version", String.valueOf(version));
        return params;
    }

    @Override
    public JSONObject parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        return dataObj;
    }
}
