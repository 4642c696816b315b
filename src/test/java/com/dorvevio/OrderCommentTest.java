/*
 * Covers the my-comments screen and the order detail it opens, logged in as zhangsan against the
 * test server. Open picks the pending or the commented tab through the intent's type. Each tab
 * loads its own pages into one shared list, and the list's header takes position 0, so data rows
 * start at 1. A tap on a pending order starts the detail for a result in comment mode. A
 * successful comment there answers OK with finished, and the list then drops that row. Several
 * tests change the server's stored orders through record and server.state, then read them back to
 * check what was sent.
 */
package com.dorvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;

import com.dorvevio.model.OrderInfo;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * My comments (OrderCommentActivity, from the account page) and the order detail in its comment modes.
 * zhangsan: finished orders 5 and 6 wait for a comment, 7 and 8 are commented (7 newest, with a reply).
 */
public class OrderCommentTest extends MallTestCase {

	@Test
	public void pendingListShowsOrdersWaitingForMyComment() throws Exception {
		OrderCommentActivity comments = open(false);
		// Opened without a type, the screen starts on the pending tab.
		assertTrue(((RadioButton) comments.findViewById(R.id.comment_radio1)).isChecked());
		ListView list = list(comments);
		waitForRows(list, 2);
		assertEquals("若羌灰枣500g", rowText(list, 1, R.id.order_list_title));
		assertEquals("待评价", rowText(list, 1, R.id.order_state));
		assertEquals("烤全羊100元代金券", rowText(list, 2, R.id.order_list_title));

		// the commented tab left before its first page arrives: that page stays off this tab
		comments.findViewById(R.id.comment_radio2).performClick();
		comments.findViewById(R.id.comment_radio1).performClick();
		waitForRows(list, 2);
		assertEquals("若羌灰枣500g", rowText(list, 1, R.id.order_list_title));
	}

