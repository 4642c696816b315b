/*
 * Read-only merchant comment from the order list of SellersInfoVo; its rating is a float, unlike
 * the string ratings in CommentInfo.
 */
package com.dorvevio.model;

/**
 * 商家评论；comment_time 为 Unix 秒。
 */
public class SellerCommentInfo {
	private String username;
	private String comment_content;
	private float comment_rating;
	private String comment_time;

	public String getUsername() {
		return username;
	}

	public String getComment_content() {
		return comment_content;
	}

	public float getComment_rating() {
		return comment_rating;
	}

	public String getComment_time() {
		return comment_time;
	}
}
