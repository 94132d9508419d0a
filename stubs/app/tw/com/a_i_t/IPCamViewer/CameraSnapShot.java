/*
 * A stand-in written for this project for the camera vendor's library: takes a photo on the
 * camera and broadcasts TAKE_PHOTO_OVER with its path on the camera ("key_string"), or
 * TAKE_PHOTO_FAILTURE.
 */
package tw.com.a_i_t.IPCamViewer;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import java.net.URL;

public class CameraSnapShot extends AsyncTask<Void, Integer, String> {

	private final Activity mActivity;

	public CameraSnapShot(Activity activity) {
		mActivity = activity;
	}

	/** The new photo's path from the reply's "Path=" line, or null. */
	@Override
	protected String doInBackground(Void... params) {
		URL url = CameraCommand.commandCameraSnapshotUrl();
		String reply = url == null ? null : CameraCommand.sendRequest(url);
		if (reply == null || !reply.contains("OK") || !reply.contains("Path="))
			return null;
		return reply.substring(reply.indexOf("Path=") + 5).split("\n")[0].trim();
	}

	@Override
	protected void onPostExecute(String path) {
		Intent intent = new Intent(path != null ? "TAKE_PHOTO_OVER" : "TAKE_PHOTO_FAILTURE");
		if (path != null)
			intent.putExtra("key_string", path);
		mActivity.sendBroadcast(intent);
	}
}
