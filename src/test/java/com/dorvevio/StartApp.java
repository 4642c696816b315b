/*
 * Boots the app as its launcher would. SplashActivity runs until it starts the next screen, that
 * intent builds MainActivity, and once loading has settled the visible texts of the screen are
 * printed, after the server's base URL.
 */
package com.dorvevio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * The start (README): the stand-in server and the app from its launcher, SplashActivity, to the main
 * screen; prints the screen reached. Not part of the test run (run it with -Dtest=StartApp).
 */
public class StartApp extends MallTestCase {

	@Test
	public void start() throws Exception {
		System.out.println("mall server: " + server.baseUrl());
		final SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll lets 2000 ms pass, so the splash's delayed start gets time to fire.
				idleFor(2000);
				return shadowOf(splash).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(splash).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		settle();
		// A real sleep between the two settles gives background requests time to answer; the
		// second settle then runs their results.
		Thread.sleep(1500);
		settle();
		System.out.println("screen: " + main.getClass().getSimpleName() + " — " + main.getTitle());
		print(main.getWindow().getDecorView());
	}

	private static void print(View v) {
		// Null and hidden views are skipped together with their children. Text views print their
		// text, and groups are walked depth first.
		if (v == null || !v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
