/*
 * Asks common_newaddedfans_num for a count, sending no parameters of its own, and returns the
 * reply's num field as an Integer.
 */
package com.zenvidor.hongyan.android.common.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAddedFansNumRequest extends SecureRequest<Integer> {

    public NewAddedFansNumRequest(ResponseListener<Integer> listener) {
        super(ApiUrls.apiUrl("common_newaddedfans_num"), listener);
    }

    @Override
    public Integer parseData(JSONObject jsonObject) throws JSONException, IllegalStateException {
        // optInt returns 0 when num is missing or not numeric, so this method never returns null.
        return jsonObject.optInt("num");
    }

    @Override
    public Map<String, String> buildParams() {
        return null;
    }
}
