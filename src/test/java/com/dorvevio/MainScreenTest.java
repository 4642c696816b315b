/*
 * Covers the start of the app: the splash screen's delayed hand-off to MainActivity with and
 * without a network, then the main screen's category load, its bottom tabs, its entry buttons and
 * the guard that keeps category entries shut until the category list exists. Time is steered
 * through the main looper: waitFor polls while network answers arrive, and idleFor moves the
 * looper clock past delayed messages. assertShown checks that exactly the expected fragment is
 * visible.
 */
package com.dorvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;

import com.dorvevio.lib.http.CategoryInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MainScreenTest extends MallTestCase {

	@Test
	public void splashStartsMainTwoSecondsAfterTheAnswer() throws Exception {
		final SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		// the answer queues the start 2 s ahead
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The answer has arrived once the latest queued main-looper task lies about 2 s
				// ahead; 1900 rather than 2000 leaves room for time passing while polling.
				return shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() >= SystemClock.uptimeMillis() + 1900;
			}
		});
		// 1800 ms is short of the 2 s delay, so nothing may have started yet; 300 more reaches
		// 2100 ms, past the delay.
		idleFor(1800);
		assertNull(shadowOf(splash).peekNextStartedActivity());
		idleFor(300);
		next(splash, MainActivity.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void offlineSplashGoesOnWithoutAsking() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app sees itself offline, and the splash must still move on.
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		// No answer is awaited, so the start comes from the delay alone.
		idleFor(2000);
		next(splash, MainActivity.class);
	}

	@Test
	public void mainLoadsCategoriesAndSwitchesTabs() throws Exception {
		MainActivity main = openMain();
		List<String> names = new ArrayList<String>();
		// openMain has already waited for this cached list to be filled by the main screen.
		for (CategoryInfo c : CacheManager.getInstance().getCategoryList()) {
			names.add(c.getName());
			if (c.getName().equals("新疆特产")) {
				assertEquals(3, c.getSubClasss().size());
			}
		}
		assertTrue(names.contains("社区网购") && names.contains("新疆特产"));

		assertShown(main, SellerListFragment.class);
		int[] tabs = { R.id.main_tab_cart, R.id.main_tab_user, R.id.main_tab_activity, R.id.main_tab_seller };
		// Matched to tabs by index; the seller tab comes last to show that returning to the first
		// tab swaps it back.
		Class<?>[] shown = { ShoppingCartFregment.class, UserHomeFragment.class, ActivityMianBy.class, SellerListFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			// settle gives the fragment switch, and any load it starts, time to run before
			// visibility is checked.
			settle();
			assertShown(main, shown[i]);
		}
	}

	@Test
	public void entryButtonsStartTheirScreens() throws Exception {
		MainActivity main = openMain();
		int[] buttons = { R.id.main_show_rank_btn, R.id.main_crowdfunding_btn, R.id.main_techan_btn, R.id.main_shequ_btn };
		Class<?>[] screens = { MyShowRankActivity.class, CrowdfundingListActivity.class, TeChanListActivity.class, SheQuListActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			next(main, screens[i]);
		}
	}

	@Test
	public void categoryEntriesWaitForTheCategoryList() throws Exception {
		final MainActivity main = openMain();
		// Emptying the cache makes the list count as not yet loaded for the next tap.
		CacheManager.getInstance().setCategoryList(null);
		main.findViewById(R.id.main_shequ_btn).performClick();
		assertEquals("分类加载中，请稍后再试", ShadowToast.getTextOfLatestToast());
		// The refused tap must not start any screen.
		assertNull(shadowOf(main).getNextStartedActivity());
		// the tap loaded the list again
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !CacheManager.getInstance().getCategoryList().isEmpty();
			}
		});
		main.findViewById(R.id.main_shequ_btn).performClick();
		next(main, SheQuListActivity.class);
	}

	/** The fragment of this class is the one visible; the others are hidden. */
	private static void assertShown(MainActivity main, Class<?> cls) {
		boolean found = false;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// The fragment's class name is the failure message; each fragment must be visible
			// exactly when it is the expected class.
			assertEquals(f.getClass().getSimpleName(), f.getClass() == cls, f.isVisible());
			found |= f.getClass() == cls;
		}
		// Without this, a missing expected fragment would pass as long as all others were hidden.
		assertTrue(found);
	}
}
