/*
 * Id and label pair; the two-argument constructor lets callers build local entries, such as sort
 * options, alongside the deserialized categories.
 */
package com.dorvevio.model;

/**
 * 商家分类或排序方式。
 */
public class SellerTyp {
	private String typId;
	private String typDec;

	public SellerTyp() {
	}

	public SellerTyp(String typId, String typDec) {
		this.typId = typId;
		this.typDec = typDec;
	}

	public String getTypId() {
		return typId;
	}

	public String getTypDec() {
		return typDec;
	}
}
