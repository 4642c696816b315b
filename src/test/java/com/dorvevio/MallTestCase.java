package com.dorvevio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvevio.lib.FactoryCenter;
import com.dorvevio.lib.http.LoginResult;

import mallserver.MallServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stand-in mall server once (port from -Dmall.port, 0 = a free one), points the app at it
 * before Interface loads, and gives each test a fresh seed and a logged-out app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MallTestCase {

	protected static MallServer server;

	@BeforeClass
	public static void startServer() {
		if (server == null) {
			server = MallServer.start(Integer.getInteger("mall.port", 0));
			System.setProperty("mall.host", server.baseUrl());
		}
	}

	@Before
	public void resetState() {
		server.reset();
		GroupBuyApplication.sIsUserLogin = false;
		GroupBuyApplication.sIsPartnerLogin = false;
		GroupBuyApplication.sUserInfo = null;
	}

	/** Logs a user in through the app's own login call (session cookie included), as LoginView does. */
	protected static void loginAs(String name, String password) throws Exception {
		LoginResult result = FactoryCenter.getUserInfoCenter().userLogin(name, password);
		GroupBuyApplication.sIsUserLogin = true;
		GroupBuyApplication.sBindingPhone = result.mResultInfo.mobile;
		GroupBuyApplication.sUserInfo = result.mResultInfo;
	}

	/** Runs the main looper, letting network threads answer, until the condition holds (10 s at most). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Lets answers already on their way arrive. */
	protected static void settle() throws Exception {
		for (int i = 0; i < 15; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Advances the main looper's clock, e.g. past a delayed message. */
	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}
}
