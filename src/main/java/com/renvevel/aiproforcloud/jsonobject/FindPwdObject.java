package com.renvevel.aiproforcloud.jsonobject;

/**
 * Body of user/findPwd: a new password for the account, with the code mailed to it.
 */
public class FindPwdObject {
	String userName;
	String password;
	String pwdConfirm;
	String activationCode;

	public FindPwdObject(String userName, String password, String pwdConfirm, String activationCode) {
		this.userName = userName;
		this.password = password;
		this.pwdConfirm = pwdConfirm;
		this.activationCode = activationCode;
	}
}
