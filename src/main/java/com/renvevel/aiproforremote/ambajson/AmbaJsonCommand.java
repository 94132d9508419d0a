package com.renvevel.aiproforremote.ambajson;

/**
 * Folders on the camera's SD card, as paths on the camera (no trailing '/'), for the lists the
 * record files name: photo.txt, share.txt and event.txt.
 */
public class AmbaJsonCommand {
	/** Photos. */
	public static final String DEAFAULT_DIRECTORY = "/SD/Photo";
	/** Normal videos. */
	public static final String SHARE_DIRECTORY = "/SD/Normal";
	/** Event (emergency) videos. */
	public static final String EVENT_DIRECTORY = "/SD/Emergency";
}
