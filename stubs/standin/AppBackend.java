// Replacement for the app's own back end (its server info file and its web service), which cannot be had.
// It serves the data files of one folder (stubs/data) on 127.0.0.1 at a free port:
//   /testing/link_new.txt, /testing/link_backup.txt  the info file (info.txt), {server} replaced by this server's address
//   /testing/service1.asmx/<method>                   the web service that ServerClient calls
//   /page/<name>                                      a plain page for the links the info file gives (chat box, charts, privacy)
// Each web service call is kept in requests as method?query, in the order they came (the logs are the InsertLog_App_2 ones).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AppBackend {
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final File dataDir;
	private HttpServer server;

	public AppBackend(File dataDir) {
		this.dataDir = dataDir;
	}

	public AppBackend start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String body;
		if (path.equals("/testing/link_new.txt") || path.equals("/testing/link_backup.txt")) {
			body = read("info.txt").replace("{server}", url(""));
		} else if (path.startsWith("/testing/service1.asmx/")) {
			body = service(path.substring("/testing/service1.asmx/".length()), query);
		} else if (path.startsWith("/page/")) {
			body = "<html><body>" + path.substring("/page/".length()) + "</body></html>";
		} else {
			body = null;
		}
		byte[] bytes = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String service(String method, String query) throws IOException {
		requests.add(method + "?" + query);
		switch (method) {
		case "GetData_ST2_enc":
		case "GetData_ST2_Full_enc":
			return "MessageBody:" + Base64.getEncoder().encodeToString(stockData().getBytes(StandardCharsets.UTF_8));
		case "GetPopupMsg":
			return "MessageBody:" + read("popup.txt").trim();
		case "CheckExceptionList":
			// a licence check: always refuses
			return "MessageBody:F";
		case "CheckLogin_App":
			// a licence check: always refuses
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/Service1\">F</string>";
		case "InsertLog_App_2":
			return "MessageBody:OK";
		default:
			return null;
		}
	}

	// counter~#~update time~#~data: the counter changes when stocks.txt does; in the data, any "Name:" line ("Up:",
	// "Pending:", "PB:", "AO:", "NH:", "MC:") starts a section, each other line is a row; sections are joined by ~@~
	// and rows by ~!~
	private String stockData() throws IOException {
		String text = read("stocks.txt");
		StringBuilder data = new StringBuilder();
		boolean sectionStart = true;
		for (String line : text.split("\n")) {
			line = line.trim();
			if (line.matches("[A-Za-z]+:")) {
				data.append(data.length() == 0 ? "" : "~@~").append(line);
				sectionStart = true;
			} else if (!line.isEmpty()) {
				data.append(sectionStart ? "" : "~!~").append(line);
				sectionStart = false;
			}
		}
		String updated = new SimpleDateFormat("HH:mm:ss").format(new Date(new File(dataDir, "stocks.txt").lastModified()));
		return Integer.toHexString(text.hashCode()) + "~#~" + updated + "~#~" + data;
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
	}
}
