/*
 * Holds the data for one shop comment through plain getters and setters; no value is checked.
 */
package com.example.microdisk;

/**
 * 一条商户评论：userName 为评论人（回复中的 Column1），commentContent 为内容，createdate 为时间
 */
public class Comment {
	private String userName;
	private String commentContent;
	private String createdate;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
}
