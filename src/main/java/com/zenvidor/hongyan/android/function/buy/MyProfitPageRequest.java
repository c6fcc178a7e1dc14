/*
 * Loads a profit list one page at a time and gathers every entry into a single
 * MyProfitChildItemBean, which is returned to the listener after each page. loadNextPage posts
 * only when no request is in flight and createErrorListener reports pages left, and sets page to
 * loadedPage + 1. buildParams sends that page number. parseData then appends the page's entries,
 * takes lastPage from the response, and records the page as loaded.
 */
package com.zenvidor.hongyan.android.function.buy;

import com.zenvidor.hongyan.android.function.buy.bean.MyProfitChildItemBean;
import com.zenvidor.hongyan.android.function.buy.bean.MyProfitSingleItemBean;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfitPageRequest extends SecureRequest<MyProfitChildItemBean> {
    private MyProfitChildItemBean result = new MyProfitChildItemBean();
    /**
     * page is set to the page after the last loaded one before each post, so the first request
     * sends page=1. lastPage assumes 2 until a response reports last_page.
     */
    private int page = 0;
    private int loadedPage = 0;
    private int lastPage = 2;

    public MyProfitPageRequest(String url, ResponseListener<MyProfitChildItemBean> requestListener) {
        super(url, requestListener);
    }

    /**
     * True while pages remain. With page 2 and lastPage 3 it returns true, and once page 3 has
     * been loaded it returns false.
     */
    public boolean createErrorListener() {
        return lastPage > loadedPage;
    }



    public void loadNextPage() {
        if (!isRequested() && createErrorListener()) {
            // requestType is a base class field, set to 1 before each paged post.
            requestType = 1;
            page = loadedPage + 1;
            // Goes straight to the base class post once the page number is set, so buildParams
            // sees the new page.
            super.post();
        }
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        return params;
    }

    @Override
    public MyProfitChildItemBean parseData(JSONObject data) throws JSONException, IllegalStateException {
        // This local page shadows the field; this.page is used below to mark the requested page as
        // loaded.
        JSONObject page = data.optJSONObject("page");
        // If the response lacks the page object or its list, nothing is appended, but loadedPage
        // still advances below.
        if (page!=null&&page.has("list")) {
            if (page.has("last_page")) {
                lastPage = page.getInt("last_page");
            }
            // The list is read as a string and then parsed again into an array.
            JSONArray array = new JSONArray(page.optString("list"));
            JSONObject object = null;
            MyProfitSingleItemBean item = null;
            List<MyProfitSingleItemBean> arrayList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                object = array.getJSONObject(i);
                item = new MyProfitSingleItemBean();
                // Mapping: gift_name goes to left top, time to left bottom, nickname to right
                // bottom and sum_gold to right top. optString yields "" for missing keys, which
                // the adapter treats as no bottom text.
                item.setLeftTopStr(object.optString("gift_name"));
                item.setLeftBottomStr(object.optString("time"));
                item.setRightBottomStr(object.optString("nickname"));
                item.setRightTopStr(object.optString("sum_gold"));
                arrayList.add(item);
            }
            result.addDatasSingleItemBeanList(arrayList);
        }
        // Example: with page 2 requested and last_page 3, loadedPage becomes 2, so
        // createErrorListener still returns true and the next call asks for page 3.
        loadedPage = this.page;
        // The same result object is returned every time, so it holds the entries of every page
        // loaded so far.
        return result;
    }
}
