package com.renvevel.aiproforcloud.networklibrary;

/**
 * The state kept for one cloud product, named by its device id.
 */
public class DeviceStatusInfo {
	public String strDevID;

	public DeviceStatusInfo(String strDevID) {
		this.strDevID = strDevID;
	}
}
