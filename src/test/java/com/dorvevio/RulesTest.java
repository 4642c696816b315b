/*
 * Unit checks of the app's utility classes, run in Robolectric: the session cookie kept by
 * HttpUtil, number checks in StringUtil, BizHelper's sizes, labels and banner, DistanceUtils'
 * distances and ImageUtil's rotating, sampling and compressing of pictures. The picture tests
 * write real PNG and JPEG files into the cache directory with picture and read back only their
 * bounds with assertSize.
 */
package com.dorvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.vellavex.util.BizHelper;
import com.vellavex.util.DistanceUtils;
import com.vellavex.util.HttpUtil;
import com.vellavex.util.ImageUtil;
import com.vellavex.util.StringUtil;
import com.dorvevio.lib.http.Interface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;


public class RulesTest extends MallTestCase {

	@Test
	public void sessionCookieIsKeptFromAnswersAndSent() throws Exception {
		// Only the name=value part before the first ; is kept, and a null or empty cookie leaves
		// the saved one as it was.
		HttpUtil.saveCookie("PHPSESSID=abc; path=/");
		HttpUtil.saveCookie(null);
		HttpUtil.saveCookie("");
		assertEquals("PHPSESSID=abc", HttpUtil.getCookieValue());
		// A real login replaces the saved cookie with the server's new session.
		HttpUtil.get(Interface.S_USER_LOGIN + "username=zhangsan&password=123456", String.class);
		String session = HttpUtil.getCookieValue();
		assertTrue(session.startsWith("PHPSESSID=") && !session.equals("PHPSESSID=abc") && !session.contains(";"));
		// The login check answers with zhangsan, which shows the saved cookie is sent with later
		// requests.
		assertTrue(HttpUtil.get(Interface.S_USER_ISLOGIN, String.class).contains("\"zhangsan\""));
	}

	@Test
	public void isNum() {
		// Signed integers and decimals pass; a missing digit on either side of the point, a
		// letter, a second point or a leading space fails.
		for (String s : new String[] { "12", "0", "-3", "31.23", "-0.5" }) {
			assertTrue(s, StringUtil.isNum(s));
		}
		for (String s : new String[] { null, "", "abc", "1a", "1.", ".5", "-", "1.2.3", " 1" }) {
			assertFalse(s, StringUtil.isNum(s));
		}
	}

	@Test
	public void bizHelperSizesStatusesAndBanner() {
		// All the widths and heights below are for a 1080 by 1920 screen.
		GroupBuyApplication.getInstance().screenSize.set(1080, 1920);
		assertEquals(703, BizHelper.calcDialogWidth());
		assertEquals(810, BizHelper.calcDialogMediumWidth());
		assertEquals(972, BizHelper.calcDialogNormalWidth());
		assertEquals(960, BizHelper.calcDialogHeight());
		assertEquals(540, BizHelper.calcBannerHeight());
		// The balance labels ignore case, and null gets the same label as settled.
		assertEquals("待审核", BizHelper.getBalanceStatus("applied"));
		assertEquals("待付款", BizHelper.getBalanceStatus("PASSED"));
		assertEquals("已完成", BizHelper.getBalanceStatus("settled"));
		assertEquals("已完成", BizHelper.getBalanceStatus(null));
		Activity a = Robolectric.setupActivity(AboutActivity.class);
		// The banner opens WebViewActivity with the url and a fixed title.
		BizHelper.showBanner(a, "http://banner.example/1");
		Intent page = next(a, WebViewActivity.class);
		assertEquals("http://banner.example/1", page.getStringExtra("key_url"));
		assertEquals("查看详情", page.getStringExtra("key_title"));
	}

