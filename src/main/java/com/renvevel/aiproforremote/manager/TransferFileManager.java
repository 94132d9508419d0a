package com.renvevel.aiproforremote.manager;

/** Whether a file transfer with the camera is running; only one runs at a time. */
public class TransferFileManager {

	private volatile boolean mTransferring;

	private static class TransferFileManagerProduce {
		static TransferFileManager instance = new TransferFileManager();
	}

	public static TransferFileManager getInstance() {
		return TransferFileManagerProduce.instance;
	}

	public boolean getTransferState() {
		return mTransferring;
	}

	/** Set by the transfer while it runs. */
	public void setTransferState(boolean transferring) {
		mTransferring = transferring;
	}
}
