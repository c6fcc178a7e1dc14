package com.zenvidor.hongyan.android.function.mine.setting.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets ("1", "0") or reads ("get") the live-notice switch; the listener gets the switch state the
 * server then holds, 1 for on.
 */
public class LiveSwitchRequest extends SecureRequest<Integer> {
    private final String action;

    public LiveSwitchRequest(String action, ResponseListener<Integer> listener) {
        super(ApiUrls.apiUrl("user/liveswitch"), listener);
        this.action = action;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("switch", action);
        return params;
    }

    @Override
    public Integer parseData(JSONObject data) throws JSONException, IllegalStateException {
        return data.optInt("switch");
    }
}
