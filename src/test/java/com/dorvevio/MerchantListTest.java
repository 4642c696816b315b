/*
 * Drives the merchants tab of MainActivity under Robolectric against the test server from
 * MallTestCase, and checks the rows, buttons, toasts and saved preferences after each user step.
 * Every test starts the screen through open. Open may first write a picked city into the shared
 * preferences, then waits until both the merchant list and the cached categories have loaded. The
 * helpers pickCity, choose and pullDown each start a reload, then wait until the first data row is
 * a different object than before, so assertions only see the fresh page. The CacheManager
 * singleton outlives a single test, so it is cleared before each one.
 */
package com.dorvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorvevio.adapter.SellerListAdapter;
import com.dorvevio.adapter.SellerListFragmentAdapter;
import com.dorvevio.model.SellersInfo;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The merchants tab (SellerListFragment, first tab of MainActivity). */
public class MerchantListTest extends MallTestCase {

	/**
	 * The preferences file where open and the app keep the picked city, under the keys
	 * selected_city_id and selected_city_name.
	 */
	private static final String PREFS = "com.dorvevio.share_prefers_name";

	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private ListView list;

	@Before
	public void freshCategories() {
		// The categories are cached for the whole run; each test loads them itself.
		CacheManager.getInstance().setSellerTypList(null);
		// Without clearing the current seller, the check in tappingARowOpensThatMerchant could
		// pass on a seller left over from an earlier test.
		CacheManager.getInstance().setCurrentSeller(null);
	}

	@Test
	public void listShowsTheMerchantsOfTheCity() throws Exception {
		open("1", "乌鲁木齐");
		// The city button shows the saved city name wrapped in square brackets.
		assertEquals("[乌鲁木齐]", cityButton().getText().toString());
		// Ten rows here is the first page for this city;
		// endOfListLoadsTheSecondPageAndPullDownStartsOver relies on the same count.
		assertEquals(10, rows(list));
		View row = row(0);
		assertEquals("老街大盘鸡", text(row, R.id.seller_name_text_view));
		assertEquals("3评价", text(row, R.id.evaluate_text_view));
		assertEquals("美食", text(row, R.id.seller_type_text_view));
		assertEquals("天山区解放北路12号", text(row, R.id.address_text_view));
		assertEquals("<0.5km", text(row, R.id.distance_text_view));
		assertEquals("购物", text(row(2), R.id.seller_type_text_view));
	}

	@Test
	public void pickedCityReloadsTheListAndIsKeptWhenTheTabIsShownAgain() throws Exception {
		open(null, null);
		// With nothing saved, open writes no preferences and the button falls back to 全部.
		assertEquals("[全部]", cityButton().getText().toString());
		pickCity("4", "喀什");
		assertEquals("[喀什]", cityButton().getText().toString());
		assertEquals(1, rows(list));
		assertEquals("喀什老城烤包子", text(row(0), R.id.seller_name_text_view));
		SharedPreferences sp = main.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Picking a city also persists it, which is what lets the tab show it again below.
		assertEquals("4", sp.getString("com.dorvevio.selected_city_id", null));
		assertEquals("喀什", sp.getString("com.dorvevio.selected_city_name", null));

		// Switching to another tab and back must keep the picked city, both on the button and in
		// the rows of a fresh pull-down.
		main.findViewById(R.id.main_tab_activity).performClick();
		main.findViewById(R.id.main_tab_seller).performClick();
		settle();
		assertEquals("[喀什]", cityButton().getText().toString());
		pullDown();
		assertEquals(1, rows(list));
		assertEquals("喀什老城烤包子", text(row(0), R.id.seller_name_text_view));
	}

