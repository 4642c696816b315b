/*
 * Tests the merchant detail screens reached two ways: from the merchants list, where
 * SellerInfoActivity reads the current seller from CacheManager, and from search, where
 * PartnerDetailActivity reads the current detail. Each test first fetches the merchant through
 * XTApiClient exactly as those screens' callers would, caches it, then opens the screen and checks
 * header text, the logo URI, the deals and comments lists, and the dial and map intents. Image
 * loading is paused around each test so the URI queued for each ImageView can be read back by
 * loading(). The photo screen and MapActivity are tested too; MapActivity hands a geo URI to a map
 * app when one resolves it and toasts otherwise.
 */
package com.dorvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorvevio.lib.http.Interface;
import com.dorvevio.lib.http.PartnerDetail;
import com.dorvevio.lib.http.ProductInfo;
import com.dorvevio.map.MapActivity;
import com.dorvevio.model.PageInfo;
import com.dorvevio.model.ResultVo;
import com.dorvevio.model.SellersInfo;
import com.dorvevio.model.SellersInfoVo;
import com.dorvevio.net.XTApiClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** A merchant's detail (SellerInfoActivity, PartnerDetailActivity), its photos and the map hand-off. */
public class MerchantDetailTest extends MallTestCase {

	@Before
	public void holdImages() {
		// Loads wait, so the URI each view is loading can be read.
		ImageLoader.getInstance().pause();
		// Clearing both cached merchants keeps a merchant from an earlier test out of the screens
		// opened here.
		CacheManager.getInstance().setCurrentSeller(null);
		CacheManager.getInstance().setCurrentDetail(null);
	}

	@After
	public void releaseImages() {
		// Resuming lets later tests load images again.
		ImageLoader.getInstance().resume();
	}

	@Test
	public void listedMerchantShowsItsHeaderDealsAndComments() throws Exception {
		// Merchant 1 in the seed, fetched and cached the way the merchants tab hands it over.
		final SellerInfoActivity info = openListed("1");
		assertEquals("老街大盘鸡", text(info, R.id.title_textview));
		assertEquals("4.3分", text(info, R.id.comment_grade_textview));
		assertEquals("天山区解放北路12号", text(info, R.id.address_textview));
		assertEquals("0991-2800001", text(info, R.id.phone_textview));
		// The listed merchant's logo arrives as a path that the app prefixes with DNS_NAME;
		// compare the search case, which uses IMAGE_APP_HOST plus the file name.
		assertEquals(Interface.DNS_NAME + "static/logo.png", loading(info, R.id.logo_imageview));
		// Comments are read without waiting, so they are expected to be in place by the time the
		// deals list has rows.
		ListView deals = waitForDeals(info);
		assertEquals(2, deals.getAdapter().getCount());
		assertEquals(3, ((ListView) info.findViewById(R.id.comment_listView)).getAdapter().getCount());
		// The loading overlay is checked only after the looper clock moves 1.5 s ahead.
		idleFor(1500);
		assertEquals(View.GONE, info.findViewById(R.id.loadingLayout).getVisibility());
	}

