package com.renvevel.aiproforremote.manager;

import com.renvevel.aiproforremote.function.FileUtils;

import java.io.File;

/**
 * The app's folders, all under FileUtils' SD path (getExternalFilesDir(null)/): Aipro/ for
 * downloads, with cache/, emer/, parking/, update/ and update2/ below it. Every path ends in "/".
 */
public class FileSystemManager {

	private static class FileSystemManagerProduce {
		static FileSystemManager instance = new FileSystemManager();
	}

	public static FileSystemManager getInstance() {
		return FileSystemManagerProduce.instance;
	}

	/** Creates the folders. */
	public void init() {
		FileUtils.getInstance().createDefaultDir();
		new File(getParkingFileDownDirectory()).mkdirs();
	}

	public boolean IsHaveExternalStorage() {
		return FileUtils.getInstance().externalIsExist();
	}

	/** Downloaded pictures and normal videos. */
	public String getFileDownDirectory() {
		return FileUtils.getInstance().getSDPATH() + "Aipro/";
	}

	public String getEmerFileDownDirectory() {
		return getFileDownDirectory() + "emer/";
	}

	public String getParkingFileDownDirectory() {
		return getFileDownDirectory() + "parking/";
	}

	/** Full-size pictures fetched for preview. */
	public String getFileDownCacheDirectory() {
		return getFileDownDirectory() + "cache/";
	}

	/** Cached camera thumbnails; the same cache/ folder. */
	public String getFileCacheDirectory() {
		return getFileDownCacheDirectory();
	}

	public String getFileUpdateDirectory() {
		return getFileDownDirectory() + "update/";
	}

	public String getFileUpdateDirectory591() {
		return getFileDownDirectory() + "update2/";
	}
}
