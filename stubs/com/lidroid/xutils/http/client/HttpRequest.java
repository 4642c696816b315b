/*
 * Stand-in for xUtils' HttpRequest: only the method enum that HttpUtils.send takes.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		/**
		 * Only GET and POST, where xUtils also lists PUT, DELETE and others.
		 */
		GET, POST
	}
}
