/*
 * Adds nothing to TextView, so the comment text it is given is shown exactly as set.
 */
package com.dorvevio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text of a show comment; shows the comment text as it is.
 */
public class FaceTextView extends TextView {

	public FaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
