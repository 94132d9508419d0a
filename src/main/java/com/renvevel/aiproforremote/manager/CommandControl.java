package com.renvevel.aiproforremote.manager;

/**
 * Whether a camera command is in flight on the CommandSocket.
 */
public class CommandControl {

	private static final CommandControl instance = new CommandControl();

	private volatile boolean mMsgSending;

	public static CommandControl getInstance() {
		return instance;
	}

	public boolean getMsgSending() {
		return mMsgSending;
	}

	void setMsgSending(boolean sending) {
		mMsgSending = sending;
	}
}