	/** Each tab pages on by itself: a first page on the other tab does not send this tab back to page 2. */
	@Test
	public void eachTabKeepsItsOwnNextPage() throws Exception {
		// 19 more orders waiting for a comment: 21 in all, 10 a page
		JsonObject seed = record("orders", "5");
		for (int i = 0; i < 19; i++) {
			// Each order is a separate copy. Adding the same JsonObject again would put one shared
			// object in the array, so the id and pay_time set below would end up the same on every
			// entry.
			JsonObject o = copy(seed);
			o.addProperty("id", String.valueOf(100 + i));
			o.addProperty("pay_time", String.valueOf(1000 + i));
			server.state().getAsJsonArray("orders").add(o);
		}
		OrderCommentActivity comments = open(false);
		final ListView list = list(comments);
		PullToRefreshListView ptr = (PullToRefreshListView) comments.findViewById(R.id.comment_list);
		waitForRows(list, 10);
		pullUp(ptr);
		// The first pull-up adds page 2: 10 + 10 = 20 rows.
		waitForRows(list, 20);
		comments.findViewById(R.id.comment_radio2).performClick();
		waitForRows(list, 2);
		comments.findViewById(R.id.comment_radio1).performClick();
		// Back on the pending tab, this pull must fetch page 3, the single remaining order. If the
		// commented tab's first page had reset the pending counter, page 2 would be fetched again
		// and the count would not reach 21.
		pullUp(ptr);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) != 20;
			}
		});
		assertEquals(21, rows(list));
	}

	@Test
	public void openedForCommentedOrdersShowsThemOnTheirTab() throws Exception {
		OrderCommentActivity comments = open(true);
		// The isComment type opens the screen on the commented tab.
		assertTrue(((RadioButton) comments.findViewById(R.id.comment_radio2)).isChecked());
		final ListView list = list(comments);
		waitForRows(list, 2);
		settle();
		assertEquals(2, rows(list));
		assertEquals("手抓饭单人餐", rowText(list, 1, R.id.order_list_title));
		assertEquals("已评价", rowText(list, 1, R.id.order_state));
		assertEquals("吐鲁番无核白葡萄干500g", rowText(list, 2, R.id.order_list_title));

		comments.findViewById(R.id.comment_radio1).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the pending tab's own first row, so the row state is not read from the
				// commented rows still on screen.
				return rows(list) == 2 && "若羌灰枣500g".equals(rowText(list, 1, R.id.order_list_title));
			}
		});
		assertEquals("待评价", rowText(list, 1, R.id.order_state));
	}

	@Test
	public void tappingAPendingOrderOpensTheFormAndItsResultRemovesTheRow() throws Exception {
		OrderCommentActivity comments = open(false);
		ListView list = list(comments);
		waitForRows(list, 2);
		// Position 1 is the first data row, order 5.
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		ShadowActivity.IntentForResult started = shadowOf(comments).getNextStartedActivityForResult();
		assertEquals(OrderInfoActivity.class.getName(), started.intent.getComponent().getClassName());
		// The detail is started for result with request code 1 and comment mode on, so its answer
		// can come back to this screen.
		assertEquals(1, started.requestCode);
		assertTrue(started.intent.getBooleanExtra("comment", false));
		assertEquals("5", ((OrderInfo) started.intent.getSerializableExtra("order")).id);

		// An OK result with finished removes the commented order from the pending list, leaving
		// only the second one.
		shadowOf(comments).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("finished", true));
		assertEquals(1, rows(list));
		assertEquals("烤全羊100元代金券", rowText(list, 1, R.id.order_list_title));
	}

	@Test
	public void tappingACommentedOrderShowsMyCommentAndLeadsToAllComments() throws Exception {
		OrderCommentActivity comments = open(true);
		ListView list = list(comments);
		waitForRows(list, 2);
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		// A commented order opens the detail as a plain start with finished true and comment mode
		// off; no result is expected.
		Intent next = shadowOf(comments).getNextStartedActivity();
		assertTrue(next.getBooleanExtra("finished", false));
		assertFalse(next.getBooleanExtra("comment", false));

		final OrderInfoActivity detail = Robolectric.buildActivity(OrderInfoActivity.class, next).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return detail.findViewById(R.id.rl_comment_finish).getVisibility() == View.VISIBLE;
			}
		});
		// The detail shows the stored comment, the merchant's reply with its prefix, and 5 stars
		// once rl_comment_finish is visible.
		assertEquals("已评价", text(detail, R.id.detail_state));
		assertEquals("手抓饭分量足，味道正宗", text(detail, R.id.comment_content));
		assertEquals("商家回复： 谢谢惠顾，欢迎再来", text(detail, R.id.comment_reply));
		assertEquals(5f, ((RatingBar) detail.findViewById(R.id.comment_ratingbar)).getRating(), 0f);

		detail.findViewById(R.id.all_comment).performClick();
		Intent all = next(detail, CommentListActivity.class);
		// The all-comments link passes the merchant's id 12 as team_id.
		assertEquals("12", all.getStringExtra("team_id"));
	}

	@Test
	public void commentModeSendsRatingAndText() throws Exception {
		final OrderInfoActivity detail = openCommentForm();
		assertEquals("未评价", text(detail, R.id.detail_state));
		((RatingBar) detail.findViewById(R.id.ratingBar1)).setRating(4);
		((EditText) detail.findViewById(R.id.comment_et)).setText("枣子很甜");
		detail.findViewById(R.id.btn_evaluate).performClick();
		waitForToast("发布成功");
		assertEquals("已评价", text(detail, R.id.detail_state));
		assertEquals(View.GONE, detail.findViewById(R.id.rl_evaluate).getVisibility());
		// A successful comment sets RESULT_OK with finished, which is what makes
		// OrderCommentActivity drop the row.
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("finished", false));
		// Reads the order back from the server state to confirm that the text and the rating,
		// stored as a string, were sent.
		JsonObject order = record("orders", "5");
		assertEquals("枣子很甜", order.get("comment_content").getAsString());
		assertEquals("4", order.get("comment_rating").getAsString());
	}

	@Test
	public void commentFormRefusesMissingTextOrRatingAndShowsTheServersRefusal() throws Exception {
		final OrderInfoActivity detail = openCommentForm();
		View send = detail.findViewById(R.id.btn_evaluate);
		((RatingBar) detail.findViewById(R.id.ratingBar1)).setRating(3);
		// A rating without text is refused with the text prompt.
		send.performClick();
		assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());

		((RatingBar) detail.findViewById(R.id.ratingBar1)).setRating(0);
		((EditText) detail.findViewById(R.id.comment_et)).setText("还行");
		// Text with a 0 rating is refused with the rating prompt.
		send.performClick();
		assertEquals("请给商品评分", ShadowToast.getTextOfLatestToast());
		settle();
		// comment_time is still missing, so neither refused attempt reached the server.
		assertTrue(record("orders", "5").get("comment_time") == null);

		// commented meanwhile elsewhere: the server answers status 2 with its message
		record("orders", "5").addProperty("comment_time", "1");
		((RatingBar) detail.findViewById(R.id.ratingBar1)).setRating(3);
		send.performClick();
		waitForToast("该订单已评价");
		assertEquals("未评价", text(detail, R.id.detail_state));
		assertFalse(shadowOf(detail).getResultCode() == Activity.RESULT_OK);
	}

	/** zhangsan's "my comments", as the account page opens it: no extras, or Intent type "isComment". */
	private OrderCommentActivity open(boolean commented) throws Exception {
		loginAs("zhangsan", "123456");
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OrderCommentActivity.class);
		if (commented) {
			// The intent type, not an extra, is what selects the commented tab.
			intent.setType("isComment");
		}
		return Robolectric.buildActivity(OrderCommentActivity.class, intent).setup().get();
	}

	/** The first pending order tapped, and its detail in comment mode once the form is shown. */
	private OrderInfoActivity openCommentForm() throws Exception {
		OrderCommentActivity comments = open(false);
		ListView list = list(comments);
		waitForRows(list, 2);
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		// The pending tap starts the detail for result, so the intent is taken from the for-result
		// queue.
		Intent next = shadowOf(comments).getNextStartedActivityForResult().intent;
		final OrderInfoActivity detail = Robolectric.buildActivity(OrderInfoActivity.class, next).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Comment mode is ready once rl_evaluate is visible; the callers then fill and
				// send the form.
				return detail.findViewById(R.id.rl_evaluate).getVisibility() == View.VISIBLE;
			}
		});
		return detail;
	}

	private static ListView list(OrderCommentActivity comments) {
		return list(comments, R.id.comment_list);
	}
}
