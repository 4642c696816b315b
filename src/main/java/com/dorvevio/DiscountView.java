/*
 * Shows its text struck through; setFlags replaces every paint flag, so anti-aliasing is switched
 * back on afterwards.
 */
package com.dorvevio;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class DiscountView extends TextView {

	public DiscountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		Paint paint = getPaint();
		paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		paint.setAntiAlias(true); 
	}

}
