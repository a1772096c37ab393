package com.dorlelor.adsdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.dorlelor.adsdk.listener.InterstitialListener;
import com.dorlelor.adsdk.listener.NativeAdListener;
import com.dorlelor.adsdk.network.response.AdResponse;
import com.dorlelor.adsdk.view.NativeAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.AdServer;
import testsupport.Wait;

/**
 * The mediation chain: a slot's config from the server, and the move to the next adapter when
 * one fails or does not answer in time; a network that answers inside its load call is not timed
 * out, and a new load after every network failed starts again from the first.
 */
@RunWith(RobolectricTestRunner.class)
public class HandlerFallbackTest {
    private static final String ADS = "[{\"title\":\"fx\",\"packagename\":\"com.example.fx\"}]";
    private static final String INSTANT = "com.dorlelor.adsdk.mediation.HandlerFallbackTest$Instant";
    private static int destroyed;
    private AdServer server;
    private Application context;
    private final List<String> events = new ArrayList<>();

    /** A network that never answers. */
    public static class SilentAdapter extends BannerAdapter {
        protected void destroy() { }
        public void loadBanner(Context context, Map<String, String> extraKeys, BannerListener listener) { }
    }

    /** Networks that answer inside their load call: an ad when the entry has data, else an error. */
    public static class InstantBanner extends BannerAdapter {
        protected void destroy() { destroyed++; }
        public void loadBanner(Context context, Map<String, String> extraKeys, BannerListener listener) {
            if (extraKeys.containsKey("data")) listener.onAdLoaded(new View(context)); else listener.onAdError("none");
        }
    }

    public static class InstantInterstitial extends InterstitialAdapter {
        public void destroy() { destroyed++; }
        public void showInterstitial() { }
        public boolean isAdReady() { return true; }
        public void loadInterstitial(Context context, Map<String, String> extraKeys,
                                     InterstitialAdapter.InterstitialListener listener) {
            if (extraKeys.containsKey("data")) listener.onAdLoaded(); else listener.onAdError("none");
        }
    }

    @Before
    public void setUp() throws Exception {
        destroyed = 0;
        server = AdServer.start();
        System.setProperty("adsdk.server", server.baseUrl());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Map<String, Map<String, String>> params(String... data) {
        Map<String, Map<String, String>> params = new HashMap<>();
        for (int i = 0; i < data.length; i++) {
            Map<String, String> entry = new HashMap<>();
            entry.put("data", data[i]);
            params.put(i + (i == 0 ? "com.dorlelor.adsdk.mediation.HandlerFallbackTest$SilentAdapter"
                    : "com.dorlelor.adsdk.mediation.SdkBannerAdapter"), entry);
            params.put(i + "com.dorlelor.adsdk.mediation.SdkInterstitialAdapter", entry);
        }
        return params;
    }

    /** Both instant networks at indexes 0 and 1, all with one entry. */
    private Map<String, Map<String, String>> instant(Map<String, String> entry) {
        Map<String, Map<String, String>> params = new HashMap<>();
        for (String key : Arrays.asList("0Banner", "1Banner", "0Interstitial", "1Interstitial")) {
            params.put(key.charAt(0) + INSTANT + key.substring(1), entry);
        }
        return params;
    }

    private InterstitialListener interstitialListener() {
        return new InterstitialListener() {
            public void onAdClosed() { events.add("closed"); }
            public void onAdLoaded() { events.add("loaded"); }
            public void onAdClicked() { events.add("clicked"); }
            public void onAdError(String s) { events.add("error"); }
        };
    }

    @Test
    public void triesTheNextAdapterWhenOneFails() {
        List<String> names = Arrays.asList("PS#com.dorlelor.adsdk.mediation.SdkInterstitialAdapter",
                "PS#com.dorlelor.adsdk.mediation.SdkInterstitialAdapter");
        InterstitialHandler handler = new InterstitialHandler(context, names, Arrays.asList(0, 1),
                params("[]", ADS), interstitialListener());
        handler.loadAd();
        Wait.until("an answer", () -> !events.isEmpty());
        assertEquals(Arrays.asList("loaded"), events);
        assertTrue(handler.isReady());
    }

    @Test
    public void triesTheNextAdapterWhenOneTimesOut() {
        final List<View> views = new ArrayList<>();
        List<String> names = Arrays.asList("XX#com.dorlelor.adsdk.mediation.HandlerFallbackTest$SilentAdapter",
                "PS#com.dorlelor.adsdk.mediation.SdkBannerAdapter");
        BannerHandler handler = new BannerHandler(context, names, Arrays.asList(0, 1), params("", ADS),
                new NativeAdListener() {
                    public void onAdLoaded(View view) { views.add(view); }
                    public void onAdClicked() { }
                    public void onAdError(String s) { events.add(s); }
                });
        handler.loadAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9000));
        assertTrue(views.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Wait.until("the banner", () -> !views.isEmpty());
        assertTrue(views.get(0) instanceof NativeAdView);
        assertTrue(events.isEmpty());
    }

