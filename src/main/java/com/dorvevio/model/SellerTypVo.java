/*
 * Wrapper that XTApiClient.getPartnerList receives inside ResultVo; group stays null when the
 * reply omits it.
 */
package com.dorvevio.model;

import java.util.List;

/**
 * 商家分类列表：{"group": [SellerTyp]}。
 */
public class SellerTypVo {
	private List<SellerTyp> group;

	public List<SellerTyp> getGroup() {
		return group;
	}
}
