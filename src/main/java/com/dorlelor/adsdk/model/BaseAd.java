package com.dorlelor.adsdk.model;

/**
 * What every ad of the SDK shows: the fields the ad's data fills in.
 */
public abstract class BaseAd {
    protected String title;
    protected String description;
    protected String callToAction;
    protected String coverImageUrl;
    protected String iconUrl;
    protected String subtitle;
    protected String clickUrl;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCallToAction() {
        return callToAction;
    }
}
