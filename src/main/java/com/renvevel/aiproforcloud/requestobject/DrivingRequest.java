package com.renvevel.aiproforcloud.requestobject;

/**
 * Body of driving/record/all: the resources of one driving record.
 */
public class DrivingRequest {
	int userId;
	Long drivingId;

	public DrivingRequest(int userId, Long drivingId) {
		this.userId = userId;
		this.drivingId = drivingId;
	}
}
