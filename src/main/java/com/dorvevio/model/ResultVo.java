/*
 * Reply shape of most XTApiClient calls; check getStatus() before using getResult(), which stays
 * null when the reply omits it.
 */
package com.dorvevio.model;

/**
 * 通用应答：{"status": int, "msg": string, "result": T}，status 1 为成功。
 */
public class ResultVo<T> {
	private int status;
	private String msg;
	private T result;

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public T getResult() {
		return result;
	}
}
