/*
 * Creates mediation adapters by reflection from a fully qualified class name. The static methods
 * delegate to one shared instance, which loads the class, checks that it extends the requested
 * adapter type and calls its no-argument constructor. Any failure, such as an unknown class, the
 * wrong type, no such constructor or a throwing constructor, propagates as an exception to the
 * caller.
 */
package com.dorlelor.adsdk.mediation;

import java.lang.reflect.Constructor;

class AdapterFactory {

    private static AdapterFactory INSTANCE = new AdapterFactory();

    static InterstitialAdapter createInterstitialAdapter(String classAdapterName) throws Exception {
        return INSTANCE.instantiateInterstitial(classAdapterName);
    }

    static BannerAdapter createBannerAdapter(String classAdapterName) throws Exception {
        return INSTANCE.instantiateBanner(classAdapterName);
    }

    private InterstitialAdapter instantiateInterstitial(String classAdapterName) throws Exception {
        Class<? extends InterstitialAdapter> adapterClass = Class.forName(classAdapterName)
                .asSubclass(InterstitialAdapter.class);
        Constructor<? extends InterstitialAdapter> constructor = adapterClass
                .getDeclaredConstructor();
        // setAccessible lets a private or package-private no-argument constructor be used as well.
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private BannerAdapter instantiateBanner(String classAdapterName) throws Exception {
        Class<? extends BannerAdapter> adapterClass = Class.forName(classAdapterName)
                .asSubclass(BannerAdapter.class);
        Constructor<? extends BannerAdapter> constructor = adapterClass
                .getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
