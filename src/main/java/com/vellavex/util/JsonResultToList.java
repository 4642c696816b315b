/*
 * Parses the promotion answers with Gson into ResultVo. The TypeToken subclasses keep the generic
 * list or detail type available at run time. The list parser turns any parse error or missing
 * result into an empty list, while the detail parser passes parse errors on to its caller.
 */
package com.vellavex.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvevio.model.ResultVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析促销活动的应答：{"status":1,"result":...}。
 */
public class JsonResultToList {

	/** 活动列表；出错或无数据时为空列表。 */
	public static List<ActivityBean> getActivityData(Context context, String json) {
		try {
			ResultVo<List<ActivityBean>> vo = new Gson().fromJson(json,
					new TypeToken<ResultVo<List<ActivityBean>>>() {}.getType());
			if (vo != null && vo.getResult() != null) {
				return vo.getResult();
			}
		} catch (RuntimeException e) {
			// The error is only printed, and the caller gets the empty list below.
			e.printStackTrace();
		}
		return new ArrayList<ActivityBean>();
	}

	/** 一个活动的详情；格式不对时抛出异常。 */
	public static ActivityInfoBean getActivityInfo(Context context, String json) {
		ResultVo<ActivityInfoBean> vo = new Gson().fromJson(json,
				new TypeToken<ResultVo<ActivityInfoBean>>() {}.getType());
		return vo.getResult();
	}
}
