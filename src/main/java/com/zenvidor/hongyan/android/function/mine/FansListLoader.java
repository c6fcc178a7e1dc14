/*
 * Fetches pages of UserGirlBean records by POST from the common_fans_list endpoint, 20 at a time,
 * on PagedLoader's shared url, params, currentPage and loading state. The user id given to the
 * constructor is added as attend_u_id to every request when it is not null. loadNextPage (request
 * type 0) and refresh (request type 1, always page 1) raise the loading flag, and parseList or
 * handleError lowers it. parseList maps the JSON array response to beans and hands them to
 * onItemsLoaded.
 */
package com.zenvidor.hongyan.android.function.mine;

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

public class FansListLoader extends PagedLoader<UserGirlBean> {


    /**
     * Fixed at construction; when it is null the attend_u_id parameter is never put into params.
     */
    private String attendUserId = null;

    public FansListLoader(Context context, String hu_id, PagedView<UserGirlBean> view) {
        super(context, view);
        pageSize = 20;
        attendUserId = hu_id;
    }

    @Override
    public void onPageReceived(List<UserGirlBean> beans) {

    }

    @Override
    public void onPageData(List<UserGirlBean> items) {

    }

    /**
     * Only triggers the network fetch in loadNextPage; nothing is read locally here.
     */
    public void loadFromLocalCache() {
        loadNextPage();
    }

    @Override
    public void initViews() {
        url = ApiUrls.apiUrl("common_fans_list");
    }

    public void loadNextPage() {
        // A request already in flight, or no further page, makes this a no-op.
        if (loading || !hasNextPage()) {
            return;
        }
        loading = true;

        // Unlike the other two loaders in this package, there is no upper page cap here; paging
        // stops only when hasNextPage turns false.
        params.put("page", Integer.toString(currentPage + 1));
        params.put("pagesize", Integer.toString(pageSize));
        if (attendUserId != null) {
            params.put("attend_u_id", attendUserId);
        }
        fetchPagePost(params, 0);
    }

    @Override
    public void parseList(String string, int requestType) throws JSONException {
        // Reset before parsing, so a malformed response that throws still lets later loads run.
        loading = false;
        List<UserGirlBean> userGirlBeen;
        // A null or empty body becomes an immutable empty list.
        if (TextUtils.isEmpty(string)) {
            userGirlBeen = Collections.emptyList();
        } else {
            JSONArray array = new JSONArray(string);
            userGirlBeen = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                Gson gson = new Gson();
                UserGirlBean item = gson.fromJson(StringUtils.toStringOrEmpty(array.get(i)),
                        new TypeToken<UserGirlBean>() {
                        }.getType());
                // Null results from Gson are skipped rather than added.
                if (item != null) {
                    userGirlBeen.add(item);
                }


            }
        }

        onItemsLoaded(userGirlBeen, requestType);
    }

    /**
     * Skips the hasNextPage check and always requests page 1 with request type 1, resending
     * attend_u_id when set.
     */
    public void refresh() {
        if (loading) {
            return;
        }
        loading = true;
        params.put("page", Integer.toString(1));
        params.put("pagesize", Integer.toString(pageSize));
        if (attendUserId != null) {
            params.put("attend_u_id", attendUserId);
        }
        fetchPagePost(params, 1);
    }

    public void reload() {
        refresh();
    }

    @Override
    public void handleError(String errorMsg, int requestType) {
        // Cleared before delegating to super, so the flag is already down while the base error
        // handling runs.
        loading = false;
        super.handleError(errorMsg, requestType);
    }
}
