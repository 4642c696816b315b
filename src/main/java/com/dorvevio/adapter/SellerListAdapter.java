/*
 * Binds seller records to list rows showing name, star grade, comment total, seller type, address,
 * distance and image. The type name is found by matching each seller's group id against the
 * sellerTypList passed in. Distances are measured from the lng and lat given to the constructor.
 * The row list can be replaced, appended to or cleared, and setAdapterData keeps the caller's list
 * rather than copying it.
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
import com.dorvevio.lib.http.Interface;
import com.dorvevio.model.SellerTyp;
import com.dorvevio.model.SellersInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SellerListAdapter extends BaseAdapter {

	private List<SellersInfo> data;
	private LayoutInflater inflater;
	private List<SellerTyp> sellerTypList;
	private Context context;
	/**
	 * Origin for distances; a zero in either coordinate skips the distance text.
	 */
	private double lng, lat;

	public SellerListAdapter(Context context, List<SellersInfo> data, List<SellerTyp> sellerTypList, double lng,
			double lat) {
		this.inflater = LayoutInflater.from(context);
		this.sellerTypList = sellerTypList;
		this.lng = lng;
		this.lat = lat;
		// setAdapterData turns null into an empty list, so getCount and getView can rely on data
		// being set.
		setAdapterData(data);
		this.setContext(context);
	}

	@Override
	public int getCount() {
		return getAdapterData().size();
	}

	@Override
	public Object getItem(int position) {
		return getAdapterData().get(position);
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
			convertView = inflater.inflate(R.layout.item_seller, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.seller_icon);
			holder.name = (TextView) convertView.findViewById(R.id.seller_name_text_view);
			holder.starLevel = (RatingBar) convertView.findViewById(R.id.ratingBar);
			holder.evaluateQty = (TextView) convertView.findViewById(R.id.evaluate_text_view);
			holder.sellerTyp = (TextView) convertView.findViewById(R.id.seller_type_text_view);
			holder.address = (TextView) convertView.findViewById(R.id.address_text_view);
			holder.distance = (TextView) convertView.findViewById(R.id.distance_text_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SellersInfo item = this.getAdapterData().get(position);

		if (item.getTitle() != null) {
			holder.name.setText(item.getTitle().trim());
		}

		// A zero grade shows no stars.
		if (item.getComment_grade() != 0) {
			holder.starLevel.setRating(item.getComment_grade());
		} else {
			holder.starLevel.setRating(0);
		}

		// Sum of the good, neutral and bad counts, e.g. "5", "2" and "1" give "8评价". If any part
		// is missing or not numeric, the total stays 0.
		int commentCount = 0;
		if (item.getComment_good() != null && item.getComment_bad() != null && item.getComment_none() != null) {
			if (StringUtil.isNum(item.getComment_good()) && StringUtil.isNum(item.getComment_bad())
					&& StringUtil.isNum(item.getComment_none())) {
				commentCount = Integer.parseInt(item.getComment_good()) + Integer.parseInt(item.getComment_none())
						+ Integer.parseInt(item.getComment_bad());
			}
		}
		holder.evaluateQty.setText(commentCount + "评价");

		// Cleared first so a recycled row does not keep the previous seller's type.
		holder.sellerTyp.setText("");
		if (item.getGroup_id() != null && sellerTypList != null) {
			// There is no break, so the last matching type wins. If nothing matches, the label
			// stays empty.
			for (int i = 0; i < sellerTypList.size(); i++) {
				if (item.getGroup_id().equals(sellerTypList.get(i).getTypId())) {
					holder.sellerTyp.setText(sellerTypList.get(i).getTypDec());
				}
			}
		}

		if (item.getAddress() != null) {
			holder.address.setText(item.getAddress().trim());
		}

		// longlat is stored as "lat,lng". Without a comma, index 1 throws. The distance in metres
		// is shown in km with two decimals, e.g. 1534.7 gives "距离1.53km".
		if (item.getLonglat() != null && lng != 0 && lat != 0) {
			double lng2 = Double.parseDouble(item.getLonglat().split(",")[1]);
			double lat2 = Double.parseDouble(item.getLonglat().split(",")[0]);
			double distance = DistanceUtils.getDistanceOfTwoPoint(lng, lat, lng2, lat2) / 1000;
			holder.distance.setText("距离" + new DecimalFormat("0.00").format(distance) + "km");
		}

		// The image path is built from Interface.DNS_NAME, "static/" and the seller's image name.
		String imageUrl = Interface.DNS_NAME + "static/" + item.getImage();
		ImageLoader.getInstance().displayImage(imageUrl, holder.icon);
		return convertView;
	}

	private final class ViewHolder {
		private TextView sellerTyp;
		private TextView address;
		private TextView distance;
		private ImageView icon;
		private TextView name;
		private RatingBar starLevel;
		private TextView evaluateQty;
	}

	/**
	 * Clears the held list in place, which is the caller's list if one was given, and redraws only
	 * when it had items.
	 */
	public void clearAdapterData() {
		if (this.getAdapterData() != null && !this.getAdapterData().isEmpty()) {
			this.getAdapterData().clear();
			this.notifyDataSetChanged();
		}
	}

	public List<SellersInfo> getAdapterData() {
		return data;
	}

	public void setAdapterData(List<SellersInfo> adapterData) {
		if (adapterData == null) {
			this.data = new ArrayList<SellersInfo>();
		} else {
			this.data = adapterData;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Appends a further page to the current list and redraws; null or empty input does nothing.
	 */
	public void addAdapterData(List<SellersInfo> data) {
		if (data != null && !data.isEmpty()) {
			this.data.addAll(data);
			this.notifyDataSetChanged();
		}
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Kept only for getContext; rows use the inflater created in the constructor.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

}
