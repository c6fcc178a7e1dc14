/*
 * Files one report: the target id, a reason and free text go out as target_id, reason and content,
 * and the reply comes back as its JSON text.
 */
package com.zenvidor.hongyan.android.function.detail.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报用户或房间
 */
public class ReportRequest extends SecureRequest<String> {

    private String targetId;
    private String reason;
    private String content;

    public ReportRequest(String targetId, String reason, String content, ResponseListener<String> listener) {
        super(ApiUrls.apiUrl("report"), listener);
        this.targetId = targetId;
        this.reason = reason;
        this.content = content;
    }

    @Override
    public Map<String, String> buildParams() {
        // All three values are put in unconditionally, so a null reason or content is passed on as
        // a null map value rather than left out.
        Map<String, String> params = new HashMap<>();
        params.put("target_id", targetId);
        params.put("reason", reason);
        params.put("content", content);
        return params;
    }

    @Override
    public String parseData(JSONObject data) throws JSONException, IllegalStateException {
        // A null data object becomes an empty string.
        return data == null ? "" : data.toString();
    }
}
