/*
 * Drives MyShowEditActivity under Robolectric against the test's server. Photos are written as
 * real JPEGs into DCIM. They reach the editor either through MultiImageSelectorActivity or as a
 * ready-made picker result from picked(). Each upload counts as finished once the editor's shrunk
 * copy of it disappears from the cache directory. The result is then checked on the server:
 * shows() and lastShow() read its shows array, and stored() fetches uploaded files over HTTP. Each
 * test logs in first, and the picker's answer must reach the editor before the confirm button is
 * pressed.
 */
package com.dorvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dorvevio.lib.http.ProductInfo;
import com.dorvevio.model.ShowInfoItem;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Posting a show with photos (MyShowEditActivity and the picker). */
public class ShowPostTest extends MallTestCase {

	@Test
	public void pickedPhotosAreShrunkUploadedAndPublished() throws Exception {
		loginAs("zhangsan", "123456");
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dcim.mkdirs();
		jpeg(new File(dcim, "a.jpg"));
		jpeg(new File(dcim, "b.jpg"));
		// noGoods() opens the editor with no product attached, which is why the published show's
		// team_id is asserted as "0" further down.
		final MyShowEditActivity edit = Robolectric.buildActivity(MyShowEditActivity.class, noGoods()).setup().get();

		// The photo button lives in the action bar's custom view rather than the content view, so
		// it is looked up there.
		edit.getSupportActionBar().getCustomView().findViewById(R.id.photo_button).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(MultiImageSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
		// The answer is later routed back by replaying pick.intent through receiveResult, so the
		// editor receives request code 1, the code checked here.
		assertEquals(1, pick.requestCode);
		MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick.intent)
				.setup().get();
		// The picker's layout is walked by child index: child 0 of its root is the photo list and
		// child 2 the confirm control. Any change to the picker's layout shifts these indexes.
		ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		ListView photos = (ListView) root.getChildAt(0);
		// Two taps select the first two rows, which are the two JPEGs written to DCIM above.
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		photos.performItemClick(photos.getChildAt(1), 1, 1);
		root.getChildAt(2).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Hands the picker's result intent to the editor as if the picker had just finished. This
		// is what sets the uploads going.
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		((EditText) edit.findViewById(R.id.edit_my_show_title)).setText("新疆一日");
		((EditText) edit.findViewById(R.id.edit_my_show)).setText("天很蓝");
		// publishing waits for the uploads
		edit.findViewById(R.id.commentConfirmBtn).performClick();
		// Pressing confirm while uploads are pending only shows the waiting toast; nothing is
		// published yet.
		assertEquals("图片正在上传，请稍候", ShadowToast.getTextOfLatestToast());

		// each upload deletes its own shrunk copy once the server has it
		final File a = new File(edit.getCacheDir(), "a.jpg");
		final File b = new File(edit.getCacheDir(), "b.jpg");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !a.exists() && !b.exists();
			}
		});
		// The photo grid holds one cell per picked photo, two here.
		assertEquals(2, ((GridView) edit.findViewById(R.id.commentPhotoGridView)).getAdapter().getCount());
		// The server stores the uploads as 1_1.jpg and 1_2.jpg, but which photo finishes first is
		// not fixed. That is why img1 and img2 are compared as a set below.
		assertTrue(stored("upload/1_1.jpg"));
		assertTrue(stored("upload/1_2.jpg"));

		// The second press publishes, now that both uploads are done. finishing(edit) is the
		// condition under which the editor closes after a successful publish.
		edit.findViewById(R.id.commentConfirmBtn).performClick();
		waitFor(finishing(edit));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		JsonObject show = lastShow();
		assertEquals("新疆一日", show.get("product").getAsString());
		assertEquals("天很蓝", show.get("content").getAsString());
		assertEquals("0", show.get("team_id").getAsString());
		assertEquals(new HashSet<String>(Arrays.asList("upload/1_1.jpg", "upload/1_2.jpg")),
				new HashSet<String>(Arrays.asList(show.get("img1").getAsString(), show.get("img2").getAsString())));
	}

	@Test
	public void publishingNeedsATitleAndAText() throws Exception {
		loginAs("zhangsan", "123456");
		MyShowEditActivity edit = Robolectric.buildActivity(MyShowEditActivity.class, noGoods()).setup().get();
		// Recording the show count up front lets the final assertion prove that no refused attempt
		// stored a show.
		int before = shows().size();
		edit.findViewById(R.id.commentConfirmBtn).performClick();
		// An empty title is refused locally first. The text is only checked once a title is
		// present, as the second toast shows.
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.edit_my_show_title)).setText("新疆一日");
		edit.findViewById(R.id.commentConfirmBtn).performClick();
		assertEquals("请填写评论内容", ShadowToast.getTextOfLatestToast());
		// a blank text passes here and the server refuses it with its message
		((EditText) edit.findViewById(R.id.edit_my_show)).setText("   ");
		edit.findViewById(R.id.commentConfirmBtn).performClick();
		// The server's refusal arrives as a toast, and the editor stays open so the text can be
		// corrected.
		waitForToast("请填写晒单内容");
		assertFalse(edit.isFinishing());
		assertEquals(before, shows().size());
	}

	@Test
	public void aShowAboutAProductTakesItsTeamAndTitle() throws Exception {
		loginAs("zhangsan", "123456");
		// from a show's detail: the show's product
		Intent fromShow = new Intent(GroupBuyApplication.getInstance(), MyShowEditActivity.class);
		// The extra carries a ShowInfoItem built from show 4's server record, the same shape a
		// show's detail hands on. The editor hides its title row and takes the product and team
		// from this item.
		fromShow.putExtra("ShowInfoItem", new Gson().fromJson(record("shows", "4"), ShowInfoItem.class));
		MyShowEditActivity edit = Robolectric.buildActivity(MyShowEditActivity.class, fromShow).setup().get();
		assertEquals(View.GONE, edit.findViewById(R.id.rl_edit_show_title).getVisibility());
		// publish() sets only the text, so no title has to be typed here.
		publish(edit, "又买了一箱");
		assertEquals("2", lastShow().get("team_id").getAsString());
		assertEquals("和田骏枣1kg", lastShow().get("product").getAsString());

		// from the product page: the cached product
		CacheManager.getInstance().setCurrentProduct(new Gson().fromJson(record("teams", "3"), ProductInfo.class));
		// The product page is built after the cache is set, so its show button opens the editor
		// for team 3.
		ProductActivity product = Robolectric.buildActivity(ProductActivity.class).setup().get();
		product.findViewById(R.id.product_show).performClick();
		// next() returns the intent the product page started, after checking that it targets
		// MyShowEditActivity.
		Intent fromProduct = next(product, MyShowEditActivity.class);
		publish(Robolectric.buildActivity(MyShowEditActivity.class, fromProduct).setup().get(), "一捏就开");
		assertEquals("3", lastShow().get("team_id").getAsString());
		assertEquals("新疆薄皮核桃1kg", lastShow().get("product").getAsString());
		assertEquals("一捏就开", lastShow().get("content").getAsString());
	}

	/** A failed upload is told; a new pick drops the earlier one, uploads still on their way included. */
	@Test
	public void aFailedUploadIsToldAndANewPickReplacesTheEarlierOne() throws Exception {
		loginAs("zhangsan", "123456");
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dcim.mkdirs();
		File a = new File(dcim, "a.jpg");
		File b = new File(dcim, "b.jpg");
		jpeg(a);
		jpeg(b);
		MyShowEditActivity edit = Robolectric.buildActivity(MyShowEditActivity.class, noGoods()).setup().get();
		edit.getSupportActionBar().getCustomView().findViewById(R.id.photo_button).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		// With failing set to getImg, the upload call fails. It is reset only after the failure
		// toast has appeared, so the later uploads go through.
		server.failing = "getImg";
		// picked(a) bypasses the picker UI and delivers its answer directly.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, picked(a));
		waitForToast("图片上传失败");
		server.failing = null;

		// Two answers in quick succession: b's pick replaces a's, even while a's upload may still
		// be under way.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, picked(a));
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, picked(b));
		final File[] copies = {new File(edit.getCacheDir(), "a.jpg"), new File(edit.getCacheDir(), "b.jpg")};
		// Both copies must disappear, including a's from the replaced pick, before publishing.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !copies[0].exists() && !copies[1].exists();
			}
		});
		setText(edit, R.id.edit_my_show_title, "新疆一日");
		publish(edit, "天很蓝");
		// Only img1 is filled, and it names a stored file. img2 stays the empty string, which
		// shows the replaced pick's upload was never attached to the show.
		assertTrue(stored(lastShow().get("img1").getAsString()));
		assertEquals("", lastShow().get("img2").getAsString());
	}

	// ---------------------------------------------------------------- helpers

	/** The picker's answer: this photo. */
	private static Intent picked(File f) {
		// Builds the picker's result shape: a select_result extra holding a one-element list with
		// the file's path.
		return new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(f.getPath())));
	}

	/** As the show home starts the editor. */
	private static Intent noGoods() {
		// The application instance serves as the Context, so the intent can be built without any
		// running activity.
		return new Intent(GroupBuyApplication.getInstance(), MyShowEditActivity.class).putExtra("no_goods", true);
	}

	/**
	 * Sets the text, presses confirm and waits until the editor finishes. The title must already
	 * be filled or hidden; otherwise a title toast appears and the wait never ends.
	 */
	private static void publish(MyShowEditActivity edit, String text) throws Exception {
		((EditText) edit.findViewById(R.id.edit_my_show)).setText(text);
		edit.findViewById(R.id.commentConfirmBtn).performClick();
		waitFor(finishing(edit));
	}

	private static JsonArray shows() {
		// Reads the server's live state, so every call sees shows added since the previous one.
		return server.state().getAsJsonArray("shows");
	}

	private static JsonObject lastShow() {
		// Takes the last entry of shows, so the assertions that use it expect a new show to be the
		// newest one in the array.
		return shows().get(shows().size() - 1).getAsJsonObject();
	}

	/** A small real JPEG, as a camera leaves in DCIM. */
	private static void jpeg(File f) throws Exception {
		// A 64 by 48 image with a gradient: red is x*4, rising to 252 at x=63, and green is y*5,
		// rising to 235 at y=47. The result is a non-uniform picture for the shrinking step to
		// work on.
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 48; y++) {
				img.setRGB(x, y, x * 4 << 16 | y * 5 << 8);
			}
		}
		// ImageIO.write returns false when no JPEG writer is available; asserting on it turns that
		// into an immediate failure.
		assertTrue(ImageIO.write(img, "jpg", f));
	}

	/** True when the server hands out a stored upload. */
	private static boolean stored(String path) throws Exception {
		// Stored uploads are served under static/ beneath the server's base URL.
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "static/" + path).openConnection();
		try {
			// Requires both a 200 response and at least one byte, so an empty stored file does not
			// count.
			return c.getResponseCode() == 200 && c.getInputStream().read() != -1;
		} finally {
			// Disconnects in finally so the connection is released whether the read succeeds or
			// throws.
			c.disconnect();
		}
	}
}
