package com.renvevel.aiproforcloud.requestobject;

/**
 * Body of resource/type: one page of the user's resources of one type ("Picture" or "Video").
 */
public class ResouceseListRequest {
	int userId;
	String resourceType;
	int pageCount;
	int pageSize;

	public ResouceseListRequest(int userId, String resourceType, int pageCount, int pageSize) {
		this.userId = userId;
		this.resourceType = resourceType;
		this.pageCount = pageCount;
		this.pageSize = pageSize;
	}
}
