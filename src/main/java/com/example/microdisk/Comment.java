package com.example.microdisk;

/**
 * 一条商户评论：Column1 为评论人，CommentContent 为内容，Createdate 为时间
 */
public class Comment {
	private String Column1;
	private String CommentContent;
	private String Createdate;

	public String getColumn1() {
		return Column1;
	}

	public void setColumn1(String column1) {
		Column1 = column1;
	}

	public String getCommentContent() {
		return CommentContent;
	}

	public void setCommentContent(String commentContent) {
		CommentContent = commentContent;
	}

	public String getCreatedate() {
		return Createdate;
	}

	public void setCreatedate(String createdate) {
		Createdate = createdate;
	}
}
