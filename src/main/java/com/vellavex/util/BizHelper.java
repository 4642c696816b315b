/*
 * Static helpers that size dialogs and banners as fractions of the app's stored screen size, label
 * settlement status codes, and open a URL in the web view screen.
 */
package com.vellavex.util;

import android.content.Context;
import android.content.Intent;

import com.dorvevio.GroupBuyApplication;
import com.dorvevio.WebViewActivity;

public class BizHelper {

	/** 弹出框宽度占全屏65%左右 */
	public static int calcDialogWidth() {
		// The int cast truncates the product, so a 1080-pixel-wide screen gives 703, not 704.
		return (int) (GroupBuyApplication.getInstance().screenSize.x * XTConstants.ALERT_DIALOG_WIDTH_RATE);
	}

	public static int calcDialogMediumWidth() {
		return (int) (GroupBuyApplication.getInstance().screenSize.x * XTConstants.ALERT_DIALOG_MEDIUM_WIDTH_RATE);
	}

	public static int calcDialogNormalWidth() {
		return (int) (GroupBuyApplication.getInstance().screenSize.x * XTConstants.ALERT_DIALOG_NORMAL_WIDTH_RATE);
	}

	public static int calcDialogHeight() {
		return (int) (GroupBuyApplication.getInstance().screenSize.y * XTConstants.ALERT_DIALOG_HEIGHT_RATE);
	}

	public static int calcBannerHeight() {
		return (int) (GroupBuyApplication.getInstance().screenSize.x * XTConstants.BANNER_HEIGHT_RATE);
	}

	/** 获取结算单状态中文含义 */
	public static String getBalanceStatus(String status) {
		// Case is ignored; null and every other value, settled included, get the final label.
		if (XTConstants.BALANCE_APPLIED.equalsIgnoreCase(status)) {
			return "待审核";
		} else if (XTConstants.BALANCE_PASSED.equalsIgnoreCase(status)) {
			return "待付款";
		} else {
			return "已完成";
		}
	}

	public static void showBanner(Context context, String url) {
		Intent intent = new Intent(context, WebViewActivity.class);
		// The title and URL travel as the extras key_title and key_url.
		intent.putExtra("key_title", "查看详情");
		intent.putExtra("key_url", url);
		context.startActivity(intent);
	}

}
