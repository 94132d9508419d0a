/*
 * Holds four process-wide lists of camera file entries, reached through one instance. The image,
 * video and event lists are handed out as the live lists, so callers read and change them
 * directly; the GPS list is only cleared and filled here. No method here is synchronized.
 */
package com.renvevel.aiproforremote.function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * In-memory lists of the camera's files, one per kind. Each entry is a map with the key
 * "fileName".
 */
public class FileList {

	private final List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> videoList = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> emergList = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> gpsList = new ArrayList<Map<String, Object>>();

	/**
	 * The holder class creates the instance on the first getInstance call, and class loading makes
	 * that happen once.
	 */
	private static class FileListProduce {
		static FileList instance = new FileList();
	}

	public static FileList getInstance() {
		return FileListProduce.instance;
	}

	public List<Map<String, Object>> getImageList() {
		return imageList;
	}

	public List<Map<String, Object>> getVideoList() {
		return videoList;
	}

	public List<Map<String, Object>> getEmergList() {
		return emergList;
	}

	public void clearEmergList() {
		emergList.clear();
	}

	public void addEmergListItem(Map<String, Object> item) {
		emergList.add(item);
	}

	public void clearGpsList() {
		gpsList.clear();
	}

	public void addGpsListItem(Map<String, Object> item) {
		gpsList.add(item);
	}
}
