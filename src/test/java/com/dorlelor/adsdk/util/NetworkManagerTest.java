package com.dorlelor.adsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorlelor.adsdk.network.core.RequestError;
import com.dorlelor.adsdk.network.core.RetryPolicy;
import com.dorlelor.adsdk.network.request.ApiRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import testsupport.Wait;

/**
 * The request layer's error and retry path: a request is tried once more per allowed retry, an
 * HTTP error that outlasts them reaches the error listener, and a retry that succeeds reaches the
 * response listener.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {
    private final AtomicInteger hits = new AtomicInteger();
    private final AtomicReference<String> response = new AtomicReference<>();
    private final AtomicReference<RequestError> error = new AtomicReference<>();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /fail answers 500 every time; /flaky answers 503 the first time, then "ok"
        server.createContext("/", exchange -> {
            int hit = hits.incrementAndGet();
            boolean ok = exchange.getRequestURI().getPath().equals("/flaky") && hit > 1;
            byte[] body = (ok ? "ok" : "down").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(ok ? 200 : hit == 1 ? 503 : 500, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void send(String path, int maxRetries) {
        ApiRequest request = new ApiRequest(RuntimeEnvironment.getApplication(), 0,
                "http://127.0.0.1:" + server.getAddress().getPort() + path, response::set, error::set);
        request.setRetryPolicy(new RetryPolicy(2000, maxRetries, 1f));
        NetworkManager.getInstance(RuntimeEnvironment.getApplication()).add(request);
        Wait.until("an answer", () -> response.get() != null || error.get() != null);
    }

    @Test
    public void anErrorReachesTheErrorListenerAfterTheAllowedRetries() {
        send("/fail", 2);
        assertEquals(3, hits.get());
        assertTrue(error.get().getMessage().startsWith("HTTP 500 "));
        assertEquals(null, response.get());
    }

    @Test
    public void aRetryThatSucceedsReachesTheResponseListener() {
        send("/flaky", 1);
        assertEquals(2, hits.get());
        assertEquals("ok", response.get());
        assertEquals(null, error.get());
    }
}
