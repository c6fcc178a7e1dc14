/*
 * Asks the user csrf endpoint for a token scoped to a usage string and returns the reply's "csrf"
 * field as a String.
 */
package com.zenvidor.hongyan.android.function.account.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CsrfTokenRequest extends SecureRequest<String> {

    private String usage;

    public CsrfTokenRequest(String act, ResponseListener<String> listener) {
        super(ApiUrls.userUrl("csrf"), listener);
        this.usage = act;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        // The act passed to the constructor is sent as "use"; a null act is put as a null value.
        params.put("use", usage);
        return params;
    }

    @Override
    public String parseData(JSONObject data) throws JSONException, IllegalStateException {
        // getString throws JSONException when "csrf" is absent, so a missing token fails parsing
        // instead of yielding null.
        return data.getString("csrf");
    }
}
