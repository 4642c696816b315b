/*
 * Single-field reply whose status is a string, so it must be compared as text rather than as an
 * int.
 */
package com.dorvevio.lib.http;

/**
 * 商家注销应答：{"status": "1"} 为成功。
 */
public class StatusInfo {
	private String status;

	public String getStatus() {
		return status;
	}
}
