/*
 * Stand-in for a ShareSDK sign-in platform (QQ, WeChat). Sign-in is a service that is not
 * rebuilt: showUser authorises one local account of the platform, whose user id stays the same
 * on this device (made on first use and kept in the app's SharedPreferences), and reports
 * onComplete(platform, ACTION_USER_INFOR, map) to the listener, posted to the main looper.
 * The authorisation is kept in the same preferences until removeAccount.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public abstract class Platform {

	public static final int ACTION_USER_INFOR = 8;

	private static final String PREFS = "sharesdk_standin";

	private final SharedPreferences prefs;
	private PlatformActionListener listener;
	private boolean ssoDisabled;

	protected Platform(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public abstract String getName();

	public boolean isValid() {
		return prefs.getBoolean(getName() + ".valid", false);
	}

	public void removeAccount() {
		prefs.edit().remove(getName() + ".valid").commit();
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	/** true = do not use the platform's client app; no client app is used here anyway. */
	public void SSOSetting(boolean disabled) {
		ssoDisabled = disabled;
	}

	public PlatformDb getDb() {
		return new PlatformDb(this);
	}

	/** Authorises the local account and reports its profile (user is ignored). */
	public void showUser(String user) {
		prefs.edit().putBoolean(getName() + ".valid", true).commit();
		// The profile is only a nickname plus the platform's extra entries, while ShareSDK passes
		// on the fields of the platform's own user-info answer.
		final HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("nickname", getName() + "用户");
		addUserInfo(res, getLocalUserId());
		// Posted, so a listener set right after showUser still gets it.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
				}
			}
		});
	}

	/** Platform specific profile entries. */
	protected void addUserInfo(HashMap<String, Object> res, String userId) {
	}

	/** The id of this device's local account of the platform, made on first use. */
	String getLocalUserId() {
		String key = getName() + ".userId";
		String id = prefs.getString(key, null);
		if (id == null) {
			id = getName().toLowerCase() + UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(key, id).commit();
		}
		return id;
	}
}
