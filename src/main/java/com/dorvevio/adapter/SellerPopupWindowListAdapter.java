/*
 * Supplies the text rows of the merchant category or sort popup, each showing a SellerTyp's
 * description. Every row gets its own click listener, which passes the item and its position to
 * the listener set with setListener. Taps made before a listener is set are ignored.
 */
package com.dorvevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvevio.R;
import com.dorvevio.model.SellerTyp;

import java.util.List;

/**
 * Rows of the merchant category / sort popup, 40dp each. The list is held by reference; a row tap
 * reports the row's item and position.
 */
public class SellerPopupWindowListAdapter extends BaseAdapter {

	/**
	 * Called on a row tap with the tapped item and its position in the list.
	 */
	public interface OnItemClickedListener {
		void onItemClicked(SellerTyp info, int index);
	}

	private List<SellerTyp> data;
	private LayoutInflater inflater;
	private OnItemClickedListener listener;

	public SellerPopupWindowListAdapter(Context context, List<SellerTyp> data) {
		this.data = data;
		this.inflater = LayoutInflater.from(context);
	}

	public void setListener(OnItemClickedListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView text;
		if (convertView == null) {
			// The inflated row is itself a TextView, which the cast below depends on.
			convertView = inflater.inflate(R.layout.item_pop_up_menu, parent, false);
		}
		text = (TextView) convertView;
		final SellerTyp item = data.get(position);
		text.setText(item.getTypDec());
		// A new listener is set on every bind, so a recycled row reports its current item and
		// position, not the ones it was first made for.
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClicked(item, position);
				}
			}
		});
		return convertView;
	}
}
