/*
 * Links one product number to a user id; the constructor takes the number first.
 */
package com.renvevel.aiproforcloud.jsonobject;

/**
 * Body of user/product/binding and unBinding.
 */
public class ProductNumber {
	String productNumber;
	long userId;

	public ProductNumber(String productNumber, long userId) {
		this.productNumber = productNumber;
		this.userId = userId;
	}
}
