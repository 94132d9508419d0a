/*
 * Stores the seven registration values exactly as passed; password and pwdConfirm are kept
 * separately, and nothing here checks that they match or that any value is set.
 */
package com.renvevel.aiproforcloud.jsonobject;

/**
 * Body of user/register. Fields left null are not sent.
 */
public class RegisterObject {
	String mac;
	String userName;
	String password;
	String pwdConfirm;
	String activationCode;
	String branchCode;
	String token;

	public RegisterObject(String mac, String userName, String password, String pwdConfirm, String activationCode, String branchCode, String token) {
		this.mac = mac;
		this.userName = userName;
		this.password = password;
		this.pwdConfirm = pwdConfirm;
		this.activationCode = activationCode;
		this.branchCode = branchCode;
		this.token = token;
	}
}
