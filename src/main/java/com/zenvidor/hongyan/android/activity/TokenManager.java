package com.zenvidor.hongyan.android.activity;

import com.zenvidor.hongyan.android.common.RefreshTokenRequest;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

/**
 * Refreshes the IM token of a logged-in account at launch: the new token is stored on the account
 * before the listener hears of it. One refresh is held at a time, so that release() can drop it.
 */
public class TokenManager {

    private static RefreshTokenRequest request;

    /** Builds the refresh request; the caller sends it. */
    public static RefreshTokenRequest refreshRequest(final SecureRequest.ResponseListener<String> listener) {
        release();
        request = new RefreshTokenRequest(new SecureRequest.ResponseListener<String>() {
            @Override
            public void onSuccess(String token) {
                AccountManager.getInstance().setRongToken(token);
                listener.onSuccess(token);
            }

            @Override
            public void onError(ErrorCollector error) {
                listener.onError(error);
            }
        });
        return request;
    }

    /** Cancels the refresh held, so its listener is no longer called. */
    public static void release() {
        if (request != null) {
            request.cancelAndRelease();
            request = null;
        }
    }
}
