/*
 * Shows a shopping cart as an expandable list, with one group per partner (name, total price,
 * checkout button) and one child per ordered item (name, image, count, price). The plus and minus
 * controls change the item's amount in place, then send it through XTApiClient.updateShoppingCart.
 * On a status-1 reply the whole mDate list is replaced with the server's cart, so partner totals
 * and items come from the server and not from local arithmetic. The checkout button hands the
 * partner's group to CacheManager and starts SubmitOrderActivity with a BuyCart flag.
 */
package com.dorvevio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellavex.util.HttpUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvevio.CacheManager;
import com.dorvevio.R;
import com.dorvevio.SubmitOrderActivity;
import com.dorvevio.lib.http.Interface;
import com.dorvevio.lib.http.PartnerInfo;
import com.dorvevio.model.OrderInfo;
import com.dorvevio.model.ResultVo;
import com.dorvevio.net.XTApiClient;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShopCartAdapter extends BaseExpandableListAdapter {

	public Context ctx;
	/**
	 * Held by reference, and setItem clears and refills this same list, so the caller's list
	 * changes as well.
	 */
	public List<PartnerInfo<OrderInfo>> mDate;

	public ShopCartAdapter(Context ctx, List<PartnerInfo<OrderInfo>> list) {
		this.ctx = ctx;
		this.mDate = list;
	}

	@Override
	public int getGroupCount() {
		return mDate.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group's getOrder list supplies its children, so it must not be null for any group.
		return mDate.get(groupPosition).getOrder().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mDate.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mDate.get(groupPosition).getOrder().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child position serves as the id; hasStableIds returns false, so these ids are not
		// kept across data changes.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {

		GroupHolder holder = null;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = View.inflate(ctx, R.layout.item_cart_partner, null);
			holder.partnerName = (TextView) convertView.findViewById(R.id.partner_name);
			holder.partnerAmount = (TextView) convertView.findViewById(R.id.partner_amount);
			holder.submitBtn = (Button) convertView.findViewById(R.id.btn_jiesuan);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}

		final PartnerInfo<OrderInfo> partnerInfo = mDate.get(groupPosition);
		if(partnerInfo.getName() != null){
			holder.partnerName.setText(partnerInfo.getName());
		}

		if(partnerInfo.getTotal_price() != null){
			holder.partnerAmount.setText(partnerInfo.getTotal_price() + "元");
		}
		
		// The listener is set on every bind, so a recycled row's button always checks out the
		// group it currently shows.
		holder.submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chosen group travels through the CacheManager singleton and not in the
				// intent, which only carries BuyCart set to true.
				CacheManager.getInstance().setCurrentOrders(partnerInfo);
				Intent i = new Intent(ctx,SubmitOrderActivity.class);
				i.putExtra("BuyCart", true);
				ctx.startActivity(i);
			}
		});
		return convertView;
	}

	public void setItem(final OrderInfo menuInfo, final int groupPosition, final int childPosition) {
		XTApiClient apiClient = new XTApiClient();
		// The request carries the session cookie from HttpUtil with the item's id, its already
		// changed amount and its type; it runs asynchronously and the callbacks redraw the list
		// when the reply arrives.
		apiClient.updateShoppingCart(HttpUtil.getCookieValue(),menuInfo.getId(),menuInfo.getAmount(),menuInfo.getType(),new Callback<ResultVo<List<PartnerInfo<OrderInfo>>>>() {
			@Override
			public void success(ResultVo<List<PartnerInfo<OrderInfo>>> result, Response response) {
				if(result != null){
					// Only status 1 replaces the data: the list is cleared and refilled with the
					// returned groups, or left empty if the result is null or empty. A null result
					// or any other status keeps the current list.
					if(result.getStatus() == 1){
						mDate.clear();
						if(result.getResult() != null && result.getResult().size() >0){
							mDate.addAll(result.getResult());
						}
					}
				}
				notifyDataSetChanged();
			}

			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(ctx, "修改失败，请稍后重试...",
						Toast.LENGTH_SHORT).show();
				// A failure shows a short toast and only redraws the list.
				notifyDataSetChanged();
			}
		});
		// Redraws at once, before any reply, so the amount changed in the model shows immediately.
		notifyDataSetChanged();
	}
	

	
	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ChildHolder holder = null;
		if (convertView == null) {
			holder = new ChildHolder();

			convertView = View.inflate(ctx, R.layout.item_cart_child, null);
			holder.productName = (TextView) convertView.findViewById(R.id.product_title);
			holder.productImage = (ImageView) convertView.findViewById(R.id.product_img);
			holder.addImage = (RelativeLayout) convertView.findViewById(R.id.addImg);
			holder.subtractImage = (RelativeLayout) convertView.findViewById(R.id.subtractImg);
			holder.productAmount = (TextView) convertView.findViewById(R.id.product_price);
			holder.goodsCount = (TextView) convertView.findViewById(R.id.goodsCountText);
			
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}

		// The listeners below capture this item, which is why they are set again on every bind to
		// match the row's current item.
		final OrderInfo orderInfo = mDate.get(groupPosition).getOrder().get(childPosition);
		if(orderInfo.getProduct() != null){
			holder.productName.setText(orderInfo.getProduct());
		}
		if(orderInfo.amount != null){
			holder.goodsCount.setText(orderInfo.amount);
		}
		if(orderInfo.image != null){
			// The image path is appended to Interface.IMAGE_APP_HOST, while amount and origin are
			// shown as the strings they hold.
			ImageLoader.getInstance().displayImage(Interface.IMAGE_APP_HOST + orderInfo.image, holder.productImage);
		}
		if(orderInfo.origin != null){
			holder.productAmount.setText(orderInfo.origin);
		}
		holder.addImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateListView(orderInfo,groupPosition, childPosition);
			}
		});
		
		holder.subtractImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateListViewSub(orderInfo,groupPosition, childPosition);
			}
		});
		return convertView;
	}

	protected void updateListView(final OrderInfo orderInfo, final int groupPosition, final int childPosition) {
		// The amount must parse as an int; for example "2" becomes "3" in the model before the
		// request is sent.
		int count = Integer.parseInt(orderInfo.getAmount());
		orderInfo.setAmount(String.valueOf((count+1)));
		setItem(orderInfo, groupPosition, childPosition);
	}

	protected void updateListViewSub(final OrderInfo orderInfo, final int groupPosition, final int childPosition) {
		int count = Integer.parseInt(orderInfo.getAmount());
		// The amount never drops below 0: at 0 a tap does nothing and sends no request, while "1"
		// becomes "0" and is sent.
		if(count > 0){
			orderInfo.setAmount(String.valueOf((count-1)));
			setItem(orderInfo, groupPosition, childPosition);
		}
	}
	
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
