/*
 * Shows the signed-in user's saved shipping addresses, lets them add, edit or delete entries, and,
 * when started with the "check_address" extra, returns a tapped address to the caller. initData
 * fetches the list through XTApiClient and copies it into listItems, which the inner adapter reads
 * directly. Adding or editing (request code 1, reloaded only on RESULT_OK) and a delete that
 * reaches the success callback all end in another initData call, so the list is refetched from the
 * server. The adapter must exist before initData runs, because the load callback notifies it.
 */
package com.dorvevio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.vellavex.util.BizHelper;
import com.dorvevio.model.AddressInfo;
import com.dorvevio.model.ResultVo;
import com.dorvevio.net.XTApiClient;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddressManageActivity extends BaseActivity implements  View.OnClickListener , AdapterView.OnItemClickListener {
	private TextView actionBarTitle;
	private ListView addressListView;
	private ViewPagerListAdapter adapter;
	/**
	 * Backing list for the adapter; it is refilled in place with clear and addAll so the adapter
	 * keeps reading the same object.
	 */
	private List<AddressInfo> listItems = new ArrayList<AddressInfo>();
	/**
	 * Last list received from the server, replaced on each successful load.
	 */
	private List<AddressInfo> addressList = new ArrayList<AddressInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manage);
		
		configActionBar();
		findViewById(R.id.addressAddBtn).setOnClickListener(this);
		addressListView = (ListView)findViewById(R.id.addressListView);
		// Must follow the ListView lookup, since setAdapter is called on it, and precede initData,
		// whose callback calls adapter.notifyDataSetChanged.
		setListAdapter();
		addressListView.setOnItemClickListener(this);
		initData();
	}

	private void configActionBar() {
		ActionBar actionbar = getSupportActionBar();
        actionbar.setCustomView(R.layout.action_bar_main);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.getCustomView().findViewById(R.id.city_button).setVisibility(View.INVISIBLE);
        actionbar.getCustomView().findViewById(R.id.search_button).setVisibility(View.INVISIBLE);
        actionBarTitle =  (TextView)actionbar.getCustomView().findViewById(R.id.action_bar_title);
        actionBarTitle.setText("收货地址管理");
	}
	
	private void initData(){
		XTApiClient apiClient = new XTApiClient();
		// Expects GroupBuyApplication.sUserInfo to be set, that is, a user already signed in.
		String userid= String.valueOf(GroupBuyApplication.sUserInfo.getId());
		apiClient.getAddressList(userid, new retrofit.Callback<ResultVo<List<AddressInfo>>>(){
			@Override
			public void success(ResultVo<List<AddressInfo>> resultVo, Response resp) {
				/*服务端返回正常的数据*/
				if(resultVo != null && resultVo.getStatus() == 1){
					if (resultVo.getResult() != null && !resultVo.getResult().isEmpty()) {
						addressList = resultVo.getResult();
					}
					else {
						// A null or empty result becomes an empty list, so the screen is cleared
						// rather than keeping stale rows.
						addressList = new ArrayList<AddressInfo>();
					}
					listItems.clear();
					listItems.addAll(addressList);
					adapter.notifyDataSetChanged();

				}
			}

			@Override
			public void failure(RetrofitError error) {
				// A network failure is only logged; the current rows stay on screen.
				Log.i("xtw", "address_error=" + String.valueOf(error.getCause()));
			}
		});
		
	}
	@Override
	public void onClick(View view) {
		
		Intent intent;
		switch (view.getId()) {
		case R.id.addressAddBtn: 
			intent = new Intent(this,AddressAddActivity.class);
			intent.putExtra("title", "添加收货地址");
			// Request code 1 is the case onActivityResult reloads on.
			startActivityForResult(intent,1);
			break;
		}
	}


	public void setListAdapter() {
		adapter = new ViewPagerListAdapter(this);
		addressListView.setAdapter(adapter);
    }
		
	public class ViewPagerListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ViewPagerListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		
		@Override
		public int getCount() {
			return listItems.size();
		}
		
		@Override
		public Object getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			final AddressInfo info = listItems.get(position);
			// A row view is inflated and its holder built once; recycled views reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_list_address, null);
				holder = new ViewHolder();
				holder.addressChkBox = (CheckBox) convertView.findViewById(R.id.addressChkBox);
				holder.addressText = (TextView) convertView.findViewById(R.id.addressText);
				holder.namemobileText = (TextView) convertView.findViewById(R.id.namemobileText);
				holder.addressEditBtn = (ImageButton) convertView.findViewById(R.id.addressEditBtn);
				holder.addressDelBtn = (ImageButton) convertView.findViewById(R.id.addressDelBtn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Parts are joined with no separator, so province, city, area and street read as one
			// string.
			holder.addressText.setText(info.getProvince()+info.getCity()+info.getArea()+info.getStreet());
			holder.namemobileText.setText(info.getName() + "\t\t" + info.getMobile() );
			// Listeners are set on every bind because rows are recycled; each captures the info
			// bound to this position.
			holder.addressEditBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AddressManageActivity.this,AddressAddActivity.class);
					intent.putExtra("title", "编辑收货地址");
					// AddressInfo travels as an object extra, so it must be Serializable or
					// Parcelable.
					intent.putExtra("address", info);
					startActivityForResult(intent, 1);
				}
			});

			holder.addressDelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 弹出删除确认框
                    showAddressDeleteDialog(info);
				}
			});

			return convertView;
		}
		class ViewHolder {
			private CheckBox addressChkBox;
			private TextView addressText;
			private TextView namemobileText;
			private ImageButton addressEditBtn;
			private ImageButton addressDelBtn;
		}
}

	@Override
	public void onBackPressed() {
		// Finishing without setResult leaves the caller with RESULT_CANCELED.
		finish();
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 选择收货地址
		if(getIntent().getBooleanExtra("check_address", false)){
			// Rows respond only when the caller asked to pick an address; the returned "address"
			// extra holds the street alone, without province, city or area.
			AddressInfo info = listItems.get(position);

			Intent intent = new Intent();

			intent.putExtra("name", info.getName());
			intent.putExtra("address", info.getStreet());
			intent.putExtra("tel", info.getMobile());
			intent.putExtra("zipcode", info.getZipcode());

			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private void showAddressDeleteDialog(final AddressInfo info){
		final AlertDialog.Builder builder = new AlertDialog.Builder(AddressManageActivity.this);
		View layout = getLayoutInflater().inflate(R.layout.dialog_address_delete, null);
		builder.setView(layout);
		// The buttons are wired on the inflated layout, not through the builder, so each closes
		// the dialog itself.
		final AlertDialog addressDelDialog = builder.create();
		layout.findViewById(R.id.addressDeleteCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				addressDelDialog.dismiss();
			}
		});
		layout.findViewById(R.id.addressDeleteConfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				XTApiClient apiClient = new XTApiClient();
				// Deletes by id; the success callback dismisses and reloads without checking the
				// result status, and failure only dismisses.
				apiClient.addressDelete(info.getId(), new retrofit.Callback<ResultVo<String>>() {
					@Override
					public void success(ResultVo<String> resultVo, Response response) {
						addressDelDialog.dismiss();
						initData();
					}

					@Override
					public void failure(RetrofitError retrofitError) {
						addressDelDialog.dismiss();
					}
				});
			}
		});
		addressDelDialog.show();
		// The width is set after show() and sized by BizHelper's medium dialog width.
		WindowManager.LayoutParams params = addressDelDialog.getWindow().getAttributes();
		params.width = BizHelper.calcDialogMediumWidth();
		addressDelDialog.getWindow().setAttributes(params);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled add or edit screen skips the reload.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case 1:
				initData();
				break;
			default:
				break;
		}
	}
}
