/*
 * Decides whether a login state exists from cached PreferenceHelper values alone, with no network
 * or session check.
 */
package com.zenvidor.hongyan.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zenvidor.hongyan.android.cache.PreferenceHelper;

import java.util.List;
import java.util.Map;

public class LoginStateUtils {

    public static boolean isLoggedIn(Context context) {
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);

        // 已保存手机号或已有账号记录即视为已登录
        if (!TextUtils.isEmpty(preferenceHelper.getString("phone",
                (String) null))) {
            return true;
        }

        // A null account list counts as not logged in, the same as an empty one.
        List<Map<String, String>> accounts = preferenceHelper.getAccountList();
        return accounts != null && accounts.size() > 0;
    }
}
