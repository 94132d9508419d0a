/*
 * A stand-in written for this project for the camera vendor's library: downloads one file from
 * the camera into the phone's folders, broadcasting file_download_size and file_downloading
 * ("key_int", bytes), then localmedia_addnewmedia ("key_string", local path) or File_Transfer_Fail.
 */
package tw.com.a_i_t.IPCamViewer;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.appinterface.OnDataFinishedListener;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.manager.FileSystemManager;
import com.renvevel.aiproforremote.manager.TransferFileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

public class DownloadTask extends AsyncTask<URL, Integer, String> {

	private static final int TYPE_DOWNLOAD = 1;
	private static final int TYPE_COLLECT = 2;
	private static final int TYPE_PARKING = 3;

	private final int mType;
	private final View mView;
	private final boolean mUrgent;
	private final boolean mToAlbum;
	private OnDataFinishedListener mListener;

	/**
	 * The file is the one the URL names (the nodes repeat it). type 1 downloads, 2 collects (and
	 * marks view collected), 3 downloads a parking video; urgent puts a download with the event
	 * videos; toAlbum false fetches into the preview cache and reports the bare name with
	 * localmedia_addnewmedia_NoUpload.
	 */
	public DownloadTask(Context context, List<FileNode> nodes, int type, View view, boolean urgent, boolean toAlbum) {
		mType = type;
		mView = view;
		mUrgent = urgent;
		mToAlbum = toAlbum;
	}

	public DownloadTask(Context context, List<FileNode> nodes, View view, int type, boolean toAlbum) {
		this(context, nodes, type, view, false, toAlbum);
	}

	public void setOnDataFinishedListener(OnDataFinishedListener listener) {
		mListener = listener;
	}

	private String getDirectory() {
		FileSystemManager fileSystemManager = FileSystemManager.getInstance();
		if (!mToAlbum)
			return fileSystemManager.getFileDownCacheDirectory();
		if (mType == TYPE_PARKING)
			return fileSystemManager.getParkingFileDownDirectory();
		if (mType == TYPE_DOWNLOAD && mUrgent)
			return fileSystemManager.getEmerFileDownDirectory();
		return fileSystemManager.getFileDownDirectory();
	}

	/** The local path, or null on failure. */
	@Override
	protected String doInBackground(URL... urls) {
		URL url = urls[0];
		String name = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
		File dir = new File(getDirectory());
		dir.mkdirs();
		File file = new File(dir, name);
		TransferFileManager.getInstance().setTransferState(true);
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(3000);
			con.setReadTimeout(10000);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + con.getResponseCode() + " for " + url);
			int size = con.getContentLength();
			UtilAssist.Util_SendBroadCast("file_download_size", size);
			InputStream in = con.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			// Progress is reported about once a percent.
			int step = Math.max(size / 100, buffer.length);
			int done = 0, reported = 0, n;
			try {
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					if (done - reported >= step) {
						reported = done;
						UtilAssist.Util_SendBroadCast("file_downloading", done);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (reported != done)
				UtilAssist.Util_SendBroadCast("file_downloading", done);
			return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return null;
		} finally {
			if (con != null)
				con.disconnect();
			TransferFileManager.getInstance().setTransferState(false);
		}
	}

	@Override
	protected void onPostExecute(String path) {
		if (path == null) {
			UtilAssist.Util_SendBroadCast("File_Transfer_Fail");
			if (mListener != null)
				mListener.onDataFailed();
			return;
		}
		if (!mToAlbum) {
			UtilAssist.Util_SendBroadCast("localmedia_addnewmedia_NoUpload", new File(path).getName());
		} else {
			UtilAssist.Util_SendBroadCast("localmedia_addnewmedia", path);
			Application.getInstance().scanFileAsync(path);
			if (mType == TYPE_COLLECT) {
				UtilAssist.Util_SendBroadCast("localmedia_addnewmedia_collect", path);
				if (mView != null)
					mView.setBackgroundResource(R.drawable.collect_sel);
			}
		}
		if (mListener != null)
			mListener.onDataSuccessfully(path);
	}
}
