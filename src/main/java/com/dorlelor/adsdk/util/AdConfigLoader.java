package com.dorlelor.adsdk.util;

import android.content.Context;

import com.dorlelor.adsdk.a.AdSettings;
import com.dorlelor.adsdk.network.core.RequestError;
import com.dorlelor.adsdk.network.core.RequestListeners;
import com.dorlelor.adsdk.network.request.ApiRequest;
import com.dorlelor.adsdk.network.response.AdResponse;

import org.json.JSONException;

/**
 * Asks the SDK's server for a slot's mediation config.
 */
public class AdConfigLoader {
    private static final String CONFIG_PATH = "/v3/mediation/config";
    private static AdConfigLoader instance;

    public interface AdConfigCallback {
        void onAdLoaded(AdResponse adResponse);

        void onAdFailed(String error);
    }

    public static synchronized AdConfigLoader getInstance() {
        if (instance == null) {
            instance = new AdConfigLoader();
        }
        return instance;
    }

    public void requestConfig(Context context, final AdConfigCallback callback, String publisherId, String slotId,
                              boolean flag) {
        StringBuilder url = new StringBuilder(AdSettings.getServer() + CONFIG_PATH);
        UrlUtils.appendParam(url, "publisher_id", publisherId);
        UrlUtils.appendParam(url, "slot_id", slotId);
        ApiRequest request = new ApiRequest(context, 0, url.toString(),
                new RequestListeners.ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            callback.onAdLoaded(new AdResponse(response));
                        } catch (JSONException e) {
                            callback.onAdFailed("Bad mediation config: " + e.getMessage());
                        }
                    }
                }, new RequestListeners.ErrorListener() {
                    @Override
                    public void onErrorResponse(RequestError error) {
                        callback.onAdFailed("Mediation config failed: " + error.getMessage());
                    }
                });
        request.setTag("config");
        NetworkManager.getInstance(context).add(request);
    }
}
