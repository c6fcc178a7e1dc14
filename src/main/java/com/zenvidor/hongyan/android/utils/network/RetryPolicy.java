package com.zenvidor.hongyan.android.utils.network;

import com.android.volley.VolleyError;

public class RetryPolicy implements com.android.volley.RetryPolicy {

    /**
     * The current timeout in milliseconds.
     */
    private int timeoutMs;

    /**
     * The maximum number of retries.
     */
    private final int maxRetries;

    /**
     * The backoff multiplier applied to the timeout on each retry.
     */
    private final float backoffMultiplier;

    /**
     * The current retry count.
     */
    private int attemptCount;

    public RetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getCurrentTimeout() {
        return timeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return attemptCount;
    }

    protected boolean hasAttemptRemaining() {
        return attemptCount <= maxRetries;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        attemptCount++;
        timeoutMs += (int) (timeoutMs * backoffMultiplier);
        if (!hasAttemptRemaining()) {
            throw error;
        }
    }
}
