/*
 * Loads the chat list page by page and hands back every row loaded so far. refresh() restarts at
 * page 1 and loadMore() steps the page forward; both post the request, and buildParams() sends the
 * current page. parseData() either starts a new list or appends the page to a copy of the earlier
 * rows, depending on loadingMore, and reads the last-page flag that hasMore() reports. onError()
 * undoes a failed load-more step.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.ChatListBean;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分页加载聊天列表；每次成功回调已加载的全部条目
 */
public class ChatListRequest extends SecureRequest<List<ChatListBean>> {

    /**
     * One-based page sent as "page"; loadMore() raises it before posting, and onError() lowers it
     * again if that request fails.
     */
    private int page = 1;
    /**
     * Tells parseData() whether to append to items or start over; it stays set until the next
     * refresh().
     */
    private boolean loadingMore = false;
    private boolean lastPage = false;
    /**
     * The list parseData() last returned; it is replaced by a new list each time and never changed
     * in place.
     */
    private List<ChatListBean> items = new ArrayList<>();

    public ChatListRequest(ResponseListener<List<ChatListBean>> listener) {
        super(ApiUrls.apiUrl("chat_list"), listener);
    }

    public void refresh() {
        page = 1;
        loadingMore = false;
        post();
    }

    public void loadMore() {
        page++;
        loadingMore = true;
        post();
    }

    public boolean hasMore() {
        return !lastPage;
    }

    public boolean isLoading() {
        return isRequested();
    }

    @Override
    public void onError(ErrorCollector errorCollector) {
        // A failed next page is asked for again on the next load-more.
        if (loadingMore) {
            // Example: page 2 is loaded, loadMore() makes it 3, the request fails, and page
            // returns to 2, so the next loadMore() asks for 3 again.
            page--;
        }
        super.onError(errorCollector);
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        return params;
    }

    @Override
    public List<ChatListBean> parseData(JSONObject data) throws JSONException, IllegalStateException {
        // Copying items leaves the list returned by the previous call unchanged.
        List<ChatListBean> result = loadingMore ? new ArrayList<>(items) : new ArrayList<ChatListBean>();
        JSONArray list = data.optJSONArray("list");
        if (list != null) {
            List<ChatListBean> pageItems = new Gson().fromJson(list.toString(), new TypeToken<List<ChatListBean>>() {
            }.getType());
            result.addAll(pageItems);
        }
        // A missing is_last_page reads as 0, so hasMore() stays true.
        lastPage = data.optInt("is_last_page") == 1;
        items = result;
        return result;
    }
}
