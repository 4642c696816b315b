/*
 * Shared constants: page size, screen ratios that BizHelper multiplies by screen dimensions,
 * user-info and login keys, switch flag names, settlement status codes and result codes.
 */
package com.vellavex.util;

public class XTConstants {

	/** 分页 每页行数 */
	public static final int PAGE_SIZE = 10;

	/** 弹出框宽度占全屏比率 */
	public static final double ALERT_DIALOG_WIDTH_RATE = 0.6514;

	/**
	 * calcDialogMediumWidth uses this, giving 810 pixels on a 1080-wide screen; the 0.9 rate below
	 * gives 972.
	 */
	public static final double ALERT_DIALOG_MEDIUM_WIDTH_RATE = 0.75;

	public static final double ALERT_DIALOG_NORMAL_WIDTH_RATE = 0.9;

	/** 弹出框高度占屏幕比率  */
	public static final double ALERT_DIALOG_HEIGHT_RATE = 0.5;

	/**
	 * calcBannerHeight applies this to the screen width, not its height.
	 */
	public static final double BANNER_HEIGHT_RATE = 0.5;

	/** sp -> xtuan */
	public static final String SP_USERINFO = "userInfo";

	public static final String SP_USER_NAME = "USER_NAME";

	public static final String SP_PASSWORD = "PASSWORD";

	public static final String SP_AUTOLOGIN = "autologin";

	public static final String SP_REMEMBER = "remember";

	/** Interruptor 开关 */
	public static final String I_ORDER = "I_ORDER";

	public static final String I_TEAM = "I_TEAM";

	public static final String I_COUPON = "I_COUPON";

	public static final String I_MONEY = "I_MONEY";

	public static final String I_BALANCE = "I_BALANCE";

	/** 结算单状态 */
	public static final String BALANCE_APPLIED = "applied";
	public static final String BALANCE_PASSED = "passed";
	/**
	 * getBalanceStatus tests only applied and passed, so settled lands in its final branch along
	 * with any other value.
	 */
	public static final String BALANCE_SETTLED = "settled";

	/** 成功 */
	public static final int SUCC = 1;

	/** 失败 */
	public static final int FAIL = 0;

}
