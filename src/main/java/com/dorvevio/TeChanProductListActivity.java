/*
 * Shows a paged product list for the argument passed in the intent and opens ProductActivity when
 * a row is tapped. onCreate reads the argument, sets up a list that refreshes only by pulling at
 * the end, and requests nextPage; every pull requests nextPage again. requestPage, which
 * subclasses override, passes each reply to showPage. showPage appends rows and advances nextPage
 * only when a page arrives with data, so a failed or empty page is requested again on the next
 * pull. The items list is shared by the activity and its adapter.
 */
package com.dorvevio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvevio.lib.http.CategoryInfo;
import com.dorvevio.lib.http.Interface;
import com.dorvevio.lib.http.ProductInfo;
import com.dorvevio.model.CommunityInfo;
import com.dorvevio.model.PageInfo;
import com.dorvevio.model.PageResultVo;
import com.dorvevio.net.XTApiClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 特产商品列表：extra "ARG_CATEGORY_INFO" 的分类下的商品，每页10条，上拉加载下一页。
 * SheQuProductListActivity 只换掉 requestPage。
 */
public class TeChanProductListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Intent extra key; its value is a Serializable CategoryInfo or CommunityInfo.
	 */
	public static final String ARG_CATEGORY_INFO = "ARG_CATEGORY_INFO";

	/** 传入的分类（CategoryInfo）或小区（CommunityInfo） */
	protected Serializable mArg;

	private PullToRefreshListView mPullRefreshListView;
	private ProductAdapter adapter;
	/**
	 * The adapter reads this list directly; showPage only appends to it and never clears it.
	 */
	private List<ProductInfo> items = new ArrayList<ProductInfo>();
	/** 下一次请求的页码 */
	private int nextPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_show_list);
		enableBackBehavior();

		mArg = getIntent().getSerializableExtra(ARG_CATEGORY_INFO);
		// An argument of any other type leaves the title unset.
		if (mArg instanceof CategoryInfo) {
			setTitle(((CategoryInfo) mArg).getName());
		} else if (mArg instanceof CommunityInfo) {
			setTitle(((CommunityInfo) mArg).getName());
		}

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullListView);
		// Only pulling at the end is enabled, so a refresh always loads the next page and never
		// reloads the list.
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);
		adapter = new ProductAdapter(this);
		mPullRefreshListView.setAdapter(adapter);
		mPullRefreshListView.setOnItemClickListener(this);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				requestPage(nextPage);
			}
		});

		// Initial load; nextPage is still 1 here.
		requestPage(nextPage);
	}

	/**
	 * 请求一页商品，应答交给 showPage。
	 */
	protected void requestPage(int page) {
		// The base request casts mArg to CategoryInfo; SheQuProductListActivity overrides this
		// method so it can also handle CommunityInfo.
		new XTApiClient().getSpecialtyProductList(((CategoryInfo) mArg).getId(), page,
				new Callback<PageResultVo<List<ProductInfo>>>() {
					@Override
					public void success(PageResultVo<List<ProductInfo>> resultVo, Response response) {
						showPage(resultVo.getStatus(), resultVo.getResult());
					}

					@Override
					public void failure(RetrofitError error) {
						// Status 0 and a null page send the failure through showPage's first
						// branch.
						showPage(0, null);
					}
				});
	}

	/**
	 * 追加一页商品；status 不为1或无数据时只提示。
	 */
	protected void showPage(int status, PageInfo<List<ProductInfo>> page) {
		// Runs first on every outcome; otherwise the list would stay in its refreshing state after
		// a failure.
		mPullRefreshListView.onRefreshComplete();
		// Example: with nextPage 3, a page of 10 products is appended and nextPage becomes 4; an
		// empty page leaves it at 3, so the next pull asks for page 3 again.
		if (status != 1 || page == null || page.getData() == null) {
			showToast("加载失败");
		} else if (page.getData().isEmpty()) {
			showToast("暂无更多数据");
		} else {
			items.addAll(page.getData());
			nextPage++;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 列表带有下拉头，经由 parent 的 adapter 取行，头部行为 null
		Object obj = parent.getAdapter().getItem(position);
		if (obj != null) {
			// The product is handed over through CacheManager's current product, not as an intent
			// extra.
			CacheManager.getInstance().setCurrentProduct((ProductInfo) obj);
			startActivity(new Intent(this, ProductActivity.class));
		}
	}

	/**
	 * Renders items with the item_list_crowed row layout and recycles rows through a ViewHolder
	 * stored as the view's tag.
	 */
	private class ProductAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ProductAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = mInflater.inflate(R.layout.item_list_crowed, parent, false);
				holder = new ViewHolder();
				holder.icon = (ImageView) view.findViewById(R.id.product_icon);
				holder.title = (TextView) view.findViewById(R.id.titleText);
				holder.teamPrice = (TextView) view.findViewById(R.id.priceText1);
				holder.marketPrice = (TextView) view.findViewById(R.id.priceText2);
				holder.count = (TextView) view.findViewById(R.id.countText);
				holder.summary = (TextView) view.findViewById(R.id.contentText);
				// Strike-through is OR-ed onto the existing paint flags once, when the row is
				// inflated; recycled rows keep it.
				holder.marketPrice.setPaintFlags(holder.marketPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			ProductInfo product = items.get(position);
			// Product image paths are prefixed with IMAGE_APP_HOST.
			ImageLoader.getInstance().displayImage(Interface.IMAGE_APP_HOST + product.getImage(), holder.icon);
			holder.title.setText(product.getTitle());
			holder.teamPrice.setText("¥" + product.getTeam_price());
			holder.marketPrice.setText("¥" + product.getMarket_price());
			holder.count.setText(product.getNow_number() + "人购买");
			holder.summary.setText(product.getSummary());
			return view;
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
}
