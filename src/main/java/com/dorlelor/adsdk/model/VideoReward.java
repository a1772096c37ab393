package com.dorlelor.adsdk.model;

/**
 * The reward a finished rewarded video gives: a currency and an amount, or nothing.
 */
public class VideoReward {
    private final String currency;
    private final int amount;

    private VideoReward(String currency, int amount) {
        this.currency = currency;
        this.amount = amount;
    }

    public static VideoReward create(String currency, int amount) {
        return new VideoReward(currency, amount);
    }

    public static VideoReward empty() {
        return new VideoReward("", 0);
    }

    public String getCurrency() {
        return currency;
    }

    public int getAmount() {
        return amount;
    }
}
