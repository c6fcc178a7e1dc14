/*
 * Loads recommended users page by page into one TabUserBean. refresh() restarts at page 1 with
 * type 0, so parseData() builds a fresh bean and takes the advert. loadMore() uses type 1 and
 * appends the page's users to the bean kept from before, and it does nothing while a request runs
 * or after the last page. requestType is a field inherited from SecureRequest; onError() reads it
 * to undo the page step of a failed load-more.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.request;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.AdvertBean;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.TabUserBean;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分页加载推荐给美女的用户，各页合并到同一个 TabUserBean。结果的 type：0 为刷新，1 为加载更多。
 */
public class RecommendUserLoader extends SecureRequest<TabUserBean> {

    private static final int TYPE_REFRESH = 0;
    private static final int TYPE_MORE = 1;

    /**
     * One-based page sent as "page"; raised before a load-more request and lowered again if that
     * request fails.
     */
    private int page = 1;
    private boolean lastPage = false;
    /**
     * Bean returned last time; a type 1 response adds users to this same object and returns it
     * again, so anyone holding it sees the new users.
     */
    private TabUserBean tabBean = new TabUserBean();

    public RecommendUserLoader(ResultListener<TabUserBean> listener) {
        super(ApiUrls.apiUrl("recommend_users"), listener);
    }

    public void refresh() {
        page = 1;
        requestType = TYPE_REFRESH;
        post();
    }

    public void loadMore() {
        // A repeated load-more during a request, or one after the last page, returns before any
        // state changes.
        if (isLoading() || !hasMore()) {
            return;
        }
        page++;
        requestType = TYPE_MORE;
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
        if (requestType == TYPE_MORE) {
            // Example: page 3 is loaded, loadMore() makes it 4, the request fails, and page drops
            // back to 3, so the next loadMore() asks for 4 again.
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
    public TabUserBean parseData(JSONObject data) throws JSONException, IllegalStateException {
        Gson gson = new Gson();
        // A refresh drops the earlier users and advert by starting from a new bean; only a refresh
        // reads the advert.
        TabUserBean bean = requestType == TYPE_REFRESH ? new TabUserBean() : tabBean;
        if (requestType == TYPE_REFRESH) {
            JSONObject advert = data.optJSONObject("advert");
            if (advert != null) {
                bean.setAdvert(gson.fromJson(advert.toString(), AdvertBean.class));
            }
        }
        JSONArray list = data.optJSONArray("list");
        if (list != null) {
            List<TabUserBean.User> users = gson.fromJson(list.toString(), new TypeToken<List<TabUserBean.User>>() {
            }.getType());
            bean.getList().addAll(users);
        }
        // A missing is_last_page reads as 0, so hasMore() stays true.
        lastPage = data.optInt("is_last_page") == 1;
        tabBean = bean;
        return bean;
    }
}
