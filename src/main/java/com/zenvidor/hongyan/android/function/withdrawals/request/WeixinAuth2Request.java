/*
 * Posts the account uid to weixin/auth2 and maps the reply with Gson into WeixinAuthBean, which
 * holds a status code, a message and a nested idnotoken object. The nested IdNoTokenBean pairs a
 * key with a token for each of front, back and body. Its key fields share names with the
 * parameters that WeixinAuditRequest sends.
 */
package com.zenvidor.hongyan.android.function.withdrawals.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinAuth2Request extends SecureRequest<WeixinAuth2Request.WeixinAuthBean> {


    public WeixinAuth2Request(ResponseListener<WeixinAuthBean> listener) {
        super(ApiUrls.apiUrl("weixin/auth2"), listener);
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("beauty_id", AccountManager.getInstance().getAccountInfo().getUid());
        return params;
    }

    @Override
    public WeixinAuthBean parseData(JSONObject data) throws JSONException, IllegalStateException {
        // Gson fills idnotoken by descending into the nested JSON object under that key. If the
        // key is absent, idnotoken stays null, so callers must check it before reading any tokens.
        WeixinAuthBean bean = new Gson().fromJson(data.toString(), WeixinAuthBean.class);
        return bean;
    }

    /**
     * A status missing from the reply leaves status at 0 and msg at null.
     */
    public class WeixinAuthBean implements IBean {
        private IdNoTokenBean idnotoken;
        private String msg;
        private int status;

        public IdNoTokenBean getIdnotoken() {
            return idnotoken;
        }

        public String getMsg() {
            return msg;
        }

        public int getStatus() {
            return status;
        }

        public void setIdnotoken(IdNoTokenBean idnotoken) {
            this.idnotoken = idnotoken;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }


    /**
     * Holds three key/token pairs. It is Serializable, unlike the outer bean, so it can travel in
     * an Intent extra or Bundle.
     */
    public class IdNoTokenBean implements IBean, Serializable {

        /**
         * Each *_key field has a matching *_token field; the three pairs are named back, body and
         * front.
         */
        private String back_key;
        private String back_token;
        private String body_key;
        private String body_token;
        private String front_key;
        private String front_token;

        public String getBack_key() {
            return back_key;
        }

        public String getBack_token() {
            return back_token;
        }

        public String getBody_key() {
            return body_key;
        }

        public String getBody_token() {
            return body_token;
        }

        public String getFront_key() {
            return front_key;
        }

        public String getFront_token() {
            return front_token;
        }

        public void setBack_key(String back_key) {
            this.back_key = back_key;
        }

        public void setBack_token(String back_token) {
            this.back_token = back_token;
        }

        public void setBody_key(String body_key) {
            this.body_key = body_key;
        }

        public void setBody_token(String body_token) {
            this.body_token = body_token;
        }

        public void setFront_key(String front_key) {
            this.front_key = front_key;
        }

        public void setFront_token(String front_token) {
            this.front_token = front_token;
        }
    }
}
