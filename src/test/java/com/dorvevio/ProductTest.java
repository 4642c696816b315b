/*
 * Drives the deal page the way a user reaches it: openProduct opens the specialty list for one
 * category, taps its only row and builds ProductActivity from the intent that tap started. The
 * tests then press the page's buttons and check either the next screen's intent or the cart lines
 * on the test server, found with cartLine. A press while logged out starts LoginActivity for
 * result; logging in on the server and feeding RESULT_OK back lets the page carry out the action
 * that was waiting.
 */
package com.dorvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dorvevio.lib.http.CategoryInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

/** The deal page, opened as the specialty list opens it (row tap after CacheManager.setCurrentProduct). */
public class ProductTest extends MallTestCase {

	@Test
	public void showsTheDealAndAddsItToTheCart() throws Exception {
		loginAs("zhangsan", "123456");
		ProductActivity product = openProduct();
		assertEquals("吐鲁番无核白葡萄干500g", text(product, R.id.product_title));
		assertEquals("¥35", text(product, R.id.product_team_price));
		assertEquals("¥48", text(product, R.id.product_market_price));
		assertEquals("126人购买", text(product, R.id.product_now_number));
		assertEquals("吐鲁番无核白葡萄干500g，新疆直供，品质保证", text(product, R.id.product_summary));
		// Fast buy is hidden when logged in; loggedOutFastBuyOpensQuickLogin shows it visible when
		// logged out.
		assertEquals(View.GONE, product.findViewById(R.id.product_fast_buy).getVisibility());

		product.findViewById(R.id.product_add_cart).performClick();
		waitForToast("已加入购物车");
		// zhangsan already had 2 of this deal in the express cart
		JsonObject line = cartLine("1", "1");
		assertEquals("3", line.get("amount").getAsString());
		assertEquals("2", line.get("type").getAsString());
	}

	@Test
	public void loggedOutAddLogsInFirstThenAdds() throws Exception {
		ProductActivity product = openProduct();
		product.findViewById(R.id.product_add_cart).performClick();
		// A logged-out add only starts the login screen, so lisi, user 2, has no cart line for
		// deal 1 yet.
		ShadowActivity.IntentForResult login = shadowOf(product).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertNull(cartLine("2", "1"));

		loginAs("lisi", "123456");
		// The RESULT_OK from login replays the add, now as lisi, so her new line has amount 1.
		shadowOf(product).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		waitForToast("已加入购物车");
		assertEquals("1", cartLine("2", "1").get("amount").getAsString());
	}

	@Test
	public void commentsListTheDealsComments() throws Exception {
		ProductActivity product = openProduct();
		product.findViewById(R.id.product_comments).performClick();
		Intent next = next(product, CommentListActivity.class);
		assertNull(next.getExtras());

		CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class, next).setup().get();
		final ListView list = list(comments, R.id.comment_list_view);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 2;
			}
		});
		// header row at 0, newest comment first
		assertEquals("zhangsan", rowText(list, 1, R.id.comment_username));
		assertEquals("葡萄干很甜，包装完好", rowText(list, 1, R.id.comment_content));
		assertEquals("lisi", rowText(list, 2, R.id.comment_username));
	}

	@Test
	public void showOpensTheEditorAfterLogin() throws Exception {
		ProductActivity product = openProduct();
		product.findViewById(R.id.product_show).performClick();
		ShadowActivity.IntentForResult login = shadowOf(product).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

		loginAs("zhangsan", "123456");
		shadowOf(product).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		Intent edit = next(product, MyShowEditActivity.class);
		assertNull(edit.getExtras());

		// Once logged in, a second press opens the editor directly, with no login screen in
		// between.
		product.findViewById(R.id.product_show).performClick();
		next(product, MyShowEditActivity.class);
	}

	@Test
	public void loggedOutFastBuyOpensQuickLogin() throws Exception {
		ProductActivity product = openProduct();
		View fastBuy = product.findViewById(R.id.product_fast_buy);
		assertEquals(View.VISIBLE, fastBuy.getVisibility());
		fastBuy.performClick();
		Intent next = next(product, FastLoginActivity.class);
		assertTrue(next.getBooleanExtra("fast_buy", false));
	}

	@Test
	public void refusedAddShowsTheServersMessage() throws Exception {
		// the deal ended after the list was shown
		ProductActivity product = openProduct();
		loginAs("zhangsan", "123456");
		// Setting end_time to 1 ends the deal on the server only after the page is shown, so the
		// refusal can only come from the server's answer.
		record("teams", "1").addProperty("end_time", "1");
		product.findViewById(R.id.product_add_cart).performClick();
		waitForToast("团购已结束");
		// The refused add leaves zhangsan's line at 2 and the page open.
		assertEquals("2", cartLine("1", "1").get("amount").getAsString());
		assertFalse(product.isFinishing());
	}

	/** The specialty list of 葡萄干 (only deal 1), its first row tapped, and the deal page it starts. */
	private ProductActivity openProduct() throws Exception {
		// Category 0112 holds only deal 1, so the list has exactly one row.
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TeChanProductListActivity.class);
		intent.putExtra(TeChanProductListActivity.ARG_CATEGORY_INFO,
				new Gson().fromJson("{\"id\":\"0112\",\"name\":\"葡萄干\"}", CategoryInfo.class));
		TeChanProductListActivity listScreen = Robolectric.buildActivity(TeChanProductListActivity.class, intent).setup().get();
		final ListView list = list(listScreen);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 1;
			}
		});
		// Position 1 is that row, position 0 being the header.
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		return Robolectric.buildActivity(ProductActivity.class, next(listScreen, ProductActivity.class)).setup().get();
	}

	/**
	 * Scans the server's cart array for the line of this user and deal, comparing ids as strings,
	 * and returns null when there is none, which the logged-out test relies on.
	 */
	private JsonObject cartLine(String userId, String teamId) {
		for (JsonElement e : server.state().getAsJsonArray("cart")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("user_id").getAsString().equals(userId) && c.get("team_id").getAsString().equals(teamId)) {
				return c;
			}
		}
		return null;
	}
}
