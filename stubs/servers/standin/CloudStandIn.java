/*
 * STAND-IN for the cloud account server the app talks to under both of its host names
 * (cloud.example and api.vendor-service.example, paths /cloud-ws/<path>.koala), and for the
 * IP-location service (/iplookup/iplookup.php). It is not that server: a small HTTP server on
 * 127.0.0.1, JDK only, state in memory, written from the calls the app makes (AiproInternet,
 * Application, ShareSdkUtils, CommentUtils) and the replies its code parses. It answers only those
 * calls: register (with the mailed code), log in, session check, log out, login and logout
 * records, the account and its changes, bound products, driving records and their resources,
 * sharing and comments, the firmware list and the firmware download.
 *
 *   java stubs/servers/standin/CloudStandIn.java <port> [productNumber ...]
 *
 * Point the app at it with -Daipro.cloud.host, -Daipro.vendor.host and -Daipro.iplookup.host, all
 * 127.0.0.1:<port>.
 *
 * Replies are JSON {"success":true,"data":..}; a refusal is {"success":false,"data":"<why>"} with
 * 400, 401 (wrong password, unknown session), 403 or 404. user/session always answers 200 with
 * success telling whether the session is known. Binding, unbinding and logout answer one byte, as
 * the app's handlers read them; user/products answers a bare JSON array; the firmware comes as
 * bytes. Data that comes from devices, not from the app (the products made, their driving records
 * and resources, the place of an address) is put in with addProduct, addDrivingRecord,
 * addResource and addLocation; mailedCode gives the code a real server would e-mail.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudStandIn {

	/** The firmware the server offers: product, version. */
	public static final String[][] FIRMWARE = {
			{ "M17W", "397.GWR.16052017" }, { "M17W-costdown", "397.GWR.16052016" }, { "591A", "591A.GWR.16052015" } };

	private final ServerSocket server;
	private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "cloud-standin");
		t.setDaemon(true);
		return t;
	});
	private final Random random = new Random();
	private int nextId = 1;
	private final Map<Integer, Map<String, Object>> users = new LinkedHashMap<>();
	private final Map<String, Integer> sessions = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, Map<String, Object>> products = new LinkedHashMap<>();
	private final Map<Integer, Map<String, Object>> records = new LinkedHashMap<>();
	private final Map<Integer, Map<String, Object>> resources = new LinkedHashMap<>();
	private final Map<Integer, Map<String, Object>> shares = new HashMap<>();
	private final Map<String, String[]> locations = new HashMap<>();
	/** The body of the last POST to each path, as the app sent it (uploads are not answered). */
	public final Map<String, byte[]> posted = new ConcurrentHashMap<>();

	public static CloudStandIn start(int port) throws IOException {
		return new CloudStandIn(port);
	}

	private CloudStandIn(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this::accept, "cloud-standin");
		t.setDaemon(true);
		t.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
		executor.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		CloudStandIn s = start(Integer.parseInt(args[0]));
		for (int i = 1; i < args.length; i++) {
			s.addProduct(args[i], args[i]);
		}
		System.out.println("cloud stand-in on 127.0.0.1:" + s.port());
		Thread.currentThread().join();
	}

	// ---- data that devices, not the app, bring in

	/** A product (DVR) that exists and can be bound. */
	public synchronized void addProduct(String number, String name) {
		products.put(number, obj("id", nextId++, "version", 1, "description", "", "name", name, "number", number, "isRegister", "0"));
	}

	/** A driving record uploaded by the product; gives the record id. */
	public synchronized int addDrivingRecord(String productNumber) {
		int id = nextId++;
		records.put(id, obj("id", id, "productId", products.get(productNumber).get("id"), "productNumber", productNumber,
				"startTime", System.currentTimeMillis()));
		return id;
	}

	/** A picture (.JPG) or video (.MP4) of a driving record, from the "Device" or the "App". Gives its id. */
	public synchronized int addResource(int recordId, String name, String source) {
		int id = nextId++;
		resources.put(id, obj("id", id, "name", name, "type", name.toUpperCase().endsWith(".MP4") ? "Video" : "Picture",
				"recordId", recordId, "source", source, "time", System.currentTimeMillis()));
		return id;
	}

	/** The place the IP-location service tells for an address. */
	public synchronized void addLocation(String address, String country, String province, String city) {
		locations.put(address, new String[] { country, province, city });
	}

	/** The code last "mailed" to this address. */
	public synchronized String mailedCode(String email) {
		return codes.get(email);
	}

	/** A copy of the stored account (with password, login and logout records), or null. */
	public synchronized Map<String, Object> user(String userName) {
		Map<String, Object> u = byName(userName);
		return u == null ? null : new LinkedHashMap<>(u);
	}

	/** The firmware file of a product's version, as the server sends it. */
	public static byte[] firmware(String product, String version) {
		byte[] f = new byte[64 * 1024];
		byte[] head = ("FIRMWARE " + product + " " + version + "\n").getBytes(StandardCharsets.ISO_8859_1);
		for (int i = 0; i < f.length; i++) {
			f[i] = i < head.length ? head[i] : (byte) (i * 31 + version.hashCode());
		}
		return f;
	}

	// ---- the calls

	synchronized Reply handle(String path, String remote, String session, Map<String, Object> b) {
		if (path.equals("/iplookup/iplookup.php")) {
			String[] l = locations.get(remote);
			return json(200, l == null ? obj("ret", -1, "ip", remote) : obj("ret", 1, "country", l[0], "province", l[1], "city", l[2]));
		}
		if (!path.startsWith("/cloud-ws/") || !path.endsWith(".koala")) {
			return fail(404, "没有这个地址");
		}
		String p = path.substring("/cloud-ws/".length(), path.length() - ".koala".length());
		String[] a;
		Map<String, Object> u;
		// without a session
		if ((a = m(p, "user/register/validate/*")) != null) {
			if (byName(a[0]) != null) {
				return fail(400, "该邮箱已注册");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(a[0], code);
			return ok("验证码已发送");
		}
		if (p.equals("user/register")) {
			String name = str(b.get("userName"));
			if (name.isEmpty() || byName(name) != null) {
				return fail(400, "该邮箱已注册或为空");
			}
			if (!str(codes.get(name)).equals(b.get("activationCode"))) {
				return fail(400, "验证码错误");
			}
			if (str(b.get("password")).isEmpty() || !b.get("password").equals(b.get("pwdConfirm"))) {
				return fail(400, "两次密码不一致");
			}
			codes.remove(name);
			int id = nextId++;
			users.put(id, obj("id", id, "userName", name, "password", b.get("password"), "phone", "", "name", name.split("@")[0],
					"description", "", "gender", "0", "region", "", "loginRecords", new ArrayList<>(), "logoutRecords", new ArrayList<>()));
			return ok("注册成功");
		}
		if (p.equals("user/login")) {
			u = byName(str(b.get("userName")));
			if (u == null || !str(b.get("password")).equals(u.get("password"))) {
				return fail(401, "用户名或密码错误");
			}
			String id = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
			sessions.put(id, (Integer) u.get("id"));
			Reply reply = ok("登录成功");
			reply.cookie = "JSESSIONID=" + id + "; Path=/cloud-ws; HttpOnly";
			return reply;
		}
		Integer me = sessions.get(session);
		if (p.equals("user/session")) {
			return json(200, obj("success", me != null, "data", me != null ? "会话有效" : "会话无效"));
		}
		if (p.equals("user/logout")) {
			// one byte: anything but 0xFF is success
			return new Reply(200, "text/plain", new byte[] { sessions.remove(session) != null ? (byte) '1' : (byte) 0xFF });
		}
		if (p.equals("user/updating/getUpdateInfos")) {
			List<Object> list = new ArrayList<>();
			for (String[] f : FIRMWARE) {
				list.add(obj("product", f[0], "version", f[1]));
			}
			return ok(list);
		}
		if ((a = m(p, "user/updating/download/*/*")) != null) {
			for (String[] f : FIRMWARE) {
				if (f[0].equals(a[0]) && f[1].equals(a[1])) {
					return new Reply(200, "application/octet-stream", firmware(f[0], f[1]));
				}
			}
			return fail(404, "没有这个版本");
		}

		// with a session
		if (me == null) {
			return fail(401, "未登录或会话已过期");
		}
		u = users.get(me);
		if (p.equals("user/loginRecord")) {
			list(u, "loginRecords").add(obj("address", b.get("address"), "time", System.currentTimeMillis()));
			return ok("已记录");
		}
		if (p.equals("user/loginoutRecord")) {
			list(u, "logoutRecords").add(obj("userId", b.get("userId"), "logoutTime", b.get("logoutTime")));
			return ok("已记录");
		}
		if ((a = m(p, "user/account/*")) != null) {
			return a[0].equals(u.get("userName")) ? ok(accountView(u)) : fail(403, "只能查看自己的账户");
		}
		if (p.equals("user/changeEmail") || p.equals("user/changePhone")) {
			if (!str(b.get("password")).equals(u.get("password"))) {
				return fail(401, "密码错误");
			}
			if (p.equals("user/changePhone")) {
				u.put("phone", str(b.get("newTelephone")));
				return ok("修改成功");
			}
			String email = str(b.get("newEmail"));
			if (email.isEmpty() || byName(email) != null) {
				return fail(400, "该邮箱已注册或为空");
			}
			u.put("userName", email);
			return ok("修改成功");
		}
		if (p.equals("user/changePwd")) {
			if (!str(b.get("oldPassword")).equals(u.get("password"))) {
				return fail(401, "原密码错误");
			}
			if (str(b.get("newPassword")).isEmpty()) {
				return fail(400, "新密码为空");
			}
			u.put("password", b.get("newPassword"));
			return ok("修改成功");
		}
		if (p.equals("user/changeUserBasicInfo")) {
			for (String k : new String[] { "name", "description", "gender", "region" }) {
				if (b.get(k) != null) {
					u.put(k, str(b.get(k)));
				}
			}
			return ok(accountView(u));
		}
		if ((a = m(p, "user/products/*")) != null) {
			if (num(a[0]) != me) {
				return fail(403, "不是你的账户");
			}
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> d : products.values()) {
				if (me.equals(d.get("owner"))) {
					Map<String, Object> v = new LinkedHashMap<>(d);
					v.remove("owner");
					list.add(v);
				}
			}
			return json(200, list);
		}
		if (p.equals("user/product/binding") || p.equals("user/product/unBinding")) {
			boolean bind = p.equals("user/product/binding");
			Map<String, Object> d = products.get(str(b.get("productNumber")));
			char state;
			if (b.get("userId") == null || num(b.get("userId")) != me) {
				state = '0';
			} else if (bind) {
				state = d == null ? '3' : d.get("owner") != null ? '2' : '1';
			} else {
				state = d == null ? '0' : !me.equals(d.get("owner")) ? '2' : '1';
			}
			if (state == '1') {
				d.put("owner", bind ? me : null);
				d.put("isRegister", bind ? "1" : "0");
			}
			return new Reply(200, "text/plain", new byte[] { (byte) state });
		}
		if (p.equals("driving/all")) {
			List<Object> list = new ArrayList<>();
			for (Object productId : list(b, "productIds")) {
				for (Map<String, Object> d : records.values()) {
					if (num(productId) == num(d.get("productId")) && myRecord(me, d.get("id")) != null) {
						Map<String, Object> v = new LinkedHashMap<>(d);
						v.put("resourceAmount", resourcesOf(d.get("id")).size());
						list.add(v);
					}
				}
			}
			return ok(list);
		}
		if ((a = m(p, "driving/resource/*/*")) != null) {
			return num(a[1]) != me || myRecord(me, a[0]) == null ? fail(404, "没有这条行车记录") : ok(resourcesOf(num(a[0])));
		}
		if (p.equals("user/piazza/share/add")) {
			Map<?, ?> names = (Map<?, ?>) b.get("resNames");
			for (Object id : names.keySet()) {
				Map<String, Object> x = resources.get(num(id));
				if (x == null || myRecord(me, x.get("recordId")) == null) {
					return fail(404, "资源不存在: " + id);
				}
			}
			int id = nextId++;
			shares.put(id, obj("id", id, "userId", me, "description", str(b.get("shareDescription")), "resNames", names,
					"time", System.currentTimeMillis(), "comments", new ArrayList<>()));
			return ok(id);
		}
		if (p.equals("user/piazza/comment/add")) {
			Map<String, Object> s = b.get("shareId") == null ? null : shares.get(num(b.get("shareId")));
			if (s == null || str(b.get("content")).isEmpty()) {
				return fail(s == null ? 404 : 400, s == null ? "分享不存在" : "评论为空");
			}
			int id = nextId++;
			list(s, "comments").add(obj("id", id, "shareId", s.get("id"), "userId", me, "userName", u.get("name"),
					"content", b.get("content"), "time", System.currentTimeMillis()));
			return ok(id);
		}
		if ((a = m(p, "user/piazza/comment/all/*")) != null) {
			Map<String, Object> s = shares.get(num(a[0]));
			return s == null ? fail(404, "分享不存在") : ok(s.get("comments"));
		}
		return fail(404, "没有这个地址");
	}

	// ---- helpers over the state

	private Map<String, Object> byName(String userName) {
		for (Map<String, Object> u : users.values()) {
			if (u.get("userName").equals(userName)) {
				return u;
			}
		}
		return null;
	}

	/** The record if it belongs to a product bound to me, else null. */
	private Map<String, Object> myRecord(Integer me, Object id) {
		Map<String, Object> d = records.get(num(id));
		return d != null && me.equals(products.get(d.get("productNumber")).get("owner")) ? d : null;
	}

	private List<Object> resourcesOf(Object recordId) {
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> x : resources.values()) {
			if (x.get("recordId").equals(recordId)) {
				list.add(x);
			}
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Map<String, Object> m, String key) {
		Object l = m.get(key);
		return l == null ? new ArrayList<>() : (List<Object>) l;
	}

	private static Map<String, Object> accountView(Map<String, Object> u) {
		Map<String, Object> v = new LinkedHashMap<>(u);
		v.remove("password");
		v.remove("loginRecords");
		v.remove("logoutRecords");
		v.put("email", u.get("userName"));
		return v;
	}

	/** The '*' parts of path p when it has the form of pattern, else null. */
	static String[] m(String p, String pattern) {
		String[] ps = p.split("/", -1);
		String[] qs = pattern.split("/", -1);
		if (ps.length != qs.length) {
			return null;
		}
		List<String> parts = new ArrayList<>();
		for (int i = 0; i < qs.length; i++) {
			if (qs[i].equals("*")) {
				parts.add(ps[i]);
			} else if (!qs[i].equals(ps[i])) {
				return null;
			}
		}
		return parts.toArray(new String[0]);
	}

	static int num(Object o) {
		return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(String.valueOf(o).trim());
	}

	static String str(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static Reply ok(Object data) {
		return json(200, obj("success", true, "data", data));
	}

	static Reply fail(int status, String why) {
		return json(status, obj("success", false, "data", why));
	}

	static Reply json(int status, Object o) {
		return new Reply(status, "application/json;charset=UTF-8", write(o).getBytes(StandardCharsets.UTF_8));
	}

	// ---- JSON

	static String write(Object o) {
		if (o == null || o instanceof Number || o instanceof Boolean) {
			return String.valueOf(o);
		}
		StringBuilder sb = new StringBuilder();
		if (o instanceof Map || o instanceof List) {
			boolean isMap = o instanceof Map;
			for (Object x : isMap ? ((Map<?, ?>) o).entrySet() : (List<?>) o) {
				sb.append(sb.length() == 0 ? "" : ",");
				if (isMap) {
					sb.append(write(String.valueOf(((Map.Entry<?, ?>) x).getKey()))).append(':');
					x = ((Map.Entry<?, ?>) x).getValue();
				}
				sb.append(write(x));
			}
			return isMap ? "{" + sb + "}" : "[" + sb + "]";
		}
		for (char c : o.toString().toCharArray()) {
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return "\"" + sb + "\"";
	}

	/** Reads one JSON value of s from i[0] on. */
	static Object read(String s, int[] i) {
		ws(s, i);
		char c = s.charAt(i[0]);
		if (c == '{' || c == '[') {
			Map<String, Object> m = new LinkedHashMap<>();
			List<Object> l = new ArrayList<>();
			i[0]++;
			ws(s, i);
			if (s.charAt(i[0]) == '}' || s.charAt(i[0]) == ']') {
				i[0]++;
			} else {
				do {
					Object v = read(s, i);
					if (c == '{') {
						ws(s, i);
						i[0]++; // ':'
						m.put((String) v, read(s, i));
					} else {
						l.add(v);
					}
					ws(s, i);
				} while (s.charAt(i[0]++) == ',');
			}
			return c == '{' ? m : l;
		}
		if (c == '"') {
			StringBuilder sb = new StringBuilder();
			while ((c = s.charAt(++i[0])) != '"') {
				if (c == '\\') {
					c = s.charAt(++i[0]);
					if (c == 'u') {
						c = (char) Integer.parseInt(s.substring(i[0] + 1, i[0] + 5), 16);
						i[0] += 4;
					} else {
						c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c;
					}
				}
				sb.append(c);
			}
			i[0]++;
			return sb.toString();
		}
		int start = i[0];
		while (i[0] < s.length() && ",}] \n\r\t".indexOf(s.charAt(i[0])) < 0) {
			i[0]++;
		}
		String t = s.substring(start, i[0]);
		return t.equals("null") ? null : t.equals("true") || t.equals("false") ? (Object) Boolean.valueOf(t)
				: t.matches("-?\\d+") ? (Object) Long.valueOf(t) : (Object) Double.valueOf(t);
	}

	static void ws(String s, int[] i) {
		while (i[0] < s.length() && Character.isWhitespace(s.charAt(i[0]))) {
			i[0]++;
		}
	}

	// ---- HTTP (plain sockets: the app looks for the header name "Set-Cookie" as written)

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket so = server.accept();
				executor.execute(() -> serve(so));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void serve(Socket so) {
		try (Socket s = so) {
			s.setSoTimeout(30000);
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			OutputStream out = s.getOutputStream();
			String[] first = line(in).split(" ");
			Map<String, String> headers = new HashMap<>();
			for (String h = line(in); !h.isEmpty(); h = line(in)) {
				int colon = h.indexOf(':');
				headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
			}
			if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			}
			byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
			in.readFully(body);
			if (first[0].equals("POST")) {
				posted.put(URI.create(first[1]).getPath(), body);
			}
			String session = null;
			for (String c : headers.getOrDefault("cookie", "").split(";")) {
				if (c.trim().startsWith("JSESSIONID=")) {
					session = c.trim().substring("JSESSIONID=".length());
				}
			}
			Reply reply;
			try {
				String text = new String(body, StandardCharsets.UTF_8).trim();
				Object parsed = text.isEmpty() ? null : read(text, new int[1]);
				reply = handle(URI.create(first[1]).getPath(), s.getInetAddress().getHostAddress(), session,
						parsed instanceof Map ? (Map<String, Object>) parsed : new HashMap<>());
			} catch (RuntimeException e) {
				reply = fail(400, "请求有误: " + e);
			}
			StringBuilder h = new StringBuilder("HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Refused"));
			h.append("\r\nContent-Type: ").append(reply.type).append("\r\nContent-Length: ").append(reply.body.length);
			h.append(reply.cookie == null ? "" : "\r\nSet-Cookie: " + reply.cookie).append("\r\nConnection: close\r\n\r\n");
			out.write(h.toString().getBytes(StandardCharsets.UTF_8));
			out.write(reply.body);
			out.flush();
		} catch (IOException | RuntimeException ignored) {
			// the client went away or sent no request
		}
	}

	private static String line(DataInputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
			sb.append((char) c);
		}
		return sb.toString().trim();
	}

	static final class Reply {
		final int status;
		final String type;
		final byte[] body;
		String cookie;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}
}
