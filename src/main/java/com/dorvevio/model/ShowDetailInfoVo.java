/*
 * Reply of XTApiClient.getShowDetail; partner uses the raw PartnerInfo type, so its order list is
 * untyped and needs casts.
 */
package com.dorvevio.model;

import com.dorvevio.lib.http.PartnerInfo;

import java.util.List;

/**
 * 晒单关联的商品：{"detail": ShowDetailInfo, "partner": [PartnerInfo]}。
 */
public class ShowDetailInfoVo {
	private ShowDetailInfo detail;
	private List<PartnerInfo> partner;

	public ShowDetailInfo getDetail() {
		return detail;
	}

	public List<PartnerInfo> getPartner() {
		return partner;
	}
}
