package com.renvevel.aiproforcloud.requestobject;

import java.util.Map;

/**
 * Body of resource/download/files: resource id to resource name, and the resource type.
 */
public class VideoDownLoadRequest {
	Map<String, String> resNames;
	String type;

	public VideoDownLoadRequest(Map<String, String> resNames, String type) {
		this.resNames = resNames;
		this.type = type;
	}
}
