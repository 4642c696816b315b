/*
 * Caches the name, amount text and submit button of a partner row.
 */
package com.dorvevio.adapter;

import android.widget.Button;
import android.widget.TextView;

class GroupHolder {
	TextView partnerName;
	TextView partnerAmount;
	Button submitBtn;
}
