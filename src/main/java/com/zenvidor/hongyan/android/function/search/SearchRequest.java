/*
 * Posts the keyword as "keyword" to the URL the caller passes in, so one class serves both search
 * screens. parseData() returns data.list, or a new empty array when list is absent.
 */
package com.zenvidor.hongyan.android.function.search;

import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按 ID 或昵称搜索；结果为 data.list（uid, nickname, header）
 */
public class SearchRequest extends SecureRequest<JSONArray> {

    private String keyword;

    public SearchRequest(String url, String keyword, ResponseListener<JSONArray> listener) {
        super(url, listener);
        this.keyword = keyword;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        return params;
    }

    @Override
    public JSONArray parseData(JSONObject data) throws JSONException, IllegalStateException {
        JSONArray list = data.optJSONArray("list");
        // Callers can call length() on the result without a null check.
        return list != null ? list : new JSONArray();
    }
}