    @Test
    public void loadsAConfigEntryWithoutPlacementIds() throws Exception {
        AdResponse config = new AdResponse("[{\"platform\":\"PS\",\"custom_cls\":"
                + "\"com.dorlelor.adsdk.mediation.SdkInterstitialAdapter\",\"data\":" + ADS + "}]");
        new InterstitialHandler(context, config.getClassNames(), config.getAdIndexes(), config.getAdParams(),
                interstitialListener()).loadAd();
        Wait.until("an answer", () -> !events.isEmpty());
        assertEquals(Arrays.asList("loaded"), events);
    }

    @Test
    public void anEmptyOrFailedConfigIsAnError() {
        InterstitialLoader loader = new InterstitialLoader(context, "5001", "9999");
        loader.setListener(interstitialListener());
        loader.load();
        Wait.until("the empty config's error", () -> events.size() == 1);
        assertEquals("slot_id=9999", server.received("/v3/mediation/config").get(0).replaceAll(".*&", ""));

        server.stop();
        loader = new InterstitialLoader(context, "5001", "1002");
        loader.setListener(interstitialListener());
        Wait.until("the failed config's error", () -> events.size() == 2);
        assertEquals(Arrays.asList("error", "error"), events);
    }

    @Test
    public void aNetworkThatAnswersInsideItsLoadIsNotTimedOut() {
        Map<String, String> entry = new HashMap<>();
        entry.put("data", ADS);
        // no listener yet, as when the caller sets it after load()
        new BannerHandler(context, Arrays.asList("XX#" + INSTANT + "Banner", "XX#" + INSTANT + "Banner"),
                Arrays.asList(0, 1), instant(entry), null).loadAd();
        new InterstitialHandler(context, Arrays.asList("XX#" + INSTANT + "Interstitial", "XX#" + INSTANT + "Interstitial"),
                Arrays.asList(0, 1), instant(entry), null).loadAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(0, destroyed);
    }

    @Test
    public void aNewLoadAfterEveryNetworkFailedStartsAgainFromTheFirst() {
        Map<String, String> entry = new HashMap<>();
        BannerHandler banner = new BannerHandler(context, Arrays.asList("XX#" + INSTANT + "Banner"), Arrays.asList(0),
                instant(entry), new NativeAdListener() {
                    public void onAdLoaded(View view) { events.add("banner"); }
                    public void onAdClicked() { }
                    public void onAdError(String s) { events.add("error"); }
                });
        InterstitialHandler interstitial = new InterstitialHandler(context, Arrays.asList("XX#" + INSTANT + "Interstitial"),
                Arrays.asList(0), instant(entry), interstitialListener());
        banner.loadAd();
        interstitial.loadAd();
        entry.put("data", ADS);
        banner.loadAd();
        interstitial.loadAd();
        assertEquals(Arrays.asList("error", "error", "banner", "loaded"), events);
    }
}
