package com.renvevel.aiproforcloud.jsonobject;

/**
 * Body of user/loginoutRecord: the user and the logout time in milliseconds.
 */
public class LogoutObject {
	long userId;
	long logoutTime;

	public LogoutObject(long userId, long logoutTime) {
		this.userId = userId;
		this.logoutTime = logoutTime;
	}
}
