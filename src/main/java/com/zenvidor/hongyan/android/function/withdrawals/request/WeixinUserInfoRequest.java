/*
 * Posts the account uid to weixin/userinfo and lets Gson map the reply onto WeixinUserInfoBean,
 * which keeps only a head image URL and a nickname.
 */
package com.zenvidor.hongyan.android.function.withdrawals.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinUserInfoRequest extends SecureRequest<WeixinUserInfoRequest.WeixinUserInfoBean> {


    public WeixinUserInfoRequest(ResponseListener<WeixinUserInfoBean> listener) {
        super(ApiUrls.apiUrl("weixin/userinfo"), listener);
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("beauty_id", AccountManager.getInstance().getAccountInfo().getUid());
        return params;
    }

    @Override
    public WeixinUserInfoBean parseData(JSONObject data) throws JSONException, IllegalStateException {
        // Only the headimgurl and nickname keys are read. Gson ignores other keys, and any missing
        // key leaves its field null, so callers displaying these values should expect null.
        WeixinUserInfoBean bean = new Gson().fromJson(data.toString(), WeixinUserInfoBean.class);
        return bean;
    }

    /**
     * A plain holder filled by Gson; its setters are not used by this request itself.
     */
    public class WeixinUserInfoBean implements IBean {
        private String headimgurl;
        private String nickname;

        public String getHeadimgurl() {
            return headimgurl;
        }

        public String getNickname() {
            return nickname;
        }

        public void setHeadimgurl(String headimgurl) {
            this.headimgurl = headimgurl;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }
}
