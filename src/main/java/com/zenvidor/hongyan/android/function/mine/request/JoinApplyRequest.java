package com.zenvidor.hongyan.android.function.mine.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.mine.bean.QiNieKeyAndTokenBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies to join as a beauty with the five values of the join form, in the order the form hands
 * them on (name, phone, SMS code, password as already encrypted, invite code). The reply says
 * where to upload the authentication file.
 */
public class JoinApplyRequest extends SecureRequest<QiNieKeyAndTokenBean> {
    private final String[] values;

    public JoinApplyRequest(String name, String mobile, String code, String password, String inviteCode,
                            ResponseListener<QiNieKeyAndTokenBean> listener) {
        super(ApiUrls.beautyUrl("joinapply"), listener);
        this.values = new String[]{name, mobile, code, password, inviteCode};
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("name", values[0]);
        params.put("mobile", values[1]);
        params.put("code", values[2]);
        params.put("password", values[3]);
        params.put("invite_code", values[4]);
        return params;
    }

    @Override
    public QiNieKeyAndTokenBean parseData(JSONObject data) throws JSONException, IllegalStateException {
        return new Gson().fromJson(data.toString(), QiNieKeyAndTokenBean.class);
    }
}
