/*
 * Fetches pages of BeautyBean items by GET from the qinmifriend_v3 endpoint, 20 per page, on
 * PagedLoader's inherited url, params, currentPage and loading fields. loadNextPage asks for the
 * page after currentPage with request type 0, and refresh asks for page 1 with type 1. Each raises
 * loading, which parseList or handleError clears. parseList converts the JSON array response into
 * beans for onItemsLoaded.
 */
package com.zenvidor.hongyan.android.function.mine;

import android.content.Context;
import android.text.TextUtils;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.common.pagination.PagedLoader;
import com.zenvidor.hongyan.android.common.pagination.PagedView;
import com.zenvidor.hongyan.android.function.mine.bean.BeautyBean;
import com.zenvidor.hongyan.android.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class QinmiFriendListLoader extends PagedLoader<BeautyBean> {
    public QinmiFriendListLoader(Context context, PagedView<BeautyBean> view) {
        super(context, view);
        // Sent as pagesize with every request.
        pageSize = 20;
    }

    @Override
    public void onPageReceived(List<BeautyBean> beauties) {

    }

    @Override
    public void onPageData(List<BeautyBean> beauties) {

    }

    /**
     * Only calls loadNextPage, so this is a network fetch with the usual guards, not a local read.
     */
    public void loadFromLocalCache() {
        loadNextPage();
    }

    @Override
    public void initViews() {
        url = ApiUrls.apiUrl("qinmifriend_v3");
    }

    public void loadNextPage() {
        // Prevents a second request while one is pending or after the last page.
        if (loading || !hasNextPage()) {
            return;
        }
        // Stops paging deep lists: currentPage 10 still fetches page 11, while 11 or more returns
        // without a request.
        if (currentPage > 10) {
            return;
        }
        loading = true;
        params.put("page", Integer.toString(currentPage + 1));
        params.put("pagesize", Integer.toString(pageSize));
        fetchPageGet(params, 0);
    }

    @Override
    public void parseList(String response, int requestType) throws JSONException {
        // Lowered first, so a parse exception does not leave loading stuck true.
        loading = false;
        List<BeautyBean> beautyBeans;
        // An empty or null response is delivered as an immutable empty list.
        if (TextUtils.isEmpty(response)) {
            beautyBeans = Collections.emptyList();
        } else {
            JSONArray array = new JSONArray(response);
            beautyBeans = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                Gson gson = new Gson();
                BeautyBean item = gson.fromJson(StringUtils.toStringOrEmpty(array.get(i)), new TypeToken<BeautyBean>() {
                }.getType());
                // Null mappings are left out of the result.
                if (item != null) {
                    beautyBeans.add(item);
                }
            }
        }

        onItemsLoaded(beautyBeans, requestType);
    }

    /**
     * Ignores the page cap and hasNextPage; always restarts from page 1 with request type 1.
     */
    public void refresh() {
        if (loading) {
            return;
        }
        loading = true;
        params.put("page", Integer.toString(1));
        params.put("pagesize", Integer.toString(pageSize));
        fetchPageGet(params, 1);
    }

    public void reload() {
        refresh();
    }

    @Override
    public void handleError(String errorMsg, int requestType) {
        super.handleError(errorMsg, requestType);
        // Lowered after super runs, so the loading guard no longer blocks later requests.
        loading = false;
    }
}
