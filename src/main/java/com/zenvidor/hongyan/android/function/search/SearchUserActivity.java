/*
 * Reuses the whole SearchActivity screen and flow and overrides only its two hooks: it searches
 * the search_user endpoint and opens OtherUserActivity for a tapped uid.
 */
package com.zenvidor.hongyan.android.function.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.function.otheruser.OtherUserActivity;

/**
 * 美女端搜索用户（按 ID 或昵称），点结果打开用户主页
 */
public class SearchUserActivity extends SearchActivity {

    /**
     * Declared here because calling SearchActivity.start() would open the parent screen, not this
     * one.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SearchUserActivity.class));
    }

    @Override
    protected String getSearchUrl() {
        return ApiUrls.apiUrl("search_user");
    }

    @Override
    protected void openResult(Context context, String uid) {
        OtherUserActivity.start(context, uid);
    }
}
