/*
 * Declares three callbacks: one for account updates, one for login changes and one for account
 * resets.
 */
package com.zenvidor.hongyan.android.function.account;

public interface AccountObserver {
    void onAccountUpdated();

    void onLoginChanged();

    void onAccountReset();
}
