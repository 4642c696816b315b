package com.dorvevio;

import com.dorvevio.lib.http.Interface;

/**
 * 快递券：the coupon list of CouponsActivity with the express coupons.
 */
public class ExpressActivity extends CouponsActivity {

	@Override
	protected String getScreenTitle() {
		return "快递券";
	}

	@Override
	protected String getListUrl() {
		return Interface.S_EXPRESS_LIST_URL;
	}
}
