/*
 * LocalResAct implements all four but acts only on back and choose.
 */
package com.renvevel.aiproforremote.appinterface;

/** Clicks of TopFunctionBar. */
public interface TopFunctionBarInterface {
	void onClickBack();

	void onClickMore(boolean bState);

	void onClickChooseBtn();

	void onClickFunctionBtn();
}
