package com.dorlelor.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorlelor.adsdk.a.AdPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AdServer;
import testsupport.Wait;

/**
 * The init uploads the installed apps once a day, not on the first day.
 */
@RunWith(RobolectricTestRunner.class)
public class InitTest {
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        System.setProperty("adsdk.server", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void uploadsTheInstalledAppsWhenADayHasPassed() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        AdSdk.init(context, "5001");
        AdPreferences.setLastReportTime(context, System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        AdSdk.init(context, "5001");
        AdSdk.init(context, "5001");
        Wait.until("the upload", () -> !server.received("/v3/event/collection_apps").isEmpty());
        Thread.sleep(300);
        assertEquals(1, server.received("/v3/event/collection_apps").size());
        String upload = server.received("/v3/event/collection_apps").get(0);
        assertTrue(upload, upload.contains("publisher_id=5001") && upload.contains("app_name=hk.com.renlanex.myapp2"));
    }
}
