/*
 * Public-field holder that XTApiClient.payCart receives inside its ResultVo reply.
 */
package com.dorvevio.lib.http;

/**
 * 购物车下单结果：生成的订单（未支付）与总价。
 */
public class SubmitOrderData {
	public String ids;
	public String total;
}
