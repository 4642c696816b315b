/*
 * Generic wrapper that XTApiClient.getDreamGoods receives as ResultVo<DreamResult<ProductInfo>>.
 */
package com.dorvevio.model;

import java.util.List;

/**
 * 心愿商品列表：{"data": [T]}。
 */
public class DreamResult<T> {
	private List<T> data;

	public List<T> getData() {
		return data;
	}
}
