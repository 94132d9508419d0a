package com.renvevel.aiproforcloud.jsonobject;

/**
 * Body of user/changeUserBasicInfo: the profile of the logged-in account.
 */
public class UserBasicInfo {
	String name;
	String description;
	String gender;
	String region;

	public UserBasicInfo(String name, String description, String gender, String region) {
		this.name = name;
		this.description = description;
		this.gender = gender;
		this.region = region;
	}
}
