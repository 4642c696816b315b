/*
 * Covers the community shopping screens. The sub-category list sits under two header rows: the
 * list's own header and a banner carrying the community search button. Because of these headers,
 * adapter positions are shifted, and the shift changes when the banner request fails. The
 * community search reads the selected city from shared preferences and a location fix, lists that
 * city's communities, and returns the tapped one as a result. The sub-category list then opens
 * that community's goods and finishes itself.
 */
package com.dorvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import com.dorvevio.lib.http.CategoryInfo;
import com.dorvevio.map.MapActivity;
import com.dorvevio.model.CommunityInfo;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Community shopping: sub-categories, the community search and a community's goods. */
public class CommunityTest extends MallTestCase {

	@Test
	public void subCategoriesOpenTheirGoods() throws Exception {
		MainActivity main = openMain();
		main.findViewById(R.id.main_shequ_btn).performClick();
		SheQuListActivity shequ = Robolectric.buildActivity(SheQuListActivity.class, next(main, SheQuListActivity.class))
				.setup().get();
		// With both headers shown, position 2 holds the first sub-category and position 3 the
		// second.
		ListView lv = waitForBanner(shequ);
		assertEquals("生鲜果蔬", text(row(lv, 2), R.id.titleText));
		assertEquals("日用百货", text(row(lv, 3), R.id.titleText));
		// a tap beside the search button, on the banner's row, opens nothing
		lv.performItemClick(row(lv, 1), 1, 0);
		assertNull(shadowOf(shequ).getNextStartedActivity());

		// Position 3 opens the second sub-category, 0222; without the banner, the first
		// sub-category is at position 1.
		lv.performItemClick(row(lv, 3), 3, 1);
		Intent products = next(shequ, SheQuProductListActivity.class);
		assertEquals("0222", ((CategoryInfo) products.getSerializableExtra("ARG_CATEGORY_INFO")).getId());
		SheQuProductListActivity goods = Robolectric.buildActivity(SheQuProductListActivity.class, products).setup().get();
		ListView glv = list(goods);
		waitForRows(glv, 1);
		assertEquals("日用纸品组合装", text(row(glv, 1), R.id.titleText));
	}

	@Test
	public void searchCommunitiesNearMeThenShowThePickedOnesGoods() throws Exception {
		// The selected city is stored before the search opens, so the search asks for city 1's
		// communities.
		Context app = GroupBuyApplication.getInstance();
		app.getSharedPreferences("com.dorvevio.share_prefers_name", Context.MODE_PRIVATE).edit()
				.putString("com.dorvevio.selected_city_id", "1").commit();
		// The location permissions and the GPS provider are enabled so the search screen can
		// register for location updates.
		shadowOf(GroupBuyApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		SheQuListActivity shequ = Robolectric.buildActivity(SheQuListActivity.class).setup().get();
		waitForBanner(shequ);
		shequ.findViewById(R.id.searchShequBtn).performClick();
		ShadowActivity.IntentForResult search = shadowOf(shequ).getNextStartedActivityForResult();
		assertEquals(SheQuSearchActivity.class.getName(), search.intent.getComponent().getClassName());
		SheQuSearchActivity finder = Robolectric.buildActivity(SheQuSearchActivity.class, search.intent).setup().get();

		// The fix arrives only after the search screen is set up, so the listing and its distances
		// follow from this location update.
		shadowOf(lm).simulateLocation(fix(43.80, 87.62));
		ListView lv = list(finder);
		// the communities of city 1, newest first
		waitForRows(lv, 3);
		assertEquals("天山名苑", text(row(lv, 1), R.id.titleText));
		assertEquals("幸福花园", text(row(lv, 3), R.id.titleText));
		String distance = text(row(lv, 3), R.id.distanceText);
		// The actual distance text is passed as the failure message, so a mismatch shows what was
		// drawn.
		assertTrue(distance, distance.startsWith("距离") && distance.endsWith("km"));

		SearchView name = (SearchView) finder.findViewById(R.id.searchView);
		// Submitting a name that matches nothing empties the list and shows a toast instead of
		// keeping the old rows.
		name.setQuery("没有这个小区", true);
		waitForRows(lv, 0);
		assertEquals("暂无更多数据", ShadowToast.getTextOfLatestToast());
		name.setQuery("阳光", true);
		waitForRows(lv, 1);
		assertEquals("阳光小区", text(row(lv, 1), R.id.titleText));
		// its row drawn again once the community has no coordinates or picture
		JsonObject sun = record("communities", "2");
		// Blanking the server record in place makes the repeated search return the same community
		// without coordinates or picture. Row 1 is then rebound with no distance and no image.
		sun.addProperty("lat", "");
		sun.addProperty("img", "");
		name.setQuery("阳光", true);
		final ListView found = lv;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll advances idle time by 20 so the repeated search's answer can land and
				// the row can be redrawn.
				idleFor(20);
				return text(row(found, 1), R.id.distanceText).isEmpty();
			}
		});
		assertNull(((ImageView) row(lv, 1).findViewById(R.id.product_icon)).getDrawable());

		finder.findViewById(R.id.map_button).performClick();
		assertTrue(next(finder, MapActivity.class).getBooleanExtra("is_shequ", false));

		// Tapping a result finishes the search with RESULT_OK. Handing that result back makes the
		// sub-category list open the community's goods and finish itself.
		lv.performItemClick(row(lv, 1), 1, 0);
		assertTrue(finder.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(finder).getResultCode());
		shadowOf(shequ).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(finder).getResultIntent());
		Intent products = next(shequ, SheQuProductListActivity.class);
		// The same extra key carries a CommunityInfo here, where the sub-category path puts a
		// CategoryInfo.
		assertEquals("2", ((CommunityInfo) products.getSerializableExtra("ARG_CATEGORY_INFO")).getId());
		assertTrue(shequ.isFinishing());

		SheQuProductListActivity goods = Robolectric.buildActivity(SheQuProductListActivity.class, products).setup().get();
		ListView glv = list(goods);
		waitForRows(glv, 1);
		// The goods screen takes its title from the picked community's name.
		assertEquals("阳光小区", goods.getTitle().toString());
		assertEquals("日用纸品组合装", text(row(glv, 1), R.id.titleText));
	}

	/** Without the banner the rows keep their places: the first one opens the first sub-category. */
	@Test
	public void withoutTheBannerARowOpensItsOwnSubCategory() throws Exception {
		openMain();
		// The server is set to fail this path, which is the banner's request, so the list is drawn
		// with only its own header.
		server.failing = "Admin/getpartAdd";
		SheQuListActivity shequ = Robolectric.buildActivity(SheQuListActivity.class).setup().get();
		ListView lv = list(shequ);
		waitForRows(lv, 2);
		// Settling after the rows arrive ensures no late banner can shift positions before the
		// tap.
		settle();
		lv.performItemClick(row(lv, 1), 1, 0);
		assertEquals("0221", ((CategoryInfo) next(shequ, SheQuProductListActivity.class)
				.getSerializableExtra("ARG_CATEGORY_INFO")).getId());
	}

	// ---------------------------------------------------------------- helpers

	/** Waits for the banner header (with the community search) above the list. */
	private static ListView waitForBanner(Activity a) throws Exception {
		final ListView lv = list(a);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Two headers means the banner has been added on top of the list's own header.
				return lv.getHeaderViewsCount() == 2;
			}
		});
		// Idle time is advanced so any work posted as the banner appears has run before rows are
		// read or tapped.
		idleFor(100);
		return lv;
	}
}
