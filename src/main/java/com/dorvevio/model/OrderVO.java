/*
 * The static nested Page mirrors the inner result object, giving result.data its own element type.
 */
package com.dorvevio.model;

import java.util.List;

/**
 * 订单列表应答：{"result": {"data": [T]}}。
 */
public class OrderVO<T> {
	public Page<T> result;

	public static class Page<T> {
		public List<T> data;
	}
}
