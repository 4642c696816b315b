/*
 * Base class of the Robolectric tests: it starts the mall server once, publishes its address in
 * the mall.host property, resets the server's data and the app's static login state before each
 * test, and lets outstanding requests finish after it. Because answers arrive on network threads
 * whose results reach the main looper, waitFor, settle and idleFor drive that looper, polling in
 * wall time or advancing its clock. The remaining helpers log in directly, open screens from the
 * main screen, read views and list rows, simulate finger drags on lists, and look up records in
 * the server's state.
 */
package com.dorvevio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevio.lib.FactoryCenter;
import com.dorvevio.lib.http.LoginResult;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import mallserver.MallServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stand-in mall server once (port from -Dmall.port, 0 = a free one), points the app at it
 * before Interface loads, and gives each test a fresh seed and a logged-out app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MallTestCase {

	/**
	 * Static so every test class in the JVM shares the one server; null until the first
	 * startServer.
	 */
	protected static MallServer server;

	@BeforeClass
	public static void startServer() {
		// @BeforeClass runs once per test class; the null check makes later classes reuse the
		// running server.
		if (server == null) {
			// Integer.getInteger reads the mall.port system property and falls back to 0 when it
			// is unset.
			server = MallServer.start(Integer.getInteger("mall.port", 0));
			System.setProperty("mall.host", server.baseUrl());
		}
	}

	@Before
	public void resetState() {
		// Restoring the seed keeps record edits made by one test from reaching the next.
		server.reset();
		// These statics are what tests assert on, so each test starts logged out with no user
		// info.
		GroupBuyApplication.sIsUserLogin = false;
		GroupBuyApplication.sIsPartnerLogin = false;
		GroupBuyApplication.sUserInfo = null;
	}

	/**
	 * Lets the requests that the app still has under way end and their answers arrive within this test:
	 * one left to land between two tests lays out a screen before the next test's application exists.
	 */
	@After
	public void letRequestsEnd() throws Exception {
		// At most 30 rounds: each round notes the server's count of begun requests, settles for
		// about 300 ms, and stops once no new request began in that time; after 30 rounds it gives
		// up without failing.
		for (int i = 0; i < 30; i++) {
			int begun = server.requestsBegun();
			settle();
			// A negative count is never taken as quiet.
			if (begun >= 0 && begun == server.requestsBegun()) {
				return;
			}
		}
	}

	/** Logs a user in through the app's own login call (session cookie included), as LoginView does. */
	protected static void loginAs(String name, String password) throws Exception {
		// The call runs on the test thread and its result is copied into the same static fields
		// the tests assert on.
		LoginResult result = FactoryCenter.getUserInfoCenter().userLogin(name, password);
		GroupBuyApplication.sIsUserLogin = true;
		GroupBuyApplication.sBindingPhone = result.mResultInfo.mobile;
		GroupBuyApplication.sUserInfo = result.mResultInfo;
	}

	/** Runs the main looper, letting network threads answer, until the condition holds (10 s at most). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The 10 s deadline is wall-clock time, since answers arrive in real time, not on the
		// looper clock.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling before each check runs any callbacks the network threads have posted, so the
			// condition sees their effects.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The condition is checked before the deadline, so one that turns true on the last
			// round still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The short sleep gives network threads time to answer between rounds.
			Thread.sleep(20);
		}
	}

	/** Lets answers already on their way arrive. */
	protected static void settle() throws Exception {
		// Fifteen rounds of a 20 ms sleep then an idle: about 300 ms in which posted answers are
		// run.
		for (int i = 0; i < 15; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Advances the main looper's clock, e.g. past a delayed message. */
	protected static void idleFor(long millis) {
		// Delayed tasks that fall due within this span run, as a 2 s start does in the splash
		// test.
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}

	/** Waits until the latest toast says this. */
	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Compared this way round, a missing toast (null text) just reads as false.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The condition that the activity is finishing, for waitFor. */
	protected static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	/** MainActivity as the splash starts it, once its category list has arrived. */
	protected static MainActivity openMain() throws Exception {
		// Emptying the cache first means the wait below ends only once this main screen's own load
		// has refilled it.
		CacheManager.getInstance().setCategoryList(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !CacheManager.getInstance().getCategoryList().isEmpty();
			}
		});
		return main;
	}

	/** The screen that this entry of the main screen's account tab starts, set up. */
	protected static <T extends Activity> T openFromAccountTab(Class<T> screen, int entry) throws Exception {
		// Unlike openMain, this does not wait for the category list.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		main.findViewById(R.id.main_tab_user).performClick();
		// settle lets the account tab's fragment appear so its entry can be found.
		settle();
		main.findViewById(entry).performClick();
		// The screen is built from the intent MainActivity started, so it receives the same
		// extras.
		return Robolectric.buildActivity(screen, next(main, screen)).setup().get();
	}

	/** Asserts that the activity started this screen next; its intent. */
	protected static Intent next(Activity a, Class<?> started) {
		// getNextStartedActivity removes the intent it returns, so repeated calls walk through the
		// started screens in order.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(started.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The text of a view, or of its child with this id (id 0: the view itself). */
	protected static String text(View v, int id) {
		// Id 0 reads v itself; any other id reads that child. The view must be a TextView.
		return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
	}

	/** The text of the screen's view with this id. */
	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types this text into the screen's field with this id. */
	protected static void setText(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The list inside the screen's PullToRefreshListView (R.id.pullListView). */
	protected static ListView list(Activity a) {
		return list(a, R.id.pullListView);
	}

	/** The list inside the screen's PullToRefreshListView of this id. */
	protected static ListView list(Activity a, int id) {
		// The pull-to-refresh widget wraps the real ListView; getRefreshableView returns it.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The data rows of a list, without its headers and footers (0 before it has an adapter). */
	protected static int rows(ListView list) {
		// The adapter's count includes header and footer views, which are subtracted: 10 items
		// with one header and one footer report 12, giving 12 - 1 - 1 = 10.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Waits until the list is shown with this many data rows, and lets it lay them out. */
	protected static void waitForRows(final ListView list, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// isShown also requires every ancestor to be visible, not just the list.
				return list.isShown() && rows(list) == n;
			}
		});
		// A short idle lets the list lay out the new rows before callers read them.
		idleFor(100);
	}

	/** The row shown at a list position (headers included), scrolled into view. */
	protected static View row(ListView list, int position) {
		// Rows outside the visible range have no child view, so the list is scrolled to the
		// position and given time to lay it out.
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			idleFor(100);
		}
		// Children are indexed from the first visible row: position 12 with row 10 first visible
		// is child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The row at a list position as the list's adapter draws it anew. */
	protected static View rowView(ListView list, int position) {
		// A null convertView makes the adapter build a new row, so this works for rows that are
		// off screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** The text of the view with this id in the row the adapter draws at a list position. */
	protected static String rowText(ListView list, int position, int id) {
		return text(rowView(list, position), id);
	}

	/** Drags the list up past its end, as a finger does to load the next page. */
	protected static void pullUp(PullToRefreshListView ptr) {
		ListView lv = ptr.getRefreshableView();
		// Selecting the second-to-last row puts the list's end in view, so the upward drag can
		// read as pulling past it.
		lv.setSelection(lv.getCount() - 2);
		idleFor(100);
		long t = SystemClock.uptimeMillis();
		int x = ptr.getWidth() / 2;
		// The drag starts at the widget's centre, so the widget must already have been laid out.
		int y = ptr.getHeight() / 2;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves, 40 px up each, 10 ms apart, then release 400 px above the start at 200
			// ms.
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	/** Drags a plain list down from its top, as a finger pulls it to refresh. */
	protected static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		// A 200 px downward drag from near the top, from y 20 to 220, within 30 ms.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 120, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 220, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 220, 0));
	}

	/** Waits until the expandable list is visible with this many groups. */
	protected static void waitForGroups(final ExpandableListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getVisibility() == View.VISIBLE && list.getExpandableListAdapter().getGroupCount() == count;
			}
		});
	}

	/** The server's record in this table whose field has this value (null: none). */
	protected static JsonObject record(String table, String key, String value) {
		// A linear scan of the table; the first match wins when several records share the value.
		for (JsonElement e : server.state().getAsJsonArray(table)) {
			JsonElement v = e.getAsJsonObject().get(key);
			// Records without the field, or with a JSON null in it, are skipped; values compare by
			// their string form, so a numeric 7 matches "7".
			if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The server's record in this table with this id (null: none). */
	protected static JsonObject record(String table, String id) {
		// Ids are compared as strings, like any other field.
		return record(table, "id", id);
	}

	/** A deep copy of a record, e.g. to add a changed one. */
	protected static JsonObject copy(JsonElement e) {
		// Serialising and parsing again yields a separate object, so changes to the copy leave e
		// untouched.
		return new JsonParser().parse(e.toString()).getAsJsonObject();
	}

	/** A GPS fix at this point, taken now. */
	protected static Location fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// The location is stamped with the current wall-clock time.
		l.setTime(System.currentTimeMillis());
		return l;
	}
}
