package com.zenvidor.hongyan.android.function.message;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.message.adapter.ConversationListAdapter;
import com.zenvidor.hongyan.android.function.message.bean.HongyanImUserInfo;
import com.zenvidor.hongyan.android.function.message.request.UserInfoRequest;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's IM user info provider: looks a user the IM cache lacks up through im_user_info
 * (UserInfoRequest) and fills the cache as the conversation list does. One lookup per user runs at
 * a time; whenKnown waits for it.
 */
public class ImUserInfoProvider implements RongIM.UserInfoProvider {
    private static final Map<String, List<Callback>> lookups = new HashMap<>();

    public interface Callback {
        /** On the main thread: the cached info, or null when the lookup found none. */
        void onUserInfo(UserInfo userInfo);
    }

    /** The answer reaches the kit through its cache, so none is returned here. */
    @Override
    public UserInfo getUserInfo(final String userId) {
        sfApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                lookUp(userId, null);
            }
        });
        return null;
    }

    /** On the main thread: calls back with the cached info, or once the lookup has ended. */
    public static void whenKnown(String userId, Callback callback) {
        UserInfo cached = RongContext.getInstance() == null ? null : RongContext.getInstance().getUserInfoFromCache(userId);
        if (cached != null) {
            callback.onUserInfo(cached);
        } else {
            lookUp(userId, callback);
        }
    }

    private static void lookUp(final String userId, Callback callback) {
        List<Callback> waiting = lookups.get(userId);
        if (waiting == null) {
            waiting = new ArrayList<>();
            lookups.put(userId, waiting);
            new UserInfoRequest(Collections.singletonList(userId), new SecureRequest.ResponseListener<Map<String, HongyanImUserInfo>>() {
                @Override
                public void onSuccess(Map<String, HongyanImUserInfo> userInfoMap) {
                    ConversationListAdapter.cacheUserInfo(userInfoMap);
                    ended(userId, userInfoMap.containsKey(userId) ? RongContext.getInstance().getUserInfoFromCache(userId) : null);
                }

                @Override
                public void onError(ErrorCollector error) {
                    ended(userId, null);
                }
            }).enqueue();
        }
        if (callback != null) {
            waiting.add(callback);
        }
    }

    private static void ended(String userId, UserInfo userInfo) {
        for (Callback callback : lookups.remove(userId)) {
            callback.onUserInfo(userInfo);
        }
    }
}
