/*
 * Stand-in for the dash camera, written for this project (the real device can't be had here).
 * A small HTTP server on 127.0.0.1 that answers what the app sends to the camera:
 *   GET  /cgi-bin/Config.cgi?action=get&property=P          -> "0\nOK\nP=<value>\n"
 *   GET  /cgi-bin/Config.cgi?action=set&property=P&value=V  -> "0\nOK\n" (several property/value
 *        pairs may follow each other); special sets: Video=record|capture|mute|unmute,
 *        Playback=enter|exit, SD0=format, FactoryReset, PowerReset, TimeSettings=y$M$d$h$m$s
 *   GET  /cgi-bin/Config.cgi?action=dir&property=Normal|Emergency|Parking|Photo&cam=front|rear
 *        &from=N&count=N                                     -> "0\nOK\n" + "File=/SD/<cat>/<name>\n"...
 *   GET  /cgi-bin/Config.cgi?action=del&property=/SD/<cat>/<name>
 *   GET  /SD/<cat>/<name> (Range) and /thumb/<cat>/<name> (JPEG)
 *   POST /FWupload.cgi and /cgi-bin/FWupload.cgi               firmware chunks, multipart "file"
 * Failures answer "-1\n..."; a time-lapse set without constant (ACC) power "701\n..."; preview
 * commands while in playback "709\n...". Settings live in memory; the SD card is a folder that
 * the stand-in fills with a few small files of its own when it is empty.
 *
 * Run: java stubs/servers/standin/CameraStandIn.java <port> <sdDir>
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Answers the app's camera requests over HTTP on the loopback address, with settings, recording
 * and playback flags and firmware chunks held in memory and the card kept as a folder. handle
 * dispatches by path: Config.cgi queries go to cgi, which routes get, set, dir and del; multipart
 * POSTs to FWupload.cgi go to firmwareChunk; /SD/ and /thumb/ paths are served from the folder,
 * with single-range support. Config and firmware work run in blocks synchronized on the instance,
 * since the cached thread pool serves requests concurrently. The constructor loads defaults and
 * fills a card whose category folders are all empty before the server starts.
 */
public class CameraStandIn {

	static final String OK = "0\nOK\n";
	static final String FAIL = "-1\nERROR\n";
	static final String NO_ACC = "701\nNO ACC POWER\n";
	static final String IN_PLAYBACK = "709\nPLAYBACK\n";
	static final List<String> CATEGORIES = Arrays.asList("Normal", "Emergency", "Parking", "Photo");
	static final long SD_TOTAL = 32L * 1024 * 1024 * 1024;
	static final DateTimeFormatter NAME_TIME = DateTimeFormatter.ofPattern("yyyy_MMdd_HHmmss");

	/** The values each menu setting takes; any other value is refused. */
	static final Map<String, List<String>> ALLOWED = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	static {
		for (String onOff : new String[] { "Edog", "PowerOnGsensorSensitivity", "Timelapse", "LogoStampStatus",
				"PSensor" })
			ALLOWED.put(onOff, Arrays.asList("ON", "OFF"));
		ALLOWED.put("GSensor", Arrays.asList("OFF", "LEVEL0", "LEVEL2", "LEVEL4"));
		ALLOWED.put("LCDPower", Arrays.asList("OFF", "30SEC", "1MIN", "5MIN"));
		ALLOWED.put("DateFormat", Arrays.asList("OFF", "YMD", "MDY", "DMY"));
		ALLOWED.put("LoopingVideo", Arrays.asList("1MIN", "2MIN", "3MIN"));
		ALLOWED.put("DateStamp", Arrays.asList("DATE+TIME", "DATE", "OFF"));
		ALLOWED.put("EV", Arrays.asList("EVN200", "EVN167", "EVN133", "EVN100", "EVN067", "EVN033", "EV0", "EVP033",
				"EVP067", "EVP100", "EVP133", "EVP167", "EVP200"));
		ALLOWED.put("Camera.Preview.Source.1.Camid", Arrays.asList("front", "rear"));
	}