	@Test
	public void cityWithoutMerchantsShowsTheTip() throws Exception {
		open("1", "乌鲁木齐");
		pickCity("5", "伊宁");
		assertEquals(0, rows(list));
		// An empty city leaves no rows, and the tip toast is what ends the wait in pickCity.
		assertEquals(main.getString(R.string.no_seller_tips), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sortAndCategoryReloadTheList() throws Exception {
		open("1", "乌鲁木齐");
		choose(R.id.sort_order_btn, main.getString(R.string.order_evaluate));
		// by grade: 天山特产行 4.5, 老街大盘鸡 4.3
		assertEquals("天山特产行", text(row(0), R.id.seller_name_text_view));
		assertEquals("老街大盘鸡", text(row(1), R.id.seller_name_text_view));
		assertEquals(main.getString(R.string.order_evaluate), ((Button) main.findViewById(R.id.sort_order_btn)).getText());

		choose(R.id.main_order_btn, "美食");
		assertEquals("美食", ((Button) main.findViewById(R.id.main_order_btn)).getText());
		// The 美食 category narrows the list to three merchants, and the order by grade chosen just
		// before is still applied.
		assertEquals(3, rows(list));
		assertEquals("老街大盘鸡", text(row(0), R.id.seller_name_text_view));
		for (int i = 0; i < 3; i++) {
			assertEquals("美食", text(row(i), R.id.seller_type_text_view));
		}
	}

	@Test
	public void endOfListLoadsTheSecondPageAndPullDownStartsOver() throws Exception {
		open("1", "乌鲁木齐");
		final int before = rows(list);
		// Scrolls half a screen at a time, at most 40 times, until the last row is visible, which
		// makes the list fetch its next page.
		for (int i = 0; i < 40 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) > before;
			}
		});
		// The second page holds one merchant: 10 rows from page one plus 胡杨咖啡 makes 11.
		assertEquals(11, rows(list));
		assertEquals("胡杨咖啡", text(row(10), R.id.seller_name_text_view));
		// Scrolls back to the top first, because the pull-down gesture only refreshes from the top
		// of the list.
		for (int i = 0; i < 40 && list.getFirstVisiblePosition() > 0; i++) {
			list.scrollListBy(-list.getHeight() / 2);
		}
		pullDown();
		// Pulling down starts over from page one, so the count drops back from 11 to 10.
		assertEquals(10, rows(list));
		assertEquals("老街大盘鸡", text(row(0), R.id.seller_name_text_view));
	}

	@Test
	public void locatingAgainShowsTheNewAddressAndDistances() throws Exception {
		open("1", "乌鲁木齐");
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// a first fix at 老街大盘鸡 itself
		shadowOf(lm).simulateLocation(fix(43.7990, 87.6170));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return address().startsWith("43.799");
			}
		});
		idleFor(100);
		// The fix is at 老街大盘鸡's own coordinates, so its row shows a distance of 0.00km.
		assertEquals("距离0.00km", text(shown("老街大盘鸡"), R.id.distance_text_view));
		// reloaded there, the rows carry the server's distances from that fix
		pullDown();

		// then the user moves to 天山特产行 and taps the location button
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(43.8460, 87.5700));
		// The location button reads the last known GPS fix, here 天山特产行; the same coordinate pair
		// gives 6.45km in the adapter test below.
		main.findViewById(R.id.location).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return address().equals("43.846,87.57");
			}
		});
		idleFor(100);
		assertEquals("距离6.45km", text(shown("老街大盘鸡"), R.id.distance_text_view));
	}

	/** A pull-down whose request fails ends the refresh, so the next pull reloads. */
	@Test
	public void failedRefreshLetsTheNextPullReload() throws Exception {
		open("1", "乌鲁木齐");
		// Clearing server.failing back to null before the second pull lets that request succeed.
		// The test then expects 10 rows, which shows the failed refresh did not leave the list
		// stuck in its refreshing state.
		server.failing = "";
		pullDown(list);
		waitForToast(main.getString(R.string.no_seller_tips));
		server.failing = null;
		pullDown();
		assertEquals(10, rows(list));
	}

	/** An answer that fails after the user has left the merchants screen is dropped. */
	@Test
	public void failureAfterLeavingIsDropped() throws Exception {
		open("1", "乌鲁木齐");
		server.failing = "";
		pullDown(list);
		// There is no assertion: the test passes as long as settling after the activity is
		// destroyed raises nothing from the late failure.
		controller.pause().stop().destroy();
		settle();
	}

	/** The seller adapters: km from a "lat,lng" longlat, and a reused row redrawn for its new seller. */
	@Test
	public void sellerAdaptersDrawEachRowAfresh() {
		Gson gson = new Gson();
		List<SellersInfo> data = Arrays.asList(gson.fromJson("{comment_grade:4,longlat:'43.846,87.57'}", SellersInfo.class),
				gson.fromJson("{comment_grade:0,longlat:'0,0'}", SellersInfo.class));
		// measured from 老街大盘鸡
		BaseAdapter a = new SellerListAdapter(RuntimeEnvironment.getApplication(), data, null, 87.6170, 43.7990);
		View row = a.getView(0, null, null);
		assertEquals("距离6.45km", text(row, R.id.distance_text_view));
		// Row 0's view is reused for the seller whose grade is 0. The stars must drop to 0 instead
		// of keeping row 0's 4.
		a.getView(1, row, null);
		assertEquals(0, ((RatingBar) row.findViewById(R.id.ratingBar)).getRating(), 0);

		a = new SellerListFragmentAdapter(RuntimeEnvironment.getApplication(), data, null, 87.6170, 43.7990);
		// The fragment adapter gets the same reuse check: row 0's view is redrawn for the 0,0
		// seller.
		row = a.getView(1, a.getView(0, null, null), null);
		assertEquals("<0.5km", text(row, R.id.distance_text_view));
	}

	@Test
	public void tappingARowOpensThatMerchant() throws Exception {
		open("1", "乌鲁木齐");
		// position 0 is the pull-down header
		list.performItemClick(shown("丝路烤全羊"), 2, 2);
		assertEquals("丝路烤全羊", CacheManager.getInstance().getCurrentSeller().getTitle());
		next(main, SellerInfoActivity.class);

		main.getSupportActionBar().getCustomView().findViewById(R.id.search_button).performClick();
		// The search button in the action bar leads to the merchant search, which
		// MerchantSearchTest covers.
		next(main, PartnerSearchActivity.class);
	}

	/** Starts the app's main screen with a city saved as picked before (null: none) and waits for the list. */
	private void open(String cityId, String cityName) throws Exception {
		if (cityId != null) {
			// commit writes the preferences at once, before the activity reads them at startup.
			RuntimeEnvironment.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
					.putString("com.dorvevio.selected_city_id", cityId)
					.putString("com.dorvevio.selected_city_name", cityName).commit();
		}
		// setup runs the activity through create, start and resume, so the merchants tab starts
		// loading.
		controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		main = controller.get();
		list = (ListView) main.findViewById(R.id.products_list_view);
		// Both conditions are needed: the rows come from the merchant request, and the category
		// list was cleared in freshCategories.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) > 0 && CacheManager.getInstance().getSellerTypList() != null;
			}
		});
		settle();
		idleFor(100);
	}

	/** City button → city chooser for a result; the chooser answers with this city. */
	private void pickCity(String id, String name) throws Exception {
		cityButton().performClick();
		Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CitySearchActivity.class.getName(), chooser.getComponent().getClassName());
		ShadowToast.reset();
		// Captured before the result arrives, so the wait can spot the replaced first row by
		// identity. An empty list has no first row, so null is kept.
		final Object first = rows(list) > 0 ? first() : null;
		shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("id", id).putExtra("city", name));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// With rows on screen, a reload shows a new first object. A city without merchants
				// shows no rows, so the wait ends on the toast that ShadowToast.reset made sure is
				// new.
				return rows(list) > 0 ? first() != first : ShadowToast.getLatestToast() != null;
			}
		});
	}

	/** Opens the popup under the button and taps the entry with this text. */
	private void choose(int buttonId, String entry) throws Exception {
		main.findViewById(buttonId).performClick();
		settle();
		// The popup is not part of the activity's views, so it is taken from the application
		// shadow.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView menu = (ListView) popup.getContentView().findViewById(R.id.pop_up_menu);
		final Object first = first();
		// Every entry whose text matches is clicked. If none matches, nothing is clicked and the
		// next assertion fails because the popup is still open.
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (((TextView) menu.getChildAt(i)).getText().toString().equals(entry)) {
				menu.getChildAt(i).performClick();
			}
		}
		assertTrue(!popup.isShowing());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) > 0 && first() != first;
			}
		});
	}

	/** Drags the list down from its top and waits for the reloaded first page. */
	private void pullDown() throws Exception {
		final Object first = first();
		pullDown(list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) > 0 && first() != first;
			}
		});
		settle();
	}

	private Button cityButton() {
		return (Button) main.getSupportActionBar().getCustomView().findViewById(R.id.city_button);
	}

	private String address() {
		return text(main, R.id.address);
	}

	/** The merchant of the first row (the adapter's live data). */
	private Object first() {
		// getItem skips the header rows, so it returns the first merchant. Identity comparisons
		// work because a reload hands the adapter new objects even for the same merchant.
		return list.getAdapter().getItem(list.getHeaderViewsCount());
	}

	/** The data row as the list's adapter draws it. */
	private View row(int index) {
		return rowView(list, index + list.getHeaderViewsCount());
	}

	/** The row of this merchant as it is on the screen now. */
	private View shown(String title) {
		// Only rows attached on screen are searched. Rows without a name view, such as the header,
		// are skipped by the null check.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.seller_name_text_view) != null && title.equals(text(row, R.id.seller_name_text_view))) {
				return row;
			}
		}
		throw new AssertionError(title + " not on screen");
	}
}
