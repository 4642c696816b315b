/*
 * Checked exception carrying "<status> <reason>" text for answers with status 400 or higher.
 */
package com.vellavex.util;

/**
 * HTTP 应答状态码为 400 及以上。不是 IOException：调用处先捕获 IOException。
 */
public class HttpResponseException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpResponseException(String message) {
		super(message);
	}
}
