/*
 * Stand-in for the ShareSDK WeChat platform: a local account (see Platform) whose profile
 * carries "unionid".
 */
package cn.sharesdk.wechat.friends;

import java.util.HashMap;

import android.content.Context;
import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public Wechat(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return "Wechat";
	}

	@Override
	protected void addUserInfo(HashMap<String, Object> res, String userId) {
		res.put("unionid", "union_" + userId);
	}
}
