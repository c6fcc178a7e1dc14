/*
 * Fetches a RongCloud token from the rongcloudtoken endpoint without request parameters and
 * returns the token field of the response data, which optString turns into an empty string when
 * the field is absent.
 */
package com.zenvidor.hongyan.android.common;

import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RongCloudTokenRequest extends SecureRequest<String> {

    public RongCloudTokenRequest(ResponseListener<String> responseListener) {
        super(ApiUrls.apiUrl("rongcloudtoken"), responseListener);
    }

    @Override
    public String parseData(JSONObject dataObject) throws JSONException, IllegalStateException {
        return dataObject.optString("token");
    }

    @Override
    public Map<String, String> buildParams() {
        return null;
    }

}
