/*
 * Binds partner search results to list rows that show name, icon, distance, star rating, comment
 * count and address. Distance is measured from an origin given to the constructor, and setLocation
 * can replace that origin and redraw every row. setAdapterData keeps the caller's list itself and
 * turns null into an empty list, so clearAdapterData also empties the caller's list.
 */
package com.dorvevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.vellavex.util.DistanceUtils;
import com.vellavex.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvevio.R;
import com.dorvevio.lib.http.PartnerDetail;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SearchPartnerResultAdapter extends BaseAdapter {
	private List<PartnerDetail> mData;
	private final LayoutInflater mInflater;
	/**
	 * Origin coordinates. A zero in either one counts as no location, and every row then shows
	 * "<0.5km".
	 */
	private double lng0, lat0;

	public SearchPartnerResultAdapter(List<PartnerDetail> mResult, double lng0,
			double lat0, Context context) {
		setAdapterData(mResult);
		mInflater = LayoutInflater.from(context);
		this.lng0 = lng0;
		this.lat0 = lat0;
	}

	/**
	 * Empties the held list in place, which is the caller's own list when one was passed in, and
	 * redraws only if something was removed.
	 */
	public void clearAdapterData() {
		if (this.getAdapterData() == null || this.getAdapterData().isEmpty()) {
		} else {
			this.getAdapterData().clear();
			this.notifyDataSetChanged();
		}

	}

	public List<PartnerDetail> getAdapterData() {
		return mData;
	}

	public void setAdapterData(List<PartnerDetail> seller) {
		// A null list becomes an empty one so getCount never meets null.
		if (seller == null) {
			this.mData = new ArrayList<PartnerDetail>();
		} else {
			this.mData = seller;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is set as the tag on first inflation and read back below for both new and
		// recycled rows.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_partner, null);
			holder.mTitle = (TextView) convertView
					.findViewById(R.id.seller_name_text_view);
			holder.mIcon = (ImageView) convertView.findViewById(R.id.seller_icon);
			holder.mDistance = (TextView) convertView
					.findViewById(R.id.distance_text_view);
			holder.mComment = (TextView) convertView.findViewById(R.id.tv_comment);
			holder.mAddress = (TextView) convertView.findViewById(R.id.tv_address);
			holder.mRating = (RatingBar) convertView.findViewById(R.id.ratingBar);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		PartnerDetail currentData = mData.get(position);

		if (currentData.getTitle() != null) {
			holder.mTitle.setText(currentData.getTitle());
		}

		if (currentData.getLonglat() != null && lng0 != 0 && lat0 != 0) {
			// A longlat without a comma or with a zero coordinate keeps this text.
			holder.mDistance.setText("<0.5km");
			// longlat is "lat,lng": index 1 is longitude and index 0 latitude. The distance in
			// metres is shown in km with two decimals, e.g. 2345.6 gives "距离2.35km".
			if (currentData.getLonglat().contains(",")) {
				double lng2 = Double.parseDouble(currentData.getLonglat()
						.split(",")[1]);
				double lat2 = Double.parseDouble(currentData.getLonglat()
						.split(",")[0]);
				if (lng2 != 0 && lat2 != 0) {
					double distance = DistanceUtils.getDistanceOfTwoPoint(lng0,
							lat0, lng2, lat2) / 1000;
					holder.mDistance.setText("距离"
							+ new DecimalFormat("0.00")
									.format(distance) + "km");
				}
			}
		} else {
			holder.mDistance.setText("<0.5km");
		}

		// 设置图片
		if (currentData.getImage() != null) {
			String imageUrl = currentData.getImage();
			ImageLoader.getInstance().displayImage(imageUrl, holder.mIcon);
		} else {
			ImageLoader.getInstance().displayImage(null, holder.mIcon);
		}

		// 设置星级: a missing or non-numeric grade shows no stars
		float commentGrade = StringUtil.isNum(currentData.getComment_grade()) ? Float.parseFloat(currentData.getComment_grade()) : 0;
		if (commentGrade != 0) {
			holder.mRating.setRating(commentGrade);
		} else {
			holder.mRating.setRating(0);
		}

		// 设置评论数
		if (currentData.getComment_good() != null && currentData.getComment_bad() != null && currentData.getComment_none() != null) {
			// Each of the three counts must parse as an int; for example, "5", "1" and "2" show
			// "8".
			int commentCount = Integer.parseInt(currentData.getComment_good())+Integer.parseInt(currentData.getComment_bad())+Integer.parseInt(currentData.getComment_none());
			holder.mComment.setText(commentCount + "");
		}
		
		if (currentData.getAddress() != null) {
			holder.mAddress.setText(currentData.getAddress());
		}

		holder.mTitle.setText(currentData.getTitle());

		return convertView;
	}

	private final class ViewHolder {
		public TextView mTitle;
		public TextView mComment;
		public TextView mDistance;
		public ImageView mIcon;
		public RatingBar mRating;
		public TextView mAddress;
	}

	/**
	 * Replaces the origin and redraws, so every visible row works out its distance again.
	 */
	public void setLocation(double lng0, double lat0) {
		this.lng0 = lng0;
		this.lat0 = lat0;
		notifyDataSetChanged();
	}

}