	@Test
	public void listedMerchantsMapPhoneAndPhotos() throws Exception {
		SellerInfoActivity info = openListed("1");
		info.findViewById(R.id.icon_map).performClick();
		// The map icon and the address both open MapActivity with the merchant's point in the ll
		// extra.
		assertMapOf(shadowOf(info).getNextStartedActivity(), 43.799, 87.617);
		info.findViewById(R.id.address_textview).performClick();
		assertMapOf(shadowOf(info).getNextStartedActivity(), 43.799, 87.617);
		info.findViewById(R.id.phone_textview).performClick();
		Intent dial = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0991-2800001", dial.getDataString());
		info.findViewById(R.id.logo_imageview).performClick();
		next(info, SellerPhotoActivity.class);

		// a merchant without a position
		record("partners", "7").addProperty("lat", "");
		// The empty lat was written before this fetch, so the listed row arrives without a
		// position.
		info = openListed("7");
		info.findViewById(R.id.icon_map).performClick();
		assertEquals(info.getString(R.string.no_map_info), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void listedMerchantsDealOpensTheProductOfThisMerchant() throws Exception {
		SellerInfoActivity info = openListed("1");
		ListView deals = waitForDeals(info);
		// Clicking the first row needs that row laid out, which waitForDeals ensures.
		deals.performItemClick(deals.getChildAt(0), 0, 0);
		ProductInfo product = CacheManager.getInstance().getCurrentProduct();
		assertEquals("大盘鸡双人套餐", product.getTitle());
		// The product carries the merchant it was opened from.
		assertEquals("1", product.getPartner().getId());
		next(info, ProductActivity.class);
	}

	@Test
	public void searchedMerchantShowsItsLogoFromTheFullUrl() throws Exception {
		PartnerDetailActivity detail = openSearched("大盘鸡");
		assertEquals("老街大盘鸡", text(detail, R.id.title_textview));
		assertEquals(Interface.IMAGE_APP_HOST + "logo.png", loading(detail, R.id.logo_imageview));
		assertEquals(2, waitForDeals(detail).getAdapter().getCount());
		detail.findViewById(R.id.logo_imageview).performClick();
		Intent photos = next(detail, SellerPhotoActivity.class);
		assertEquals("partner", photos.getType());
	}

	@Test
	public void searchedMerchantsDealCarriesThisMerchant() throws Exception {
		// another merchant was opened from the merchants tab before
		CacheManager.getInstance().setCurrentSeller(listed("2"));
		// The product must then carry merchant 1 from the search result, not merchant 2 left as
		// current seller.
		PartnerDetailActivity detail = openSearched("大盘鸡");
		ListView deals = waitForDeals(detail);
		// The second deal, at position 1.
		deals.performItemClick(deals.getChildAt(1), 1, 1);
		ProductInfo product = CacheManager.getInstance().getCurrentProduct();
		assertEquals("手抓饭单人餐", product.getTitle());
		assertEquals("1", product.getPartner().getId());
		next(detail, ProductActivity.class);
	}

	@Test
	public void searchedMerchantsPhoneDialsAndAddressOpensTheMap() throws Exception {
		PartnerDetailActivity detail = openSearched("大盘鸡");
		detail.findViewById(R.id.phone_textview).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0991-2800001", dial.getDataString());
		detail.findViewById(R.id.address_textview).performClick();
		assertMapOf(shadowOf(detail).getNextStartedActivity(), 43.799, 87.617);
		detail.findViewById(R.id.icon_map).performClick();
		assertMapOf(shadowOf(detail).getNextStartedActivity(), 43.799, 87.617);
	}

	@Test
	public void photosOfTheListedMerchantAndMissingOnesHidden() throws Exception {
		// With one image field gone from merchant 1 before it is fetched, the photo screen shows
		// two images and the third view is not visible.
		record("partners", "1").remove("image2");
		CacheManager.getInstance().setCurrentSeller(listed("1"));
		// An intent without a type makes the photo screen read the current seller.
		SellerPhotoActivity photos = Robolectric.buildActivity(SellerPhotoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SellerPhotoActivity.class)).setup().get();
		assertEquals(Interface.DNS_NAME + "static/logo.png", loading(photos, R.id.imageView1));
		assertEquals(Interface.DNS_NAME + "static/banner.png", loading(photos, R.id.imageView2));
		assertTrue(photos.findViewById(R.id.imageView3).getVisibility() != View.VISIBLE);
	}

	@Test
	public void photosOfTheSearchedMerchant() throws Exception {
		CacheManager.getInstance().setCurrentDetail(searched("大盘鸡"));
		// The "partner" type, as the detail screen sets it, makes the photo screen read the
		// current detail instead.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SellerPhotoActivity.class).setType("partner");
		SellerPhotoActivity photos = Robolectric.buildActivity(SellerPhotoActivity.class, intent).setup().get();
		assertEquals(Interface.IMAGE_APP_HOST + "logo.png", loading(photos, R.id.imageView1));
		assertEquals(Interface.DNS_NAME + "static/banner.png", loading(photos, R.id.imageView2));
		assertEquals(Interface.DNS_NAME + "static/goods1.png", loading(photos, R.id.imageView3));
	}

	@Test
	public void mapHandsThePointToTheMapApp() throws Exception {
		// ll carries the point as latitude then longitude.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
				.putExtra("ll", new double[] {43.799, 87.617});
		MapActivity map = Robolectric.buildActivity(MapActivity.class, start).setup().get();
		// no map app on the device
		assertEquals(map.getString(R.string.no_map_info), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(map).getNextStartedActivity());
		assertTrue(map.isFinishing());

		// Registering an activity that handles geo VIEW intents lets the second MapActivity find a
		// map app.
		installMapApp();
		map = Robolectric.buildActivity(MapActivity.class, start).setup().get();
		Intent geo = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		// The point appears twice, as the position and as the query.
		assertEquals("geo:43.799,87.617?q=43.799,87.617", geo.getDataString());
		assertTrue(map.isFinishing());
	}

	@Test
	public void mapFromTheCommunitySearchShowsWhereIAm() throws Exception {
		installMapApp();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(43.8);
		here.setLongitude(87.6);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The last known network location is the only point this start gives the map screen.
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		// as SheQuSearchActivity starts it
		Intent start = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
				.putExtra("type", false).putExtra("shequ", "1395").putExtra("is_shequ", true);
		// No ll extra is sent, so the point in the geo URI below must come from the last known
		// location set above.
		MapActivity map = Robolectric.buildActivity(MapActivity.class, start).setup().get();
		assertEquals("geo:43.8,87.6?q=43.8,87.6", shadowOf(map).getNextStartedActivity().getDataString());
	}

	/** The merchants tab's hand-off: the row of this merchant cached as current seller. */
	private SellerInfoActivity openListed(String id) throws Exception {
		CacheManager.getInstance().setCurrentSeller(listed(id));
		// Toasts from earlier screens are cleared, so a toast asserted later comes from this
		// screen, as after opening merchant 7.
		ShadowToast.reset();
		return Robolectric.buildActivity(SellerInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SellerInfoActivity.class)).setup().get();
	}