	@Test
	public void distanceTakesLongitudeFirst() {
		// The arguments are the longitude and then the latitude of each point, in degrees, and the
		// result is in metres.
		assertEquals(0, DistanceUtils.getDistanceOfTwoPoint(87.6, 43.8, 87.6, 43.8), 0.001);
		// One degree along the equator and one degree north along a meridian both come to about
		// 111319 m.
		assertEquals(111319, DistanceUtils.getDistanceOfTwoPoint(0, 0, 1, 0), 1);
		assertEquals(111319, DistanceUtils.getDistanceOfTwoPoint(10, 0, 10, 1), 1);
		// one degree of longitude at 60° north is half as long
		assertEquals(55660, DistanceUtils.getDistanceOfTwoPoint(10, 60, 11, 60), 100);
		// Swapping the two points gives the same distance.
		assertEquals(DistanceUtils.getDistanceOfTwoPoint(87.6, 43.8, 89.2, 42.9),
				DistanceUtils.getDistanceOfTwoPoint(89.2, 42.9, 87.6, 43.8), 0.001);
	}

	@Test
	public void rotateTurnsAndRecycles() {
		Bitmap src = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// A turn of 360 hands back the same bitmap object.
		assertSame(src, ImageUtil.rotate(src, 360));
		// A turn of 90 gives a new 30 by 40 bitmap and recycles the source.
		Bitmap turned = ImageUtil.rotate(src, 90);
		assertEquals(30, turned.getWidth());
		assertEquals(40, turned.getHeight());
		assertTrue(src.isRecycled());
	}

	@Test
	public void zipSamplesByTheSmallerRatioAndFollowsExif() throws Exception {
		File png = picture("a.png", 40, 30, Bitmap.CompressFormat.PNG);
		// height 30 / 15 = 2, width 40 / 10 = 4: the smaller ratio, 2
		assertSize(ImageUtil.zipImageFileToFile(app(), png.getPath(), "z1.jpg", 15, 10), 20, 15);
		// already small enough: kept as it is
		assertSize(ImageUtil.zipImageFileToFile(app(), png.getPath(), "z2.jpg", 100, 100), 40, 30);
		File jpg = picture("b.jpg", 40, 30, Bitmap.CompressFormat.JPEG);
		ExifInterface exif = new ExifInterface(jpg.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		// The JPEG is sampled like the PNG to 20 by 15 and then turned by its EXIF 90° orientation
		// to 15 by 20.
		assertSize(ImageUtil.zipImageFileToFile(app(), jpg.getPath(), "z3.jpg", 15, 10), 15, 20);
	}

	@Test
	public void sampleSizeForTheScreen() throws Exception {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.outWidth = 4000;
		o.outHeight = 3000;
		assertEquals(4, ImageUtil.computeSampleSize(o, 1920, 1080 * 1920));
		o.outWidth = 1100;
		o.outHeight = 1100;
		assertEquals(16, ImageUtil.computeSampleSize(o, 100, ImageUtil.UNCONSTRAINED));
		// With both limits UNCONSTRAINED no sampling is asked for, so the size is 1.
		assertEquals(1, ImageUtil.computeSampleSize(o, ImageUtil.UNCONSTRAINED, ImageUtil.UNCONSTRAINED));
		File png = picture("c.png", 400, 300, Bitmap.CompressFormat.PNG);
		// A 400 by 300 file asked to fit 100 by 100 comes back as 100 by 75, keeping its aspect
		// ratio.
		Bitmap b = ImageUtil.getBitmapByPath(png.getPath(), 100, 100);
		assertEquals(100, b.getWidth());
		assertEquals(75, b.getHeight());
		try {
			// A missing path raises FileNotFoundException instead of returning null.
			ImageUtil.getBitmapByPath(new File(png.getParent(), "none.png").getPath(), 100, 100);
			throw new AssertionError("no exception");
		} catch (FileNotFoundException expected) {
		}
	}

	private static android.content.Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Writes a blank bitmap of the given size at quality 100 into the app cache, replacing any
	 * file of that name.
	 */
	private static File picture(String name, int w, int h, Bitmap.CompressFormat format) throws Exception {
		File f = new File(app().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(format, 100, out);
		out.close();
		return f;
	}

	/**
	 * Decodes the bounds only, and compares width and height as one string so that a failure shows
	 * both.
	 */
	private static void assertSize(File f, int w, int h) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), o);
		assertEquals(w + "x" + h, o.outWidth + "x" + o.outHeight);
	}
}
