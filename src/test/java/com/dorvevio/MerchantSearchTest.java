/*
 * Tests the city chooser and the merchant keyword search. The chooser finds cities by name and
 * hands the picked one back as a result with the id and city extras that MerchantListTest feeds to
 * the merchants tab. The search screen refuses an empty keyword and otherwise starts the results
 * screen with the keyword. That screen lists the matching merchants, caches the tapped one and
 * opens its detail. The helpers findCity and results run each flow up to the server's answer.
 * Toasts are reset first, so the assertions read only the toast of the current step.
 */
package com.dorvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorvevio.adapter.SearchPartnerResultAdapter;
import com.dorvevio.lib.http.PartnerDetail;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** The city chooser (CitySearchActivity) and the merchant search (PartnerSearchActivity → results). */
public class MerchantSearchTest extends MallTestCase {

	@Test
	public void cityFoundByNameIsReturnedWhenPicked() throws Exception {
		CitySearchActivity search = Robolectric.setupActivity(CitySearchActivity.class);
		// The partial name 喀 matches exactly one city.
		ListView list = findCity(search, "喀");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("喀什", text(list.getChildAt(0), R.id.tv_city_name));
		list.performItemClick(list.getChildAt(0), 0, 0);
		ShadowActivity shadow = shadowOf(search);
		assertTrue(search.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// The result carries the id and city extras that pickCity in MerchantListTest sends back
		// to the main screen.
		assertEquals("4", shadow.getResultIntent().getStringExtra("id"));
		assertEquals("喀什", shadow.getResultIntent().getStringExtra("city"));
	}

	@Test
	public void emptyNameAndUnknownCityAreRefused() throws Exception {
		CitySearchActivity search = Robolectric.setupActivity(CitySearchActivity.class);
		// Tapping go with an empty name is refused at once with a toast, before any request is
		// sent.
		search.findViewById(R.id.city_search_go_btn).performClick();
		assertEquals("请输入城市名称", ShadowToast.getTextOfLatestToast());

		ListView list = findCity(search, "乌鲁");
		assertEquals(1, list.getAdapter().getCount());
		list = findCity(search, "北京");
		assertEquals("没有找到这个城市", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAdapter().getCount());
		// the old row is gone from the screen
		assertEquals(0, list.getChildCount());
		assertTrue(!search.isFinishing());

		// a failed search takes the loading view away too
		server.failing = "";
		findCity(search, "喀");
		assertEquals("查找失败！请检查您的网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void keywordOpensTheResultsAndEmptyKeywordIsRefused() throws Exception {
		PartnerSearchActivity search = Robolectric.setupActivity(PartnerSearchActivity.class);
		search.findViewById(R.id.partner_search_go_btn).performClick();
		assertEquals(search.getString(R.string.search_key_hint), ShadowToast.getTextOfLatestToast());
		// Nothing was started, so the empty keyword never reached the results screen.
		assertNull(shadowOf(search).getNextStartedActivity());

		EditText key = (EditText) search.findViewById(R.id.partner_search_txt);
		key.setText("烤");
		search.findViewById(R.id.partner_search_go_btn).performClick();
		Intent next = next(search, PartnerSearchResultActivity.class);
		assertEquals("烤", next.getStringExtra("search_key_word"));

		// the keyboard's search key does the same
		key.setText("咖啡");
		// The keyboard's search action starts the same screen with the new keyword as its extra.
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("咖啡", shadowOf(search).getNextStartedActivity().getStringExtra("search_key_word"));
	}

	@Test
	public void resultsListTheMatchesAndOpenTheTappedOne() throws Exception {
		final PartnerSearchResultActivity results = results("烤");
		final ListView list = (ListView) results.findViewById(R.id.search_partner_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		settle();
		idleFor(100);
		assertEquals(2, list.getAdapter().getCount());
		// Once the results are drawn, the loading view is gone entirely, not just made invisible.
		assertEquals(View.GONE, results.findViewById(R.id.loading_view).getVisibility());
		// This list has no header, so child 1 is the second result.
		View row = list.getChildAt(1);
		assertEquals("喀什老城烤包子", text(row, R.id.seller_name_text_view));
		assertEquals("喀什市艾提尕尔广场东侧", text(row, R.id.tv_address));
		assertEquals("丝路烤全羊", text(list.getChildAt(0), R.id.seller_name_text_view));

		list.performItemClick(row, 1, 1);
		// Tapping a result caches it in CacheManager before the detail opens. Id 12 is the same
		// merchant whose comments OrderCommentTest opens with team_id 12.
		assertEquals("12", CacheManager.getInstance().getCurrentDetail().getId());
		next(results, PartnerDetailActivity.class);
	}

	@Test
	public void noMatchShowsTheTip() throws Exception {
		final PartnerSearchResultActivity results = results("北京烤鸭");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals(results.getString(R.string.unfind_partner), ShadowToast.getTextOfLatestToast());
		// No match leaves the adapter empty, besides showing the tip toast.
		assertEquals(0, ((ListView) results.findViewById(R.id.search_partner_listview)).getAdapter().getCount());
	}

	/** A closed results screen no longer takes location fixes. */
	@Test
	public void closedResultsTakeNoMoreFixes() throws Exception {
		ActivityController<PartnerSearchResultActivity> c = Robolectric.buildActivity(PartnerSearchResultActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PartnerSearchResultActivity.class).putExtra("search_key_word", "烤"));
		final ListView list = (ListView) c.setup().get().findViewById(R.id.search_partner_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		c.pause().stop().destroy();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The fix arrives only after destroy. The row keeps its earlier <0.5km distance, which
		// shows the closed screen no longer redraws on location updates.
		shadowOf(lm).simulateLocation(fix(43.7990, 87.6170));
		settle();
		assertEquals("<0.5km", rowText(list, 0, R.id.distance_text_view));
	}

	/** A result whose grade is missing or not a number is drawn with no stars. */
	@Test
	public void resultWithoutGradeShowsNoStars() {
		Gson gson = new Gson();
		// The first record has no grade and the second one has a grade that is not a number. Both
		// must draw as 0 stars instead of failing.
		SearchPartnerResultAdapter adapter = new SearchPartnerResultAdapter(Arrays.asList(
				gson.fromJson("{title:'a'}", PartnerDetail.class), gson.fromJson("{title:'b',comment_grade:''}", PartnerDetail.class)),
				0, 0, RuntimeEnvironment.getApplication());
		for (int i = 0; i < 2; i++) {
			assertEquals(0, ((RatingBar) adapter.getView(i, null, null).findViewById(R.id.ratingBar)).getRating(), 0);
		}
	}

	/** Types the name, taps go and waits for the answer (rows or a toast). */
	private ListView findCity(CitySearchActivity search, String name) throws Exception {
		final ListView list = (ListView) search.findViewById(R.id.lv_city_search);
		// Cleared before the tap, so the assertions read only the toast from this search.
		ShadowToast.reset();
		((TextView) search.findViewById(R.id.city_search_txt)).setText(name);
		search.findViewById(R.id.city_search_go_btn).performClick();
		final View loading = search.findViewById(R.id.loading_view);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return loading.getVisibility() != View.VISIBLE;
			}
		});
		settle();
		idleFor(100);
		return list;
	}

	/** The results screen as the search screen starts it for this keyword. */
	private PartnerSearchResultActivity results(String keyword) {
		PartnerSearchActivity search = Robolectric.setupActivity(PartnerSearchActivity.class);
		((EditText) search.findViewById(R.id.partner_search_txt)).setText(keyword);
		search.findViewById(R.id.partner_search_go_btn).performClick();
		// The results screen is built from the search screen's own intent, so the keyword extra is
		// exactly what that screen wrote.
		Intent next = shadowOf(search).getNextStartedActivity();
		// Cleared here, so the toast that noMatchShowsTheTip waits for can only come from the
		// results screen.
		ShadowToast.reset();
		return Robolectric.buildActivity(PartnerSearchResultActivity.class, next).setup().get();
	}
}
