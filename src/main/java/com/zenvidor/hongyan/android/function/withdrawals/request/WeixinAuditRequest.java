/*
 * Submits an audit to weixin/audit carrying the account uid, an id number and three keys named
 * front, back and body. These parameter names match the front_key, back_key and body_key fields
 * returned by WeixinAuth2Request's IdNoTokenBean. The reply is discarded: parseData returns null.
 */
package com.zenvidor.hongyan.android.function.withdrawals.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinAuditRequest extends SecureRequest<Void> {
    /**
     * All four values are stored at construction and sent unchanged when the parameters are built.
     */
    private String idNo;
    private String frontKey;
    private String backKey;
    private String bodyKey;

    public WeixinAuditRequest(String idNo, String frontKey, String backKey, String bodyKey, ResponseListener<Void> listener) {
        super(ApiUrls.apiUrl("weixin/audit"), listener);
        this.idNo = idNo;
        this.frontKey = frontKey;
        this.backKey = backKey;
        this.bodyKey = bodyKey;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("beauty_id", AccountManager.getInstance().getAccountInfo().getUid());
        params.put("idno", idNo);
        params.put("front_key", frontKey);
        params.put("back_key", backKey);
        params.put("body_key", bodyKey);
        // HashMap accepts nulls, so a null argument reaches SecureRequest as a null-valued entry
        // rather than being dropped here.
        return params;
    }

    @Override
    public Void parseData(JSONObject data) throws JSONException, IllegalStateException {
        return null;
    }
}
