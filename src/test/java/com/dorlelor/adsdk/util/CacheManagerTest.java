package com.dorlelor.adsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import testsupport.Wait;

/**
 * CacheManager.load puts a url's bitmap into an ImageView through the request queue, and
 * a second load of the url comes from the memory cache.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
    // a 4 x 2 red PNG
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAACCAIAAADwyuo0AAAAEElEQVR4nGM4o6QERwzIHABz6giB6pZQ+wAAAABJRU5ErkJggg==");
    private final AtomicInteger hits = new AtomicInteger();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/icon.png", exchange -> {
            hits.incrementAndGet();
            exchange.sendResponseHeaders(200, PNG.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(PNG);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void loadsTheBitmapOnceThenFromTheMemoryCache() {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";
        final ImageView first = new ImageView(RuntimeEnvironment.getApplication());
        CacheManager.load(RuntimeEnvironment.getApplication(), first, url);
        Wait.until("the icon in the view", () -> first.getDrawable() != null);
        assertEquals(4, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());

        ImageView second = new ImageView(RuntimeEnvironment.getApplication());
        CacheManager.load(RuntimeEnvironment.getApplication(), second, url);
        assertNotNull("a cached bitmap is set at once", second.getDrawable());
        assertEquals(1, hits.get());
    }
}
