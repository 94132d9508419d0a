/*
 * A stand-in written for this project for the camera vendor's library: deletes files on the
 * camera, one ?action=del&property=<path> request each, stepping the optional progress dialog.
 */
package tw.com.a_i_t.IPCamViewer;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

public class CameraDeleteFile extends AsyncTask<Void, Integer, Void> {

	private final List<FileNode> mFiles;
	private final ProgressDialog mProgress;

	/** progress may be null; when given it is stepped once a file and dismissed at the end. */
	public CameraDeleteFile(Context context, List<FileNode> files, ProgressDialog progress) {
		// A copy, as the callers go on changing their lists.
		mFiles = new ArrayList<FileNode>(files);
		mProgress = progress;
	}

	@Override
	protected Void doInBackground(Void... params) {
		for (int i = 0; i < mFiles.size(); i++) {
			URL url = CameraCommand.commandDeleteFileUrl(mFiles.get(i).mName);
			if (url != null)
				CameraCommand.sendRequest(url);
			publishProgress(i + 1);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (mProgress != null)
			mProgress.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Void result) {
		if (mProgress != null)
			mProgress.dismiss();
	}
}
