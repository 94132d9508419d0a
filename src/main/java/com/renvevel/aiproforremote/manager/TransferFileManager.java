package com.renvevel.aiproforremote.manager;

/**
 * Whether a file transfer with the camera is running, for the lists that refuse a second one.
 * No transfer marks itself here, so none is reported.
 */
public class TransferFileManager {

	private static class TransferFileManagerProduce {
		static TransferFileManager instance = new TransferFileManager();
	}

	public static TransferFileManager getInstance() {
		return TransferFileManagerProduce.instance;
	}

	public boolean getTransferState() {
		return false;
	}
}
