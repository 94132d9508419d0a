package com.renvevel.aiproforremote.data;

import com.renvevel.aiproforremote.ambajson.AmbaJsonCommand;
import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.function.NetImage;
import com.renvevel.aiproforremote.function.UtilAssist;
import com.renvevel.aiproforremote.manager.FileSystemManager;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tw.com.a_i_t.IPCamViewer.CameraCommand;
import tw.com.a_i_t.IPCamViewer.DownloadTask;
import tw.com.a_i_t.IPCamViewer.FileBrowser.FileBrowser;
import tw.com.a_i_t.IPCamViewer.FileBrowser.Model.FileNode;

/**
 * The camera's files as the app fetches them: one queue, so downloads, thumbnails and record lists
 * go to the camera one after another. Downloads report through DownloadTask's broadcasts
 * (file_download_size, file_downloading, localmedia_addnewmedia or File_Transfer_Fail).
 */
public class DeviceAllInfo {

	private static final DeviceAllInfo instance = new DeviceAllInfo();

	private final ExecutorService mQueue = Executors.newSingleThreadExecutor();

	public static DeviceAllInfo getInstance() {
		return instance;
	}

	public void Logd(String msg) {
		Application.Logd(getClass().getCanonicalName(), msg);
	}

	/** Downloads a photo, given by its bare name, into the album. */
	public void addPicture(String fileName) {
		download(AmbaJsonCommand.DEAFAULT_DIRECTORY, fileName, false);
	}

	/** Downloads a normal video, given by its bare name, into the album. */
	public void addNormalVideo(String fileName) {
		download(AmbaJsonCommand.SHARE_DIRECTORY, fileName, false);
	}

	/** Downloads an event video, given by its bare name, into the event folder. */
	public void addEmergencyVideo(String fileName) {
		download(AmbaJsonCommand.EVENT_DIRECTORY, fileName, true);
	}

	private void download(String directory, String fileName, boolean urgent) {
		String path = directory + "/" + fileName;
		Logd("queue download " + path);
		try {
			List<FileNode> nodes = new ArrayList<FileNode>();
			nodes.add(new FileNode(path));
			new DownloadTask(Application.getInstance(), nodes, 1, null, urgent, true)
					.executeOnExecutor(mQueue, new URL("http://" + Application.DVR_IP + path));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches a photo's thumbnail into ThumbnailCache under fileName (its bare name); NetImage
	 * broadcasts com.renvevel.aiproforremote.image.success with that key.
	 */
	public void addThumb(final String fileName) {
		mQueue.execute(new Runnable() {
			@Override
			public void run() {
				String url = "http://" + Application.DVR_IP + "/thumb"
						+ AmbaJsonCommand.DEAFAULT_DIRECTORY.replace("/SD", "") + "/" + fileName;
				new NetImage().getImageSyn(url, Application.getInstance(), fileName, null, false);
			}
		});
	}

	/**
	 * Writes the camera's list for a record file ("photo.txt", "share.txt", "event.txt"): the bare
	 * names of its files, one a line, into the cache folder, then broadcasts get_recordfile_success
	 * with the local path.
	 */
	public void pathTransform(final String recordFileName) {
		mQueue.execute(new Runnable() {
			@Override
			public void run() {
				String category;
				if (recordFileName.startsWith("photo"))
					category = "Photo";
				else if (recordFileName.startsWith("event"))
					category = "Emergency";
				else
					category = "Normal";
				try {
					URL cgiUrl = new URL("http://" + Application.DVR_IP + CameraCommand.CGI_PATH);
					List<FileNode> files = new FileBrowser(cgiUrl, 16).getFileList(category, 0);
					files.addAll(new FileBrowser(cgiUrl, 16, true).getFileList(category, 0));
					Collections.sort(files);
					File record = new File(FileSystemManager.getInstance().getFileCacheDirectory(), recordFileName);
					Writer writer = new FileWriter(record);
					for (FileNode file : files)
						writer.write(file.mName.substring(file.mName.lastIndexOf('/') + 1) + "\n");
					writer.close();
					UtilAssist.Util_SendBroadCast("get_recordfile_success", record.getPath());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
