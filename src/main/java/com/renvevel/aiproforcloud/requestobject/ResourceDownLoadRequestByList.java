package com.renvevel.aiproforcloud.requestobject;

import java.util.Map;

/**
 * Body of the resource download calls for several resources: resource id to resource name.
 */
public class ResourceDownLoadRequestByList {
	Map<String, String> resNames;

	public ResourceDownLoadRequestByList(Map<String, String> resNames) {
		this.resNames = resNames;
	}
}
