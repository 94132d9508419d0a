package com.renvevel.aiproforremote.function;

import android.content.Context;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.data.DeviceAllInfo;

import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.File;
import de.greenrobot.daoexample.FileDao;

/**
 * Local database of the camera files already downloaded (table FILE of the greenDAO "db"), checked
 * against the camera's record txt files (photo.txt, share.txt) to fetch the files not yet here.
 */
public class FileDb {
	static final String TAG = "Aipro-FileDb";

	private final FileDao fileDao;

	void Logd(String msg) {
		Application.Logd(TAG, msg);
	}

	/** Both callers pass false; the flag changes nothing. */
	public FileDb(Context context, boolean flag) {
		fileDao = new DaoMaster(new DaoMaster.DevOpenHelper(context, "db", null).getWritableDatabase())
				.newSession().getFileDao();
	}

	/** Records a downloaded file once; a name already recorded is not added again. */
	public void insert(File f) {
		if (!isDownloaded(f.getFileName())) {
			fileDao.insert(f);
		}
	}

	/**
	 * Reads a camera record file (one camera file name or path a line) and queues the download of
	 * every file not recorded as downloaded: pictures from photo.txt, normal videos from share.txt.
	 */
	public void queryLocalDb(String recordFilePath) {
		String content = UtilAssist.ReadTxtFile(recordFilePath);
		if (content == null) {
			return;
		}
		boolean isPhoto = recordFilePath.contains("photo");
		for (String line : content.split("\n")) {
			String name = line.replace("\r", "").trim();
			name = name.substring(name.lastIndexOf('/') + 1);
			if (name.equals("") || isDownloaded(name.toUpperCase())) {
				continue;
			}
			Logd("new file on the camera: " + name);
			UtilAssist.Util_SendBroadCast("start_download", name);
			if (isPhoto) {
				DeviceAllInfo.getInstance().addPicture(name);
			} else {
				DeviceAllInfo.getInstance().addNormalVideo(name);
			}
		}
	}

	private boolean isDownloaded(String upperName) {
		return fileDao.queryBuilder().where(FileDao.Properties.FileName.eq(upperName),
				FileDao.Properties.IsDownload.eq(true)).count() > 0;
	}
}
