// Stand-in for the ad SDK's server (an ad service, not rebuilt), on 127.0.0.1 and a free port.
// It serves the files of stubs/data/adserver under /files/, a slot's mediation config from
// slot-<slot_id>.json there ("{server}" in it becomes this server's address), tracking urls
// (/track/...) answering "success", click urls (/click/<package>, optional delay=ms) that redirect
// to the package's store page, the installed-apps upload and analysis events, and the rewarded
// video's check (POST /v4/api/incent_callback). Every request is recorded by path: its query for
// a GET, its body for a POST.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class AdServer {
    private static final File DATA = new File("stubs/data/adserver");
    private final HttpServer server;
    private final Map<String, List<String>> received = new HashMap<>();

    private AdServer(HttpServer server) {
        this.server = server;
    }

    public static AdServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final AdServer adServer = new AdServer(http);
        http.createContext("/", exchange -> {
            try {
                adServer.handle(exchange);
            } catch (Exception e) {
                adServer.send(exchange, 500, e.toString());
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return adServer;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * What each request to the path carried, in order: the query of a GET, the body of a POST.
     */
    public List<String> received(String path) {
        synchronized (received) {
            List<String> list = received.get(path);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String data = "POST".equals(exchange.getRequestMethod()) ? readBody(exchange.getRequestBody())
                : query == null ? "" : query;
        synchronized (received) {
            received.computeIfAbsent(path, k -> new ArrayList<>()).add(data);
        }
        Map<String, String> params = parse(data);
        if (path.startsWith("/files/")) {
            File file = new File(DATA, path.substring("/files/".length()));
            if (!file.isFile() || !file.getParentFile().equals(DATA)) {
                send(exchange, 404, "no such file");
                return;
            }
            String type = URLConnection.guessContentTypeFromName(file.getName());
            exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else if (path.equals("/v3/mediation/config")) {
            File file = new File(DATA, "slot-" + params.get("slot_id") + ".json");
            String config = file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "[]";
            send(exchange, 200, config.replace("{server}", baseUrl()));
        } else if (path.startsWith("/track/") || path.startsWith("/v3/event/")) {
            send(exchange, 200, "success");
        } else if (path.startsWith("/click/")) {
            if (params.containsKey("delay")) {
                Thread.sleep(Long.parseLong(params.get("delay")));
            }
            exchange.getResponseHeaders().set("Location",
                    "https://play.google.com/store/apps/details?id=" + path.substring("/click/".length()));
            send(exchange, 302, "");
        } else if (path.equals("/v4/api/incent_callback")) {
            boolean complete = !isEmpty(params.get("reward_id")) && !isEmpty(params.get("currency_name"))
                    && !isEmpty(params.get("unit_amount"));
            send(exchange, 200, complete ? "{\"status\":1}" : "{\"status\":0}");
        } else {
            send(exchange, 404, "not found");
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private void send(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, text.getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
