package com.renvevel.aiproforremote.appinterface;

/** A view that AutoHideTool shows and hides. */
public interface AutoHideToolInterface {
	void autoShow();

	void autoHide();
}
