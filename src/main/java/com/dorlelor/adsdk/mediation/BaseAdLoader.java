/*
 * Holds the mediation config shared by the loaders and reacts to its arrival. A non-empty class
 * list is stored, configured is set and startLoad is replayed with the last loadRequested value,
 * so a load requested before the config arrived now runs. A null or empty list marks the loader
 * unconfigured and reports an error through onAdFailed.
 */
package com.dorlelor.adsdk.mediation;

import com.dorlelor.adsdk.network.response.AdResponse;
import com.dorlelor.adsdk.util.AdConfigLoader;

import java.util.List;
import java.util.Map;

abstract class BaseAdLoader implements AdConfigLoader.AdConfigCallback {
    protected boolean loadRequested;
    protected boolean configured;
    protected List<String> classNames;
    protected List<Integer> adIndexes;
    protected Map<String, Map<String, String>> adParams;

    abstract void startLoad(boolean loadRequested);

    @Override
    public void onAdLoaded(AdResponse adResponse) {
        List<String> classNameList = adResponse.getClassNames();
        if (classNameList != null && !classNameList.isEmpty()) {
            classNames = classNameList;
            adIndexes = adResponse.getAdIndexes();
            adParams = adResponse.getAdParams();
            configured = true;
            startLoad(loadRequested);
        }  else {
            configured = false;
            onAdFailed("Third-party network failed to provide an ad.");
        }
    }

    @Override
    public void onAdFailed(String error) {

    }
}
