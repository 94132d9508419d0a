package com.renvevel.aiproforcloud.jsonobject;

/**
 * Body of user/login: the account name (the e-mail) and its password.
 */
public class LoginObject {
	String userName;
	String password;

	public LoginObject(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}
}
