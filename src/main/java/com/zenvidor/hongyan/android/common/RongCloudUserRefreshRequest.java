/*
 * Sends a request to the user-refresh endpoint, with the base picked by the account role at
 * construction. parseData ignores the response data and yields null, and buildParams also returns
 * null.
 */
package com.zenvidor.hongyan.android.common;

import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RongCloudUserRefreshRequest extends SecureRequest<String> {

    public RongCloudUserRefreshRequest(SecureRequest.ResponseListener<String> responseListener) {
        super(ApiUrls.userUrl("rongclouduserrefresh"), responseListener);
    }

    @Override
    public String parseData(JSONObject dataArray) throws JSONException, IllegalStateException {
        return null;
    }

    @Override
    public Map<String, String> buildParams() {
        return null;
    }
}
