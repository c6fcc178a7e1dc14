/*
 * Asks user/has_mp whether the user has a WeChat binding and builds a BindWeChatBean from the
 * reply. The message the base class hands to onMessage is kept in a field and copied into the bean
 * when parseData runs; an empty string is used when none was stored.
 */
package com.zenvidor.hongyan.android.function.Invite.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.Invite.bean.BindWeChatBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.utils.network.SecureRequest.ResponseListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatBindStatusRequest extends SecureRequest<BindWeChatBean> {

    private String message;

    public WeChatBindStatusRequest(ResponseListener<BindWeChatBean> listener) {
        super(ApiUrls.apiUrl("user/has_mp"), listener);
    }

    @Override
    public void onMessage(String message) {
        this.message = message;
    }

    @Override
    public BindWeChatBean parseData(JSONObject jsonObject) throws JSONException,
            IllegalStateException {
        BindWeChatBean bean = new BindWeChatBean();
        // optString and optInt return empty text and 0 for missing keys, so an absent is_apply
        // reads as false; only the value 1 means true.
        bean.setCode(jsonObject.optString("code"));
        bean.setIs_apply(jsonObject.optInt("is_apply") == 1);
        if (message != null) {
            bean.setMsg(message);
        } else {
            bean.setMsg("");
        }
        return bean;
    }

    @Override
    public Map<String, String> buildParams() {
        return null;
    }
}
