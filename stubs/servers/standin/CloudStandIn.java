/*
 * STAND-IN for the cloud account server the app talks to under both of its host names
 * (cloud.example and api.vendor-service.example, paths /cloud-ws/...), and for the IP-location
 * service (/iplookup/iplookup.php). It is not that server: a small HTTP/1.1 server on 127.0.0.1,
 * JDK only, state in memory, written from the app's calls (AiproInternet, UrlFactory, Application)
 * and the replies its code parses.
 *
 *   java stubs/servers/standin/CloudStandIn.java <port> [productNumber ...]
 *   CloudStandIn s = CloudStandIn.start(0); s.port(); s.stop();
 *
 * Point the app at it with -Daipro.cloud.host=127.0.0.1:<port>, -Daipro.vendor.host=... and
 * -Daipro.iplookup.host=... (the same address).
 *
 * Replies are JSON {"success":true,"data":..}; a refusal is {"success":false,"data":"<why>"} with
 * 400, 401 (wrong password, unknown session), 403 or 404. user/session always answers 200 with
 * success telling whether the session is known. Binding, unbinding and logout answer one byte, as
 * the app's handlers read them; user/products answers a bare JSON array of products; photos and
 * thumbnails come as base64 text in data; firmware and resource files as bytes. Pages count from 1.
 * Data that comes from devices, not from the app (the products made, driving records with their
 * GPS lines and resources, the place of an address) is put in with addProduct, addDrivingRecord,
 * addResource and addLocation; mailedCode gives the code a real server would e-mail.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class CloudStandIn {

	/** The firmware the server offers: product, version (the app picks by product). */
	public static final String[][] FIRMWARE = {
			{ "M17W", "397.GWR.16052017" }, { "M17W-costdown", "397.GWR.16052016" }, { "591A", "591A.GWR.16052015" } };
	static final int FIRMWARE_SIZE = 256 * 1024;

	private final ServerSocket server;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "cloud-standin");
		t.setDaemon(true);
		return t;
	});
	private final Random random = new Random();
	private int nextId = 1;
	private final Map<Integer, Map<String, Object>> users = new LinkedHashMap<>();
	private final Map<Integer, byte[]> photos = new HashMap<>();
	private final Map<String, Integer> sessions = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, Map<String, Object>> products = new LinkedHashMap<>();
	private final Map<Integer, Map<String, Object>> records = new LinkedHashMap<>();
	private final Map<Integer, List<String>> gps = new HashMap<>();
	private final Map<Integer, byte[]> recordThumbs = new HashMap<>();
	private final Map<Integer, Map<String, Object>> resources = new LinkedHashMap<>();
	private final Map<Integer, byte[]> files = new HashMap<>();
	private final Map<Integer, byte[]> thumbs = new HashMap<>();
	private final Map<Integer, Map<String, Object>> shares = new LinkedHashMap<>();
	private final Map<Integer, List<Map<String, Object>>> comments = new HashMap<>();
	private final Map<Integer, Set<Integer>> focus = new HashMap<>();
	private final Map<Integer, Set<Integer>> approvals = new HashMap<>();
	private final Map<Integer, Set<Integer>> collections = new HashMap<>();
	private final Map<String, String[]> locations = new HashMap<>();

	private CloudStandIn(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public static CloudStandIn start(int port) throws IOException {
		CloudStandIn s = new CloudStandIn(port);
		Thread t = new Thread(s::accept, "cloud-standin-accept");
		t.setDaemon(true);
		t.start();
		return s;
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException ignored) {
		}
		pool.shutdownNow();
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

	/** A driving record uploaded by the product, with its GPS lines; gives the record id. */
	public synchronized int addDrivingRecord(String productNumber, String... gpsLines) {
		int id = nextId++;
		records.put(id, obj("id", id, "productId", products.get(productNumber).get("id"), "productNumber", productNumber,
				"startTime", System.currentTimeMillis()));
		gps.put(id, new ArrayList<>(Arrays.asList(gpsLines)));
		return id;
	}

	/** A picture (.JPG) or video of a driving record; source is "Device" or "App". Gives the resource id. */
	public synchronized int addResource(int recordId, String name, String source) {
		int id = nextId++;
		String type = name.toUpperCase().endsWith(".MP4") ? "Video" : "Picture";
		byte[] data = picture(640, 360, 0x3070B0 + id * 0x0F0F0F);
		if (type.equals("Video")) {
			data = new byte[512 * 1024];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) (i * 7 + id);
			}
		}
		files.put(id, data);
		thumbs.put(id, picture(160, 90, 0x3070B0 + id * 0x0F0F0F));
		resources.put(id, obj("id", id, "name", name, "type", type, "recordId", recordId, "source", source,
				"time", System.currentTimeMillis(), "size", data.length));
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

	// ---- the calls

	synchronized Reply handle(Req r) {
		if (r.path.equals("/iplookup/iplookup.php")) {
			String[] l = locations.get(r.remote);
			return json(200, l == null ? obj("ret", -1, "ip", r.remote)
					: obj("ret", 1, "country", l[0], "province", l[1], "city", l[2], "district", "", "isp", ""));
		}
		if (!r.path.startsWith("/cloud-ws/")) {
			return fail(404, "没有这个地址");
		}
		String p = r.path.substring("/cloud-ws/".length());
		if (p.endsWith(".koala")) {
			p = p.substring(0, p.length() - ".koala".length());
		}
		String[] a;
		Map<String, Object> u;
		// without a session
		if ((a = m(p, "user/register/validate/*")) != null) {
			if (byName(a[0]) != null) {
				return fail(400, "该邮箱已注册");
			}
			return ok(mail(a[0]));
		}
		if ((a = m(p, "user/findPwd/validate/*")) != null) {
			if (byName(a[0]) == null) {
				return fail(404, "用户不存在");
			}
			return ok(mail(a[0]));
		}
		if (p.equals("user/register")) {
			Map<String, Object> b = r.object();
			String name = str(b.get("userName"));
			if (name.isEmpty() || byName(name) != null) {
				return fail(400, "该邮箱已注册或为空");
			}
			Reply refused = checkNewPassword(b, name);
			if (refused != null) {
				return refused;
			}
			int id = nextId++;
			users.put(id, obj("id", id, "userName", name, "password", b.get("password"), "phone", "",
					"name", name.split("@")[0], "description", "", "gender", "0", "region", "",
					"loginRecords", new ArrayList<>(), "logoutRecords", new ArrayList<>()));
			return ok("注册成功");
		}
		if (p.equals("user/findPwd")) {
			Map<String, Object> b = r.object();
			u = byName(str(b.get("userName")));
			if (u == null) {
				return fail(404, "用户不存在");
			}
			Reply refused = checkNewPassword(b, str(b.get("userName")));
			if (refused != null) {
				return refused;
			}
			u.put("password", b.get("password"));
			return ok("密码已重置");
		}
		if (p.equals("user/login")) {
			Map<String, Object> b = r.object();
			u = byName(str(b.get("userName")));
			if (u == null || !str(b.get("password")).equals(u.get("password"))) {
				return fail(401, "用户名或密码错误");
			}
			String session = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
			sessions.put(session, (Integer) u.get("id"));
			Reply reply = ok("登录成功");
			reply.headers.add(new String[] { "Set-Cookie", "JSESSIONID=" + session + "; Path=/cloud-ws; HttpOnly" });
			return reply;
		}
		Integer me = sessions.get(r.session());
		if (p.equals("user/session")) {
			return json(200, obj("success", me != null, "data", me != null ? "会话有效" : "会话无效"));
		}
		if (p.equals("user/logout")) {
			// one byte: anything but 0xFF is success
			return new Reply(200, "text/plain", new byte[] { sessions.remove(r.session()) != null ? (byte) '1' : (byte) 0xFF });
		}
		if ((a = m(p, "user/id/*")) != null) {
			u = users.get(num(a[0]));
			return u == null ? fail(404, "用户不存在") : ok(publicView(u));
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
		if ((a = m(p, "files/*/*")) != null) {
			byte[] f = (a[1].equals("thumb") ? thumbs : files).get(num(a[0]));
			return f == null ? fail(404, "文件不存在") : new Reply(200, a[1].equals("thumb") ? "image/jpeg" : "application/octet-stream", f);
		}

		// with a session
		if (me == null) {
			return fail(401, "未登录或会话已过期");
		}
		u = users.get(me);
		if (p.equals("user/loginRecord")) {
			list(u, "loginRecords").add(obj("address", r.object().get("address"), "time", System.currentTimeMillis()));
			return ok("已记录");
		}
		if (p.equals("user/loginoutRecord")) {
			Map<String, Object> b = r.object();
			list(u, "logoutRecords").add(obj("userId", b.get("userId"), "logoutTime", b.get("logoutTime")));
			return ok("已记录");
		}
		if ((a = m(p, "user/account/*")) != null) {
			return a[0].equals(u.get("userName")) ? ok(accountView(u)) : fail(403, "只能查看自己的账户");
		}
		if (p.equals("user/changeEmail") || p.equals("user/changePhone")) {
			Map<String, Object> b = r.object();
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
			Map<String, Object> b = r.object();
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
			Map<String, Object> b = r.object();
			for (String k : new String[] { "name", "description", "gender", "region" }) {
				if (b.get(k) != null) {
					u.put(k, str(b.get(k)));
				}
			}
			return ok(accountView(u));
		}
		if (p.equals("user/uploadPhoto")) {
			String f = r.multipart().get("file");
			if (f == null) {
				return fail(400, "没有文件");
			}
			photos.put(me, f.getBytes(StandardCharsets.ISO_8859_1));
			return ok("上传成功");
		}
		if ((a = m(p, "user/downloadPhoto/*")) != null) {
			byte[] f = photos.get(num(a[0]));
			return f == null ? fail(404, "没有头像") : ok(Base64.getEncoder().encodeToString(f));
		}
		if ((a = m(p, "user/products/*")) != null) {
			if (num(a[0]) != me) {
				return fail(403, "不是你的账户");
			}
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> d : products.values()) {
				if (me.equals(d.get("owner"))) {
					list.add(productView(d));
				}
			}
			return json(200, list);
		}
		if (p.equals("user/product/binding") || p.equals("user/product/unBinding")) {
			Map<String, Object> b = r.object();
			Map<String, Object> d = products.get(str(b.get("productNumber")));
			char state;
			if (b.get("userId") == null || num(b.get("userId")) != me) {
				state = '0';
			} else if (p.equals("user/product/binding")) {
				state = d == null ? '3' : d.get("owner") != null ? '2' : '1';
			} else {
				state = d == null ? '0' : !me.equals(d.get("owner")) ? '2' : '1';
			}
			if (state == '1') {
				boolean bind = p.equals("user/product/binding");
				d.put("owner", bind ? me : null);
				d.put("isRegister", bind ? "1" : "0");
			}
			return new Reply(200, "text/plain", new byte[] { (byte) state });
		}
		// driving records
		if (p.equals("driving/all")) {
			List<Object> ids = list(r.object(), "productIds");
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> d : myRecords(me)) {
				if (ids.stream().anyMatch(x -> num(x) == (Integer) d.get("productId"))) {
					list.add(recordView(d));
				}
			}
			return ok(list);
		}
		if ((a = m(p, "driving/record/all/*")) != null) {
			Map<String, Object> d = myRecord(me, r.object().get("drivingId"));
			return num(a[0]) != me || d == null ? fail(404, "没有这条行车记录") : ok(resourcesOf(d));
		}
		if ((a = m(p, "driving/record/page/*/*/*")) != null) {
			if (num(a[0]) != me) {
				return fail(403, "不是你的账户");
			}
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> d : myRecords(me)) {
				list.add(recordView(d));
			}
			return ok(page(list, a[1], a[2]));
		}
		if ((a = m(p, "driving/userDrivingRecord/*")) != null) {
			Map<String, Object> d = myRecord(me, a[0]);
			return d == null ? fail(404, "没有这条行车记录") : ok(recordView(d));
		}
		if ((a = m(p, "driving/resource/*/*")) != null) {
			Map<String, Object> d = myRecord(me, a[0]);
			return num(a[1]) != me || d == null ? fail(404, "没有这条行车记录") : ok(resourcesOf(d));
		}
		if ((a = m(p, "driving/downloadDRThumbnail/*/*")) != null) {
			byte[] f = recordThumbs.get(num(a[1]));
			return f == null ? fail(404, "没有缩略图") : ok(Base64.getEncoder().encodeToString(f));
		}
		if (p.equals("driving/uploadDRThumbnail")) {
			Map<String, String> parts = r.multipart();
			Map<String, Object> d = myRecord(me, parts.get("recordId"));
			if (d == null || parts.get("file") == null) {
				return fail(400, "没有这条行车记录或没有文件");
			}
			recordThumbs.put((Integer) d.get("id"), parts.get("file").getBytes(StandardCharsets.ISO_8859_1));
			return ok("上传成功");
		}
		if ((a = m(p, "driving/device/gps/*/*")) != null || (a = m(p, "driving/device/gps/*/*/*/*")) != null) {
			Map<String, Object> d = myRecord(me, a[0]);
			if (d == null) {
				return fail(404, "没有这条行车记录");
			}
			List<String> lines = gps.get((Integer) d.get("id"));
			lines = lines.subList(0, Math.min(lines.size(), Math.max(0, num(a[1]))));
			return ok(a.length == 4 ? page(lines, a[2], a[3]) : lines);
		}
		if (p.equals("driving/delete")) {
			int n = 0;
			for (Object id : r.array()) {
				Map<String, Object> d = myRecord(me, id);
				if (d != null) {
					records.remove(d.get("id"));
					resources.values().removeIf(x -> x.get("recordId").equals(d.get("id")));
					n++;
				}
			}
			return ok(n);
		}
		// resources
		if (p.equals("resource/type")) {
			Map<String, Object> b = r.object();
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> x : myResources(me)) {
				if (x.get("type").equals(b.get("resourceType"))) {
					list.add(x);
				}
			}
			return ok(page(list, b.get("pageCount"), b.get("pageSize")));
		}
		if (p.equals("resource/download/thumbnail") || p.equals("resource/download/video")
				|| (p.equals("resource/download/file") && !r.object().containsKey("resNames"))) {
			Map<String, Object> x = myResource(me, r.object().get("resourceId"));
			return x == null ? fail(404, "资源不存在") : ok(fileUrl(r, x, p.endsWith("thumbnail")));
		}
		if (p.equals("resource/download/thumbnails") || p.equals("resource/download/files") || p.equals("resource/download/file")) {
			Map<String, Object> urls = new LinkedHashMap<>();
			for (Object id : ((Map<?, ?>) r.object().get("resNames")).keySet()) {
				Map<String, Object> x = myResource(me, id);
				if (x == null) {
					return fail(404, "资源不存在: " + id);
				}
				urls.put(String.valueOf(id), fileUrl(r, x, p.endsWith("thumbnails")));
			}
			return ok(urls);
		}
		if ((a = m(p, "resource/getResourceName/*/*/*")) != null || (a = m(p, "resource/getResourceName/*/*/*/*/*")) != null) {
			if (num(a[0]) != me) {
				return fail(403, "不是你的账户");
			}
			List<Object> names = new ArrayList<>();
			for (Map<String, Object> x : myResources(me)) {
				long t = (Long) x.get("time");
				if (x.get("type").equals(a[1]) && x.get("source").equals(a[2])
						&& (a.length == 3 || (t >= Long.parseLong(a[3]) && t <= Long.parseLong(a[4])))) {
					names.add(x.get("name"));
				}
			}
			return ok(names);
		}
		if (p.equals("resource/deletion/files") && r.method.equals("POST")) {
			int n = 0;
			for (Object id : r.array()) {
				if (myResource(me, id) != null) {
					resources.remove(num(id));
					n++;
				}
			}
			return ok(n);
		}
		if ((a = m(p, "resource/deletion/*")) != null) {
			return myResource(me, a[0]) == null ? fail(404, "资源不存在") : ok(resources.remove(num(a[0])) != null ? 1 : 0);
		}
		// the piazza
		if (p.equals("user/piazza/share/add")) {
			Map<String, Object> b = r.object();
			Map<?, ?> names = (Map<?, ?>) b.get("resNames");
			for (Object id : names.keySet()) {
				if (myResource(me, id) == null) {
					return fail(404, "资源不存在: " + id);
				}
			}
			int id = nextId++;
			shares.put(id, obj("id", id, "userId", me, "description", str(b.get("shareDescription")),
					"resNames", names, "time", System.currentTimeMillis()));
			return ok(id);
		}
		if (p.equals("user/share/drivingRecord")) {
			return ok(sharesOf(me));
		}
		if (p.equals("user/piazza/shares")) {
			List<Object> list = new ArrayList<>();
			for (Object id : r.array()) {
				Map<String, Object> s = shares.get(num(id));
				if (s != null) {
					list.add(shareView(s));
				}
			}
			return ok(list);
		}
		if ((a = m(p, "user/piazza/allshare/page/*/*")) != null) {
			return ok(page(sharesOf(null), a[0], a[1]));
		}
		if ((a = m(p, "user/piazza/share/page/*/*/*")) != null) {
			return ok(page(sharesOf(num(a[0])), a[1], a[2]));
		}
		if ((a = m(p, "user/piazza/share/focusList/*/*/*")) != null) {
			if (num(a[0]) != me) {
				return fail(403, "不是你的账户");
			}
			List<Object> list = new ArrayList<>();
			for (Integer id : set(focus, me)) {
				list.add(publicView(users.get(id)));
			}
			return ok(page(list, a[1], a[2]));
		}
		if ((a = m(p, "user/piazza/share/*/*/*")) != null && a[0].matches("focus|unfocus|isfocus")) {
			if (num(a[1]) != me || !users.containsKey(num(a[2]))) {
				return fail(404, "用户不存在");
			}
			return mark(focus, me, num(a[2]), a[0].equals("focus") ? "add" : a[0].equals("unfocus") ? "delete" : "exist");
		}
		if ((a = m(p, "user/piazza/*/add")) != null && a[0].matches("approval|collection")) {
			Map<String, Object> s = shares.get(num(r.object().get("shareId")));
			return s == null ? fail(404, "分享不存在") : mark(a[0].equals("approval") ? approvals : collections, (Integer) s.get("id"), me, "add");
		}
		if ((a = m(p, "user/piazza/*/*/*/*")) != null && a[0].matches("approval|collection") && a[1].matches("delete|exist")) {
			if (num(a[2]) != me || !shares.containsKey(num(a[3]))) {
				return fail(404, "分享不存在");
			}
			return mark(a[0].equals("approval") ? approvals : collections, num(a[3]), me, a[1]);
		}
		if ((a = m(p, "user/piazza/collection/page/*/*/*")) != null) {
			if (num(a[0]) != me) {
				return fail(403, "不是你的账户");
			}
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> s : shares.values()) {
				if (set(collections, (Integer) s.get("id")).contains(me)) {
					list.add(shareView(s));
				}
			}
			return ok(page(list, a[1], a[2]));
		}
		if (p.equals("user/piazza/comment/add")) {
			Map<String, Object> b = r.object();
			Map<String, Object> s = shares.get(num(b.get("shareId")));
			if (s == null || str(b.get("content")).isEmpty()) {
				return fail(s == null ? 404 : 400, s == null ? "分享不存在" : "评论为空");
			}
			int id = nextId++;
			comments.computeIfAbsent((Integer) s.get("id"), k -> new ArrayList<>()).add(obj("id", id, "shareId", s.get("id"),
					"userId", me, "userName", u.get("name"), "content", b.get("content"), "time", System.currentTimeMillis()));
			return ok(id);
		}
		if ((a = m(p, "user/piazza/comment/all/*")) != null) {
			return shares.containsKey(num(a[0])) ? ok(comments.getOrDefault(num(a[0]), Collections.emptyList())) : fail(404, "分享不存在");
		}
		if ((a = m(p, "user/*")) != null && a[0].matches("\\d+")) {
			u = users.get(num(a[0]));
			return u == null ? fail(404, "用户不存在") : ok(publicView(u));
		}
		return fail(404, "没有这个地址");
	}

	// ---- helpers over the state

	private String mail(String email) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(email, code);
		System.out.println("cloud stand-in: mail to " + email + ": code " + code);
		return "验证码已发送";
	}

	private Reply checkNewPassword(Map<String, Object> b, String email) {
		String code = codes.get(email);
		if (code == null || !code.equals(b.get("activationCode"))) {
			return fail(400, "验证码错误");
		}
		if (str(b.get("password")).isEmpty() || !b.get("password").equals(b.get("pwdConfirm"))) {
			return fail(400, "两次密码不一致");
		}
		codes.remove(email);
		return null;
	}

	private Map<String, Object> byName(String userName) {
		for (Map<String, Object> u : users.values()) {
			if (u.get("userName").equals(userName)) {
				return u;
			}
		}
		return null;
	}

	private List<Map<String, Object>> myRecords(Integer me) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> d : records.values()) {
			if (me.equals(products.get(d.get("productNumber")).get("owner"))) {
				list.add(d);
			}
		}
		return list;
	}

	private Map<String, Object> myRecord(Integer me, Object id) {
		Map<String, Object> d = id == null ? null : records.get(num(id));
		return d != null && me.equals(products.get(d.get("productNumber")).get("owner")) ? d : null;
	}

	private List<Map<String, Object>> myResources(Integer me) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> x : resources.values()) {
			if (myRecord(me, x.get("recordId")) != null) {
				list.add(x);
			}
		}
		return list;
	}

	private Map<String, Object> myResource(Integer me, Object id) {
		Map<String, Object> x = id == null ? null : resources.get(num(id));
		return x != null && myRecord(me, x.get("recordId")) != null ? x : null;
	}

	private List<Object> resourcesOf(Map<String, Object> d) {
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> x : resources.values()) {
			if (x.get("recordId").equals(d.get("id"))) {
				list.add(x);
			}
		}
		return list;
	}

	/** Shares newest first, of one user or (null) of everyone. */
	private List<Object> sharesOf(Integer userId) {
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> s : shares.values()) {
			if (userId == null || userId.equals(s.get("userId"))) {
				list.add(0, shareView(s));
			}
		}
		return list;
	}

	/** add, delete or ask for (exist) the mark of who on what. */
	private Reply mark(Map<Integer, Set<Integer>> marks, Integer what, Integer who, String op) {
		Set<Integer> s = set(marks, what);
		if (op.equals("exist")) {
			return ok(s.contains(who));
		}
		return ok(op.equals("add") ? s.add(who) : s.remove(who));
	}

	private static Set<Integer> set(Map<Integer, Set<Integer>> marks, Integer key) {
		return marks.computeIfAbsent(key, k -> new HashSet<>());
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Map<String, Object> m, String key) {
		Object l = m.get(key);
		return l == null ? new ArrayList<>() : (List<Object>) l;
	}

	private Map<String, Object> accountView(Map<String, Object> u) {
		Map<String, Object> v = publicView(u);
		v.put("userName", u.get("userName"));
		v.put("email", u.get("userName"));
		v.put("phone", u.get("phone"));
		return v;
	}

	private Map<String, Object> publicView(Map<String, Object> u) {
		return obj("id", u.get("id"), "name", u.get("name"), "description", u.get("description"),
				"gender", u.get("gender"), "region", u.get("region"));
	}

	private static Map<String, Object> productView(Map<String, Object> d) {
		return obj("id", d.get("id"), "version", d.get("version"), "description", d.get("description"),
				"name", d.get("name"), "number", d.get("number"), "isRegister", d.get("isRegister"));
	}

	private Map<String, Object> recordView(Map<String, Object> d) {
		Map<String, Object> v = new LinkedHashMap<>(d);
		v.put("resourceAmount", resourcesOf(d).size());
		v.put("gpsDataCount", gps.get((Integer) d.get("id")).size());
		return v;
	}

	private Map<String, Object> shareView(Map<String, Object> s) {
		Map<String, Object> v = new LinkedHashMap<>(s);
		Integer id = (Integer) s.get("id");
		v.put("userName", users.get((Integer) s.get("userId")).get("name"));
		v.put("approvalCount", set(approvals, id).size());
		v.put("collectionCount", set(collections, id).size());
		v.put("commentCount", comments.getOrDefault(id, Collections.emptyList()).size());
		return v;
	}

	private String fileUrl(Req r, Map<String, Object> x, boolean thumb) {
		String host = r.headers.getOrDefault("host", "127.0.0.1:" + port());
		return "http://" + host + "/cloud-ws/files/" + x.get("id") + "/"
				+ (thumb ? "thumb" : encode(str(x.get("name"))));
	}

	static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] firmware(String product, String version) {
		byte[] f = new byte[FIRMWARE_SIZE];
		byte[] head = ("FIRMWARE " + product + " " + version + "\n").getBytes(StandardCharsets.ISO_8859_1);
		for (int i = 0; i < f.length; i++) {
			f[i] = i < head.length ? head[i] : (byte) (i * 31 + version.hashCode());
		}
		return f;
	}

	static byte[] picture(int w, int h, int rgb) {
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics g = im.getGraphics();
		g.setColor(new Color(rgb & 0xFFFFFF));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(im, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	static <T> List<T> page(List<T> all, Object page, Object size) {
		int s = Math.max(1, num(size));
		int from = Math.min(all.size(), (Math.max(1, num(page)) - 1) * s);
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + s)));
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
		if (o == null) {
			return "null";
		}
		if (o instanceof Number || o instanceof Boolean) {
			return String.valueOf(o);
		}
		StringBuilder sb = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sb.length() == 0 ? "{" : ",").append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
			}
			return sb.length() == 0 ? "{}" : sb.append('}').toString();
		}
		if (o instanceof Collection) {
			for (Object x : (Collection<?>) o) {
				sb.append(sb.length() == 0 ? "[" : ",").append(write(x));
			}
			return sb.length() == 0 ? "[]" : sb.append(']').toString();
		}
		sb.append('"');
		for (char c : o.toString().toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	static final class JsonReader {
		final String s;
		int i;

		JsonReader(String s) {
			this.s = s;
		}

		Object value() {
			ws();
			char c = s.charAt(i);
			if (c == '{' || c == '[') {
				boolean isObject = c == '{';
				Map<String, Object> m = new LinkedHashMap<>();
				List<Object> l = new ArrayList<>();
				i++;
				ws();
				if (s.charAt(i) != (isObject ? '}' : ']')) {
					do {
						if (isObject) {
							String k = (String) value();
							ws();
							if (s.charAt(i++) != ':') {
								throw new IllegalArgumentException("bad JSON at " + i);
							}
							m.put(k, value());
						} else {
							l.add(value());
						}
						ws();
					} while (s.charAt(i++) == ',');
					i--;
				}
				if (s.charAt(i++) != (isObject ? '}' : ']')) {
					throw new IllegalArgumentException("bad JSON at " + i);
				}
				return isObject ? m : l;
			}
			if (c == '"') {
				StringBuilder sb = new StringBuilder();
				i++;
				while ((c = s.charAt(i++)) != '"') {
					if (c == '\\') {
						c = s.charAt(i++);
						if (c == 'u') {
							c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
							i += 4;
						} else {
							c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
						}
					}
					sb.append(c);
				}
				return sb.toString();
			}
			for (String word : new String[] { "true", "false", "null" }) {
				if (s.startsWith(word, i)) {
					i += word.length();
					return word.equals("null") ? null : Boolean.valueOf(word);
				}
			}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
				i++;
			}
			String t = s.substring(start, i);
			return t.matches("-?\\d+") ? (Object) Long.valueOf(t) : (Object) Double.valueOf(t);
		}

		void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}
	}

	// ---- HTTP

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket so = server.accept();
				pool.execute(() -> serve(so));
			} catch (IOException | RuntimeException e) {
				// closed by stop()
			}
		}
	}

	private void serve(Socket so) {
		try (Socket s = so) {
			s.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			Req r = Req.read(in, out, s.getInetAddress().getHostAddress());
			if (r == null) {
				return;
			}
			Reply reply;
			try {
				reply = handle(r);
			} catch (RuntimeException e) {
				reply = fail(400, "请求有误: " + e);
			}
			reply.write(out);
		} catch (IOException ignored) {
		}
	}

	static final class Req {
		String method;
		String path;
		String remote;
		final Map<String, String> headers = new HashMap<>();
		byte[] body = new byte[0];

		static Req read(InputStream in, OutputStream out, String remote) throws IOException {
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) >= 0) {
				head.write(c);
				byte[] h = head.toByteArray();
				int n = h.length;
				if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n') {
					break;
				}
			}
			String[] lines = new String(head.toByteArray(), StandardCharsets.ISO_8859_1).split("\r\n");
			String[] first = lines[0].split(" ");
			if (first.length < 2) {
				return null;
			}
			Req r = new Req();
			r.method = first[0];
			r.remote = remote;
			String target = first[1].replaceFirst("^https?://[^/]*", "");
			r.path = URLDecoder.decode(target.split("\\?")[0].replace("+", "%2B"), "UTF-8");
			for (int i = 1; i < lines.length; i++) {
				int colon = lines[i].indexOf(':');
				if (colon > 0) {
					r.headers.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
				}
			}
			if ("100-continue".equalsIgnoreCase(r.headers.get("expect"))) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
			}
			String length = r.headers.get("content-length");
			if (length != null) {
				r.body = new byte[Integer.parseInt(length)];
				new DataInputStream(in).readFully(r.body);
			}
			return r;
		}

		String session() {
			for (String c : headers.getOrDefault("cookie", "").split(";")) {
				if (c.trim().startsWith("JSESSIONID=")) {
					return c.trim().substring("JSESSIONID=".length());
				}
			}
			return null;
		}

		Object parsed() {
			return new JsonReader(new String(body, StandardCharsets.UTF_8)).value();
		}

		@SuppressWarnings("unchecked")
		Map<String, Object> object() {
			return (Map<String, Object>) parsed();
		}

		@SuppressWarnings("unchecked")
		List<Object> array() {
			return (List<Object>) parsed();
		}

		/** The parts of a multipart/form-data body, name to content as ISO-8859-1 text (bytes kept). */
		Map<String, String> multipart() {
			Map<String, String> parts = new HashMap<>();
			String type = headers.getOrDefault("content-type", "");
			int at = type.indexOf("boundary=");
			if (at < 0) {
				return parts;
			}
			String boundary = "--" + type.substring(at + "boundary=".length()).split(";")[0].replace("\"", "").trim();
			for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
				if (name.find()) {
					String content = part.substring(h + 4);
					parts.put(name.group(1), content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content);
				}
			}
			return parts;
		}
	}

	static final class Reply {
		final int status;
		final String type;
		final byte[] body;
		final List<String[]> headers = new ArrayList<>();

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		void write(OutputStream out) throws IOException {
			String reason = status == 200 ? "OK" : status == 400 ? "Bad Request" : status == 401 ? "Unauthorized"
					: status == 403 ? "Forbidden" : "Not Found";
			StringBuilder h = new StringBuilder("HTTP/1.1 " + status + " " + reason + "\r\n");
			h.append("Content-Type: ").append(type).append("\r\nContent-Length: ").append(body.length).append("\r\nConnection: close\r\n");
			for (String[] x : headers) {
				h.append(x[0]).append(": ").append(x[1]).append("\r\n");
			}
			out.write(h.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
			out.write(body);
			out.flush();
		}
	}
}
