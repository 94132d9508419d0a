package com.renvevel.aiproforremote.appinterface;

/** Clicks of BottomNavigationBar; action is the id of the button clicked. */
public interface BottomNavigationBarInterface {
	void onClickNavigationBtn(int action);
}
