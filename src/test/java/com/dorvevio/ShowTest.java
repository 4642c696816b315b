/*
 * Exercises the show board screens under Robolectric against the test server's state: the home
 * list reached from MainActivity, likes, the period and winner lists with paging, the my-shows
 * tabs, and a show's detail with comments, likes, pictures and sharing. Screens are reached either
 * by clicking through and taking the started intent from next(), or by preloading CacheManager, as
 * openDetail() does. Server effects are checked by counting the server's JSON arrays through
 * likes() and comments(), rather than by trusting what the screen shows. Tests that act for a user
 * call loginAs first.
 */
package com.dorvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevio.lib.http.Interface;
import com.dorvevio.model.ShowInfoItem;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** The show board: home (MyShowRankActivity), period and winner lists, my shows, a show's detail. */
public class ShowTest extends MallTestCase {

	@Test
	public void homeListsNewShowsAndOpensBannerTilesAndShows() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_show_rank_btn).performClick();
		// The home screen is built from the intent MainActivity actually started, so any extras it
		// passes are included.
		MyShowRankActivity rank = Robolectric.buildActivity(MyShowRankActivity.class, next(main, MyShowRankActivity.class))
				.setup().get();
		// Show 1 sits at row 2 and show 2 at row 3. The like, detail and login tests all depend on
		// this mapping.
		ListView lv = list(rank, R.id.showRankListView);
		waitForRows(lv, 10);
		View row = row(lv, 2);
		assertEquals("吐鲁番无核白葡萄干500g", text(row, R.id.titleText));
		assertEquals("2赞", text(row, R.id.zanCountText));

		// The banner opens nothing until its images have arrived, so it is tapped repeatedly until
		// something starts.
		clickUntilStarted(rank, rank.findViewById(R.id.guidImgView));
		assertEquals("http://www.mall.example/show-week",
				next(rank, WebViewActivity.class).getStringExtra("key_url"));
		rank.findViewById(R.id.img_zhou).performClick();
		// The weekly tile passes its title as an extra, whereas the yearly tab passes status 4.
		assertEquals(rank.getString(R.string.title_show_week), next(rank, MyShowListActivity.class).getStringExtra("title"));
		rank.findViewById(R.id.tv_nian).performClick();
		assertEquals(4, next(rank, MyShowListActivity.class).getIntExtra("status", 0));

		lv.performItemClick(row(lv, 3), 3, 3);
		next(rank, MyShowDetailActivity.class);
		// The tapped show reaches the detail through CacheManager, not through the intent, so the
		// cache is what gets checked.
		assertEquals("2", CacheManager.getInstance().getCurrentShowInfoItem().getId());
	}

	@Test
	public void likeFromTheHomeListCountsOnceOnTheServer() throws Exception {
		loginAs("zhangsan", "123456");
		MyShowRankActivity rank = Robolectric.buildActivity(MyShowRankActivity.class).setup().get();
		final ListView lv = list(rank, R.id.showRankListView);
		waitForRows(lv, 10);
		// show 1 is not yet liked by zhangsan
		row(lv, 2).findViewById(R.id.dianzanImgBtn).performClick();
		waitForToast(rank.getString(R.string.show_like_add));
		// The row's count changes only after the server answers, so it is polled until 2 becomes
		// 3.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "3赞".equals(text(row(lv, 2), R.id.zanCountText));
			}
		});
		// likes("1") counts show_likes rows on the server, so this proves exactly one like was
		// stored.
		assertEquals(3, likes("1"));
		// show 2 is already liked by zhangsan: the server's refusal is shown, nothing counts
		row(lv, 3).findViewById(R.id.dianzanImgBtn).performClick();
		waitForToast("您已经赞过了");
		assertEquals("2赞", text(row(lv, 3), R.id.zanCountText));
		assertEquals(2, likes("2"));
		// a show that came without a count counts from 0
		((ShowInfoItem) lv.getItemAtPosition(6)).setGetlike(null);
		row(lv, 6).findViewById(R.id.dianzanImgBtn).performClick();
		waitForToast(rank.getString(R.string.show_like_add));
		assertEquals("1赞", rowText(lv, 6, R.id.zanCountText));
	}

	/** A period without shows leaves its tile empty; the home still opens. */
	@Test
	public void homeOpensWithAPeriodWithoutShows() throws Exception {
		// Removing the first three seeded shows leaves one period with no shows. The home must
		// still finish loading and list the nine that remain.
		for (int i = 0; i < 3; i++) {
			server.state().getAsJsonArray("shows").remove(0);
		}
		final MyShowRankActivity rank = Robolectric.buildActivity(MyShowRankActivity.class).setup().get();
		// The loading layout is hidden once the page's requests have been handled, including the
		// empty period.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !rank.findViewById(R.id.loadingLayout).isShown();
			}
		});
		waitForRows(list(rank, R.id.showRankListView), 9);
	}

	@Test
	public void likeAndPublishNeedALogin() throws Exception {
		MyShowRankActivity rank = Robolectric.buildActivity(MyShowRankActivity.class).setup().get();
		ListView lv = list(rank, R.id.showRankListView);
		waitForRows(lv, 10);
		// Each gated action starts LoginActivity instead of acting.
		row(lv, 2).findViewById(R.id.dianzanImgBtn).performClick();
		next(rank, LoginActivity.class);
		View publish = rank.getSupportActionBar().getCustomView().findViewById(R.id.action_show);
		publish.performClick();
		next(rank, LoginActivity.class);
		// Letting pending work run before counting proves that the logged-out tap sent no like:
		// the count is still 2.
		settle();
		assertEquals(2, likes("1"));

		loginAs("zhangsan", "123456");
		publish.performClick();
		// Publishing from the home passes no_goods as true, the same extra that ShowPostTest's
		// noGoods() builds.
		assertTrue(next(rank, MyShowEditActivity.class).getBooleanExtra("no_goods", false));
		// back from that login, the next like is sent for zhangsan
		row(lv, 2).findViewById(R.id.dianzanImgBtn).performClick();
		waitForToast(rank.getString(R.string.show_like_add));
		assertEquals("3赞", rowText(lv, 2, R.id.zanCountText));
		assertEquals(3, likes("1"));
	}

	@Test
	public void periodListAndWinnerListPageOn() throws Exception {
		Intent week = new Intent(GroupBuyApplication.getInstance(), MyShowListActivity.class);
		week.putExtra("title", GroupBuyApplication.getInstance().getString(R.string.title_show_week));
		MyShowListActivity period = Robolectric.buildActivity(MyShowListActivity.class, week).setup().get();
		ListView lv = list(period, R.id.pullListView);
		waitForRows(lv, 3);
		assertEquals("本周晒单", period.getTitle().toString());
		// List rows show the content with two leading spaces; the detail screen shows the same
		// text without them.
		assertEquals("  刚收到的葡萄干，颗颗饱满！", text(row(lv, 1), R.id.contentText));
		assertEquals("  天山脚下的好风景", text(row(lv, 3), R.id.contentText));

		// eleven weekly winners: two pages
		JsonArray shows = server.state().getAsJsonArray("shows");
		// Ten copies of the second seeded show are added, with ids 100 to 109 and create_time 1000
		// to 1009. Copies 0 to 4 lose winnercontent, so five rows must hide the winner label.
		for (int i = 0; i < 10; i++) {
			JsonObject s = copy(shows.get(1));
			s.addProperty("id", String.valueOf(100 + i));
			s.addProperty("create_time", String.valueOf(1000 + i));
			if (i < 5) {
				s.remove("winnercontent");
			}
			shows.add(s);
		}
		Intent winners = new Intent(GroupBuyApplication.getInstance(), MyShowListActivity.class);
		// Status 1 selects the weekly winner list, whose title is asserted below.
		winners.putExtra("status", 1);
		MyShowListActivity list = Robolectric.buildActivity(MyShowListActivity.class, winners).setup().get();
		lv = list(list, R.id.pullListView);
		waitForRows(lv, 10);
		assertEquals("今天我来秀 - 周冠军榜", list.getTitle().toString());
		assertEquals("本周最佳晒单", text(row(lv, 1), R.id.tv_winner));
		// Pulling up requests the next page: 10 rows become 11, and no more follow.
		pullUp((PullToRefreshListView) list.findViewById(R.id.pullListView));
		waitForRows(lv, 11);
		// rows drawn again for shows without a winner text show none
		for (int p = 7; p <= 11; p++) {
			assertEquals(View.GONE, row(lv, p).findViewById(R.id.tv_winner).getVisibility());
		}

		lv.performItemClick(row(lv, 1), 1, 1);
		next(list, MyShowDetailActivity.class);
		assertEquals("2", CacheManager.getInstance().getCurrentShowInfoItem().getId());
	}

	@Test
	public void myShowsCommentedAndLikedTabs() throws Exception {
		loginAs("zhangsan", "123456");
		ShowInfoActivity info = openFromAccountTab(ShowInfoActivity.class, R.id.my_show_btn);
		ListView lv = list(info, R.id.show_info__list);
		waitForRows(lv, 4);
		assertEquals("吐鲁番无核白葡萄干500g", text(row(lv, 1), R.id.titleText));
		assertEquals("和田骏枣1kg", text(row(lv, 2), R.id.titleText));
		// a tab's answer that comes after a switch stays out of the next tab
		info.findViewById(R.id.show_radio2).performClick();
		// The commented tab's request is still in flight when the liked tab is chosen, and the
		// liked tab's request is made to fail. The liked list must end empty, so the late answer
		// for the other tab is ignored.
		server.failing = "showMyLike";
		info.findViewById(R.id.show_radio3).performClick();
		settle();
		assertEquals(0, rows(list(info, R.id.show_info__list)));
		server.failing = null;

		info.findViewById(R.id.show_radio2).performClick();
		lv = list(info, R.id.show_info__list);
		waitForRows(lv, 3);
		// After the failure is lifted, the commented tab reloads normally and lists three shows.
		assertEquals("大盘鸡双人套餐", text(row(lv, 2), R.id.titleText));
		assertEquals("KTV欢唱3小时", text(row(lv, 3), R.id.titleText));

		info.findViewById(R.id.show_radio3).performClick();
		waitForRows(lv, 4);
		assertEquals("大盘鸡双人套餐", text(row(lv, 1), R.id.titleText));
		// Row 4 of the liked tab is show 8, which is what the cache must hold after the tap.
		lv.performItemClick(row(lv, 4), 4, 4);
		next(info, MyShowDetailActivity.class);
		assertEquals("8", CacheManager.getInstance().getCurrentShowInfoItem().getId());
	}

	@Test
	public void detailShowsTheShowItsProductCommentsAndPictures() throws Exception {
		MyShowDetailActivity detail = openDetail("1");
		assertEquals("zhangsan", text(detail, R.id.username));
		assertEquals("2赞", text(detail, R.id.zanCountText));
		assertEquals("刚收到的葡萄干，颗颗饱满！", text(detail, R.id.contentText));
		final TextView product = (TextView) detail.findViewById(R.id.commentTitle);
		// The product title comes from a separate request after the screen opens, so it is polled
		// until non-empty.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return product.getText().length() > 0;
			}
		});
		assertEquals("吐鲁番无核白葡萄干500g", product.getText().toString());
		assertEquals("吐鲁番无核白葡萄干500g，新疆直供，品质保证", text(detail, R.id.commentContent));
		ListView lv = list(detail, R.id.show_comment_list);
		// Two comments are awaited, yet rows 2 and 3 are the ones read, because comment rows start
		// at position 2 in this list.
		waitForRows(lv, 2);
		assertEquals("回复 lisi:真的很甜", text(row(lv, 2), R.id.show_comment_content));
		assertEquals("lisi", text(row(lv, 3), R.id.show_comment_user));

		detail.findViewById(R.id.guidImgView).performClick();
		next(detail, ProductActivity.class);
		assertEquals("1", CacheManager.getInstance().getCurrentProduct().getId());

		GridView grid = (GridView) detail.findViewById(R.id.gridview);
		// Tapping the second picture passes position 1 on, together with the show's full image
		// list.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent pic = next(detail, MyShowPicDetailActivity.class);
		assertEquals(Arrays.asList("show.png", "show.png"), pic.getStringArrayListExtra("imageList"));
		assertEquals(1, pic.getIntExtra("position", 0));
		MyShowPicDetailActivity pictures = Robolectric.buildActivity(MyShowPicDetailActivity.class, pic).setup().get();
		// The picture pager opens at the position that was passed, not at the first picture.
		assertEquals(1, ((ViewPager) ((ViewGroup) pictures.findViewById(android.R.id.content)).getChildAt(0)).getCurrentItem());

		// Sharing goes through a chooser. The wrapped intent's text must carry the product title
		// and the team page link built from Interface.DNS_NAME for team 1.
		shadowOf(detail).clickMenuItem(R.id.action_share);
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.contains("吐鲁番无核白葡萄干500g"));
		assertTrue(shared, shared.contains(Interface.DNS_NAME + "/wap/team.php?id=1"));
	}

	@Test
	public void replyAndCommentReachTheServer() throws Exception {
		loginAs("zhangsan", "123456");
		MyShowDetailActivity detail = openDetail("1");
		ListView lv = list(detail, R.id.show_comment_list);
		waitForRows(lv, 2);
		// Recording the server's comment count lets assertComment locate the exact new entries by
		// index.
		int before = comments().size();

		// reply to lisi's comment: an empty reply is not sent
		lv.performItemClick(row(lv, 3), 3, 3);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		EditText reply = (EditText) dialog.findViewById(R.id.txtReply);
		// The hint names the user being replied to and that user's comment.
		assertEquals("lisi:看着就好吃", reply.getHint().toString());
		dialog.findViewById(R.id.setUpdateBtnSubmit).performClick();
		// After an empty submit, pending work is allowed to run; an unchanged count then proves
		// nothing was sent.
		settle();
		assertEquals(before, comments().size());
		reply.setText("谢谢");
		dialog.findViewById(R.id.setUpdateBtnSubmit).performClick();
		waitForToast("回复成功");
		assertFalse(dialog.isShowing());
		// A reply is stored with the replied user's name prefixed to the text, at index before.
		assertComment(before, "回复 lisi:谢谢");
		// The comment list reloads after the reply, growing from 2 rows to 3.
		waitForRows(lv, 3);

		// a blank comment is refused by the server with its message
		detail.findViewById(R.id.my_show_comment).performClick();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.txtReply)).setText("  ");
		dialog.findViewById(R.id.setUpdateBtnSubmit).performClick();
		waitForToast("评论内容不能为空");
		settle(); // the reload after the refusal, before the next one
		((EditText) dialog.findViewById(R.id.txtReply)).setText("看着真甜");
		dialog.findViewById(R.id.setUpdateBtnSubmit).performClick();
		waitForToast("评价成功");
		// The plain comment lands right after the reply, at index before+1, with no prefix.
		assertComment(before + 1, "看着真甜");
		waitForRows(lv, 4);
	}

	@Test
	public void likeOnTheDetailNeedsALoginAndCountsOnce() throws Exception {
		MyShowDetailActivity detail = openDetail("1");
		ListView lv = list(detail, R.id.show_comment_list);
		waitForRows(lv, 2);
		detail.findViewById(R.id.dianzanImgBtn).performClick();
		next(detail, LoginActivity.class);
		// Replying to a comment while logged out also leads to the login screen.
		lv.performItemClick(row(lv, 2), 2, 2);
		next(detail, LoginActivity.class);

		loginAs("zhangsan", "123456");
		detail.findViewById(R.id.dianzanImgBtn).performClick();
		waitForToast(detail.getString(R.string.show_like_add));
		assertEquals("3赞", text(detail, R.id.zanCountText));
		assertEquals(3, likes("1"));
		// A second like is refused by the server, and the stored count stays at 3.
		detail.findViewById(R.id.dianzanImgBtn).performClick();
		waitForToast("您已经赞过了");
		assertEquals(3, likes("1"));
		// a show that came without a count counts from 0
		detail = openDetail("5");
		// The detail screen was just built from this cached item, so clearing getlike here changes
		// the count its like starts from.
		CacheManager.getInstance().getCurrentShowInfoItem().setGetlike(null);
		detail.findViewById(R.id.dianzanImgBtn).performClick();
		waitForToast(detail.getString(R.string.show_like_add));
		assertEquals("1赞", text(detail, R.id.zanCountText));
	}

	/** A show without a team opens without a product; with no show at hand the screen opens empty. */
	@Test
	public void detailOpensWithoutATeamOrAShow() throws Exception {
		// Show 3's server record loses its team_id before the detail opens, so no product can be
		// looked up.
		record("shows", "3").remove("team_id");
		assertEquals("天山脚下的好风景", text(openDetail("3"), R.id.contentText));
		CacheManager.getInstance().setCurrentShowInfoItem(null);
		MyShowDetailActivity detail = Robolectric.buildActivity(MyShowDetailActivity.class).setup().get();
		// With no show cached at all, the screen still opens and keeps the no_goods view hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.no_goods).getVisibility());
	}

	// ---------------------------------------------------------------- helpers

	/** Opens the detail of a show as the lists hand it on: the item of the server's answer cached. */
	private MyShowDetailActivity openDetail(String id) {
		// Keeps the last record whose id matches. An unknown id leaves s null, and the test fails
		// at addProperty.
		JsonObject s = null;
		for (JsonElement e : server.state().getAsJsonArray("shows")) {
			if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
				s = copy(e);
			}
		}
		// getlike is filled with the server's current like count as a string, as a list answer
		// would carry it.
		s.addProperty("getlike", String.valueOf(likes(id)));
		CacheManager.getInstance().setCurrentShowInfoItem(new Gson().fromJson(s, ShowInfoItem.class));
		return Robolectric.buildActivity(MyShowDetailActivity.class).setup().get();
	}

	/**
	 * Counts show_likes entries whose show_id matches; a show nobody liked gives 0.
	 */
	private static int likes(String showId) {
		int n = 0;
		for (JsonElement e : server.state().getAsJsonArray("show_likes")) {
			if (showId.equals(e.getAsJsonObject().get("show_id").getAsString())) {
				n++;
			}
		}
		return n;
	}

	private static JsonArray comments() {
		return server.state().getAsJsonArray("show_comments");
	}

	private static void assertComment(int index, String content) {
		// Requiring exactly index+1 comments means the checked entry is also the newest one.
		assertEquals(index + 1, comments().size());
		JsonObject c = comments().get(index).getAsJsonObject();
		assertEquals(content, c.get("showcontent").getAsString());
		assertEquals("1", c.get("show_id").getAsString());
		// Every comment in these tests is expected on show 1 from user id 1.
		assertEquals("1", c.get("user_id").getAsString());
	}

	/** Taps a banner until its images have arrived and the tap opens something. */
	private static void clickUntilStarted(final Activity a, final View banner) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll taps again. peekNextStartedActivity leaves the intent in place for the
				// following next() call.
				banner.performClick();
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
	}
}
