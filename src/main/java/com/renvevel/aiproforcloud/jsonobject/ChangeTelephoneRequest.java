/*
 * Holds the account id, name and password with the new telephone number; the constructor stores
 * each value as given, without checking it.
 */
package com.renvevel.aiproforcloud.jsonobject;

/**
 * Body of user/changePhone.
 */
public class ChangeTelephoneRequest {
	int userId;
	String userName;
	String password;
	String newTelephone;

	public ChangeTelephoneRequest(int userId, String userName, String password, String newTelephone) {
		this.userId = userId;
		this.userName = userName;
		this.password = password;
		this.newTelephone = newTelephone;
	}
}
