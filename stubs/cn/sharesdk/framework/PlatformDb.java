/*
 * Stand-in for the ShareSDK account store of one platform: gives the user id of the local
 * account once it is authorised (null before).
 */
package cn.sharesdk.framework;

public class PlatformDb {

	private final Platform platform;

	PlatformDb(Platform platform) {
		this.platform = platform;
	}

	public String getUserId() {
		return platform.isValid() ? platform.getLocalUserId() : null;
	}
}
