/*
 * Show post that can be serialized, with nine separate image fields rather than a list, so callers
 * check each img field for null or empty in turn. getlike and typ have setters: the like count can
 * be changed locally, for example after XTApiClient.doShowLike, and typ holds the label assigned
 * on the client.
 */
package com.dorvevio.model;

import java.io.Serializable;

/**
 * 一条晒单；create_time 为 Unix 秒，getlike 为赞数，img1..img9 为相对路径，typ 为客户端标签。
 */
public class ShowInfoItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String team_id;
	private String product;
	private String content;
	private String user_name;
	private String create_time;
	/**
	 * The like count is a string, so incrementing it means parsing it, adding one and passing the
	 * result to setGetlike.
	 */
	private String getlike;
	private String img1;
	private String img2;
	private String img3;
	private String img4;
	private String img5;
	private String img6;
	private String img7;
	private String img8;
	private String img9;
	private String winnercontent;
	private String typ;

	public String getId() {
		return id;
	}

	public String getTeam_id() {
		return team_id;
	}

	public String getProduct() {
		return product;
	}

	public String getContent() {
		return content;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getGetlike() {
		return getlike;
	}

	public void setGetlike(String getlike) {
		this.getlike = getlike;
	}

	public String getImg1() {
		return img1;
	}

	public String getImg2() {
		return img2;
	}

	public String getImg3() {
		return img3;
	}

	public String getImg4() {
		return img4;
	}

	public String getImg5() {
		return img5;
	}

	public String getImg6() {
		return img6;
	}

	public String getImg7() {
		return img7;
	}

	public String getImg8() {
		return img8;
	}

	public String getImg9() {
		return img9;
	}

	public String getWinnercontent() {
		return winnercontent;
	}

	public String getTyp() {
		return typ;
	}

	public void setTyp(String typ) {
		this.typ = typ;
	}
}
