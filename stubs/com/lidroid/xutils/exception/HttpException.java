/*
 * Stand-in for xUtils' HttpException: a failed request (I/O error or an HTTP error status).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Unlike xUtils' HttpException, no exception code carries the HTTP status; it is only in the
	 * message.
	 */
	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
