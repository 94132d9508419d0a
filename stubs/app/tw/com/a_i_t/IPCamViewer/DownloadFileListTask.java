/*
 * A stand-in written for this project for the camera vendor's library: lists one category of the
 * camera's files (Normal, Emergency, Parking, Photo) off the UI thread.
 */
package tw.com.a_i_t.IPCamViewer;

import android.content.Context;
import android.os.AsyncTask;

import com.renvevel.aiproforremote.appinterface.OnDataFinishedListener;

import java.util.List;

import tw.com.a_i_t.IPCamViewer.FileBrowser.FileBrowser;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

public class DownloadFileListTask extends AsyncTask<FileBrowser, Integer, List<FileNode>> {

	private final String mCategory;
	private final int mFrom;
	private OnDataFinishedListener mListener;

	public DownloadFileListTask(String category, int from, Context context) {
		mCategory = category;
		mFrom = from;
	}

	public void setOnDataFinishedListener(OnDataFinishedListener listener) {
		mListener = listener;
	}

	@Override
	protected List<FileNode> doInBackground(FileBrowser... browsers) {
		try {
			return browsers[0].getFileList(mCategory, mFrom);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** On the UI thread: the list of FileNode, or a failure. */
	@Override
	protected void onPostExecute(List<FileNode> files) {
		if (mListener == null)
			return;
		if (files != null)
			mListener.onDataSuccessfully(files);
		else
			mListener.onDataFailed();
	}
}