	private final HttpServer server;
	private final File sd;
	/** Settings by name without the "Camera.Menu." prefix, any case. */
	private final Map<String, String> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private boolean recording = true;
	private boolean playback;
	/** Camera clock minus host clock. */
	private Duration clockOffset = Duration.ZERO;
	private final TreeMap<Integer, byte[]> firmwareParts = new TreeMap<>();
	private boolean firmwareComplete;
	/** Constant (ACC) power, which time-lapse and parking mode need; tests may take it away. */
	public volatile boolean accPower = true;
	/** Whether the camera has a GPS module; without one its GPS record is empty. Tests set it. */
	public volatile boolean gpsModule = true;
	/** Firmware chunks to refuse (503) before taking them again; tests set it. */
	public volatile int refuseChunks;
	/** Whether the camera answers the firmware version query; when not, it refuses it. Tests set it. */
	public volatile boolean fwVersion = true;

	public static CameraStandIn start(int port, File sdDir) throws IOException {
		return new CameraStandIn(port, sdDir);
	}

	private CameraStandIn(int port, File sdDir) throws IOException {
		sd = sdDir;
		defaults();
		fillCard();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		CameraStandIn camera = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("camera stand-in on 127.0.0.1:" + camera.port() + ", SD card " + camera.sd);
	}

	private void defaults() {
		settings.clear();
		String[][] values = { { "FWversion", "CARDV 1.0.0" }, { "SoundRecord", "ON" }, { "Edog", "OFF" },
				{ "PowerOnGsensorSensitivity", "OFF" }, { "Timelapse", "OFF" }, { "LogoStampStatus", "ON" },
				{ "GSensor", "LEVEL2" }, { "PSensor", "OFF" }, { "RecordVolume", "MID" }, { "LCDPower", "1MIN" },
				{ "DateFormat", "YMD" }, { "LoopingVideo", "1MIN" }, { "DateStamp", "DATE+TIME" }, { "EV", "EV0" },
				{ "status.rearCam", "OK" }, { "Camera.Preview.Source.1.Camid", "front" },
				{ "Camera.Preview.RTSP.av", "4" },
				// The stand-in has no GPS receiver, so its record says "no fix" ('V').
				{ "GPSInfo", "V,000000,0.0,N,0.0,0.0" } };
		for (String[] v : values)
			settings.put(v[0], v[1]);
	}

