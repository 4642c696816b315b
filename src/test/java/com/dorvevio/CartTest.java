/*
 * Drives the cart tab of the main activity. The tab opens on the voucher lines, and the kuaidi
 * button switches to the express lines. Each group of the expandable list is one merchant, with
 * that merchant's cart lines as children. Rows are read by asking the adapter for freshly bound
 * group and child views rather than laid-out children. openCart fills the shared main and list
 * fields, so it has to run first in each test.
 */
package com.dorvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.dorvevio.lib.http.PartnerInfo;
import com.dorvevio.model.OrderInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** The cart tab of the main screen, zhangsan logged in (1 voucher line, 2 express lines of two merchants). */
public class CartTest extends MallTestCase {

	private MainActivity main;
	private ExpandableListView list;

	@Test
	public void tabsListGroupsAndLinesByDeliveryType() throws Exception {
		openCart();
		// On the voucher tab, group 0 is the merchant with the one voucher line, and its total
		// carries a 元 suffix.
		assertEquals("老街大盘鸡", groupText(0, R.id.partner_name));
		assertEquals("88元", groupText(0, R.id.partner_amount));
		assertEquals("大盘鸡双人套餐", childText(0, 0, R.id.product_title));

		main.findViewById(R.id.kuaidi).performClick();
		waitForGroups(list, 2);
		assertEquals("天山特产行", groupText(0, R.id.partner_name));
		assertEquals("70元", groupText(0, R.id.partner_amount));
		assertEquals("吐鲁番无核白葡萄干500g", childText(0, 0, R.id.product_title));
		// A count of 2 with a 70元 total means 35 per unit, which the plus test relies on.
		assertEquals("2", childText(0, 0, R.id.goodsCountText));
		assertEquals("西域果园特产店", groupText(1, R.id.partner_name));
		assertEquals("新疆薄皮核桃1kg", childText(1, 0, R.id.product_title));
	}

	@Test
	public void plusAndMinusChangeTheQuantityOnTheServer() throws Exception {
		openCart();
		main.findViewById(R.id.kuaidi).performClick();
		waitForGroups(list, 2);
		childView(0, 0).findViewById(R.id.addImg).performClick();
		// The total is redrawn only after the server answers, so the test polls for 3 × 35 = 105元
		// rather than asserting right away.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "105元".equals(groupText(0, R.id.partner_amount));
			}
		});
		assertEquals("3", childText(0, 0, R.id.goodsCountText));
		// The server's cart record 1 now holds 3, so the plus button changes the quantity on the
		// server and not only on screen.
		assertEquals("3", record("cart", "1").get("amount").getAsString());

		// down to 0 drops the line, and its merchant with it
		childView(1, 0).findViewById(R.id.subtractImg).performClick();
		waitForGroups(list, 1);
		// The emptied line is deleted on the server, not kept with a quantity of zero.
		assertNull(record("cart", "2"));
		assertEquals("天山特产行", groupText(0, R.id.partner_name));
	}

	@Test
	public void clearCartEmptiesItOnTheServer() throws Exception {
		openCart();
		// The clear button lives in the action bar's custom view, not in the tab's content layout.
		main.getSupportActionBar().getCustomView().findViewById(R.id.clear_cart).performClick();
		waitForToast("清空购物车成功");
		waitForGroups(list, 0);
		// The server's cart array is empty, so the voucher line and both express lines were
		// cleared together.
		assertEquals(0, server.state().getAsJsonArray("cart").size());
	}

	@Test
	public void checkoutOpensTheOrderFormWithThatMerchantsLines() throws Exception {
		openCart();
		main.findViewById(R.id.kuaidi).performClick();
		waitForGroups(list, 2);
		list.getExpandableListAdapter().getGroupView(1, true, null, list).findViewById(R.id.btn_jiesuan).performClick();
		Intent next = next(main, SubmitOrderActivity.class);
		assertTrue(next.getBooleanExtra("BuyCart", false));
		// The checkout reads the chosen merchant from CacheManager rather than from the intent.
		// assertSame shows that the adapter's own group object is handed over.
		PartnerInfo<OrderInfo> orders = CacheManager.getInstance().getCurrentOrders();
		assertSame(list.getExpandableListAdapter().getGroup(1), orders);
		assertEquals("西域果园特产店", orders.getName());
		// The merchant's single line is cart record 2.
		assertEquals("2", orders.getOrder().get(0).id);
	}

	private void openCart() throws Exception {
		loginAs("zhangsan", "123456");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_cart).performClick();
		settle();
		list = (ExpandableListView) main.findViewById(R.id.ex_list_view);
		// the voucher tab is loaded more than once on first display: let every answer arrive
		waitForGroups(list, 1);
		// Another settle lets the extra voucher loads finish, so they cannot redraw the list in
		// the middle of a test.
		settle();
	}

	private String groupText(int group, int id) {
		return text(list.getExpandableListAdapter().getGroupView(group, true, null, list), id);
	}

	private View childView(int group, int child) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// isLastChild is computed the way the list would compute it, so the last line of a group
		// is bound as it would be on screen.
		return adapter.getChildView(group, child, child == adapter.getChildrenCount(group) - 1, null, list);
	}

	private String childText(int group, int child, int id) {
		return text(childView(group, child), id);
	}
}
