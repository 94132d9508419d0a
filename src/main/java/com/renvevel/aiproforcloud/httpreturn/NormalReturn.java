package com.renvevel.aiproforcloud.httpreturn;

/**
 * The cloud's usual reply: {"success":..,"data":..}; data is a message or the asked-for value.
 */
public class NormalReturn {
	boolean success;
	Object data;

	public boolean isSuccess() {
		return success;
	}

	public Object getData() {
		return data;
	}
}
