/*
 * Public-field coupon row with no behaviour; every value, including the expiry time, stays a
 * string.
 */
package com.dorvevio.model;

/**
 * 优惠券：expire_time 为 Unix 秒，consume / express 为 "Y" 或 "N"。
 */
public class CouponInfo {
	public String id;
	public String secret;
	public String product;
	public String expire_time;
	public String consume;
	public String express;
}
