/*
 * PicturePlayerAct implements these, stepping its pager on next and previous.
 */
package com.renvevel.aiproforremote.appinterface;

/** Clicks of PicturePlayerBar. */
public interface PicturePlayerBarInterface {
	void clickBack();

	void clickNext();

	void clickPre();

	void clickShared();
}
