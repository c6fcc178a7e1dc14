/*
 * Requests one page of a beauty's media. The constructor stores the query, buildParams sends all
 * four values (the three numbers as decimal strings), and parseData returns the data object
 * unparsed. Reading the page list and last page is left to the listener.
 */
package com.zenvidor.hongyan.android.function.detail.data;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美女的照片/视频分页：data.page 中 list 为条目（type, id, src{source, lit}），last_page 为末页
 */
public class GirlVideoPageRequest extends SecureRequest<JSONObject> {

    private String girlId;
    private int pageSize;
    /**
     * page and pageSize are passed through unchecked. For example, page 2 with size 10 sends
     * page=2 and page_size=10, and nothing here checks the range of either value.
     */
    private int page;
    private int type;

    public GirlVideoPageRequest(String girlId, int pageSize, int page, int type, ResponseListener<JSONObject> listener) {
        super(ApiUrls.apiUrl("beauty_media_page"), listener);
        this.girlId = girlId;
        this.pageSize = pageSize;
        this.page = page;
        this.type = type;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("beauty_uid", girlId);
        params.put("page_size", String.valueOf(pageSize));
        params.put("page", String.valueOf(page));
        params.put("type", String.valueOf(type));
        return params;
    }

    @Override
    public JSONObject parseData(JSONObject data) throws JSONException, IllegalStateException {
        return data;
    }
}
