/*
 * Checks the promotions tab of MainActivity and the single-promotion screen ActivityInfoShow
 * against the test server's Ad/goodsList and Ad/goodById answers. openTab starts MainActivity,
 * taps the tab and keeps the screen and its list in the main and list fields, which loadMore and
 * pullDown then work on, so each test either calls openTab first or sets both fields itself. Pages
 * hold 10 promotions and the server has 12, so a load-more brings 2 rows. Setting server.failing
 * makes one endpoint fail, to check how each screen recovers.
 */
package com.dorvevio;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.vellavex.util.ActivityBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** The promotions tab (ActivityMianBy, 活动) and one promotion (ActivityInfoShow). */
public class PromotionTest extends MallTestCase {

	/**
	 * Set by openTab or by the test itself; loadMore and pullDown read both.
	 */
	private MainActivity main;
	private ListView list;

	@Test
	public void promotionsTabListsThePromotions() throws Exception {
		openTab();
		assertEquals(main.getString(R.string.main_shop), main.getTitle().toString());
		assertEquals(10, rows(list));
		View row = row(list, 1);
		assertEquals("开斋节特惠", text(row, R.id.activity_main_title));
		assertEquals("开斋节特惠活动进行中", text(row, R.id.activity_main_summary));
		assertEquals(View.GONE, main.findViewById(R.id.loading_layout).getVisibility());
	}

	@Test
	public void loadMoreAfterAPullDownAsksForTheSecondPage() throws Exception {
		openTab();
		loadMore();
		// Page 2 adds 2 rows to the 10 of page 1.
		assertEquals(12, rows(list));
		pullDown();
		// A pull-down reloads page 1 alone.
		assertEquals(10, rows(list));
		loadMore();
		// A load-more after the pull asks for page 2 again, not page 3, so the same 12 rows come
		// back and the last is at position 12.
		assertEquals(12, rows(list));
		assertEquals("周末秒杀", ((ActivityBean) list.getItemAtPosition(12)).getTitle());
	}

	@Test
	public void tapOpensThePromotionWithItsText() throws Exception {
		openTab();
		// Position 2 is the second promotion; its row is passed as the view and 2 as the id.
		list.performItemClick(row(list, 2), 2, 2);
		Intent next = next(main, ActivityInfoShow.class);
		assertEquals("2", next.getStringExtra("id"));

		final ActivityInfoShow show = Robolectric.buildActivity(ActivityInfoShow.class, next).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return show.findViewById(R.id.loading_layout).getVisibility() == View.GONE;
			}
		});
		assertEquals("葡萄干节", text(show, R.id.show_activity_info_name));
		assertEquals("葡萄干节：活动期间全场商品享受优惠，详情见店内公告。", text(show, R.id.show_activity_info_details));
	}

	/** A first page that fails to load says so, and a pull that fails too ends, so the next pull can load it. */
	@Test
	public void aFailedFirstPageSaysSoAndCanBePulledAgain() throws Exception {
		// The list endpoint fails from the start, so the first page never arrives and the loading
		// view shows the error.
		server.failing = "Ad/goodsList";
		main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		main.findViewById(R.id.main_tab_activity).performClick();
		settle();
		list = (ListView) main.findViewById(R.id.show_activity_main_by_listview);
		waitForError((ViewGroup) ((View) list.getParent()).findViewById(R.id.loading_layout));
		pullDown(list);
		settle();
		server.failing = null;
		pullDown(list);
		waitForRows(list, 10);
	}

	/** A load-more that fails ends, and the next one asks for the same page. */
	@Test
	public void aFailedLoadMoreAsksForThatPageAgain() throws Exception {
		openTab();
		server.failing = "Ad/goodsList";
		loadMore();
		assertEquals(10, rows(list));
		server.failing = null;
		loadMore();
		assertEquals(12, rows(list));
	}

	/** A promotion that fails to load, or that the server does not have, says so. */
	@Test
	public void aPromotionThatCannotBeLoadedSaysSo() throws Exception {
		server.failing = "Ad/goodById";
		// failing is cleared after the first pass, so id 2 fails because the endpoint fails and id
		// 99 fails because the server has no such promotion.
		for (String id : new String[] { "2", "99" }) {
			Intent intent = new Intent(GroupBuyApplication.getInstance(), ActivityInfoShow.class).putExtra("id", id);
			waitForError((ViewGroup) Robolectric.buildActivity(ActivityInfoShow.class, intent).setup().get()
					.findViewById(R.id.loading_layout));
			server.failing = null;
		}
	}

	/** Waits until the loading view shows the connection error. */
	private static void waitForError(final ViewGroup loading) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The loading view's second child holds the text that is compared with the
				// connecting_error string.
				return loading.getContext().getString(R.string.connecting_error).equals(text(loading.getChildAt(1), 0));
			}
		});
	}

	/** Starts the app's main screen and taps the 活动 tab; waits for the first page. */
	private void openTab() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		main.findViewById(R.id.main_tab_activity).performClick();
		settle();
		list = (ListView) main.findViewById(R.id.show_activity_main_by_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) > 0;
			}
		});
		settle();
		idleFor(100);
	}

	/** Scrolls to the end of the list and taps "查看更多"; waits for the page to arrive. */
	private void loadMore() throws Exception {
		// Scrolls half a list height at a time, at most 40 times, until the last position, the
		// footer, is in view.
		for (int i = 0; i < 40 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
		}
		// The footer is the last child on screen, and its first child is the 查看更多 text view.
		final TextView more = (TextView) ((ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0);
		assertEquals("查看更多", more.getText().toString());
		more.performClick();
		// Waits until the footer reads 查看更多 again once the request has ended.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "查看更多".equals(more.getText().toString());
			}
		});
		settle();
	}

	/** Drags the list down from its top and waits for page 1 to be shown again. */
	private void pullDown() throws Exception {
		for (int i = 0; i < 40 && list.getFirstVisiblePosition() > 0; i++) {
			list.scrollListBy(-list.getHeight() / 2);
		}
		// The reloaded page 1 is set as a new adapter, so the wait ends when the adapter object
		// changes.
		final Object first = list.getAdapter();
		pullDown(list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != first;
			}
		});
		settle();
	}
}
