/*
 * Base type for a login provider: it supplies its registry name, receives the Application through
 * attach, and reports results through LoginCallback.
 */
package com.zenvidor.hongyan.android.login.platform;

import android.app.Application;

public abstract class LoginPlatform<T> {
    protected Application application;

    /**
     * Stores the Application before calling onAttached, so subclasses can use the field inside
     * that hook.
     */
    public void attach(Application application) {
        this.application = application;
        onAttached();
    }


    public abstract String getName();

    public abstract void onAttached();

    public interface LoginCallback<T> {
        void onSuccess(T result);

        void onFailure(String error);
    }
}
