/*
 * Binds a merchant's deals (SellerTuanInfo) to item_list_crowed rows showing image, title, prices,
 * buyer count and summary. Prices and count are formatted with string resources and left blank
 * when missing. The image URL is built either from a full static URL or from a relative path. Rows
 * are recycled through a ViewHolder tag, so every field is set again on each bind.
 */
package com.dorvevio.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvevio.R;
import com.dorvevio.lib.http.Interface;
import com.dorvevio.model.SellerTuanInfo;

import java.util.List;

/**
 * A merchant's deals: image, title, team price and struck-through market price.
 */
public class SellerInfoTeamAdapter extends BaseAdapter {
	/**
	 * Kept for formatting the price strings in getView.
	 */
	private Context context;
	private List<SellerTuanInfo> data;
	private LayoutInflater inflater;

	public SellerInfoTeamAdapter(Context context, List<SellerTuanInfo> data) {
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_list_crowed, parent, false);
			holder.icon = (ImageView) convertView.findViewById(R.id.product_icon);
			holder.title = (TextView) convertView.findViewById(R.id.titleText);
			holder.teamPrice = (TextView) convertView.findViewById(R.id.priceText1);
			holder.marketPrice = (TextView) convertView.findViewById(R.id.priceText2);
			holder.count = (TextView) convertView.findViewById(R.id.countText);
			holder.summary = (TextView) convertView.findViewById(R.id.contentText);
			// setFlags replaces the paint's flags with strike-through plus anti-alias rather than
			// adding to the existing ones.
			holder.marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SellerTuanInfo item = data.get(position);
		holder.title.setText(item.getTitle());
		// A null price or count clears the field, so a recycled row never keeps the previous
		// deal's values.
		holder.teamPrice.setText(item.getTeam_price() != null
				? context.getString(R.string.format_team_buy, item.getTeam_price()) : "");
		holder.marketPrice.setText(item.getMarket_price() != null
				? context.getString(R.string.format_sale_price, item.getMarket_price()) : "");
		holder.count.setText(item.getNow_number() != null ? item.getNow_number() + "人购买" : "");
		holder.summary.setText(item.getSummary());

		// Like the merchant screens: a full static URL is used as it is, a relative path is
		// loaded from DNS_NAME + "static/".
		String image = item.getImage();
		// For an empty image, the pending load is cancelled before the view is cleared, so a slow
		// load for an earlier deal cannot fill this recycled row later.
		if (image == null || image.isEmpty()) {
			ImageLoader.getInstance().cancelDisplayTask(holder.icon);
			holder.icon.setImageDrawable(null);
		} else if (image.startsWith(Interface.IMAGE_APP_HOST)) {
			ImageLoader.getInstance().displayImage(image, holder.icon);
		} else {
			ImageLoader.getInstance().displayImage(Interface.DNS_NAME + "static/" + image, holder.icon);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView title;
		TextView teamPrice;
		TextView marketPrice;
		TextView count;
		TextView summary;
	}
}
