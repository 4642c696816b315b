/*
 * Paging marker that can be serialized; both fields come only from deserialization and are exposed
 * read-only, so a page number cannot be changed locally.
 */
package com.dorvevio.lib.http;

import java.io.Serializable;

/**
 * 分页信息：{"currentPage": int, "lastPage": boolean}。
 */
public class PageEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int currentPage;
	private boolean lastPage;

	public int getCurrentPage() {
		return currentPage;
	}

	public boolean isLastPage() {
		return lastPage;
	}
}
