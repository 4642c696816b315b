/*
 * Group-buy product record filled by deserialization or by the all-fields constructor. Prices,
 * counts and times are all strings, so any arithmetic or comparison needs parsing first. Two price
 * pairs of getters return the same fields under different names, so either name reads the same
 * value. The nested partner links each product to its merchant.
 */
package com.dorvevio.lib.http;

/**
 * 团购商品（一组团购字段，与 SellerTuanInfo 相同，另有 origin、partner 等）。
 * 构造函数按字段顺序接收全部 43 个值。
 */
public class ProductInfo {
	/**
	 * id, summary, product and now_number are public, so they can be read or overwritten directly;
	 * the other fields are private and reachable only through a getter where one exists.
	 */
	public String id;
	private String user_id;
	private String title;
	private String team_type;
	public String summary;
	private String city_id;
	private String city_ids;
	private String group_id;
	private String system;
	private String team_price;
	private String market_price;
	private String expire_time;
	private String begin_time;
	private String end_time;
	public String product;
	private String condbuy;
	private String mobile;
	private String per_number;
	private String permin_number;
	private String min_number;
	private String max_number;
	public String now_number;
	private String pre_number;
	private String origin;
	private String allowrefund;
	private String image;
	private String notice;
	private String reach_time;
	/**
	 * Raw PartnerInfo type, so the order list inside it is untyped and needs casts when read.
	 */
	private PartnerInfo partner;
	private String credit;
	private String extra_state;
	private String bonus;
	private String express_relate;
	/**
	 * These three int fields default to 0 when the reply lacks them, whereas the missing string
	 * fields stay null.
	 */
	private int extra_int1;
	private int extra_int2;
	private int extra_int3;
	private String extra_str1;
	private String extra_str2;
	private String extra_str3;
	private String dream;
	private String delivery;
	private String extra_str4;
	private String extra_str5;

	public ProductInfo() {
	}

	/**
	 * Assigns each argument to the field of the same name in declaration order; because most
	 * neighbouring parameters are Strings, swapping two arguments still compiles, so keep the call
	 * order aligned with the field list.
	 */
	public ProductInfo(String id, String user_id, String title, String team_type, String summary, String city_id,
			String city_ids, String group_id, String system, String team_price, String market_price,
			String expire_time, String begin_time, String end_time, String product, String condbuy,
			String mobile, String per_number, String permin_number, String min_number, String max_number,
			String now_number, String pre_number, String origin, String allowrefund, String image,
			String notice, String reach_time, PartnerInfo partner, String credit, String extra_state,
			String bonus, String express_relate, int extra_int1, int extra_int2, int extra_int3,
			String extra_str1, String extra_str2, String extra_str3, String dream, String delivery,
			String extra_str4, String extra_str5) {
		this.id = id;
		this.user_id = user_id;
		this.title = title;
		this.team_type = team_type;
		this.summary = summary;
		this.city_id = city_id;
		this.city_ids = city_ids;
		this.group_id = group_id;
		this.system = system;
		this.team_price = team_price;
		this.market_price = market_price;
		this.expire_time = expire_time;
		this.begin_time = begin_time;
		this.end_time = end_time;
		this.product = product;
		this.condbuy = condbuy;
		this.mobile = mobile;
		this.per_number = per_number;
		this.permin_number = permin_number;
		this.min_number = min_number;
		this.max_number = max_number;
		this.now_number = now_number;
		this.pre_number = pre_number;
		this.origin = origin;
		this.allowrefund = allowrefund;
		this.image = image;
		this.notice = notice;
		this.reach_time = reach_time;
		this.partner = partner;
		this.credit = credit;
		this.extra_state = extra_state;
		this.bonus = bonus;
		this.express_relate = express_relate;
		this.extra_int1 = extra_int1;
		this.extra_int2 = extra_int2;
		this.extra_int3 = extra_int3;
		this.extra_str1 = extra_str1;
		this.extra_str2 = extra_str2;
		this.extra_str3 = extra_str3;
		this.dream = dream;
		this.delivery = delivery;
		this.extra_str4 = extra_str4;
		this.extra_str5 = extra_str5;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getImage() {
		return image;
	}

	public String getNow_number() {
		return now_number;
	}

	public String getMarket_price() {
		return market_price;
	}

	public String getTeam_price() {
		return team_price;
	}

	public PartnerInfo getPartner() {
		return partner;
	}

	public String getDelivery() {
		return delivery;
	}

	/** 与 getMarket_price() 相同，供 format_sale_price（%s）使用。 */
	public String getMarketPrice() {
		return market_price;
	}

	/** 与 getTeam_price() 相同，供 format_team_buy（%s）使用。 */
	public String getTeamPrice() {
		return team_price;
	}
}
