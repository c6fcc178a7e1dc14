package com.zenvidor.hongyan.android.utils.network;

/**
 * Retry policy with a caller-chosen timeout and retry count.
 */
public class CustomRetryPolicy extends RetryPolicy {

    public CustomRetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier) {
        super(timeoutMs, maxRetries, backoffMultiplier);
    }
}
