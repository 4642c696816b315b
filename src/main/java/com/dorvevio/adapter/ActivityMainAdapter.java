/*
 * Binds promotion items (ActivityBean) to item_activity_main rows showing an image, title and
 * summary. The list is kept by reference, so its owner changes it and then calls
 * notifyDataSetChanged. Rows are recycled through a ViewHolder stored as the view's tag.
 */
package com.dorvevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellavex.util.ActivityBean;
import com.dorvevio.R;

import java.util.List;

/**
 * Promotion rows: image (full URL), title and summary. The list is held by reference; the fragment
 * appends to it and calls notifyDataSetChanged.
 */
public class ActivityMainAdapter extends BaseAdapter {
	/**
	 * Not copied, so the count and the rows follow the caller's list as it changes.
	 */
	private List<ActivityBean> list;
	private LayoutInflater inflater;

	public ActivityMainAdapter(List<ActivityBean> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids shift when items are inserted before a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is given; otherwise its holder is read back
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_activity_main, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.activity_main_image);
			holder.title = (TextView) convertView.findViewById(R.id.activity_main_title);
			holder.summary = (TextView) convertView.findViewById(R.id.activity_main_summary);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ActivityBean item = list.get(position);
		holder.title.setText(item.getTitle());
		holder.summary.setText(item.getSummary());
		// The image value is loaded as a full URL with no host prefix, unlike the product lists.
		ImageLoader.getInstance().displayImage(item.getImage(), holder.image);
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView title;
		TextView summary;
	}
}
