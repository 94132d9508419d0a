package com.renvevel.aiproforcloud.requestobject;

/**
 * Body of the resource download calls for one resource; resourceType is sent only when set.
 */
public class ResourceDownLoadRequest {
	String resName;
	String resourceId;
	String resourceType;

	public ResourceDownLoadRequest(String resName, String resourceId) {
		this.resName = resName;
		this.resourceId = resourceId;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}
}
