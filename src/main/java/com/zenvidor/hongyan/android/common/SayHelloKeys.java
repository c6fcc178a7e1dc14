/*
 * Builds storage keys scoped to the signed-in user by appending the account's uid to a fixed
 * prefix. Account info must be present when these are called.
 */
package com.zenvidor.hongyan.android.common;

import com.zenvidor.hongyan.android.function.account.AccountManager;

public class SayHelloKeys {
    public static String sayHelloFlagKey() {
        return "has_sayhello_" + AccountManager.getInstance().getAccountInfo().getUid();
    }

    public static String sayHelloCountKey() {
        return "key_say_hello_count_" + AccountManager.getInstance().getAccountInfo().getUid();
    }
}
