/*
 * Posts to the "svipconfig" endpoint without parameters. The reply's data object is turned back
 * into JSON text and mapped onto VIPConfigKlBean by field name.
 */
package com.zenvidor.hongyan.android.function.buy;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the VIP plans and privileges; the whole response is mapped onto VIPConfigKlBean.
 */
public class VipConfigRequest extends SecureRequest<VIPConfigKlBean> {

    public VipConfigRequest(ResponseListener<VIPConfigKlBean> listener) {
        super(ApiUrls.apiUrl("svipconfig"), listener);
    }

    @Override
    public Map<String, String> buildParams() {
        return null;
    }

    @Override
    public VIPConfigKlBean parseData(JSONObject data) throws JSONException, IllegalStateException {
        // Keys missing from the reply leave their fields at Java defaults, 0 or null. That is why
        // VipDialog checks the plan list before using it.
        return new Gson().fromJson(data.toString(), VIPConfigKlBean.class);
    }
}
