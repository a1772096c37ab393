package com.dorlelor.adsdk.network.response;

import com.dorlelor.adsdk.innermodel.PlatformConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A slot's mediation config: the server's JSON array of platform entries, in the order to try.
 */
public class AdResponse {
    private List<String> classNames = new ArrayList<>();
    private List<Integer> adIndexes = new ArrayList<>();
    private Map<String, Map<String, String>> adParams = new HashMap<>();

    public AdResponse(String response) throws JSONException {
        JSONArray entries = new JSONArray(response);
        for (int i = 0; i < entries.length(); i++) {
            PlatformConfig config = new PlatformConfig(entries.getJSONObject(i));
            classNames.add(config.getPlatform() + "#" + config.getCustomClass());
            adIndexes.add(i);
            adParams.put(i + config.getCustomClass(), config.getPlacementParams());
        }
    }

    public List<String> getClassNames() {
        return classNames;
    }

    public List<Integer> getAdIndexes() {
        return adIndexes;
    }

    public Map<String, Map<String, String>> getAdParams() {
        return adParams;
    }
}
