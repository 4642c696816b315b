/*
 * Fills a list of seller rows from SellersInfo records, each row showing name, star rating, total
 * review count, a type label looked up in a separate SellerTyp list, address, distance and an icon
 * loaded through the shared ImageLoader. getView reuses row views through a ViewHolder kept in the
 * view's tag, so the findViewById lookups run only when a row is first inflated. Distance comes
 * from the record's juli value when present; otherwise it is computed from the record's longlat
 * against the reference coordinates given to the constructor. The backing list is held by
 * reference and changed through setAdapterData, addAdapterData and clearAdapterData.
 */
package com.dorvevio.adapter;

import android.annotation.SuppressLint;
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

public class SellerListFragmentAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Never null after construction, because setAdapterData replaces null with an empty ArrayList;
     * a non-null list from the caller is kept by reference, so changes made by either side are
     * shared.
     */
    private List<SellersInfo> data;
    private List<SellerTyp> sellerTypList;
    private Context context;

    private double lng;
    private double lat;
    /**
     * Holds the child views of one inflated item_seller row and is stored as that row's tag.
     */
    private final class ViewHolder {
        private ImageView icon;
        private TextView name;
        private RatingBar starLevel;
        private TextView evaluateQty;
        private TextView sellerTyp;
        private TextView address;
        private TextView distance;
    }

    /**
     * lng and lat are the reference position for distances, and 0 in either one turns off the
     * locally computed distance. If sellerTypList is null, type labels stay empty.
     */
    public SellerListFragmentAdapter(Context context, List<SellersInfo> data, List<SellerTyp> sellerTypList,double lng,double lat) {
        this.inflater = LayoutInflater.from(context);
        this.sellerTypList = sellerTypList;
        this.lng = lng;
        this.lat = lat;
        // The adapter has no observers yet at this point, so the notifyDataSetChanged inside
        // setAdapterData has nothing to refresh.
        setAdapterData(data);
        setContext(context);
    }

    @Override
    public int getCount() {
        return getAdapterData().size();
    }

    @Override
    public Object getItem(int i) {
        return getAdapterData().get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes when items before it are
        // inserted or removed.
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            // Inflating with a null parent means the layout params on the root of item_seller are
            // not resolved against the list.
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

        SellersInfo sellersInfo = getAdapterData().get(position);

        if (sellersInfo.getTitle() != null) {
            holder.name.setText(sellersInfo.getTitle().trim());
        }

        // Both branches set a rating, so a recycled row never keeps the previous seller's stars; a
        // grade of 0 gives 0 either way.
        if (sellersInfo.getComment_grade() != 0) {
            holder.starLevel.setRating(sellersInfo.getComment_grade());
        } else {
            holder.starLevel.setRating(0);
        }

        int commentCount = 0;
        // The count is the sum of good, none and bad only when all three are non-null and pass
        // StringUtil.isNum; otherwise it stays 0. For example "3", "1" and "0" give 4.
        if (sellersInfo.getComment_good() != null && sellersInfo.getComment_bad() != null && sellersInfo.getComment_none() != null) {
            if(StringUtil.isNum(sellersInfo.getComment_good()) && StringUtil.isNum(sellersInfo.getComment_bad()) && StringUtil.isNum(sellersInfo.getComment_none())) {
                commentCount = Integer.parseInt(sellersInfo.getComment_good())
                        + Integer.parseInt(sellersInfo.getComment_none())
                        + Integer.parseInt(sellersInfo.getComment_bad());
            }
        }
        // The number is followed directly by a fixed label with no space between them.
        holder.evaluateQty.setText(commentCount + "评价");

        // Every matching entry writes the label, so with duplicate ids the last match wins. With
        // no match the label stays empty.
        holder.sellerTyp.setText("");
        if (sellersInfo.getGroup_id() != null && sellerTypList != null) {
            for (int i = 0; i < sellerTypList.size(); i++) {
                if (sellersInfo.getGroup_id().equals(sellerTypList.get(i).getTypId())) {
                    holder.sellerTyp.setText(sellerTypList.get(i).getTypDec());
                }
            }
        }
        if (sellersInfo.getAddress() != null) {
            holder.address.setText(sellersInfo.getAddress().trim());

        }

        if (sellersInfo.getJuli() != null) {
            // A server-supplied juli takes precedence over any local computation and must parse as
            // a double; it is formatted to two decimals, so "1.2" shows as 1.20.
            holder.distance.setText("距离" + new DecimalFormat("0.00").format(Double.parseDouble(sellersInfo.getJuli())) + "km");
        } else {
            if(sellersInfo.getLonglat() != null && lng != 0 && lat != 0) {
                // Both parts must parse as doubles. If either coordinate is zero, or longlat has no
                // comma, the distance shows "<0.5km".
                holder.distance.setText("<0.5km");
                if (sellersInfo.getLonglat().contains(",")) {
                    // longlat is stored as "lat,lng"
                    double partnerLon = Double.parseDouble(sellersInfo.getLonglat().split(",")[1]);
                    double partnerLat = Double.parseDouble(sellersInfo.getLonglat().split(",")[0]);
                    if (partnerLon != 0 && partnerLat != 0) {
                        // The DistanceUtils result is divided by 1000, so it is treated as metres
                        // and shown in km; for example 1534 becomes 1.534 and shows as 1.53. The
                        // reference point is passed first, each point as longitude then latitude.
                        double distance = DistanceUtils.getDistanceOfTwoPoint(lng, lat, partnerLon, partnerLat) / 1000;
                        holder.distance.setText("距离" + new DecimalFormat("0.00").format(distance) + "km");
                    }
                }
            }else{
                // A missing longlat, or a reference coordinate of exactly 0, falls back to the
                // same fixed label.
                holder.distance.setText("<0.5km");
            }
        }


        if (sellersInfo.getImage() != null) {
            // The image field is a path under the server's static/ directory, appended to
            // Interface.DNS_NAME.
            String imageUrl = Interface.DNS_NAME + "static/" + sellersInfo.getImage();
            ImageLoader.getInstance().displayImage(imageUrl, holder.icon);
        }

        return convertView;
    }

    /**
     * Clears the list in place, so a list the caller passed in is emptied too; an already empty
     * list causes no refresh.
     */
    public void clearAdapterData() {
        if (getAdapterData() != null && (!getAdapterData().isEmpty())) {
            getAdapterData().clear();
            notifyDataSetChanged();
        }
    }

    public List<SellersInfo> getAdapterData() {
        return data;
    }

    public void setAdapterData(List<SellersInfo> adapterData) {
        // A null list is replaced by an empty one without notifying observers; a non-null list is
        // adopted as it is and the view is refreshed.
        if (adapterData == null) {
            data = new ArrayList<SellersInfo>();
        } else {
            data = adapterData;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends to the current list, which is the caller's own list if one was passed in; null or
     * empty input changes nothing and skips the refresh.
     */
    public void addAdapterData(List<SellersInfo> data) {
        if (data != null && (!data.isEmpty())) {
            this.data.addAll(data);
            notifyDataSetChanged();
        }
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
