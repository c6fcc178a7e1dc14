package com.zenvidor.hongyan.android.function.mine.request;

import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of the gold trade history, optionally for one month (the year followed by the
 * month number, as the trade page builds it). The listener gets the data with its "page" object.
 */
public class TradeHistoryRequest extends SecureRequest<JSONObject> {
    private final int page;
    private final int pageSize;
    private final String date;

    public TradeHistoryRequest(String url, ResponseListener<JSONObject> listener, int page, int pageSize, String date) {
        super(url, listener);
        this.page = page;
        this.pageSize = pageSize;
        this.date = date;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("pagesize", String.valueOf(pageSize));
        if (date != null) {
            params.put("date", date);
        }
        return params;
    }

    @Override
    public JSONObject parseData(JSONObject data) throws JSONException, IllegalStateException {
        return data;
    }
}
