/*
 * Refund row returned in pages by XTApiClient.getRefundOrder; price and time stay strings. The
 * fields are public and also have getters, so both ways of reading them see the same values.
 */
package com.dorvevio.model;

/**
 * 退款单：rstate "askrefund" / "norefund" / "berefund"，pay_time 为 Unix 秒。
 */
public class RefundOrderDetail {
	public String product;
	public String price;
	public String origin;
	public String pay_time;
	public String rstate;
	public String norefund_reason;
	public String image;

	public String getProduct() {
		return product;
	}

	public String getPrice() {
		return price;
	}

	public String getPay_time() {
		return pay_time;
	}

	public String getRstate() {
		return rstate;
	}

	public String getNorefund_reason() {
		return norefund_reason;
	}

	public String getImage() {
		return image;
	}
}
