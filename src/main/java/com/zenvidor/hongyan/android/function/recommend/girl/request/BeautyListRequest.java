/*
 * Requests one page of a beauty list and parses the whole data object with Gson into a
 * BasePagedListBean of BeautyItemBean. Page and type are fixed at construction and sent as strings
 * by buildParams, so each page needs a new request object.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.request;

import com.zenvidor.hongyan.android.common.bean.BasePagedListBean;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.BeautyItemBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一页美女列表；type 区分列表（0 推荐，1 新人，2 附近）
 */
public class BeautyListRequest extends SecureRequest<BasePagedListBean<BeautyItemBean>> {

    private int page;
    private int type;

    /**
     * The first page.
     */
    public BeautyListRequest(String url, ResponseListener<BasePagedListBean<BeautyItemBean>> listener, int type) {
        this(url, 1, listener, type);
    }

    public BeautyListRequest(String url, int page, ResponseListener<BasePagedListBean<BeautyItemBean>> listener, int type) {
        super(url, listener);
        this.page = page;
        this.type = type;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        // Example: page 3 of the nearby list sends page as 3 and type as 2.
        params.put("page", String.valueOf(page));
        params.put("type", String.valueOf(type));
        return params;
    }

    @Override
    public BasePagedListBean<BeautyItemBean> parseData(JSONObject data) throws JSONException, IllegalStateException {
        // The whole data object is mapped, not just a list array, so the paging fields come from
        // the same response as the items.
        return new Gson().fromJson(data.toString(), new TypeToken<BasePagedListBean<BeautyItemBean>>() {
        }.getType());
    }
}
