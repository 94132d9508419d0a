/*
 * Stand-in for the firmware update server the settings page asks (SettingFragment), written for
 * this project (the real server can't be had here). A small HTTP server on 127.0.0.1 keeping the
 * released firmware in memory; it also answers the internet probe the page makes first.
 *   GET /download/?pr=<product>&cus=<customer>&version=<camera firmware>&visitor=<role>
 *       -> "已是最新版本！" when the camera runs the newest release of that product,
 *          "无发布版本" when the product has none, else the server path of the newest file.
 *   GET /getfile/?path=<path>  -> that firmware file (404 when unknown)
 *   GET /                      -> 200 with the Date header the probe reads
 * A release is made with release(pr, cus, version, size): the stand-in writes a firmware file of
 * that many bytes itself. The settings use aipro.ota.host, aipro.ota.file.host and
 * aipro.net.probe.host, all host:port of this server.
 *
 * Run: java stubs/servers/standin/UpdateStandIn.java <port> [pr cus version size]...
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpdateStandIn {

	static final String LATEST = "已是最新版本！";
	static final String NO_RELEASE = "无发布版本";

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	/** Newest release per product ("pr/cus"): its version and path. */
	private final Map<String, String[]> releases = new ConcurrentHashMap<>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();

	public static UpdateStandIn start(int port) throws IOException {
		return new UpdateStandIn(port);
	}

	private UpdateStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Publishes version as the newest firmware of product pr/cus, a file of size bytes; returns its path. */
	public String release(String pr, String cus, String version, int size) {
		String path = "/firmware/" + pr + "/" + cus + "/" + version + "/SD_CarDV.lzm";
		byte[] data = new byte[size];
		byte[] head = ("FW " + pr + " " + cus + " " + version + "\n").getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < size; i++)
			data[i] = i < head.length ? head[i] : (byte) (i * 31 + 7);
		files.put(path, data);
		releases.put(pr + "/" + cus, new String[] { version, path });
		return path;
	}

	public static void main(String[] args) throws IOException {
		UpdateStandIn server = start(Integer.parseInt(args[0]));
		for (int i = 1; i + 3 < args.length; i += 4)
			server.release(args[i], args[i + 1], args[i + 2], Integer.parseInt(args[i + 3]));
		System.out.println("update stand-in on 127.0.0.1:" + server.port());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			// The file path comes form-encoded ("+" for a space); the check's version does not.
			Map<String, String> q = query(ex.getRequestURI().getRawQuery(), path.equals("/getfile/"));
			if (path.equals("/download/")) {
				String[] release = releases.get(q.get("pr") + "/" + q.getOrDefault("cus", ""));
				String reply = release == null ? NO_RELEASE
						: release[0].equals(q.getOrDefault("version", "").trim()) ? LATEST : release[1];
				send(ex, 200, "text/plain; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/getfile/")) {
				byte[] file = q.containsKey("path") ? files.get(q.get("path")) : null;
				if (file == null)
					send(ex, 404, "text/plain", "no such file\n".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "application/octet-stream", file);
			} else {
				send(ex, 200, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", (e + "\n").getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** Query values percent-decoded; "+" stays "+" unless the query is form-encoded. */
	static Map<String, String> query(String raw, boolean form) throws UnsupportedEncodingException {
		Map<String, String> q = new HashMap<>();
		if (raw == null)
			return q;
		for (String part : raw.split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0)
				q.put(part.substring(0, eq), URLDecoder.decode(form ? part.substring(eq + 1) : part.substring(eq + 1).replace("+", "%2B"), "UTF-8"));
		}
		return q;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}
}
