package com.dorlelor.adsdk.network.core;

/**
 * How long one attempt may take, and how often a failed request is tried again; each retry
 * grows the timeout by the backoff multiplier.
 */
public class RetryPolicy {
    private int currentTimeout;
    private int retryCount;
    private final int maxRetries;
    private final float backoffMultiplier;

    public RetryPolicy() {
        this(2500, 1, 1f);
    }

    public RetryPolicy(int initialTimeoutMs, int maxRetries, float backoffMultiplier) {
        this.currentTimeout = initialTimeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    public int getCurrentTimeout() {
        return currentTimeout;
    }

    /**
     * Prepares the next attempt, or throws the error when no attempt is left.
     */
    public void retry(RequestError error) throws RequestError {
        retryCount++;
        currentTimeout += (int) (currentTimeout * backoffMultiplier);
        if (retryCount > maxRetries) {
            throw error;
        }
    }
}
