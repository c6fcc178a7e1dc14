package com.zenvidor.hongyan.android.function.mine.cache;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.function.account.AccountManager;

import org.json.JSONObject;

/**
 * Keeps the signed-in user's last profile JSON in preferences, per uid, so the mine page can show
 * it when offline.
 */
public class UserCache {
    private static UserCache instance;

    private UserCache() {
    }

    public static synchronized UserCache getInstance() {
        if (instance == null) {
            instance = new UserCache();
        }
        return instance;
    }

    private String key() {
        return "cached_user_" + AccountManager.getInstance().getAccountInfo().getUid();
    }

    /**
     * Profiles of other users, which go through the same request, are not kept.
     */
    public void update(JSONObject user) {
        if (user == null || !user.optString("uid").equals(AccountManager.getInstance().getAccountInfo().getUid())) {
            return;
        }
        PreferenceHelper.getInstance(sfApplication.getContext()).put(key(), user.toString()).apply();
    }

    /**
     * The stored JSON text, or null when nothing was stored for this uid.
     */
    public String getCachedUser() {
        return PreferenceHelper.getInstance(sfApplication.getContext()).getString(key(), null);
    }
}
