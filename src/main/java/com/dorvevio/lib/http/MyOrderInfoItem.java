/*
 * Holds one order entry's fields as public values, with the ordered item in team as a ProductInfo,
 * and declares Parcelable with describeContents returning zero.
 */
package com.dorvevio.lib.http;

import android.os.Parcel;
import android.os.Parcelable;

// 接口订单列表订单返回结果
public class MyOrderInfoItem implements Parcelable {
	public String card;
	public float credit;
	/**
	 * Boxed Long, so it can hold null, while the primitive credit, origin and status fields
	 * default to zero.
	 */
	public Long pay_time;
	public String price;
	public float origin;
	public String fare;
	public String money;
	public String quantity;
	public int status;
	public ProductInfo team;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	// Parcelable.Creator<T>类实现的两个方法
	public static Parcelable.Creator<MyOrderInfoItem> CREATOR = new Parcelable.Creator<MyOrderInfoItem>() {

		@Override
		public MyOrderInfoItem createFromParcel(Parcel source) {
			return null;
		}

		@Override
		public MyOrderInfoItem[] newArray(int size) {
			return null;
		}
	};
}
