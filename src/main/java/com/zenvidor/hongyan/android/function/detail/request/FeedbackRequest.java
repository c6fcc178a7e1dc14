/*
 * Posts one feedback text under the content key and returns the reply's data object as it is.
 */
package com.zenvidor.hongyan.android.function.detail.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交意见反馈
 */
public class FeedbackRequest extends SecureRequest<JSONObject> {

    private String content;

    /**
     * The listener has a raw type, so its result type is not checked against JSONObject at compile
     * time.
     */
    public FeedbackRequest(String content, ResponseListener listener) {
        super(ApiUrls.apiUrl("feedback"), listener);
        this.content = content;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        // The text is sent exactly as given; an empty or null content is not rejected here.
        params.put("content", content);
        return params;
    }

    @Override
    public JSONObject parseData(JSONObject data) throws JSONException, IllegalStateException {
        return data;
    }
}
