/*
 * Generic page wrapper; T is usually a List, as in the ResultVo<PageInfo<List<...>>> replies of
 * XTApiClient.
 */
package com.dorvevio.model;

/**
 * 一页数据：{"data": T}，T 为列表。
 */
public class PageInfo<T> {
	private T data;

	public T getData() {
		return data;
	}
}
