package com.dorlelor.adsdk.network;

import android.content.Context;

import com.dorlelor.adsdk.a.AdPreferences;
import com.dorlelor.adsdk.a.AdShowRecord;
import com.dorlelor.adsdk.util.DeviceIdUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Form params of the SDK's posts to its server.
 */
public class RequestParams {

    /**
     * What the server needs to check and credit a rewarded video: who watched it (publisher, app,
     * device) and the reward (its id, currency and amount).
     */
    public static Map<String, String> buildIncentParams(Context context, String rewardId, String currency,
                                                        float amount) {
        Map<String, String> params = new HashMap<>();
        params.put("publisher_id", AdShowRecord.getPublisherId(context));
        params.put("app_name", context.getPackageName());
        params.put("aid", DeviceIdUtils.getAndroidId(context));
        params.put("gaid", AdPreferences.getAdvertisingId(context));
        params.put("reward_id", rewardId);
        params.put("currency_name", currency);
        params.put("unit_amount", String.valueOf(amount));
        return params;
    }
}
