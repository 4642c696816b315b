/*
 * Walks from the cart's express tab into SubmitOrderActivity and checks what it shows and what it
 * submits. openCheckout repeats the app's own route: it opens the cart, switches to express, taps
 * the first merchant's checkout button, and builds the checkout from the intent that tap started.
 * The address is picked by driving the real chooser activity with check_address set and handing
 * its result back, because the checkout only learns the address through its activity result.
 * Submitting is asynchronous, so tests wait for the checkout to finish before inspecting the
 * server's orders and cart records.
 */
package com.dorvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Checkout of zhangsan's express cart line of 天山特产行 (2 × 吐鲁番无核白葡萄干500g, carrier 圆通快递 8). */
public class CheckoutTest extends MallTestCase {

	@Test
	public void showsLinesTotalAndFare() throws Exception {
		final SubmitOrderActivity checkout = openCheckout();
		assertEquals("天山特产行", text(checkout, R.id.submit_partner_name));
		LinearLayout lines = (LinearLayout) checkout.findViewById(R.id.submit_order_lines);
		assertEquals(1, lines.getChildCount());
		// One line is drawn per cart line: title, a quantity of 2 and a subtotal of 70, separated
		// by two spaces.
		assertEquals("吐鲁番无核白葡萄干500g  ×2  ¥70", text(lines.getChildAt(0), 0));
		// The total equals the single line's 70 and leaves out the fare, which has its own label.
		assertEquals("合计：70元", text(checkout, R.id.submit_total));
		// The fare comes from a separate answer that lands after setup, so the label is polled
		// until it gains its prefix.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(checkout, R.id.submit_fare).startsWith("运费：");
			}
		});
		assertEquals("运费：圆通快递 8元", text(checkout, R.id.submit_fare));
	}

	@Test
	public void addressRowPicksTheAddressFromTheChooser() throws Exception {
		SubmitOrderActivity checkout = openCheckout();
		// Row 1 of the chooser is the customer's second address.
		Intent picked = pickAddress(checkout, 1);
		assertEquals("张三", picked.getStringExtra("name"));
		assertEquals("北京南路100号", picked.getStringExtra("address"));
		assertEquals("13800000001", picked.getStringExtra("tel"));
		assertEquals("830011", picked.getStringExtra("zipcode"));
		// The address row shows name and mobile separated by two spaces, with the street on a
		// second line.
		assertEquals("张三  13800000001\n北京南路100号", text(checkout, R.id.submit_address));
	}

	@Test
	public void submitPlacesUnpaidOrdersAndEmptiesThoseCartLines() throws Exception {
		final SubmitOrderActivity checkout = openCheckout();
		// The fare is awaited first so the submitted order carries the carrier's fare of 8 and
		// express id 2.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(checkout, R.id.submit_fare).startsWith("运费：");
			}
		});
		// Row 0 is the first address, whose street and zipcode 830000 appear in the order below.
		pickAddress(checkout, 0);
		checkout.findViewById(R.id.submit_order_btn).performClick();
		waitFor(finishing(checkout));
		assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
		// The server created the new order with id 16. Status 0 is the unpaid state, team_id 1 is
		// the product, and quantity 2 comes from the cart line.
		JsonObject order = record("orders", "16");
		assertEquals("0", order.get("status").getAsString());
		assertEquals("1", order.get("user_id").getAsString());
		assertEquals("1", order.get("team_id").getAsString());
		assertEquals("2", order.get("quantity").getAsString());
		assertEquals("解放北路1号", order.get("address").getAsString());
		assertEquals("830000", order.get("zipcode").getAsString());
		assertEquals("8", order.get("fare").getAsString());
		assertEquals("2", order.get("expressid").getAsString());
		// Only this merchant's cart line is removed; the other merchant's line, record 2, stays in
		// the cart.
		assertNull(record("cart", "1"));
		assertTrue(record("cart", "2") != null);
	}

	@Test
	public void submitWithoutAddressIsRefused() throws Exception {
		SubmitOrderActivity checkout = openCheckout();
		// Settling lets the fare load first, so the refusal can only come from the missing
		// address.
		settle();
		checkout.findViewById(R.id.submit_order_btn).performClick();
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
		settle();
		assertFalse(checkout.isFinishing());
		assertTrue(record("cart", "1") != null);
		// No order 16 exists and the cart line is untouched, so the refusal happens before any
		// request is sent.
		assertNull(record("orders", "16"));
	}

	/** zhangsan's cart tab, express tab, first merchant's 结算 tapped, and the checkout it starts. */
	private SubmitOrderActivity openCheckout() throws Exception {
		loginAs("zhangsan", "123456");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_cart).performClick();
		settle();
		final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.ex_list_view);
		waitForGroups(list, 1);
		settle();
		main.findViewById(R.id.kuaidi).performClick();
		waitForGroups(list, 2);
		// On the express tab, group 0 is the first merchant, whose line is cart record 1.
		list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.btn_jiesuan).performClick();
		// The checkout is started with a plain start, not for a result, so getNextStartedActivity
		// finds it.
		Intent next = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(SubmitOrderActivity.class, next).setup().get();
	}

	/** Taps the address row, then the address at this row in the chooser it opens, and hands its answer back. */
	private Intent pickAddress(SubmitOrderActivity checkout, int row) throws Exception {
		checkout.findViewById(R.id.submit_address).performClick();
		ShadowActivity.IntentForResult started = shadowOf(checkout).getNextStartedActivityForResult();
		assertEquals(AddressManageActivity.class.getName(), started.intent.getComponent().getClassName());
		// The check_address flag puts the manager into chooser mode, where a row tap returns that
		// address instead of opening the form.
		assertTrue(started.intent.getBooleanExtra("check_address", false));
		final AddressManageActivity chooser = Robolectric.buildActivity(AddressManageActivity.class, started.intent).setup().get();
		final ListView list = (ListView) chooser.findViewById(R.id.addressListView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		// The tap finishes the chooser synchronously, so its result can be read right after it
		// without waiting.
		list.performItemClick(null, row, list.getItemIdAtPosition(row));
		assertTrue(chooser.isFinishing());
		ShadowActivity chooserShadow = shadowOf(chooser);
		assertEquals(Activity.RESULT_OK, chooserShadow.getResultCode());
		Intent picked = chooserShadow.getResultIntent();
		// The checkout receives the answer only when it is handed back explicitly with the
		// original intent.
		shadowOf(checkout).receiveResult(started.intent, Activity.RESULT_OK, picked);
		return picked;
	}
}
