/*
 * Loads a paged JSON list over the network and builds up its items. fetchPageGet or fetchPagePost
 * requests a page, and handleResponse checks the status, records page info and hands the list text
 * to the subclass's parseList. onItemsLoaded merges a parsed page into items and tells the
 * PagedView to show the first page, append, or report no more data. Failures go through
 * handleError; on the first failed load with useLocalCache set, it can fall back to JSON from
 * getCachedJson.
 */
package com.zenvidor.hongyan.android.common.pagination;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenvidor.hongyan.android.cache.CacheManager;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.utils.NetworkUtils2;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载分页列表数据
 */
public abstract class PagedLoader<T> {

    protected Context context;
    protected PagedView<T> viewCallback;
    protected ItemListener<T> itemListener;
    /**
     * Cleared whenever a page finishes or fails, and reported by isLoading.
     */
    protected boolean loading;

    protected int pageOffset;
    protected String url;

    protected List<T> items;
    protected boolean hasMore = true;

    /**
     * Added to the first page's reported count, then reset to 0. While it is positive, a
     * first-page error shows the existing items instead of an error.
     */
    protected int carryOverCount = 0;

    protected int pageSize = 10;
    protected int currentPage = 1;
    /**
     * Overwritten by the server's last_page. A value of 0 or less makes hasNextPage fall back to
     * hasMore.
     */
    protected int lastPage = 1;

    /**
     * For example, current_page 2 and last_page 5 give true, while 5 of 5 gives false.
     */
    public boolean hasNextPage() {
        if (lastPage > 0) {
            return currentPage < lastPage;
        } else {
            return hasMore;
        }
    }

    /**
     * Stays true until the first response or error is handled, so the local-cache fallback happens
     * at most once.
     */
    private boolean firstLoad = true;
    protected boolean useLocalCache = false;
    protected Map<String, String> params = new HashMap<>();
    protected String cacheKey = null;

    public boolean isLoading() {
        return loading;
    }

    /**
     * Called when page 1 arrives, so a refresh replaces the list instead of appending to it.
     */
    protected void reset() {
        currentPage = 1;
        pageOffset = 0;

        if (items != null) items.clear();
    }

    /**
     * initViews runs inside the delegated constructor, before url is assigned here, so url is
     * still null during initViews.
     */
    public PagedLoader(Context context, String url, PagedView<T> viewCallback) {
        this(context, viewCallback, null);
        this.url = url;
    }

    public PagedLoader(Context context, PagedView<T> viewCallback) {
        this(context, viewCallback, null);
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void handleError(String error, int page) {
        if (page == 1) {
            if (carryOverCount > 0) {
                viewCallback.showFirstPage(items, carryOverCount);
                carryOverCount = 0;
            } else {
                // Only network errors on the first load reach this branch, because handleResponse
                // clears firstLoad before it reports any status or parse error.
                if (firstLoad && useLocalCache) {
                    loadFromLocalCache();
                } else {
                    viewCallback.showError(error);
                }
            }

        } else { // 加载更多
            viewCallback.showLoadMoreError(error);
        }

        loading = false;
        firstLoad = false;
    }

    private void loadFromLocalCache() {
        Callable<JSONObject> c = new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                return getCachedJson();
            }
        };

        // The lookup runs on a one-off thread, but future.get blocks the caller until it ends.
        // Calling shutdown right after submit lets that task finish and then stops the thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Future<JSONObject> future = executorService.submit(c);
        executorService.shutdown();

