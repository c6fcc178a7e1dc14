/*
 * Asks the qinmi/huihe endpoint for the exchange count with the user whose uid is sent as to_uid.
 * The data object is reduced to a single integer for the listener.
 */
package com.zenvidor.hongyan.android.function.message.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The number of message exchanges (huihe) with a user that the server has counted.
 */
public class HuiheNumRequest extends SecureRequest<Integer> {
    private final String peerUid;

    public HuiheNumRequest(String peerUid, ResponseListener<Integer> listener) {
        super(ApiUrls.apiUrl("qinmi/huihe"), listener);
        this.peerUid = peerUid;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("to_uid", peerUid);
        return params;
    }

    /**
     * A null data object or a missing huihe_num key both yield 0.
     */
    @Override
    public Integer parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        return dataObj == null ? 0 : dataObj.optInt("huihe_num");
    }
}
