/*
 * One reply type for both getSellerList and getSellerInfo, so any of the four fields may be null,
 * depending on which call produced the object.
 */
package com.dorvevio.model;

import com.dorvevio.lib.http.PageEntity;

import java.util.List;

/**
 * 商家列表或商家信息：{"exitf": PageEntity, "data": [..], "team": [..], "order": [..]}。
 */
public class SellersInfoVo {
	/**
	 * Carries paging state; isLastPage tells the caller when to stop requesting further pages.
	 */
	private PageEntity exitf;
	private List<SellersInfo> data;
	private List<SellerTuanInfo> team;
	private List<SellerCommentInfo> order;

	public PageEntity getExitf() {
		return exitf;
	}

	public List<SellersInfo> getData() {
		return data;
	}

	public List<SellerTuanInfo> getTeam() {
		return team;
	}

	public List<SellerCommentInfo> getOrder() {
		return order;
	}
}