	/** The search results' hand-off: the found merchant cached as current detail. */
	private PartnerDetailActivity openSearched(String key) throws Exception {
		CacheManager.getInstance().setCurrentDetail(searched(key));
		return Robolectric.buildActivity(PartnerDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PartnerDetailActivity.class)).setup().get();
	}

	/** The merchant's row as the merchants tab receives it (Tuan/partnerDetail, all cities). */
	private static SellersInfo listed(String id) throws Exception {
		// Carries the answer from the callback to the test thread.
		final AtomicReference<ResultVo<SellersInfoVo>> answer = new AtomicReference<ResultVo<SellersInfoVo>>();
		new XTApiClient().getSellerList("0", 10, 1, "", "", 0, 0, new Callback<ResultVo<SellersInfoVo>>() {
			public void success(ResultVo<SellersInfoVo> result, Response response) {
				answer.set(result);
			}

			public void failure(RetrofitError error) {
				// Any failure is rethrown instead of leaving the wait to run until it times out.
				throw error;
			}
		});
		// waitFor idles the main looper while polling, letting the callback store the answer.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return answer.get() != null;
			}
		});
		// The merchant must be in the first page the query returns; otherwise the test fails with
		// an AssertionError.
		for (SellersInfo s : answer.get().getResult().getData()) {
			if (s.getId().equals(id)) {
				return s;
			}
		}
		throw new AssertionError("no merchant " + id);
	}

	/** The first merchant the search results receive for this keyword. */
	private static PartnerDetail searched(String key) throws Exception {
		final AtomicReference<List<PartnerDetail>> answer = new AtomicReference<List<PartnerDetail>>();
		new XTApiClient().searchPartner(key, new Callback<ResultVo<PageInfo<List<PartnerDetail>>>>() {
			public void success(ResultVo<PageInfo<List<PartnerDetail>>> result, Response response) {
				answer.set(result.getResult().getData());
			}

			public void failure(RetrofitError error) {
				throw error;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return answer.get() != null;
			}
		});
		// Only the first hit is used; an empty result throws here.
		return answer.get().get(0);
	}

	private static ListView waitForDeals(Activity screen) throws Exception {
		final ListView deals = (ListView) screen.findViewById(R.id.tuan_listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both an adapter and at least one laid-out row are needed, because tests click
				// child views directly.
				return deals.getAdapter() != null && deals.getChildCount() > 0;
			}
		});
		return deals;
	}

	/** The URI the image loader is loading into the view (its memory-cache key without the size). */
	private static String loading(Activity screen, int id) {
		String key = ImageLoader.getInstance().getLoadingUriForView((ImageView) screen.findViewById(id));
		// Removes a trailing size suffix from the cache key: ".../logo.png_120x90" becomes
		// ".../logo.png"; a view with nothing loading gives null.
		return key == null ? null : key.replaceFirst("_\\d+x\\d+$", "");
	}

	private static void assertMapOf(Intent intent, double lat, double lng) {
		assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
		double[] ll = intent.getDoubleArrayExtra("ll");
		// Coordinates are compared with a tolerance of 1e-9 because they are doubles.
		assertEquals(lat, ll[0], 1e-9);
		assertEquals(lng, ll[1], 1e-9);
	}

	private static void installMapApp() {
		ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Show");
		// The activity must be known to the package manager before an intent filter can be
		// attached to it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(maps);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		// Implicit VIEW intents are resolved against DEFAULT, so the filter needs that category
		// along with the geo scheme.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("geo");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(maps, filter);
	}
}
