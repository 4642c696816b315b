/*
 * Public-field holder; XTApiClient.getOrderDetails receives a list of these inside OrderDetailVO.
 */
package com.dorvevio.model;

/**
 * 订单详情：快递信息与退款状态（rstate "normal" 可退款）。
 */
public class OrderDetail {
	public String express_img;
	public String express_xx;
	public String express_no;
	public String rstate;
}
