/*
 * Public-field wish entry; only status has a getter, and its value is a string code compared as
 * text.
 */
package com.dorvevio.model;

/**
 * 我的心愿：status "1" 未开始、"2" 进行中、"3" 已揭晓。
 */
public class DreamInfo {
	public String status;
	public String funding_id;
	public String product;
	public String purchase_count;
	public String purchase_date;
	public String image;

	public String getStatus() {
		return status;
	}
}
