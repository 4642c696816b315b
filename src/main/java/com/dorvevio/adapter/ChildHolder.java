/*
 * Caches the image, texts and add and subtract buttons of one product row for view reuse.
 */
package com.dorvevio.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ChildHolder {
	ImageView productImage;
	TextView productName;
	TextView productAmount;
	TextView goodsCount;
	RelativeLayout addImage;
	RelativeLayout subtractImage;
}
