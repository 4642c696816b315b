/*
 * Drives the my-orders screen and the order detail screens in Robolectric against the test server
 * that the tests read and change through record(). openOrders starts OrderActivity on the tab
 * chosen by its order_state extra (0 refunds, 1 paid, 2 delivered, 3 finished, as the row counts
 * show), and radio1 to radio4 switch among the same four tabs. openOrder and tap follow a row tap
 * to the detail's intent, and receiveResult feeds the detail's result back to check that the row
 * leaves the list. Several tests switch tabs before an answer arrives, to check that a late or
 * failed answer stays off the tab now shown.
 */
package com.dorvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dorvevio.model.OrderInfo;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * My orders (OrderActivity, opened from the account page with "order_state") and the order detail it
 * opens. zhangsan has 5 paid, 2 delivered, 4 finished orders and 3 refunds; lisi has no refunds.
 */
public class OrderTest extends MallTestCase {

	@Test
	public void paidDeliveredAndFinishedTabsListTheOrders() throws Exception {
		// Row positions given to rowText and tap start at 1, because position 0 of the ListView is
		// its header row.
		loginAs("zhangsan", "123456");
		OrderActivity orders = openOrders(1);
		ListView list = list(orders);
		waitForRows(list, 5);
		assertEquals("吐鲁番无核白葡萄干500g", rowText(list, 1, R.id.order_list_title));
		assertEquals("已付款", rowText(list, 1, R.id.order_state));
		assertEquals("¥70元", rowText(list, 1, R.id.order_list_amount));

		// radio3 is the delivered tab; the same ListView is refilled, so waitForRows waits for the
		// new count rather than for a new view.
		orders.findViewById(R.id.radio3).performClick();
		waitForRows(list, 2);
		assertEquals("和田骏枣1kg", rowText(list, 1, R.id.order_list_title));
		assertEquals("已发货", rowText(list, 2, R.id.order_state));

		// radio4 is the finished tab with 4 rows; checking row 4 also proves the last row is
		// filled.
		orders.findViewById(R.id.radio4).performClick();
		waitForRows(list, 4);
		assertEquals("若羌灰枣500g", rowText(list, 1, R.id.order_list_title));
		assertEquals("已完成", rowText(list, 4, R.id.order_state));
	}

	@Test
	public void refundsTabListsMyRefunds() throws Exception {
		loginAs("zhangsan", "123456");
		// State 0 opens on the refunds tab, whose rows show the refund's state instead of the
		// order's: one done, one refused and one still asked.
		ListView list = list(openOrders(0));
		waitForRows(list, 3);
		assertEquals("和田骏枣1kg", rowText(list, 1, R.id.order_list_title));
		assertEquals("退款完成", rowText(list, 1, R.id.order_state));
		assertEquals("拒绝退款", rowText(list, 2, R.id.order_state));
		assertEquals("莎车巴旦木500g", rowText(list, 3, R.id.order_list_title));
		assertEquals("申请退款中", rowText(list, 3, R.id.order_state));
		assertEquals("¥42元", rowText(list, 3, R.id.order_list_amount));
	}

	@Test
	public void refundsTabOfAUserWithoutRefundsIsEmptyAfterAnotherTab() throws Exception {
		loginAs("lisi", "123456");
		// State 3 opens lisi on the finished tab, which has 2 rows.
		OrderActivity orders = openOrders(3);
		ListView list = list(orders);
		waitForRows(list, 2);
		orders.findViewById(R.id.radio1).performClick();
		// lisi has no refunds, so the answer is empty: a toast says so and the 2 finished rows are
		// cleared rather than left over from the previous tab.
		waitForToast("当前没有要查询的订单");
		assertEquals(0, rows(list));
	}

	/** The refund tab left for an order tab before its first page arrives: the order tab keeps its list. */
	@Test
	public void refundsTabLeftBeforeItsAnswerLeavesTheOrderTab() throws Exception {
		loginAs("zhangsan", "123456");
		OrderActivity orders = openOrders(2);
		ListView list = list(orders);
		waitForRows(list, 2);
		// Clicking radio1 and then radio2 at once leaves the refund request running while the paid
		// tab sends its own.
		orders.findViewById(R.id.radio1).performClick();
		orders.findViewById(R.id.radio2).performClick();
		waitForRows(list, 5);
		// settle lets the late refund answer arrive as well; the list must still hold the 5 paid
		// rows, not the 3 refunds.
		settle();
		assertEquals(5, rows(list));
		assertEquals("已付款", rowText(list, 1, R.id.order_state));
	}

