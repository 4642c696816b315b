/*
 * Top-level reply for getOrderDetails, with no status or msg field to check.
 */
package com.dorvevio.model;

import java.util.List;

/**
 * 订单详情应答：{"result": [T]}。
 */
public class OrderDetailVO<T> {
	public List<T> result;
}
