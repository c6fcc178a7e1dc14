/*
 * Tells the server how many new message exchanges took place with one user. buildParams sends the
 * peer uid as to_uid and the count as num. parseData turns the answer into an UpdateHuiheNumBean
 * holding the intimacy level that follows.
 */
package com.zenvidor.hongyan.android.function.message.request;

import com.google.gson.Gson;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.message.bean.UpdateHuiheNumBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds newly made message exchanges (huihe) with a user to the server's count; the answer holds the
 * intimacy level that follows.
 */
public class UpdateHuiheNumRequest extends SecureRequest<UpdateHuiheNumBean> {
    private final String peerUid;
    /**
     * The count is kept as text and sent exactly as the caller wrote it, so any formatting is the
     * caller's job.
     */
    private final String num;

    public UpdateHuiheNumRequest(String peerUid, String num, ResponseListener<UpdateHuiheNumBean> listener) {
        super(ApiUrls.apiUrl("qinmi/updatehuihe"), listener);
        this.peerUid = peerUid;
        this.num = num;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("to_uid", peerUid);
        params.put("num", num);
        return params;
    }

    @Override
    public UpdateHuiheNumBean parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        // Gson maps the data object's JSON text onto UpdateHuiheNumBean by field name, and absent
        // keys leave their fields at Java defaults.
        return new Gson().fromJson(dataObj.toString(), UpdateHuiheNumBean.class);
    }
}
