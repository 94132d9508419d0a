package com.renvevel.aiproforcloud.requestobject;

import java.util.Map;

/**
 * Body of user/piazza/share/add: the shared resources (id to name) and their description.
 */
public class ResourceShareToPiaza {
	Map<String, String> resNames;
	String shareDescription;

	public ResourceShareToPiaza(Map<String, String> resNames, String shareDescription) {
		this.resNames = resNames;
		this.shareDescription = shareDescription;
	}
}
