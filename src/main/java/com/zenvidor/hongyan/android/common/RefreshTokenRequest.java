/*
 * Requests a fresh messaging token and yields the "token" value from the response data.
 */
package com.zenvidor.hongyan.android.common;

import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshTokenRequest extends SecureRequest<String> {

    public RefreshTokenRequest(SecureRequest.ResponseListener<String> responseListener) {
        // userUrl picks the base from the account role once, at construction.
        super(ApiUrls.userUrl("refreshrongcloudtoken"), responseListener);
    }

    @Override
    public String parseData(JSONObject dataArray) throws JSONException, IllegalStateException {
        // optString returns the library's default instead of throwing when the key is absent.
        String token = dataArray.optString("token");
        return token;
    }

    @Override
    public Map<String, String> buildParams() {
        return null;
    }
}
