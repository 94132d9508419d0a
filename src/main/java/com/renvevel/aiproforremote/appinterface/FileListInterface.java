package com.renvevel.aiproforremote.appinterface;

import java.util.List;

/** A function bar item (0 delete, 1 share to plaza, 2 upload, 3 info, 4 share) on the selected rows. */
public interface FileListInterface {
	void clickFunctionBarItem(int typeIndex, List<Integer> selectedPosition);
}
