/*
 * Stand-in for the ShareSDK callback interface of a platform action (here only the user-info
 * action of the local sign-in stand-in).
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
