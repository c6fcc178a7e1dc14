/*
 * Keeps one process-wide paged list of recommended beauties and a set of listeners. refresh and
 * loadMore both go through load, which picks the endpoint, posts a BeautyListRequest and, on
 * success, merges the page into the cache before handing every listener its own copy of the whole
 * cache. Errors also go to every listener. The single request field doubles as the busy flag, so
 * one load runs at a time.
 */
package com.zenvidor.hongyan.android.function.recommend;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.common.bean.BasePagedListBean;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.BeautyItemBean;
import com.zenvidor.hongyan.android.function.recommend.girl.request.BeautyListRequest;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐美女的数据源，几个页面共用。每次成功都把已加载的全部美女交给所有监听者。
 */
public class BeautyRecommender {

    public interface GirlDataListener {
        void onSuccess(List<BeautyItemBean> beauties);

        void onError(ErrorCollector errorCollector);
    }

    private static BeautyRecommender instance;

    private final List<GirlDataListener> listeners = new ArrayList<>();
    private final List<BeautyItemBean> beauties = new ArrayList<>();
    private BeautyListRequest request;
    /**
     * Last page loaded successfully. It moves only on success, so a failed loadMore asks for the
     * same page next time; for example, if page 2 fails, the next loadMore requests 2 again.
     */
    private int page = 1;
    private boolean lastPage = false;

    public static synchronized BeautyRecommender getInstance() {
        if (instance == null) {
            instance = new BeautyRecommender();
        }
        return instance;
    }

    public void addListener(GirlDataListener listener) {
        // A listener added twice is stored once, so it still gets one call per result.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(GirlDataListener listener) {
        listeners.remove(listener);
    }

    public boolean hasMore() {
        return !lastPage;
    }

    /**
     * Loads the first page again; a load already running is not repeated.
     */
    public void refresh() {
        if (isLoading()) {
            return;
        }
        load(1);
    }

    /**
     * Starts loading the next page. False when nothing was started (no more pages, or a load is
     * running).
     */
    public boolean loadMore() {
        if (isLoading() || !hasMore()) {
            return false;
        }
        load(page + 1);
        return true;
    }

    private boolean isLoading() {
        return request != null && request.isRequested();
    }

    private void load(final int newPage) {
        // The endpoint follows isShenhePassed at each load, so a change between pages switches the
        // source for the pages after it.
        String url = AccountManager.getInstance().isShenhePassed() ? ApiUrls.apiUrl("beauty_lists_adsh") : ApiUrls.apiUrl("beauty_listsV3");
        request = new BeautyListRequest(url, newPage, new SecureRequest.ResponseListener<BasePagedListBean<BeautyItemBean>>() {
            @Override
            public void onSuccess(BasePagedListBean<BeautyItemBean> data) {
                page = newPage;
                lastPage = data.getIsLastPage() != null && data.getIsLastPage() == 1;
                // The cache is cleared only when page 1 arrives, so a refresh keeps the old
                // beauties until new ones replace them, and a failed refresh loses nothing.
                if (newPage == 1) {
                    beauties.clear();
                }
                if (data.getList() != null) {
                    beauties.addAll(data.getList());
                }
                // Iterating a copy lets a listener remove itself during the callback without a
                // ConcurrentModificationException; each listener gets a fresh copy, so its changes
                // can't reach the cache or the other listeners.
                for (GirlDataListener listener : new ArrayList<>(listeners)) {
                    listener.onSuccess(new ArrayList<>(beauties));
                }
            }

            @Override
            public void onError(ErrorCollector errorCollector) {
                for (GirlDataListener listener : new ArrayList<>(listeners)) {
                    listener.onError(errorCollector);
                }
            }
        }, 0);
        request.post();
    }
}
