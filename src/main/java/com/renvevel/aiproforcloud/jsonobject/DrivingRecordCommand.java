package com.renvevel.aiproforcloud.jsonobject;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of driving/all: the user and the ids of the products whose driving records are wanted.
 */
public class DrivingRecordCommand {
	int userId;
	List<Integer> productIds = new ArrayList<Integer>();

	public DrivingRecordCommand(int userId) {
		this.userId = userId;
	}

	public void addProductId(int productId) {
		productIds.add(productId);
	}
}
