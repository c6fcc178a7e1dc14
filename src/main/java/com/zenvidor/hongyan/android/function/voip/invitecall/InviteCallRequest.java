/*
 * A SecureRequest to the user/invitecall endpoint. parseData maps the whole JSON response to an
 * InviteCallBean with Gson and returns null for a null response. buildParams returns null.
 */
package com.zenvidor.hongyan.android.function.voip.invitecall;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteCallRequest extends SecureRequest<InviteCallBean> {

    public InviteCallRequest(SecureRequest.ResponseListener<InviteCallBean> responseListener) {
        super(ApiUrls.userUrl("user/invitecall"), responseListener);
    }

    @Override
    public InviteCallBean parseData(JSONObject response) throws JSONException, IllegalStateException {
        if (response != null) {
            return new Gson().fromJson(response.toString(), InviteCallBean.class);
        }
        return null;
    }

    @Override
    public Map<String, String> buildParams() {
        return null;
    }
}
