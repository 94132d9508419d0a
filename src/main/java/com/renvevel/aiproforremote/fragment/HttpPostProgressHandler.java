package com.renvevel.aiproforremote.fragment;

/**
 * Told the size of a multipart upload, then how many bytes of it have been written.
 */
public interface HttpPostProgressHandler {

	void setPostDataSize(long size);

	void postStatusReport(long size);
}
