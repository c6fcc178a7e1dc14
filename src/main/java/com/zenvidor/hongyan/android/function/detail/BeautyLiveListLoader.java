/*
 * Pages through live entries for one beauty user. loadFirstPage and loadNextPage put the page
 * number, page size and user id into the shared params map and issue a GET through fetchPageGet,
 * passing update mode 1 for a first page and 0 for a following one. The loading flag is set before
 * each request, so a second call returns early while it is still true. The reply text comes back
 * through parseList, which turns the JSON array into LiveBean objects and hands them, with the
 * same update mode, to onItemsLoaded.
 */
package com.zenvidor.hongyan.android.function.detail;

import android.content.Context;

import com.zenvidor.hongyan.android.common.pagination.PagedLoader;
import com.zenvidor.hongyan.android.common.pagination.PagedView;
import com.zenvidor.hongyan.android.function.live.bean.LiveBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BeautyLiveListLoader extends PagedLoader<LiveBean> {

    private String beautyUid;

    public BeautyLiveListLoader(Context context, String url,
                                PagedView<LiveBean> viewCallback, String bUid) {
        super(context, url, viewCallback);
        this.beautyUid = bUid;
    }

    @Override
    public void onPageInfo(JSONObject jsonPageInfo) throws JSONException {
        super.onPageInfo(jsonPageInfo);

        if (jsonPageInfo.has("total")) {
            jsonPageInfo.getInt("total");
        }
    }

    @Override
    public void onPageData(List<LiveBean> result) {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void onPageReceived(List<LiveBean> result) {
    }

    @Override
    public void parseList(String listData, int updateMode) throws JSONException {
        // The anonymous TypeToken subclass keeps the element type that erasure would drop, so Gson
        // builds LiveBean items rather than plain maps.
        Type type = new TypeToken<List<LiveBean>>() {
        }.getType();
        List<LiveBean> result = new Gson().fromJson(listData, type);

        onItemsLoaded(result, updateMode);
    }

    public void loadFromLocalCache() {
        loadNextPage();
    }

    public void loadNextPage() {
        if (loading || !hasNextPage())
            return;
        loading = true;
        // The next page is one past currentPage, so after page 2 this asks for page 3, and last_id
        // carries pageOffset along with it.
        params.put("page", Integer.toString(currentPage + 1));
        params.put("pagesize", Integer.toString(pageSize));
        params.put("last_id", Integer.toString(pageOffset));
        params.put("beauty_uid", beautyUid);
        fetchPageGet(params, 0);
    }

    public void loadFirstPage() {
        if (loading)
            return;
        loading = true;
        params.put("page", Integer.toString(0 + 1));
        params.put("pagesize", Integer.toString(pageSize));
        params.put("beauty_uid", beautyUid);
        fetchPageGet(params, 1);
    }

    public void reload() {
        loadFirstPage();
    }
}
