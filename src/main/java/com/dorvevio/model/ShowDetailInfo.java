package com.dorvevio.model;

/**
 * 晒单关联的商品（User/showDetail 的 detail）：与 SellerTuanInfo 同一组团购字段。
 */
public class ShowDetailInfo extends SellerTuanInfo {
}
