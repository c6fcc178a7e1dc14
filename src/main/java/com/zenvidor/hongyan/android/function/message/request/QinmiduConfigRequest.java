/*
 * Fetches the intimacy level rules. The request sends no parameters of its own, and parseData
 * turns the answer's data object into a QinmiduConfig.
 */
package com.zenvidor.hongyan.android.function.message.request;

import com.google.gson.Gson;
import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.message.bean.QinmiduConfig;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The intimacy (qinmidu) level rules.
 */
public class QinmiduConfigRequest extends SecureRequest<QinmiduConfig> {
    public QinmiduConfigRequest(ResponseListener<QinmiduConfig> listener) {
        super(ApiUrls.apiUrl("qinmi/config"), listener);
    }

    @Override
    public Map<String, String> buildParams() {
        // Returning null adds no parameters of this request's own.
        return null;
    }

    @Override
    public QinmiduConfig parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        // Gson maps the data object's JSON text onto QinmiduConfig by field name, and keys missing
        // from the answer leave those fields at their Java defaults.
        return new Gson().fromJson(dataObj.toString(), QinmiduConfig.class);
    }
}