	/** An order tab left before its answer: that answer stays off the next tab, whose own request fails. */
	@Test
	public void orderTabLeftBeforeItsAnswerLeavesTheNextTab() throws Exception {
		loginAs("zhangsan", "123456");
		OrderActivity orders = openOrders(2);
		ListView list = list(orders);
		waitForRows(list, 2);
		// The finished tab's request starts here, and its answer must not be handled before the
		// tab is left again.
		orders.findViewById(R.id.radio4).performClick();
		Thread.sleep(1000); // the finished tab's answer waits on the main thread
		// From here the order list request fails, so the delivered tab's new request brings
		// nothing.
		server.failing = "orderList";
		orders.findViewById(R.id.radio3).performClick();
		waitForRows(list, 2);
		// After settling, the list still holds the 2 delivered rows: neither the stale finished
		// answer of 4 rows nor the failed request has changed it.
		settle();
		assertEquals(2, rows(list));
		assertEquals("已发货", rowText(list, 1, R.id.order_state));
	}

	@Test
	public void pullingUpLoadsTheNextPage() throws Exception {
		loginAs("zhangsan", "123456");
		// 10 more paid orders, older than the seed's: 15 in all, 10 a page
		JsonObject seed = record("orders", "1");
		for (int i = 0; i < 10; i++) {
			JsonObject o = copy(seed);
			// Ids 100 to 109 keep the copies apart from the seeded orders, and pay_time 1000 to
			// 1009 makes them the oldest, so 旧订单0, with the smallest, is the last of the 15 rows.
			o.addProperty("id", String.valueOf(100 + i));
			o.addProperty("product", "旧订单" + i);
			o.addProperty("pay_time", String.valueOf(1000 + i));
			// Added to the server state before the screen opens, so the very first request already
			// sees all 15.
			server.state().getAsJsonArray("orders").add(o);
		}
		OrderActivity orders = openOrders(1);
		final ListView list = list(orders);
		waitForRows(list, 10);
		// Pulling up asks for page 2, whose 5 rows are appended below the first 10 instead of
		// replacing them.
		pullUp((PullToRefreshListView) orders.findViewById(R.id.order_list));
		waitForRows(list, 15);
		assertEquals("吐鲁番无核白葡萄干500g", rowText(list, 1, R.id.order_list_title));
		assertEquals("旧订单0", rowText(list, 15, R.id.order_list_title));
	}

