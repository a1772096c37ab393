package com.dorlelor.adsdk.fullscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlelor.adsdk.VideoAdActivity;
import com.dorlelor.adsdk.innermodel.VideoAd;
import com.dorlelor.adsdk.a.AdShowRecord;
import com.dorlelor.adsdk.listener.VideoListener;
import com.dorlelor.adsdk.model.VideoReward;
import com.dorlelor.adsdk.util.VideoCache;
import com.dorlelor.adsdk.view.VideoAdView;
import com.dorlelor.adsdk.view.VideoEndView;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import standin.AdServer;
import testsupport.Wait;

/**
 * A caller loads a rewarded video from its zip, shows it, plays it to the end, gets its
 * reward and closes it; then the rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAdManagerTest {
    private static AdServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final Recorder listener = new Recorder();

    @BeforeClass
    public static void startServer() throws Exception {
        server = AdServer.start();
        System.setProperty("adsdk.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static class Recorder implements VideoListener {
        final List<String> events = new ArrayList<>();
        VideoReward reward;

        public void onAdClicked() { events.add("clicked"); }
        public void onAdError(String s) { events.add("error: " + s); }
        public void onAdClosed() { events.add("closed"); }
        public void onVideoLoaded() { events.add("loaded"); }
        public void onVideoRewarded(VideoReward reward) { this.reward = reward; events.add("rewarded"); }
        public void onVideoStarted() { events.add("started"); }
    }

    private static String ad(String packageName, String zip) {
        String base = server.baseUrl() + "/track/" + packageName;
        return "{\"title\":\"Stock Quiz\",\"description\":\"Test what you know\",\"calltoaction\":\"Install\","
                + "\"packagename\":\"" + packageName + "\",\"jump\":0,\"click_url\":\"" + base + "/landing\","
                + "\"click_track_url\":[\"" + base + "/click\"],"
                + "\"impression_track_url\":[\"" + base + "/impression\"],"
                + "\"source_url\":\"" + server.baseUrl() + "/files/" + zip + "\"}";
    }

    private static String config(int cap, boolean callback, String currency) {
        return "{\"frequency_for_cap\":" + cap + ",\"allow_dismiss\":false,\"is_reward\":true,"
                + "\"currency_name\":\"" + currency + "\",\"unit_amount\":5,\"is_callback\":" + callback
                + ",\"callback_url\":\"" + server.baseUrl() + "/v4/api/incent_callback\"}";
    }

    private VideoAdManager load(String slot, String ads, String config, String expected) {
        VideoAdManager manager = VideoAdManager.getInstance(app, "pub1", slot, ads, config);
        manager.setVideoListener(listener);
        listener.events.clear();
        manager.loadAd();
        Wait.until(expected, () -> listener.events.contains(expected));
        return manager;
    }

    private VideoAd showNext(VideoAdManager manager) {
        manager.showAd();
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? null : (VideoAd) started.getParcelableExtra("video_obj");
    }

    @Test
    public void loadsShowsPlaysToTheEndRewardsAndCloses() {
        VideoAdManager manager = load("8001", "[" + ad("com.example.video", "rewarded_video.zip") + "]",
                config(0, false, "coins"), "loaded");
        manager.showAd();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoAdActivity.class.getName(), intent.getComponent().getClassName());
        Wait.until("the impression", () -> server.received("/track/com.example.video/impression").size() == 1);

        VideoAdActivity activity = Robolectric.buildActivity(VideoAdActivity.class, intent).setup().get();
        Wait.until("started", () -> listener.events.contains("started"));
        VideoAdView view = (VideoAdView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(View.INVISIBLE, view.getClose().getVisibility());
        ShadowVideoView player = shadowOf(view.getVideoview());
        assertTrue(player.getVideoPath().endsWith("/video/rewarded_video/video_guide.mp4"));
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        player.setDuration(3000);
        view.getVideoview().seekTo(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("0:02", view.getmVideoProgressText().getText().toString());

        player.getOnCompletionListener().onCompletion(null);
        Wait.until("rewarded", () -> listener.events.contains("rewarded"));
        assertEquals("coins", listener.reward.getCurrency());
        assertEquals(5, listener.reward.getAmount());
        assertEquals("客户端", ShadowToast.getTextOfLatestToast());
        VideoEndView endView = view.getmVideoEndView();
        assertEquals(view, endView.getParent());
        TextView action = (TextView) ((ViewGroup) endView.getActionBtn()).getChildAt(0);
        assertEquals("Install", action.getText().toString());
        assertEquals(View.VISIBLE, view.getClose().getVisibility());

        // the end card's button: clicked, the landing page opens and the click is tracked
        action.performClick();
        Wait.until("clicked", () -> listener.events.contains("clicked"));
        Intent visit = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, visit.getAction());
        assertEquals(server.baseUrl() + "/track/com.example.video/landing", visit.getDataString());
        Wait.until("the click tracking", () -> server.received("/track/com.example.video/click").size() == 1
                && server.received("/track/com.example.video/landing").size() == 1);
        assertTrue(server.received("/track/com.example.video/landing").get(0).contains("video_totaltime=3000"));

        endView.getCloseView().performClick();
        Wait.until("closed", () -> listener.events.contains("closed"));
        assertTrue(activity.isFinishing());
        assertFalse(manager.isAdReady());
    }

    @Test
    public void theServerVerifiesTheRewardOrGivesNone() {
        String ads = "[" + ad("com.example.quiz", "rewarded_video.zip") + "]";
        VideoAdManager manager = load("8002", ads, config(0, true, "gems"), "loaded");
        showNext(manager);
        app.sendBroadcast(new Intent("com.dorlelor.video.complete"));
        Wait.until("rewarded", () -> listener.events.contains("rewarded"));
        assertEquals("gems", listener.reward.getCurrency());
        assertEquals(5, listener.reward.getAmount());
        String posted = server.received("/v4/api/incent_callback").get(0);
        assertTrue(posted, posted.contains("reward_id=8002") && posted.contains("currency_name=gems"));

        // without a currency the server's check fails: an empty reward
        manager.destroy();
        manager = load("8003", ads, config(0, true, ""), "loaded");
        showNext(manager);
        app.sendBroadcast(new Intent("com.dorlelor.video.complete"));
        Wait.until("rewarded", () -> listener.events.contains("rewarded"));
        assertEquals(0, listener.reward.getAmount());
    }

    @Test
    public void showsTheFirstUnshownAdUpToTheDailyCap() {
        String ads = "[" + ad("com.example.a", "rewarded_video.zip") + "," + ad("com.example.b", "rewarded_video.zip") + "]";
        VideoAdManager manager = load("8004", ads, config(2, false, "coins"), "loaded");
        assertEquals("com.example.a", showNext(manager).getPackageName());
        load("8004", ads, config(2, false, "coins"), "loaded");
        assertEquals("com.example.b", showNext(manager).getPackageName());
        load("8004", ads, config(2, false, "coins"), "loaded");
        assertEquals(null, showNext(manager));
        assertTrue(listener.events.contains("error: video ad has reached the upper limit"));

        // the next day counts again, from the first ad once all were shown
        AdShowRecord.saveVideoDate(app, "8004", "2000-01-01");
        assertEquals("com.example.a", showNext(manager).getPackageName());
    }

    @Test
    public void failsOnAFailedDownloadAndOnAZipWithoutItsVideo() throws Exception {
        String error = "error: Third-party network failed to provide an ad.";
        VideoAdManager manager = load("8005", "[" + ad("com.example.quiz", "missing.zip") + "]",
                config(0, false, "coins"), error);
        assertFalse(manager.isAdReady());

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("icon_url.png"));
            out.write(new byte[]{1, 2, 3});
        }
        VideoCache.get(app).put(server.baseUrl() + "/files/novideo.zip", zip.toByteArray());
        manager = load("8005", "[" + ad("com.example.quiz", "novideo.zip") + "]", config(0, false, "coins"), error);
        assertFalse(manager.isAdReady());
        assertEquals(null, showNext(manager));
    }

    @Test
    public void loadsAVideoWhoseUrlHasNoZipExtension() throws Exception {
        VideoCache.get(app).put(server.baseUrl() + "/files/quiz",
                Files.readAllBytes(Paths.get("stubs/data/adserver/rewarded_video.zip")));
        VideoAdManager manager = load("8006", "[" + ad("com.example.quiz", "quiz") + "]", config(0, false, "coins"), "loaded");
        assertTrue(manager.isAdReady());
    }

    @Test
    public void belowAndroid13TakesTheCompletionFromThisAppAlone() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        VideoAdManager manager = load("8007", "[" + ad("com.example.quiz", "rewarded_video.zip") + "]",
                config(0, false, "coins"), "loaded");
        showNext(manager);
        InterstitialAdTest.otherApp(app).sendBroadcast(new Intent("com.dorlelor.video.complete"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(listener.events.contains("rewarded"));
        app.sendBroadcast(new Intent("com.dorlelor.video.complete"));
        Wait.until("rewarded", () -> listener.events.contains("rewarded"));
    }
}
