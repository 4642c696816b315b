/*
 * Reply with public status, msg and result, where only msg has a getter.
 */
package com.dorvevio.model;

/**
 * 确认收货、发布晒单、上传图片的应答。
 */
public class OrderEnterVO<T> {
	public int status;
	public String msg;
	public T result;

	public String getMsg() {
		return msg;
	}
}
