/*
 * Covers crowdfunding. The dream goods list shows a list header and a banner above the running
 * dreams; tapping a dream stores it in CacheManager and opens the product screen.
 * ZhongChouActivity shows the customer's entries under tabs by status, and only a revealed entry
 * opens DreamOverActivity, which loads the winner. Tests extend the server's teams and dreams
 * records before opening screens to check how recycled rows and repeated entries are drawn.
 */
package com.dorvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** Crowdfunding: the dream goods (CrowdfundingListActivity) and my entries (ZhongChouActivity). */
public class CrowdfundingTest extends MallTestCase {

	@Test
	public void dreamGoodsShowPricesBannerAndOpenTheProduct() throws Exception {
		// No login is done here, so the dream goods list and its banner load without a session.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_crowdfunding_btn).performClick();
		CrowdfundingListActivity dreams = Robolectric
				.buildActivity(CrowdfundingListActivity.class, next(main, CrowdfundingListActivity.class)).setup().get();
		final ListView lv = list(dreams);
		// the list header and the banner, then the one running dream
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter count includes both header views, so a count of 4 is reached only
				// once the dream rows have loaded.
				return lv.getHeaderViewsCount() == 2 && lv.getAdapter().getCount() == 4;
			}
		});
		idleFor(100);
		View row = row(lv, 2);
		assertEquals("和田玉手镯梦想众帮", text(row, R.id.titleText));
		assertEquals("356人购买", text(row, R.id.countText));
		// The two price views show the team price of 1 and the market price of 1999, each with a ¥
		// prefix.
		assertEquals("¥1", text(row, R.id.priceText1));
		assertEquals("¥1999", text(row, R.id.priceText2));

		dreams.findViewById(R.id.guidImgView).performClick();
		assertEquals("http://www.mall.example/dream", next(dreams, WebViewActivity.class).getStringExtra("key_url"));

		// Position 2 is the first dream after the two headers. Tapping it puts product 13 into
		// CacheManager before ProductActivity starts.
		lv.performItemClick(row, 2, 0);
		next(dreams, ProductActivity.class);
		assertEquals("13", CacheManager.getInstance().getCurrentProduct().getId());
	}

	/** A row drawn again for a dream good without prices, texts or picture keeps none of the last one's. */
	@Test
	public void aRecycledRowKeepsNothingOfTheLastDreamGood() throws Exception {
		// Dream 13 is copied as id 16 without its texts, prices and image, so the list grows by
		// one to 5.
		JsonObject bare = copy(record("teams", "13"));
		bare.addProperty("id", "16");
		for (String field : new String[] { "title", "now_number", "summary", "image", "market_price", "team_price" }) {
			bare.remove(field);
		}
		server.state().getAsJsonArray("teams").add(bare);
		CrowdfundingListActivity dreams = Robolectric.buildActivity(CrowdfundingListActivity.class).setup().get();
		final ListView lv = list(dreams);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getHeaderViewsCount() == 2 && lv.getAdapter().getCount() == 5;
			}
		});
		idleFor(100);
		// Position 3 is bound into the filled view of position 2, as list recycling would do.
		// Every text must come out empty and the image null, rather than left over from dream 13.
		View row = lv.getAdapter().getView(3, row(lv, 2), lv);
		for (int id : new int[] { R.id.titleText, R.id.countText, R.id.contentText, R.id.priceText1, R.id.priceText2 }) {
			assertEquals("", text(row, id));
		}
		assertNull(((ImageView) row.findViewById(R.id.product_icon)).getDrawable());
	}

	/** A page whose first entry has status 0 is listed once under 全部. */
	@Test
	public void entriesOfAPageStartingWithStatusZeroAreListedOnce() throws Exception {
		// The entry with funding_id 3 gets status 0, so the page now starts with a status-0 entry.
		record("dreams", "funding_id", "3").addProperty("status", "0");
		loginAs("zhangsan", "123456");
		ZhongChouActivity mine = openFromAccountTab(ZhongChouActivity.class, R.id.crowdfunding_btn);
		ListView lv = list(mine, R.id.zhongchou_list);
		waitForRows(lv, 3);
		// Settling lets any second load finish, so a duplicated page would show as more than 3
		// rows.
		settle();
		assertEquals(3, rows(lv));
	}

	@Test
	public void myEntriesByTabAndTheWinnerOfARevealedOne() throws Exception {
		loginAs("zhangsan", "123456");
		ZhongChouActivity mine = openFromAccountTab(ZhongChouActivity.class, R.id.crowdfunding_btn);
		ListView lv = list(mine, R.id.zhongchou_list);
		waitForRows(lv, 3);
		// Each row's state label follows the entry's status: not started, revealed and running.
		assertEquals("未开始", text(row(lv, 1), R.id.order_state));
		assertEquals("已揭晓", text(row(lv, 2), R.id.order_state));
		assertEquals("进行中", text(row(lv, 3), R.id.order_state));
		// an entry not yet revealed opens nothing
		lv.performItemClick(row(lv, 1), 1, 0);
		assertNull(shadowOf(mine).getNextStartedActivity());

		mine.findViewById(R.id.radio2).performClick();
		// The list view is looked up again after each tab switch, since the tab can replace it.
		lv = list(mine, R.id.zhongchou_list);
		waitForRows(lv, 1);
		assertEquals("和田玉手镯梦想众帮", text(row(lv, 1), R.id.order_list_title));

		mine.findViewById(R.id.radio3).performClick();
		lv = list(mine, R.id.zhongchou_list);
		waitForRows(lv, 1);
		View row = row(lv, 1);
		assertEquals("智能手机梦想众帮", text(row, R.id.order_list_title));
		// The amount line shows the customer's 5 shares of this dream.
		assertEquals("已购买5份", text(row, R.id.order_list_amount));
		lv.performItemClick(row, 1, 0);
		Intent over = next(mine, DreamOverActivity.class);
		// The revealed entry passes its funding_id, 2, which DreamOverActivity uses to load the
		// result.
		assertEquals("2", over.getStringExtra("funding_id"));

		final DreamOverActivity result = Robolectric.buildActivity(DreamOverActivity.class, over).setup().get();
		// The winner is filled in by a later answer, so the screen is polled until the winner's
		// name shows.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "lisi".equals(text(result.findViewById(R.id.dream_username), 0));
			}
		});
		assertEquals("智能手机梦想众帮", text(result.findViewById(R.id.sell_name), 0));
		assertEquals("¥2999元", text(result.findViewById(R.id.goods_price), 0));
		assertEquals("6100000009", text(result.findViewById(R.id.dream_coupon), 0));
	}
}
