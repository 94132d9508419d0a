/*
 * Holds a comment's text and the id of the share it belongs to, both as strings.
 */
package com.renvevel.aiproforcloud.requestobject;

/**
 * Body of user/piazza/comment/add.
 */
public class PiazzaCommentAddRequest {
	String content;
	String shareId;

	public PiazzaCommentAddRequest(String content, String shareId) {
		this.content = content;
		this.shareId = shareId;
	}
}
