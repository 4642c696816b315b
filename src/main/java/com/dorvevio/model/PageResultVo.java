/*
 * Carries the same status and msg as ResultVo, but result is declared as a PageInfo, so callers
 * read getResult().getData(); getSpecialtyProductList is the only call that uses it.
 */
package com.dorvevio.model;

/**
 * Tuan/goodsList 应答：{"status", "msg", "result": {"data": T}}。
 */
public class PageResultVo<T> {
	private int status;
	private String msg;
	private PageInfo<T> result;

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public PageInfo<T> getResult() {
		return result;
	}
}