        try {
            JSONObject cached = future.get();
            // Passing false keeps cached data from being saved again. A null result reaches
            // handleError as a service error and is shown, since firstLoad is now false.
            handleResponse(cached, 1, false);
        } catch (Exception e) {
            // Clearing this first keeps handleError from trying the cache a second time.
            firstLoad = false;
            handleError(ErrorCollector.networkError, 1);
        }
    }

    // 可重写该方法，以加载到本地的缓存数据
    public JSONObject getCachedJson() {
        return null;
    }

    public PagedLoader(Context context, PagedView<T> viewCallback, ItemListener<T> onListener) {
        this.viewCallback = viewCallback;
        this.itemListener = onListener;
        this.context = context;
        items = new ArrayList<>();
        // initViews runs before any subclass field initializer or constructor body.
        initViews();
    }

    // 构造时调用的初始化
    public abstract void initViews();

    /***
     * 接受数据
     *
     * @param data
     */
    public abstract void onPageReceived(List<T> data);

    /***
     * 得到数据
     *
     * @param data
     */
    public abstract void onPageData(List<T> data);

    /***
     * 解析 page信息
     *
     * @param pageInfo
     */
    public void onPageInfo(JSONObject pageInfo) throws JSONException {
    }

    /***
     * 解析列表信息
     *
     * @param listJson
     * @param page
     */
    public abstract void parseList(String listJson, int page) throws JSONException;

    /**
     * The page is captured so the reply is handled as that page. url must already be set.
     */
    public void fetchPageGet(Map<String, String> params, final int page) {
        HttpHelper.getJsonWithParams(url, params
                , new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(response, page, true);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleError(ErrorCollector.networkError, page);
                    }
                });
    }

    public void fetchPagePost(Map<String, String> params, final int page) {
        HttpHelper.postJson(url, params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(response, page, true);
                    }
                }
                , new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleError(ErrorCollector.networkError, page);
                    }
                });
    }

    private void handleResponse(JSONObject response, int page, boolean saveCache) {
        firstLoad = false;

        if (response != null) {

            // 缓存列表数据
            if (cacheKey != null && saveCache && page == 1) {
                CacheManager.getInstance(context).saveStringAsync(cacheKey, response.toString(), null);
            }

            try {
                if (response.optInt("status") == 1) {
                    JSONObject data = response.getJSONObject("data");

                    if (data.has("save_cache_time")) {
                        data.getString("save_cache_time");
                    }

                    JSONObject pageInfo = data.has("page") ? data.getJSONObject("page") : null;
                    String listJson;

                    // current_page and last_page update the fields only when present. optString
                    // keeps a missing list from throwing here.
                    if (pageInfo != null) {
                        if (pageInfo.has("current_page")) {
                            currentPage = pageInfo.getInt("current_page");
                        }

                        if (pageInfo.has("last_page")) {
                            lastPage = pageInfo.getInt("last_page");
                        }

                        Logger.debug(this.getClass().getSimpleName(), "currentPage= " + currentPage + "  lastPage= " + lastPage);
                        onPageInfo(pageInfo);
                        listJson = pageInfo.optString("list");
                        parseList(listJson, page);

                    } else {
                        // Without a page object, parseList receives null and must handle it.
                        parseList(null, page);
                    }

                } else {
                    handleError(NetworkUtils2.fromResponse(response).getMessage(), page);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                handleError(ErrorCollector.jsonError + "----" + response.optString("msg"), page);

            } catch (IllegalStateException e) {
                e.printStackTrace();
                handleError(e.getMessage(), page);
            }

        } else {
            handleError(ErrorCollector.serviceError, page);
        }

    }

    public void onItemsLoaded(List<T> newItems, int pageNumber) {
        // onPageReceived sees every page, while onPageData sees only later pages.
        onPageReceived(newItems);

        if (pageNumber == 1) { // 第一页
            int realSize = 0;
            reset();
            if (newItems != null && newItems.size() > 0) {
                realSize = newItems.size();
                items.addAll(newItems);
                if (itemListener != null) itemListener.onItems(newItems);
            }

            // For example, 10 new items with carryOverCount 3 report 13.
            int count = realSize + carryOverCount;
            carryOverCount = 0;
            viewCallback.showFirstPage(items, count);

        } else {

            onPageData(newItems);

            if (newItems != null && newItems.size() > 0) {
                int count = newItems.size();
                items.addAll(newItems);
                if (itemListener != null) itemListener.onItems(newItems);
                viewCallback.appendItems(items, count);
            } else {
                // An empty later page sets hasMore false, which hasNextPage consults only when
                // lastPage is not positive.
                hasMore = false;
                viewCallback.showNoMoreData();
            }
        }
        loading = false;
    }
}
