// Stand-in for the banner-ad server of jp.tjkapp.adfurikunsdk: a small HTTP server on 127.0.0.1 at
// a port the run chooses (0 = any free one). It serves the slot config of any app key
// (GET /getinfo?app_id=KEY) with one ad entry whose creative is a plain HTML placeholder, answers
// the impression (/imp) and click (/click) beacons and the placeholder's link (/landing), and keeps
// the paths of the requests it received. start() also points the package's settings at it.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class LocalAdServer {
	private final HttpServer server;
	private final List<String> requests = new ArrayList<>();

	public LocalAdServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a server on a free port and sets the base URL and app key settings to it. */
	public static LocalAdServer start(String appKey) throws IOException {
		LocalAdServer s = new LocalAdServer(0);
		System.setProperty("adfurikun.base_url", s.baseUrl());
		System.setProperty("adfurikun.app_key", appKey);
		return s;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Paths (without query) of the requests received so far, in order. */
	public synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getQuery();
		synchronized (this) {
			requests.add(path);
		}
		int status = 200;
		String type = "text/plain";
		String body = "ok";
		try {
			if (path.equals("/getinfo") && query != null && query.matches("(.*&)?app_id=[^&]+.*")) {
				type = "application/json";
				body = config().toString();
			} else if (path.equals("/landing")) {
				type = "text/html";
				body = "<html><body>Landing page of the placeholder ad</body></html>";
			} else if (!path.equals("/imp") && !path.equals("/click")) {
				status = 404;
				body = "not found";
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e);
		}
		byte[] bytes = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private JSONObject config() throws Exception {
		JSONObject entry = new JSONObject();
		entry.put("type", 1);
		entry.put("id", "local-1");
		entry.put("adnetwork_key", "local");
		entry.put("skip_empty_check", 1);
		entry.put("ad_type", "<a href=\"" + baseUrl() + "/landing\"><div style=\"height:50px;line-height:50px;"
				+ "background:#1565c0;color:#ffffff;font:bold 20px sans-serif;text-align:center\">AD</div></a>");
		entry.put("weights", new JSONObject().put("en", 1));
		JSONObject config = new JSONObject();
		config.put("cycle_time", 30);
		config.put("banner_kind", 0);
		config.put("bg_color", "ffffff");
		config.put("ta_off", 0);
		config.put("settings", new JSONArray().put(entry).toString());
		return config;
	}
}
