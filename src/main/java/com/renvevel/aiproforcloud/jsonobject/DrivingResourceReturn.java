package com.renvevel.aiproforcloud.jsonobject;

import java.util.List;
import java.util.Map;

/**
 * Reply of driving/resource: the resources of one driving record, each with its id, name, type
 * ("Picture" or "Video"), recordId, source and time.
 */
public class DrivingResourceReturn {
	boolean success;
	List<Map<String, Object>> data;
}
