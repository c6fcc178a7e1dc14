/*
 * Uploads a unionid string to wx/uploadunionid-android together with the account uid. parseData
 * returns null, so success carries no payload.
 */
package com.zenvidor.hongyan.android.function.withdrawals.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinUnionIdRequest extends SecureRequest<Void> {
    /**
     * Stored at construction and sent unchanged under the unionid key.
     */
    private String unionId;

    public WeixinUnionIdRequest(String unionId, ResponseListener<Void> listener) {
        super(ApiUrls.apiUrl("wx/uploadunionid-android"), listener);
        this.unionId = unionId;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("beauty_id", AccountManager.getInstance().getAccountInfo().getUid());
        params.put("unionid", unionId);

        return params;
    }

    @Override
    public Void parseData(JSONObject data) throws JSONException, IllegalStateException {
        return null;
    }
}