	/** The stored name of a property: "Camera.Menu." dropped, LogoStamp read as LogoStampStatus. */
	static String key(String property) {
		String k = property.regionMatches(true, 0, "Camera.Menu.", 0, 12) ? property.substring(12) : property;
		return k.equalsIgnoreCase("LogoStamp") ? "LogoStampStatus" : k;
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/cgi-bin/Config.cgi")) {
				String reply;
				synchronized (this) {
					reply = cgi(parseQuery(ex.getRequestURI().getRawQuery()));
				}
				send(ex, 200, "text/plain", reply.getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith("/FWupload.cgi") && ex.getRequestMethod().equals("POST")) {
				byte[] body = readAll(ex.getRequestBody());
				if (refuseChunks > 0) {
					refuseChunks--;
					send(ex, 503, "text/plain", FAIL.getBytes(StandardCharsets.UTF_8));
					return;
				}
				String reply;
				synchronized (this) {
					reply = firmwareChunk(ex.getRequestHeaders().getFirst("Content-Type"), body);
				}
				send(ex, 200, "text/plain", reply.getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/SD/") || path.startsWith("/thumb/")) {
				serveFile(ex, path.startsWith("/SD/") ? sdFile(path) : sdFile("/SD" + path));
			} else {
				send(ex, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", (e + "\n").getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** Query pairs in order, values decoded. */
	static List<String[]> parseQuery(String raw) throws IOException {
		List<String[]> pairs = new ArrayList<>();
		if (raw == null)
			return pairs;
		for (String part : raw.split("&")) {
			int eq = part.indexOf('=');
			String name = eq < 0 ? part : part.substring(0, eq);
			String value = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8");
			pairs.add(new String[] { name, value });
		}
		return pairs;
	}

	static String param(List<String[]> pairs, String name, String def) {
		for (String[] p : pairs)
			if (p[0].equals(name))
				return p[1];
		return def;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	/** The file for a camera path /SD/..., kept inside the card folder. */
	private File sdFile(String cameraPath) throws IOException {
		File f = new File(sd, cameraPath.substring(3)).getCanonicalFile();
		if (!f.getPath().startsWith(sd.getCanonicalPath() + File.separator))
			throw new IOException("outside the card: " + cameraPath);
		return f;
	}

	private void serveFile(HttpExchange ex, File f) throws IOException {
		if (!f.isFile()) {
			send(ex, 404, "text/plain", "no such file\n".getBytes(StandardCharsets.UTF_8));
			return;
		}
		long length = f.length(), start = 0, end = length - 1;
		int code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] r = range.substring(6).split("-", -1);
			if (r[0].isEmpty()) {
				start = Math.max(0, length - Long.parseLong(r[1]));
			} else {
				start = Long.parseLong(r[0]);
				if (!r[1].isEmpty())
					end = Math.min(Long.parseLong(r[1]), length - 1);
			}
			if (start > end) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
		}
		String name = f.getName().toUpperCase();
		boolean jpeg = name.endsWith(".JPG") || f.getParentFile().getParentFile().getName().equals("thumb");
		ex.getResponseHeaders().set("Content-Type", jpeg ? "image/jpeg" : name.endsWith(".MOV") ? "video/quicktime"
				: "application/octet-stream");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.sendResponseHeaders(code, end - start + 1);
		try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
			in.seek(start);
			OutputStream out = ex.getResponseBody();
			byte[] buffer = new byte[8192];
			long left = end - start + 1;
			int n;
			while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
				out.write(buffer, 0, n);
				left -= n;
			}
		}
	}

	// ---- CGI ----

	private String cgi(List<String[]> q) throws IOException {
		String action = param(q, "action", "");
		String property = param(q, "property", "");
		switch (action) {
		case "get":
			return get(property);
		case "set":
			String reply = OK;
			String pending = null;
			for (String[] p : q) {
				if (p[0].equals("property"))
					pending = p[1];
				else if (p[0].equals("value") && pending != null) {
					reply = set(pending, p[1]);
					pending = null;
					if (!reply.startsWith(OK))
						return reply;
				}
			}
			return reply;
		case "dir":
			return dir(property, param(q, "cam", "front"), Integer.parseInt(param(q, "from", "0")),
					Integer.parseInt(param(q, "count", "16")));
		case "del":
			return delete(property);
		default:
			return FAIL;
		}
	}

	private String get(String property) {
		String k = key(property);
		String value;
		if (playback && (k.equalsIgnoreCase("status.rearCam") || k.equalsIgnoreCase("Camera.Preview.Source.1.Camid")))
			return IN_PLAYBACK;
		if (k.equalsIgnoreCase("Camera.Preview.MJPEG.status.record"))
			value = recording ? "Recording" : "Standby";
		else if (k.equalsIgnoreCase("SDIsExist"))
			value = String.valueOf(sd.isDirectory());
		else if (k.equalsIgnoreCase("SDStatus"))
			value = sd.isDirectory() ? "OK#" + SD_TOTAL + "#" + (SD_TOTAL - used("Normal") - used("Emergency")
					- used("Parking") - used("Photo")) : "NOCARD";
		else if (k.equalsIgnoreCase("DBFileSize"))
			return OK + "Total=" + SD_TOTAL + "\nNormal=" + used("Normal") + "\nEmergency=" + used("Emergency")
					+ "\nParking=" + used("Parking") + "\nPhoto=" + used("Photo") + "\n";
		else if (k.equalsIgnoreCase("ApkOtaFwComplete")) {
			boolean complete = firmwareComplete;
			firmwareComplete = false;
			return (complete ? OK : "-1\n") + property + "=" + (complete ? "Success" : "Fail") + "\n";
		} else if (k.equalsIgnoreCase("GPSInfo") && !gpsModule)
			value = "";
		else if (k.equalsIgnoreCase("FWversion") && !fwVersion)
			value = null;
		else
			value = settings.get(k);
		return value == null ? FAIL : OK + property + "=" + value + "\n";
	}

	private String set(String property, String value) throws IOException {
		String k = key(property);
		switch (k.toLowerCase()) {
		case "video":
			switch (value) {
			case "record":
				recording = !recording;
				return OK;
			case "capture":
				return playback ? IN_PLAYBACK : OK + "Path=" + snapshot() + "\n";
			case "mute":
			case "unmute":
				settings.put("SoundRecord", value.equals("unmute") ? "ON" : "OFF");
				return OK;
			default:
				return FAIL;
			}
		case "playback":
			if (!value.equals("enter") && !value.equals("exit"))
				return FAIL;
			playback = value.equals("enter");
			if (playback)
				recording = false;
			return OK;
		case "sd0":
			if (!value.equals("format"))
				return FAIL;
			for (String category : CATEGORIES) {
				deleteAll(new File(sd, category));
				deleteAll(new File(sd, "thumb/" + category));
			}
			return OK;
		case "factoryreset":
			defaults();
			return OK;
		case "powerreset":
			playback = false;
			recording = true;
			return OK;
		case "timesettings":
			String[] t = value.split("\\$");
			if (t.length != 6)
				return FAIL;
			int[] n = new int[6];
			for (int i = 0; i < 6; i++)
				n[i] = Integer.parseInt(t[i].trim());
			clockOffset = Duration.between(LocalDateTime.now(), LocalDateTime.of(n[0], n[1], n[2], n[3], n[4], n[5]));
			settings.put(k, value);
			return OK;
		default:
			if (k.equalsIgnoreCase("Camera.Preview.Source.1.Camid") && playback)
				return IN_PLAYBACK;
			List<String> allowed = ALLOWED.get(k);
			if (allowed != null && !allowed.contains(value))
				return FAIL;
			if (!accPower && value.equals("ON") && k.equalsIgnoreCase("Timelapse"))
				return NO_ACC;
			if (!accPower && value.equals("ON") && k.equalsIgnoreCase("PowerOnGsensorSensitivity"))
				return FAIL;
			settings.put(k, value);
			return OK;
		}
	}

	/** Front (…F.xxx) or rear (…R.xxx) files of a category, newest first, a page of them. */
	private String dir(String category, String cam, int from, int count) {
		if (!CATEGORIES.contains(category))
			return FAIL;
		String side = cam.equals("rear") ? "R" : "F";
		List<String> names = new ArrayList<>();
		String[] all = new File(sd, category).list();
		for (String name : all == null ? new String[0] : all) {
			int dot = name.lastIndexOf('.');
			if (dot > 0 && name.substring(0, dot).endsWith(side))
				names.add(name);
		}
		Collections.sort(names, Collections.reverseOrder());
		StringBuilder reply = new StringBuilder(OK);
		for (int i = from; i < names.size() && i < from + count; i++)
			reply.append("File=/SD/").append(category).append('/').append(names.get(i)).append('\n');
		return reply.toString();
	}

	private String delete(String cameraPath) throws IOException {
		if (!cameraPath.startsWith("/SD/"))
			return FAIL;
		File f = sdFile(cameraPath);
		if (!f.isFile() || !CATEGORIES.contains(f.getParentFile().getName()) || !f.delete())
			return FAIL;
		sdFile("/SD/thumb" + cameraPath.substring(3)).delete();
		return OK;
	}

	private long used(String category) {
		long sum = 0;
		File[] files = new File(sd, category).listFiles();
		for (File f : files == null ? new File[0] : files)
			sum += f.length();
		return sum;
	}

	private static void deleteAll(File dir) {
		File[] files = dir.listFiles();
		for (File f : files == null ? new File[0] : files)
			f.delete();
	}

	// ---- firmware ----

	/**
	 * One chunk, named like SD_CarDV.lzm00, SD_CarDV.lzm01, …, the last one with "end" after its
	 * number. The last chunk puts the parts together as the firmware file on the card.
	 */
	private String firmwareChunk(String contentType, byte[] body) throws IOException {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
		if (!b.find())
			return FAIL;
		byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int partStart = indexOf(body, delimiter, 0);
		int headEnd = partStart < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
		if (headEnd < 0)
			return FAIL;
		Matcher name = Pattern.compile("filename=\"([^\"]*)\"")
				.matcher(new String(body, partStart, headEnd - partStart, StandardCharsets.ISO_8859_1));
		int dataEnd = indexOf(body, ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
		if (!name.find() || dataEnd < 0)
			return FAIL;
		byte[] data = Arrays.copyOfRange(body, headEnd + 4, dataEnd);

		String core = name.group(1);
		boolean last = core.endsWith("end");
		if (last)
			core = core.substring(0, core.length() - 3);
		int digits = core.length();
		while (digits > 0 && Character.isDigit(core.charAt(digits - 1)))
			digits--;
		int part = digits < core.length() ? Integer.parseInt(core.substring(digits)) : 0;
		last |= digits == core.length();
		if (part == 0) {
			firmwareParts.clear();
			firmwareComplete = false;
		}
		firmwareParts.put(part, data);
		if (last) {
			if (firmwareParts.size() != part + 1)
				return FAIL;
			try (OutputStream out = new FileOutputStream(new File(sd, core.substring(0, digits)))) {
				for (byte[] chunk : firmwareParts.values())
					out.write(chunk);
			}
			firmwareParts.clear();
			firmwareComplete = true;
		}
		return OK;
	}

	static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	// ---- the SD card ----

	/** A new front and rear photo pair named by the camera's clock; returns the front one's path. */
	private String snapshot() throws IOException {
		LocalDateTime time = LocalDateTime.now().plus(clockOffset);
		while (new File(sd, "Photo/" + time.format(NAME_TIME) + "F.JPG").exists())
			time = time.plusSeconds(1);
		String base = time.format(NAME_TIME);
		writeFile("Photo", base + "F.JPG");
		writeFile("Photo", base + "R.JPG");
		return "/SD/Photo/" + base + "F.JPG";
	}

	/** Fills an empty card with a few clips and photos, each a front and rear pair. */
	private void fillCard() throws IOException {
		for (String category : CATEGORIES) {
			String[] names = new File(sd, category).list();
			if (names != null && names.length > 0)
				return;
		}
		String[][] files = { { "Normal", "2024_0101_120000", ".MOV" }, { "Normal", "2024_0101_120100", ".MOV" },
				{ "Emergency", "2024_0101_120130", ".MOV" }, { "Parking", "2024_0101_230000", ".MOV" },
				{ "Photo", "2024_0101_120030", ".JPG" } };
		for (String[] f : files) {
			writeFile(f[0], f[1] + "F" + f[2]);
			writeFile(f[0], f[1] + "R" + f[2]);
		}
	}

	/** Writes a file and its thumbnail: a photo is a JPEG, a clip some 96 KiB of its own bytes. */
	private void writeFile(String category, String name) throws IOException {
		File dir = new File(sd, category);
		File thumbDir = new File(sd, "thumb/" + category);
		dir.mkdirs();
		thumbDir.mkdirs();
		Color color = new Color(name.hashCode() & 0xffffff);
		if (name.endsWith(".JPG")) {
			Files.write(new File(dir, name).toPath(), jpeg(320, 240, color));
		} else {
			byte[] clip = new byte[96 * 1024];
			byte[] head = ("STAND-IN CLIP " + name + "\n").getBytes(StandardCharsets.US_ASCII);
			for (int i = 0; i < clip.length; i++)
				clip[i] = i < head.length ? head[i] : (byte) (i * 31 + name.length());
			Files.write(new File(dir, name).toPath(), clip);
		}
		Files.write(new File(thumbDir, name).toPath(), jpeg(80, 60, color));
	}

	static byte[] jpeg(int width, int height, Color color) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}
}
