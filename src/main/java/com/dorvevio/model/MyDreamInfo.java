/*
 * List wrapper that XTApiClient.getMyDream receives inside ResultVo; data stays null when the
 * reply omits it.
 */
package com.dorvevio.model;

import java.util.List;

/**
 * 我的心愿列表：{"data": [T]}。
 */
public class MyDreamInfo<T> {
	public List<T> data;
}
