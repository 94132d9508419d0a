/*
 * Takes the name, then the new password, then the old one; swapped arguments would send the two
 * passwords the wrong way round.
 */
package com.renvevel.aiproforcloud.jsonobject;

/**
 * Body of user/changePwd.
 */
public class ChangePasswordRequest {
	String userName;
	String newPassword;
	String oldPassword;

	public ChangePasswordRequest(String userName, String newPassword, String oldPassword) {
		this.userName = userName;
		this.newPassword = newPassword;
		this.oldPassword = oldPassword;
	}
}
