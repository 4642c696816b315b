/*
 * Read-only comment on a show post, returned in pages by XTApiClient.getShowComment; its time
 * stays a string.
 */
package com.dorvevio.model;

/**
 * 晒单评论；comment_time 为 Unix 秒。
 */
public class ShowCommentInfo {
	private String user_id;
	private String username;
	private String showcontent;
	private String comment_time;

	public String getUser_id() {
		return user_id;
	}

	public String getUsername() {
		return username;
	}

	public String getShowcontent() {
		return showcontent;
	}

	public String getComment_time() {
		return comment_time;
	}
}
