package com.dorlelor.adsdk.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorlelor.adsdk.a.AdPreferences;
import com.dorlelor.adsdk.a.AdSettings;
import com.dorlelor.adsdk.util.HashUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.AdServer;
import testsupport.Wait;

/**
 * Tracking urls are sent once per timestamp, failed ones are resent after the next
 * success, and analysis events go out only when enabled, as one form.
 */
@RunWith(RobolectricTestRunner.class)
public class ImpressionTrackerTest {
    private AdServer server;
    private Application context;

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        System.setProperty("adsdk.server", server.baseUrl());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tracksAUrlOncePerTimestamp() throws Exception {
        final String url = server.baseUrl() + "/track/impression?ad=fx";
        ImpressionTracker.trackEvents(context, 1000L, new String[]{url});
        Wait.until("the tracked time", () -> {
            try {
                return AdPreferences.getLong(context, HashUtils.md5(url)) == 1000L;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        ImpressionTracker.trackEvents(context, 1000L, new String[]{url});
        ImpressionTracker.trackEvents(context, 2000L, new String[]{url});
        Wait.until("the second impression", () -> server.received("/track/impression").size() >= 2);
        Thread.sleep(300);
        assertEquals(2, server.received("/track/impression").size());
    }

    @Test
    public void resendsAFailedUrlAfterTheNextSuccess() {
        ImpressionTracker.trackEvents(context, 1000L, new String[]{server.baseUrl() + "/gone"});
        Wait.until("the failure kept", () -> AdPreferences.getUnsuccessReports(context) != null);
        assertEquals(1, server.received("/gone").size());
        ImpressionTracker.trackEvents(context, 1000L, new String[]{server.baseUrl() + "/track/click"});
        Wait.until("the resend", () -> server.received("/gone").size() == 2);
    }

    @Test
    public void reportsAnalysisEventsWhenEnabled() throws Exception {
        ImpressionTracker.reportAnalysis(context, "PS", "ads_error", "off");
        AdSettings.setAdReportEnabled(context, true);
        ImpressionTracker.reportAnalysis(context, "PS", "ads_ready", "on");
        Wait.until("the event", () -> !server.received("/v3/event/analysis").isEmpty());
        Thread.sleep(300);
        List<String> events = server.received("/v3/event/analysis");
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("publisherId="));
        assertTrue(events.get(0), events.get(0).endsWith("&platform=PS&event=ads_ready&extra=on"));
    }
}
