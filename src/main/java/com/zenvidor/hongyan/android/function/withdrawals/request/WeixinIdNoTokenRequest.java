/*
 * Declares a request whose result type holds key/token pairs for front, back and body, using the
 * same field names as IdNoTokenBean in WeixinAuth2Request. The constructor is protected, so
 * instances can come only from this package or from subclasses. Both buildParams and parseData
 * return null, so no parameters are built and every parse yields null.
 */
package com.zenvidor.hongyan.android.function.withdrawals.request;

import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinIdNoTokenRequest extends SecureRequest<WeixinIdNoTokenRequest.WeixinIdNoTokenBean> {

    /**
     * Calls the one-argument SecureRequest constructor with null.
     */
    protected WeixinIdNoTokenRequest() {
        super(null);
    }

    @Override
    public Map<String, String> buildParams() {
        return null;
    }

    @Override
    public WeixinIdNoTokenBean parseData(JSONObject data) throws JSONException, IllegalStateException {
        return null;
    }

    /**
     * Its snake_case fields follow the same key naming as the other Gson-mapped beans, but
     * parseData in this class never fills one.
     */
    public class WeixinIdNoTokenBean implements IBean {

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
