package com.renvevel.aiproforremote.function;

/**
 * JSON text of a request object, the same as GsonUtil gives.
 */
public class JsonAssist {

	public static String toJSON(Object o) {
		return GsonUtil.toJson(o);
	}
}
