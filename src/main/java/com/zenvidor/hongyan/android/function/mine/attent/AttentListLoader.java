/*
 * Fetches one account's follow list page by page from the common_attend_list endpoint and turns
 * each JSON array entry into a UserGirlBean. loadFirstPage and loadNextPage fill the shared params
 * map with page, pagesize and u_id and post it; parseList and handleError clear the loading flag
 * that both use as a guard, so a new request starts only after the previous one has answered.
 */
package com.zenvidor.hongyan.android.function.mine.attent;

import android.content.Context;
import android.text.TextUtils;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.common.pagination.PagedLoader;
import com.zenvidor.hongyan.android.common.pagination.PagedView;
import com.zenvidor.hongyan.android.function.common.UserGirlBean;
import com.zenvidor.hongyan.android.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AttentListLoader extends PagedLoader<UserGirlBean> {
    private String userId = null;

    public AttentListLoader(Context context, String userId, PagedView<UserGirlBean> pagedView) {
        super(context, pagedView);
        this.userId = userId;
        // Default of 18; the activity sets the same value again through setPageSize.
        pageSize = 18;
    }

    @Override
    public void onPageReceived(List<UserGirlBean> rows) {
        // 暂不处理
    }

    @Override
    public void onPageData(List<UserGirlBean> rows) {

    }

    @Override
    public void initViews() {
        url = ApiUrls.apiUrl("common_attend_list");
    }

    /**
     * Empty or null data yields an empty list rather than an error. Each array entry is turned
     * back into text and parsed on its own, and entries Gson returns as null are dropped, so an
     * array of two entries with one null gives a one-item list.
     */
    @Override
    public void parseList(String data, int totalRecords) throws JSONException {
        loading = false;

        List<UserGirlBean> items;
        if (TextUtils.isEmpty(data)) {
            items = Collections.emptyList();
        } else {
            JSONArray jsonArray = new JSONArray(data);
            items = new ArrayList<UserGirlBean>();
            for (int i = 0; i < jsonArray.length(); ++i) {
                Gson gson = new Gson();
                java.lang.reflect.Type type = new TypeToken<UserGirlBean>() {
                }.getType();
                UserGirlBean g = gson.fromJson(StringUtils.toStringOrEmpty(jsonArray.get(i)), type);
                if (g != null) {
                    items.add(g);
                }
            }

        }

        onItemsLoaded(items, totalRecords);

    }

    public void loadFromLocalCache() {
        loadNextPage();
    }

    public void loadNextPage() {
        if (!loading && hasNextPage()) {
            loading = true;
            // Asks for the page after currentPage: with currentPage 2 and pageSize 18 the request
            // carries page 3 and pagesize 18.
            params.put("page", Integer.toString(currentPage + 1));
            params.put("pagesize", Integer.toString(pageSize));
            params.put("u_id", String.valueOf(userId));
            fetchPagePost(params, 0);
        }
    }

    public void loadFirstPage() {
        // Ignored while any fetch is running, so a pull during a next-page load starts no second
        // request.
        if (loading) {
            return;
        }
        loading = true;
        params.put("page", Integer.toString(1));
        params.put("pagesize", Integer.toString(pageSize));
        params.put("u_id", String.valueOf(userId));
        fetchPagePost(params, 1);
    }

    public void refresh() {
        loadFirstPage();
    }


    @Override
    public void handleError(String errorMsg, int responseCode) {
        // Clearing loading first lets the next refresh or page request go through after a failure.
        loading = false;
        super.handleError(errorMsg, responseCode);
    }
}
