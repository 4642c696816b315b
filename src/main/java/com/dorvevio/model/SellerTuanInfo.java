/*
 * Read-only group-buy record with a getter for every field, filled only by deserialization.
 * ShowDetailInfo extends it, so any field added here also appears in show detail replies. It lacks
 * the origin, partner and extra fields that ProductInfo carries. Prices, counts and times are all
 * strings.
 */
package com.dorvevio.model;

/**
 * 商家的团购（Tuan/partnerInfo 的 team）。
 */
public class SellerTuanInfo {
	private String id;
	private String user_id;
	private String title;
	private String team_type;
	private String summary;
	private String city_id;
	private String city_ids;
	private String group_id;
	private String system;
	/**
	 * Prices are strings; parse them before comparing or computing a discount.
	 */
	private String team_price;
	private String market_price;
	/**
	 * The three time fields stay raw strings, and converting them is left to the display code.
	 */
	private String expire_time;
	private String begin_time;
	private String end_time;
	private String product;
	private String condbuy;
	private String mobile;
	/**
	 * The number fields are strings too, so "10" sorts before "9" unless they are parsed.
	 */
	private String per_number;
	private String permin_number;
	private String min_number;
	private String max_number;
	private String now_number;
	private String pre_number;
	private String allowrefund;
	private String image;
	private String notice;
	private String reach_time;
	private String credit;
	private String bonus;
	private String express_relate;
	private String dream;
	private String delivery;

	public String getId() {
		return id;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getTitle() {
		return title;
	}

	public String getTeam_type() {
		return team_type;
	}

	public String getSummary() {
		return summary;
	}

	public String getCity_id() {
		return city_id;
	}

	public String getCity_ids() {
		return city_ids;
	}

	public String getGroup_id() {
		return group_id;
	}

	public String getSystem() {
		return system;
	}

	public String getTeam_price() {
		return team_price;
	}

	public String getMarket_price() {
		return market_price;
	}

	public String getExpire_time() {
		return expire_time;
	}

	public String getBegin_time() {
		return begin_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getProduct() {
		return product;
	}

	public String getCondbuy() {
		return condbuy;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPer_number() {
		return per_number;
	}

	public String getPermin_number() {
		return permin_number;
	}

	public String getMin_number() {
		return min_number;
	}

	public String getMax_number() {
		return max_number;
	}

	public String getNow_number() {
		return now_number;
	}

	public String getPre_number() {
		return pre_number;
	}

	public String getAllowrefund() {
		return allowrefund;
	}

	public String getImage() {
		return image;
	}

	public String getNotice() {
		return notice;
	}

	public String getReach_time() {
		return reach_time;
	}

	public String getCredit() {
		return credit;
	}

	public String getBonus() {
		return bonus;
	}

	public String getExpress_relate() {
		return express_relate;
	}

	public String getDream() {
		return dream;
	}

	public String getDelivery() {
		return delivery;
	}
}
