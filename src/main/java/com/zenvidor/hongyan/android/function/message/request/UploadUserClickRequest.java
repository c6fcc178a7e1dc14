/*
 * Uploads click statistics that are already serialized. The JSON text is sent unchanged as the
 * single parameter "data", and the answer's data object comes back as text.
 */
package com.zenvidor.hongyan.android.function.message.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the click statistics, the Gson JSON of an UploadUserClickBean, as parameter "data".
 */
public class UploadUserClickRequest extends SecureRequest<String> {
    /**
     * The text is already JSON and is not re-encoded here, so it must be valid as the server
     * expects it.
     */
    private final String data;

    public UploadUserClickRequest(String data, ResponseListener<String> listener) {
        super(ApiUrls.apiUrl("user_click"), listener);
        this.data = data;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("data", data);
        return params;
    }

    @Override
    public String parseData(JSONObject dataObj) throws JSONException, IllegalStateException {
        // The answer is returned as its own JSON text, for example {"ok":1} becomes "{\"ok\":1}".
        // A missing data object gives "".
        return dataObj == null ? "" : dataObj.toString();
    }
}
