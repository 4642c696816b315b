/*
 * Covers the specialty screens. TeChanListActivity lists the sub-categories of one top category
 * below a header and a banner, asks ImageLoader for each row's picture, and opens
 * TeChanProductListActivity with the chosen CategoryInfo; that screen pages through its goods.
 * Tests shape the server's answers by changing its categories, specialty_images and teams arrays,
 * then read the list adapters and the started intents. category() builds a CategoryInfo from the
 * server's categories tree, as the app receives it.
 */
package com.dorvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorvevio.lib.http.CategoryInfo;
import com.dorvevio.lib.http.Interface;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** Specialties: the sub-categories (TeChanListActivity) and their goods (TeChanProductListActivity). */
public class SpecialtyTest extends MallTestCase {

	@Test
	public void subCategoriesWithTheirPicturesOpenTheirGoods() throws Exception {
		MainActivity main = openMain();
		main.findViewById(R.id.main_techan_btn).performClick();
		TeChanListActivity techan = Robolectric.buildActivity(TeChanListActivity.class, next(main, TeChanListActivity.class))
				.setup().get();
		final ListView lv = list(techan);
		// the list header and the banner, then the three sub-categories of 新疆特产
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The count of 6 includes the header views, so the wait ends only once both
				// headers and the sub-category rows have arrived.
				return lv.getHeaderViewsCount() == 2 && lv.getAdapter() != null && lv.getAdapter().getCount() == 6;
			}
		});
		// Lets pending UI work run before rows are read.
		idleFor(100);
		assertEquals("干果坚果", text(row(lv, 2), R.id.titleText));
		assertEquals("红枣", text(row(lv, 4), R.id.titleText));
		// each with the picture whose sub_id is its id without the first two characters
		ImageLoader.getInstance().clearMemoryCache();
		assertPicture(lv, 2, "goods3.png");
		assertPicture(lv, 3, "goods1.png");
		assertPicture(lv, 4, "goods2.png");

		techan.findViewById(R.id.guidImgView).performClick();
		assertEquals("http://www.mall.example/techan", next(techan, WebViewActivity.class).getStringExtra("key_url"));

		// Row 3 is the second sub-category, 0112, which reaches the goods screen as the
		// ARG_CATEGORY_INFO extra.
		lv.performItemClick(row(lv, 3), 3, 1);
		Intent products = next(techan, TeChanProductListActivity.class);
		assertEquals("0112", ((CategoryInfo) products.getSerializableExtra("ARG_CATEGORY_INFO")).getId());
		TeChanProductListActivity goods = Robolectric.buildActivity(TeChanProductListActivity.class, products).setup().get();
		ListView glv = list(goods);
		waitForRows(glv, 1);
		View row = row(glv, 1);
		assertEquals("吐鲁番无核白葡萄干500g", text(row, R.id.titleText));
		// The price and buyer count come from team 1's record, formatted by the row.
		assertEquals("¥35", text(row, R.id.priceText1));
		assertEquals("126人购买", text(row, R.id.countText));
		glv.performItemClick(row, 1, 0);
		next(goods, ProductActivity.class);
		assertEquals("1", CacheManager.getInstance().getCurrentProduct().getId());
	}

	/**
	 * Without the banner, and without the pictures or with none, the sub-categories are listed and a row
	 * opens its own.
	 */
	@Test
	public void withoutBannerOrPicturesTheRowsOpenTheirOwn() throws Exception {
		openMain();
		// While failing is set, the sub-category list must still load its three rows, and row 1
		// must open sub-category 0111.
		server.failing = "";
		TeChanListActivity techan = Robolectric.buildActivity(TeChanListActivity.class).setup().get();
		ListView lv = list(techan);
		waitForRows(lv, 3);
		// Lets late answers arrive before the tap, so the row it opens is checked after everything
		// has settled.
		settle();
		lv.performItemClick(row(lv, 1), 1, 1);
		assertEquals("0111", ((CategoryInfo) next(techan, TeChanProductListActivity.class)
				.getSerializableExtra("ARG_CATEGORY_INFO")).getId());

		server.failing = null;
		// An empty specialty_images array is the case of a server with no pictures; the three rows
		// must still appear.
		server.state().add("specialty_images", new JsonArray());
		waitForRows(list(Robolectric.buildActivity(TeChanListActivity.class).setup().get()), 3);
	}

	@Test
	public void goodsPageOnWhileThereIsANextPage() throws Exception {
		// 红枣 (0113): two seeded deals and ten more, two pages
		JsonArray teams = server.state().getAsJsonArray("teams");
		for (int i = 0; i < 10; i++) {
			// Copies of the second seeded team get ids 100 to 109. That brings 0113 to twelve
			// goods: a page of 10 and a page of 2.
			JsonObject t = copy(teams.get(1));
			t.addProperty("id", String.valueOf(100 + i));
			teams.add(t);
		}
		Intent intent = new Intent(GroupBuyApplication.getInstance(), TeChanProductListActivity.class);
		intent.putExtra("ARG_CATEGORY_INFO", category("01", "0113"));
		TeChanProductListActivity goods = Robolectric.buildActivity(TeChanProductListActivity.class, intent).setup().get();
		ListView lv = list(goods);
		waitForRows(lv, 10);
		assertEquals("红枣", goods.getTitle().toString());
		pullUp((PullToRefreshListView) goods.findViewById(R.id.pullListView));
		// The first pull fetches the last two goods. The second finds no more, shows its toast and
		// leaves the row count at 12.
		waitForRows(lv, 12);
		pullUp((PullToRefreshListView) goods.findViewById(R.id.pullListView));
		waitForToast("暂无更多数据");
		waitForRows(lv, 12);
	}

	// ---------------------------------------------------------------- helpers

	/** A sub-category as the server's typeList hands it out. */
	private static CategoryInfo category(String top, String sub) {
		// Searches the top category by id, then its subClasss list by id. Returns null when either
		// id is missing.
		for (int i = 0; i < server.state().getAsJsonArray("categories").size(); i++) {
			JsonObject c = server.state().getAsJsonArray("categories").get(i).getAsJsonObject();
			if (top.equals(c.get("id").getAsString())) {
				for (int j = 0; j < c.getAsJsonArray("subClasss").size(); j++) {
					JsonObject s = c.getAsJsonArray("subClasss").get(j).getAsJsonObject();
					if (sub.equals(s.get("id").getAsString())) {
						return new Gson().fromJson(s, CategoryInfo.class);
					}
				}
			}
		}
		return null;
	}

	/** The picture a row asks for when it is drawn. */
	private static void assertPicture(ListView lv, int position, String image) {
		// getView with a null convertView inflates a fresh row, so the load it starts belongs to
		// this position alone.
		View fresh = lv.getAdapter().getView(position, null, lv);
		String loading = ImageLoader.getInstance().getLoadingUriForView((ImageView) fresh.findViewById(R.id.product_icon));
		// The URI must begin with IMAGE_APP_HOST, the image name and an underscore. The actual URI
		// is the failure message.
		assertTrue(String.valueOf(loading), loading != null && loading.startsWith(Interface.IMAGE_APP_HOST + image + "_"));
	}
}
