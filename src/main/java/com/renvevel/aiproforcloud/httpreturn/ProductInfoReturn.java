package com.renvevel.aiproforcloud.httpreturn;

/**
 * One product (DVR) bound to the account, as user/products lists it and the product table keeps it.
 */
public class ProductInfoReturn {
	int id;
	int version;
	String description;
	String name;
	String number;
	String isRegister;

	public ProductInfoReturn(int id, int version, String description, String name, String number, String isRegister) {
		this.id = id;
		this.version = version;
		this.description = description;
		this.name = name;
		this.number = number;
		this.isRegister = isRegister;
	}

	public int getId() {
		return id;
	}

	public int getVersion() {
		return version;
	}

	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getIsRegister() {
		return isRegister;
	}
}
