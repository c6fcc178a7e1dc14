/*
 * Reports an operation on a simulated call message to user/simulatecallclick, identified by the
 * call id. parseData discards the reply and returns null, so the listener learns only success or
 * failure.
 */
package com.zenvidor.hongyan.android.pluginupdate.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SimulateCallClickRequest extends SecureRequest<Void> {

    private int operate;
    private String callId;

    /**
     * 模仿呼叫消息点击事件请求
     *
     * @param operate  操作
     * @param callId   唯一Id
     * @param listener 回调监听
     */
    public SimulateCallClickRequest(int operate, String callId, ResponseListener<Void> listener) {
        super(ApiUrls.apiUrl("user/simulatecallclick"), listener);
        this.operate = operate;
        this.callId = callId;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> body = new HashMap<>();
        // callId goes into the map as it is, so a null id stays null, unlike operate, which
        // String.valueOf always turns into text.
        body.put("call_id", callId);
        body.put("operate", String.valueOf(operate));
        return body;
    }

    @Override
    public Void parseData(JSONObject dataObject) throws JSONException, IllegalStateException {
        return null;
    }
}
