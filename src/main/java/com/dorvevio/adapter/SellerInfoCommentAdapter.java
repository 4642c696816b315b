/*
 * Binds seller comments to list rows showing user name, comment text, star rating and time. Rows
 * are inflated once and reused through a ViewHolder stored as the view's tag. The list given to
 * the constructor is kept as it is, so it must not be null.
 */
package com.dorvevio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.vellavex.util.StringUtil;
import com.dorvevio.R;
import com.dorvevio.model.SellerCommentInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SellerInfoCommentAdapter extends BaseAdapter {
	private List<SellerCommentInfo> data;
	private LayoutInflater inflater;

	public SellerInfoCommentAdapter(Context context, List<SellerCommentInfo> data) {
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_seller_info_comment, null);

			holder.title = (TextView) convertView.findViewById(R.id.title_text_view);
			holder.comment_time = (TextView) convertView.findViewById(R.id.date_text_view);
			holder.comment_rating = (RatingBar) convertView.findViewById(R.id.ratingBar);
			holder.comment_content = (TextView) convertView.findViewById(R.id.content_text_view);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SellerCommentInfo item = data.get(position);
		holder.title.setText(item.getUsername());
		holder.comment_content.setText(item.getComment_content());
		holder.comment_rating.setRating(item.getComment_rating());
		// comment_time holds whole seconds since the epoch. Multiplying by 1000 gives the
		// milliseconds that Date expects, e.g. "60" becomes 60000. The time is formatted in the
		// device's default time zone.
		if (item.getComment_time() != null && StringUtil.isNum(item.getComment_time())) {
			holder.comment_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm")
					.format(new Date(Long.parseLong(item.getComment_time()) * 1000)));
		}
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView comment_time;
		TextView comment_content;
		RatingBar comment_rating;
	}

}
