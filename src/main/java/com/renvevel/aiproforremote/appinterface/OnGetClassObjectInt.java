package com.renvevel.aiproforremote.appinterface;

/** Gives the object that widgets and screens use as their log tag. */
public interface OnGetClassObjectInt {
	Object getClassInstance();
}
