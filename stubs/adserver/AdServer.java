/*
 * Stand-in for the ad service, for tests and the start command; it is not the real service.
 * GET /ad?posId=P answers stubs/ads/P.json (a JSON array of ads; [] when there is no file), with
 * $SERVER replaced by this server's base URL. GET /img/NAME answers stubs/ads/img/NAME (404 when
 * absent). GET /report?... prints "report <query>" and answers 200.
 * Run: java stubs/adserver/AdServer.java PORT
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer {
	public final String url;
	// The queries of the reports received.
	public final List<String> reports = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	public AdServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		url = "http://localhost:" + server.getAddress().getPort();
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				String query = exchange.getRequestURI().getQuery();
				byte[] body = new byte[0];
				int status = 200;
				Path file;
				if (path.equals("/ad")) {
					Matcher posId = Pattern.compile("(?:^|&)posId=([^&]*)").matcher(query == null ? "" : query);
					file = Paths.get("stubs/ads", (posId.find() ? posId.group(1) : "") + ".json");
					String ads = Files.isRegularFile(file) ? Files.readString(file).replace("$SERVER", url) : "[]";
					body = ads.getBytes(StandardCharsets.UTF_8);
				} else if (path.startsWith("/img/") && Files.isRegularFile(file = Paths.get("stubs/ads/img", path.substring(5)))) {
					body = Files.readAllBytes(file);
				} else if (path.equals("/report")) {
					System.out.println("report " + query);
					reports.add(query);
				} else {
					status = 404;
				}
				exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println("ad server on " + new AdServer(Integer.parseInt(args[0])).url);
	}
}
