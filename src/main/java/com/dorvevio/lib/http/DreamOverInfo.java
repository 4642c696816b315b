/*
 * Plain public fields filled by Gson; each field name must match its JSON key.
 */
package com.dorvevio.lib.http;

/**
 * 心愿揭晓结果（User/dreamOver）；image 为相对路径。
 */
public class DreamOverInfo {
	public String image;
	public String product;
	public String market_price;
	public String factor;
	public String remark;
	public String username;
	public String winner_order;
	public String winner_coupon;
	public String reveal_date;
}
