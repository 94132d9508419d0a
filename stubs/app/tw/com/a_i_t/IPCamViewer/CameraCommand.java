/*
 * A stand-in written for this project for the camera vendor's library: it builds the camera's CGI
 * URLs (http://<camera>/cgi-bin/Config.cgi?action=...&property=...&value=...) and sends them.
 */
package tw.com.a_i_t.IPCamViewer;

import android.os.AsyncTask;

import com.renvevel.aiproforremote.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class CameraCommand {

	public static final String CGI_PATH = "/cgi-bin/Config.cgi";

	/** Exposure steps, index 0..12 as the settings seek bar gives them. */
	private static final String[] EV_VALUES = { "EVN200", "EVN167", "EVN133", "EVN100", "EVN067", "EVN033", "EV0",
			"EVP033", "EVP067", "EVP100", "EVP133", "EVP167", "EVP200" };

	/** The camera's address, host or host:port. */
	public static String getCameraIp() {
		return Application.DVR_IP;
	}

	/** The CGI URL with the given query, or null when it cannot be built. */
	public static URL commandUrl(String query) {
		try {
			return new URL("http://" + getCameraIp() + CGI_PATH + "?" + query);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private static URL get(String property) {
		return commandUrl("action=get&property=" + property);
	}

	private static URL set(String property, String value) {
		return commandUrl("action=set&property=" + property + "&value=" + encode(value));
	}

	public static URL commandQueryAV1Url() {
		return get("Camera.Preview.RTSP.av");
	}

	public static URL commandRecordStatusUrl() {
		return get("Camera.Preview.MJPEG.status.record");
	}

	/** Starts recording when stopped and stops it when recording. */
	public static URL commandCameraRecordUrl() {
		return set("Video", "record");
	}

	/** Takes a photo; the reply names its path on the camera. */
	public static URL commandCameraSnapshotUrl() {
		return set("Video", "capture");
	}

	public static URL commandDeleteFileUrl(String path) {
		return commandUrl("action=del&property=" + encode(path));
	}

	public static URL setPlaybackEnter() {
		return set("Playback", "enter");
	}

	public static URL setPlaybackExit() {
		return set("Playback", "exit");
	}

	/** dateTime is year$month$day$hour$minute$second. */
	public static URL commandCameraTimeSettingsUrl(String dateTime) {
		return set("TimeSettings", dateTime);
	}

	public static URL commandGetSDStatus() {
		return get("Camera.Menu.SDStatus");
	}

	public static URL commandSetFormatUrl() {
		return set("SD0", "format");
	}

	public static URL commandGetEV() {
		return get("Camera.Menu.EV");
	}

	public static URL commandSetEVUrl(int index) {
		if (index < 0 || index >= EV_VALUES.length)
			return null;
		return set("EV", EV_VALUES[index]);
	}

	public static URL commandGetGSensor() {
		return get("Camera.Menu.GSensor");
	}

	public static URL commandSetGSensor(String level) {
		return set("GSensor", level);
	}

	public static URL commandGetPSensor() {
		return get("Camera.Menu.PSensor");
	}

	public static URL commandSetPSensor(String value) {
		return set("PSensor", value);
	}

	public static URL commandGetRecordVolume() {
		return get("Camera.Menu.RecordVolume");
	}

	public static URL commandSetRecordVolume(String value) {
		return set("RecordVolume", value);
	}

	public static URL commandSetSpeedLimit(String value) {
		return set("SpeedLimit", value);
	}

	public static URL commandGetLCDPower() {
		return get("Camera.Menu.LCDPower");
	}

	public static URL commandSetLCDPower(String value) {
		return set("LCDPower", value);
	}

	public static URL commandGetDateFormat() {
		return get("Camera.Menu.DateFormat");
	}

	public static URL commandSetDateFormat(String value) {
		return set("DateFormat", value);
	}

	public static URL commandGetLoopingVideo() {
		return get("Camera.Menu.LoopingVideo");
	}

	public static URL commandSetLoopingVideo(String value) {
		return set("LoopingVideo", value);
	}

	public static URL commandGetDateStamp() {
		return get("Camera.Menu.DateStamp");
	}

	public static URL commandSetDateStamp(String value) {
		return set("DateStamp", value);
	}

	public static URL commandGetRearCamera() {
		return get("Camera.Menu.status.rearCam");
	}

	public static URL commandGetCamera() {
		return get("Camera.Preview.Source.1.Camid");
	}

	/** cam is "front" or "rear". */
	public static URL commandChangeCamera(String cam) {
		return set("Camera.Preview.Source.1.Camid", cam);
	}

	/** Blocking GET: the reply text, or null on any failure. */
	public static String sendRequest(URL url) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) url.openConnection();
			con.setUseCaches(false);
			con.setConnectTimeout(3000);
			con.setReadTimeout(6000);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (con != null)
				con.disconnect();
		}
	}

	/** Sends one command off the UI thread; the reply text reaches onPostExecute. */
	public static class SendRequest extends AsyncTask<URL, Integer, String> {

		public SendRequest() {
		}

		/** Every caller passes false; the reply is not reported anywhere. */
		public SendRequest(boolean report) {
		}

		@Override
		protected String doInBackground(URL... urls) {
			return sendRequest(urls[0]);
		}
	}
}
