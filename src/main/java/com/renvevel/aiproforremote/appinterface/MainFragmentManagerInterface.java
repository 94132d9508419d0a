package com.renvevel.aiproforremote.appinterface;

/** Owner of a MainFragmentManager: told the title of the page shown. */
public interface MainFragmentManagerInterface {
	void setTitle(String title);
}
