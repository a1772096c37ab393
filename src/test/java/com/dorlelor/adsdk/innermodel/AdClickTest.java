package com.dorlelor.adsdk.innermodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dorlelor.adsdk.a.AdSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import standin.AdServer;
import testsupport.Wait;

/**
 * A click: a direct store link opens at once, a click url is followed to the store link it
 * redirects to, and on timeout the ad's package page opens; the click urls are tracked.
 */
@RunWith(RobolectricTestRunner.class)
public class AdClickTest {
    private AdServer server;
    private Application context;
    private final AtomicInteger actions = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AdSettings.setAdTimeout(context, 6000L);
        server.stop();
    }

    private void click(String clickUrl) throws Exception {
        Ad ad = new Ad(new JSONObject().put("packagename", "com.example.fx").put("click_url", clickUrl)
                .put("click_track_url", new org.json.JSONArray().put(server.baseUrl() + "/track/click?ad=fx")));
        ad.setCreateTime(System.currentTimeMillis());
        ad.performAction(context, new Ad.ActionListener() {
            @Override
            public void onAction() {
                actions.incrementAndGet();
            }
        });
    }

    private String openedUri() {
        Intent intent = shadowOf(context).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void opensADirectStoreLinkAtOnce() throws Exception {
        click("https://play.google.com/store/apps/details?id=com.example.fx");
        assertEquals("market://details?id=com.example.fx", openedUri());
        assertEquals(1, actions.get());
        Wait.until("the click tracking", () -> server.received("/track/click").size() == 1);
    }

    @Test
    public void followsTheClickUrlToItsStoreLink() throws Exception {
        click(server.baseUrl() + "/click/com.example.us");
        Wait.until("the store page", () -> actions.get() == 1);
        assertEquals("market://details?id=com.example.us", openedUri());
        assertEquals(1, server.received("/click/com.example.us").size());
    }

    @Test
    public void opensThePackagePageAtOnceWithoutRedirect() throws Exception {
        Ad ad = new Ad(new JSONObject().put("packagename", "com.example.fx").put("redirect", 0)
                .put("click_url", server.baseUrl() + "/click/com.example.us"));
        ad.performAction(context, actions::incrementAndGet);
        assertEquals("market://details?id=com.example.fx", openedUri());
        assertEquals(1, actions.get());
    }

    @Test
    public void opensThePackagePageWhenTheRedirectTimesOut() throws Exception {
        AdSettings.setAdTimeout(context, 500L);
        click(server.baseUrl() + "/click/com.example.us?delay=3000");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(openedUri());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("market://details?id=com.example.fx", openedUri());
        assertEquals(1, actions.get());
    }
}
