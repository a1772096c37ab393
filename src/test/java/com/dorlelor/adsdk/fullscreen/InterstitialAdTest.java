package com.dorlelor.adsdk.fullscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlelor.adsdk.a.AdShowRecord;
import com.dorlelor.adsdk.innermodel.Ad;
import com.dorlelor.adsdk.listener.AdLoadedListener;
import com.dorlelor.adsdk.listener.InterstitialListener;
import com.dorlelor.adsdk.listener.ListAdListener;
import com.dorlelor.adsdk.listener.NativeAdListener;
import com.dorlelor.adsdk.model.BaseAd;
import com.dorlelor.adsdk.view.NativeAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.AdServer;
import testsupport.Wait;

/**
 * InterstitialAd turns an ad response into a view, a native ad or a list, starting at
 * the first ad not yet shown.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    private AdServer server;
    private Application context;
    private String ads;
    private final List<Object> loaded = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        context = RuntimeEnvironment.getApplication();
        AdShowRecord.clearLastShowAd(context);
        ads = "[" + ad("fx") + "," + ad("us") + "]";
    }

    private String ad(String name) {
        return "{\"title\":\"" + name + " title\",\"packagename\":\"com.example." + name + "\",\"calltoaction\":\"Go\","
                + "\"impression_track_url\":[\"" + server.baseUrl() + "/track/impression?ad=" + name + "\"]}";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void givesTheFirstAdAsAViewAndRecordsItsImpression() {
        InterstitialAd ad = new InterstitialAd(context, "1001", "5001", ads);
        ad.setAdListener(new NativeAdListener() {
            public void onAdLoaded(View view) { loaded.add(view); }
            public void onAdClicked() { }
            public void onAdError(String s) { loaded.add(s); }
        });
        ad.loadAd();
        Wait.until("the impression", () -> server.received("/track/impression").size() == 1);
        NativeAdView view = (NativeAdView) loaded.get(0);
        assertTrue(texts(view).contains("fx title"));
        assertEquals("ad=fx", server.received("/track/impression").get(0));
        assertEquals("com.example.fx#", AdShowRecord.getLastShowAd(context));
    }

    @Test
    public void skipsTheAdsAlreadyShown() {
        AdShowRecord.recordLastShowAd(context, "com.example.fx");
        InterstitialAd ad = new InterstitialAd(context, "1001", "5001", ads);
        ad.setAdListener(new AdLoadedListener() {
            public void onAdLoaded(BaseAd baseAd) { loaded.add(baseAd); }
            public void onAdClicked() { }
            public void onAdError(String s) { loaded.add(s); }
        });
        ad.loadAd();
        Wait.until("the native ad", () -> !loaded.isEmpty());
        assertEquals("com.example.us", ((Ad) loaded.get(0)).getPackageName());

        // once every ad was shown, the record starts over from the first
        AdShowRecord.recordLastShowAd(context, "com.example.us");
        loaded.clear();
        ad.loadAd();
        Wait.until("the native ad", () -> !loaded.isEmpty());
        assertEquals("com.example.fx", ((Ad) loaded.get(0)).getPackageName());
        assertEquals("", AdShowRecord.getLastShowAd(context));
    }

    @Test
    public void givesAListOfTheRequestedCount() {
        ListAdListener listener = new ListAdListener() {
            public void onAdLoaded(List<BaseAd> list) { loaded.addAll(list); }
            public void onAdClicked() { }
            public void onAdError(String s) { loaded.add(s); }
        };
        InterstitialAd ad = new InterstitialAd(context, "1001", "5001", ads, 2);
        ad.setAdListener(listener);
        ad.loadAd();
        Wait.until("the list", () -> !loaded.isEmpty());
        assertEquals(2, loaded.size());
        assertEquals("us title", ((Ad) loaded.get(1)).getTitle());

        // a count of 1 gives the first ad; no count gives them all
        loaded.clear();
        ad = new InterstitialAd(context, "1001", "5001", ads, 1);
        ad.setAdListener(listener);
        ad.loadAd();
        Wait.until("the list of one", () -> !loaded.isEmpty());
        assertEquals("fx title", ((Ad) loaded.get(0)).getTitle());
        ad = new InterstitialAd(context, "1001", "5001", ads);
        ad.setAdListener(listener);
        ad.loadAd();
        Wait.until("the whole list", () -> loaded.size() == 3);
    }

    @Test
    public void belowAndroid13TakesTheCallbacksFromThisAppAlone() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        InterstitialAd ad = new InterstitialAd(context, "1002", "5001", ads);
        ad.setAdListener(new InterstitialListener() {
            public void onAdLoaded() { }
            public void onAdClicked() { loaded.add("clicked"); }
            public void onAdError(String s) { }
            public void onAdClosed() { }
        });
        ad.loadAd();
        ad.showAd();
        Intent click = new Intent("com.dorlelor.interstitial_callback")
                .putExtra("action_interstitial_callback_type", "interstitial_callback_click");
        otherApp(context).sendBroadcast(click);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loaded.isEmpty());
        context.sendBroadcast(click);
        Wait.until("the click", () -> loaded.size() == 1);
    }

    /** A context of another installed app. */
    static Context otherApp(Application app) throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);
        return app.createPackageContext(other.packageName, 0);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