	@Test
	public void tappingARefundOpensItsDetail() throws Exception {
		loginAs("zhangsan", "123456");
		OrderActivity orders = openOrders(0);
		ListView list = list(orders);
		waitForRows(list, 3);
		// Position 2 is the second refund, the refused one, so the detail must show the refuse
		// reason.
		list.performItemClick(null, 2, list.getItemIdAtPosition(2));
		// The refund detail gets its data as a list of 6 strings in the refundInfo extra, not as a
		// refund object.
		Intent next = next(orders, ActivityRefundOrderDetail.class);
		assertEquals(6, next.getStringArrayListExtra("refundInfo").size());
		ActivityRefundOrderDetail detail = Robolectric.buildActivity(ActivityRefundOrderDetail.class, next).setup().get();
		assertEquals("KTV欢唱3小时", text(detail, R.id.tv_title));
		assertEquals("¥99元", text(detail, R.id.tv_price));
		assertEquals("拒绝退款", text(detail, R.id.tv_status));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.refuse_reason).getVisibility());
		assertEquals("券已过退款期限", text(detail, R.id.refuse_reason));
	}

	@Test
	public void tappingAnOrderOpensItAndItsResultRemovesTheRow() throws Exception {
		loginAs("zhangsan", "123456");
		OrderActivity delivered = openOrders(2);
		ListView list = list(delivered);
		waitForRows(list, 2);
		// Row 1 of the delivered tab is order 3; OrderActivity starts the detail with request code
		// 1 and the serialized OrderInfo.
		ShadowActivity.IntentForResult started = tap(delivered, 1);
		assertEquals(OrderInfoActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1, started.requestCode);
		assertEquals("3", ((OrderInfo) started.intent.getSerializableExtra("order")).id);
		// A result carrying finished removes the tapped row right away: 2 rows become 1 and the
		// other delivered order moves up.
		shadowOf(delivered).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("finished", true));
		assertEquals(1, rows(list));
		assertEquals("新疆薄皮核桃1kg", rowText(list, 1, R.id.order_list_title));

		OrderActivity paid = openOrders(1);
		list = list(paid);
		waitForRows(list, 5);
		started = tap(paid, 2);
		// A result carrying refund also removes the row: the paid tab goes from 5 to 4, and what
		// was row 3 is now at position 2.
		shadowOf(paid).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("refund", true));
		assertEquals(4, rows(list));
		assertEquals("莎车巴旦木500g", rowText(list, 2, R.id.order_list_title));
	}

	@Test
	public void detailShowsTheShipping() throws Exception {
		loginAs("zhangsan", "123456");
		final OrderInfoActivity detail = openOrder(2, 1);
		// The express number arrives after the screen is up, so the test waits for its text; the
		// other fields are then checked at once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(detail, R.id.express_no).equals("单号：SF1000000003");
			}
		});
		assertEquals("和田骏枣1kg", text(detail, R.id.detail_list_title));
		assertEquals("已发货", text(detail, R.id.detail_state));
		// The detail shows the amount as a bare number, unlike the list's ¥…元 form.
		assertEquals("58", text(detail, R.id.detail_list_amount));
		assertEquals("顺丰快递", text(detail, R.id.express_xx));
		// A delivered order shows its shipping and the confirm button but no refund section.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_express).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_commit).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.rl_refund).getVisibility());
	}

	@Test
	public void confirmReceiptFinishesTheOrder() throws Exception {
		loginAs("zhangsan", "123456");
		final OrderInfoActivity detail = openOrder(2, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return detail.findViewById(R.id.rl_express).getVisibility() == View.VISIBLE;
			}
		});
		// Confirming first asks in an AlertDialog; the request is sent only from its positive
		// button.
		detail.findViewById(R.id.btn_commit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确认收货？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("确认收货成功");
		assertEquals("已完成", text(detail, R.id.detail_state));
		assertEquals(View.GONE, detail.findViewById(R.id.btn_commit).getVisibility());
		// The detail sets RESULT_OK with finished, the same result that removes the row in
		// tappingAnOrderOpensItAndItsResultRemovesTheRow.
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("finished", false));
		assertEquals("3", record("orders", "3").get("status").getAsString());
	}

	/** Receipt refused by the server, the order being finished meanwhile: its message, not success. */
	@Test
	public void refusedReceiptShowsTheServersMessage() throws Exception {
		loginAs("zhangsan", "123456");
		OrderInfoActivity detail = openOrder(2, 1);
		// Setting status 3 on the server after the detail opened leaves the order as a successful
		// confirmation would, so the server refuses and its message is shown instead of the
		// success toast.
		record("orders", "3").addProperty("status", "3");
		detail.findViewById(R.id.btn_commit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("订单已完成");
		// Without RESULT_OK the order list gets nothing back that would remove the row.
		assertFalse(shadowOf(detail).getResultCode() == Activity.RESULT_OK);
	}

	@Test
	public void refundRequestReachesTheServer() throws Exception {
		loginAs("zhangsan", "123456");
		// Paid tab, first row: order 1, whose refund section is shown.
		final OrderInfoActivity detail = openOrder(1, 1);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_refund).getVisibility());
		detail.findViewById(R.id.btn_refund).performClick();
		waitFor(finishing(detail));
		assertEquals("申请成功，等待商家确认", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("refund", false));
		// The server marks order 1 as asking for a refund and adds refund 4, the next id after the
		// 3 seeded refunds, pointing at order 1.
		assertEquals("askrefund", record("orders", "1").get("rstate").getAsString());
		assertEquals("1", record("refunds", "4").get("order_id").getAsString());
	}

	@Test
	public void refusedRefundShowsTheServersMessage() throws Exception {
		loginAs("zhangsan", "123456");
		// the deal of the first paid order (deal 1) stops allowing refunds
		record("teams", "1").addProperty("allowrefund", "N");
		final OrderInfoActivity detail = openOrder(1, 1);
		detail.findViewById(R.id.btn_refund).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("该商品不支持退款", ShadowToast.getTextOfLatestToast());
		// A refused refund leaves the detail open and the order's rstate unchanged at normal.
		assertFalse(detail.isFinishing());
		assertEquals("normal", record("orders", "1").get("rstate").getAsString());
	}

	/**
	 * Starts OrderActivity the way the account page does, with order_state choosing the first tab;
	 * setup takes it through create, start and resume.
	 */
	private OrderActivity openOrders(int state) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OrderActivity.class);
		intent.putExtra("order_state", state);
		return Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
	}

	/** The order at this list position (1 = first row) of the tab for this state, opened by a tap. */
	private OrderInfoActivity openOrder(int state, int position) throws Exception {
		final OrderActivity orders = openOrders(state);
		// Waits for any row at all, since each tab has its own count, and then opens the detail
		// from the intent the tap started.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list(orders)) > 0;
			}
		});
		return Robolectric.buildActivity(OrderInfoActivity.class, tap(orders, position).intent).setup().get();
	}

	/**
	 * Clicks with a null view, which the list's item listener accepts, and returns the activity
	 * started for result; Robolectric removes it from its queue, so each call sees the next one.
	 */
	private static ShadowActivity.IntentForResult tap(OrderActivity orders, int position) {
		ListView list = list(orders);
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		return shadowOf(orders).getNextStartedActivityForResult();
	}

	/**
	 * R.id.order_list is a PullToRefreshListView, as pullingUpLoadsTheNextPage casts it;
	 * list(activity, id) returns the ListView that holds the rows.
	 */
	private static ListView list(OrderActivity orders) {
		return list(orders, R.id.order_list);
	}
}
