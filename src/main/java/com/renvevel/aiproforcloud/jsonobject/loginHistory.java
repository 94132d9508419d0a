package com.renvevel.aiproforcloud.jsonobject;

/**
 * Body of user/loginRecord: where the login came from, as "country,province,city".
 */
public class loginHistory {
	String address;

	public loginHistory(String address) {
		this.address = address;
	}
}
