/*
 * Reads video placement settings from a JSONObject once, in the constructor, and exposes them
 * through getters.
 */
package com.dorlelor.adsdk.innermodel;

import org.json.JSONObject;

/**
 * Video Config, parsed from the keys:
 * <p/>
 * "frequency_for_cap",
 * "allow_dismiss",
 * "is_reward",
 * "currency_name",
 * "unit_amount",
 * "display_pre_video",
 * "display_post_video",
 * "is_callback",
 * "callback_url"
 */
public class VideoConfig {

    private int frequencyCap;
    private boolean canDismiss;
    private boolean isReward;
    private String currencyName;
    private float unitAmount;
    private boolean displayPreVideo;
    private boolean displayPostVideo;
    private boolean isCallback;
    private String callbackUrl;


    /**
     * The object must not be null; missing keys give 0, false or "".
     */
    public VideoConfig(JSONObject jsonObject) {
        frequencyCap = jsonObject.optInt("frequency_for_cap");
        canDismiss = jsonObject.optBoolean("allow_dismiss");
        isReward = jsonObject.optBoolean("is_reward");
        currencyName = jsonObject.optString("currency_name");
        // optDouble returns NaN for a missing key, so unitAmount becomes NaN; the cast to float
        // also rounds values such as 0.1 to the nearest float.
        unitAmount = (float) jsonObject.optDouble("unit_amount");
        displayPreVideo = jsonObject.optBoolean("display_pre_video");
        displayPostVideo = jsonObject.optBoolean("display_post_video");
        isCallback = jsonObject.optBoolean("is_callback");
        callbackUrl = jsonObject.optString("callback_url");
    }

    public int getFrequencyCap() {
        return frequencyCap;
    }

    public boolean canDismiss() {
        return canDismiss;
    }

    public boolean isReward() {
        return isReward;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public float getUnitAmount() {
        return unitAmount;
    }

    public boolean isCallback() {
        return isCallback;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    /**
     * Includes every field except callbackUrl, using m-prefixed labels that differ from the field
     * names.
     */
    @Override
    public String toString() {
        return "VideoConfig{" +
                "mFrequencyCap=" + frequencyCap +
                ", mCanDismiss=" + canDismiss +
                ", isReward=" + isReward +
                ", mCurrencyName='" + currencyName +
                "', mAmount=" + unitAmount +
                ", mDisplayPreVideo=" + displayPreVideo +
                ", mDisplayPostVideo=" + displayPostVideo +
                ", mCallbackService=" + isCallback +
                '}';
    }
}
