/*
 * Public-field comment row; its rating and time are strings that the display code converts.
 */
package com.dorvevio.model;

/**
 * 商品评论（User/commentList）；comment_time 为 Unix 秒。
 */
public class CommentInfo {
	public String username;
	public String comment_time;
	public String comment_content;
	public String comment_rating;
}
