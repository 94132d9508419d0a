/*
 * Carries the account id, name and password together with the new e-mail; the constructor stores
 * all four values without checks.
 */
package com.renvevel.aiproforcloud.jsonobject;

/**
 * Body of user/changeEmail.
 */
public class ChangeEmailRequest {
	int userId;
	String userName;
	String password;
	String newEmail;

	public ChangeEmailRequest(int userId, String userName, String password, String newEmail) {
		this.userId = userId;
		this.userName = userName;
		this.password = password;
		this.newEmail = newEmail;
	}
}
