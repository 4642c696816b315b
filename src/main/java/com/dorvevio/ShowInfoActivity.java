/*
 * Shows the signed-in user's own shows, commented shows and liked shows in one pull-to-refresh
 * list, with a radio group to pick the tab. Each tab has its own backing list. Each load method
 * puts a new adapter over that list and requests one page. On success it stores the page in
 * mItems, and then setList or setMore copies it into the list of whichever button is checked. MORE
 * is a single next-page counter shared by all three tabs. Tapping a row hands the item to the
 * detail screen, and each row's like button posts a like and updates the count in place.
 */
package com.dorvevio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvevio.lib.http.Interface;
import com.dorvevio.model.ResultVo;
import com.dorvevio.model.ShowInfoItem;
import com.dorvevio.model.ShowVo;
import com.dorvevio.net.XTApiClient;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShowInfoActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {
    private LoadingView loadingview;
	private RadioGroup mGroup;
	private RadioButton mShowBtn;
	private RadioButton mCommentBtn;
	private RadioButton mLikeBtn;
	private MyShowListAdapter adapter;
	private PullToRefreshListView mListView;
	/**
	 * Holds only the page just received; setList and setMore copy it into the checked tab's list,
	 * so it must be set before either is called.
	 */
	private List<ShowInfoItem> mItems = new ArrayList<ShowInfoItem>();
	/**
	 * Each tab list lives for the whole activity and is changed in place, so an adapter built over
	 * it sees new rows after notifyDataSetChanged.
	 */
	private List<ShowInfoItem> mShowList = new ArrayList<ShowInfoItem>();
	private List<ShowInfoItem> mLikeShowList = new ArrayList<ShowInfoItem>();
	private List<ShowInfoItem> mCommentShowList = new ArrayList<ShowInfoItem>();

	/**
	 * Stays empty when nobody is logged in; the like button checks for empty to send the user to
	 * login instead.
	 */
	private String user_id = "";
    /**
     * Next page to request on pull-up, shared by all tabs: loading page 1 makes it 2 via setList,
     * and each appended page adds one, so 1 then 2 then 3 leaves it at 4; a failed or discarded
     * reply leaves it unchanged.
     */
    private int MORE = 2;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_info);
		enableBackBehavior();
		setTitle("我的秀");
		// Views must exist and user_id must be set before the first request, since the request
		// reads both.
		initViews();
        initData();
		showMyShowList(1);
	}

    private void initData() {
        if(GroupBuyApplication.sIsUserLogin){
        	user_id = String.valueOf(GroupBuyApplication.sUserInfo.id);
        }
    }

	private void initViews() {
        loadingview = (LoadingView) findViewById(R.id.loading_layout);
        loadingview.showMessage(R.string.loading_data_hint, true);
		mGroup = (RadioGroup) findViewById(R.id.show_list_state);
		mGroup.setOnCheckedChangeListener(this);
		mShowBtn = (RadioButton) findViewById(R.id.show_radio1);
		mCommentBtn = (RadioButton) findViewById(R.id.show_radio2);
		mLikeBtn = (RadioButton) findViewById(R.id.show_radio3);
		mListView = (PullToRefreshListView) findViewById(R.id.show_info__list);
		// 设置上拉加载更多模式
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (mShowBtn.isChecked()) {
							showMyShowList(1);
						} else if (mLikeBtn.isChecked()) {
							showMyLikeShow(1);
						} else if (mCommentBtn.isChecked()) {
							showMyCommentShow(1);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The checked button decides which endpoint gets the next page number.
						if (mShowBtn.isChecked()) {
							showMyShowList(MORE);
						} else if (mLikeBtn.isChecked()) {
							showMyLikeShow(MORE);
						} else if (mCommentBtn.isChecked()) {
							showMyCommentShow(MORE);
						}

					}
				});
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Checking a tab always reloads its first page, replacing the rows cached for that tab.
		switch (checkedId) {
		case R.id.show_radio1:
			showMyShowList(1);
			break;
		case R.id.show_radio2:
			showMyCommentShow(1);
			break;
		case R.id.show_radio3:
			showMyLikeShow(1);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示我加的秀
	 */
	private void showMyShowList(final int page) {
		// Rebinding at once shows this tab's cached rows while the request runs, and gives setMore
		// this adapter to notify.
		adapter = new MyShowListAdapter(this, mShowList);
		mListView.setAdapter(adapter);
        // Only a first-page load hides the list behind the loading view; a pull-up keeps the
        // current rows visible.
        if(page == 1){
            loadingview.setVisibility(View.VISIBLE);
            loadingview.showMessage(R.string.loading_data_hint, true);
            mListView.setVisibility(View.GONE);
        }
		XTApiClient client = new XTApiClient();
		client.getMyAddShow(user_id, page, new retrofit.Callback<ResultVo<ShowVo>>() {
			@Override
			public void success(ResultVo<ShowVo> result, Response response) {
                // Success and failure both restore the list, so the loading view never stays up
                // after a reply.
                loadingview.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                // Only status 1 changes the data. Any other status, a missing list, or a reply that
                // arrives after a switch to another tab just stops the refresh indicator and leaves
                // the rows as they were.
                if(result != null && result.getStatus() == 1 ){
                    if(result.getResult() != null && result.getResult().getData() != null && result.getResult().getData().getMyadd() != null && mShowBtn.isChecked()){
                        // setList and setMore pick the target list from whichever button is
                        // checked when the response arrives, which is this request's tab.
                        mItems = result.getResult().getData().getMyadd();
                        if(page == 1){
                            setList();
                        }else{
                            setMore();
                        }
                    }else {
                    	mListView.onRefreshComplete();
                    }
                }else {
                    mListView.onRefreshComplete();
                }
			}
			@Override
			public void failure(RetrofitError error) {
                loadingview.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mListView.onRefreshComplete();
			}
		});
	}

	/**
	 * 显示我赞的秀
	 */
	private void showMyLikeShow(final int page) {
		// Same flow as the own-shows tab, but uses the liked list and the mylike field of the
		// reply.
		adapter = new MyShowListAdapter(this, mLikeShowList);
		mListView.setAdapter(adapter);
        if(page == 1){
            loadingview.setVisibility(View.VISIBLE);
            loadingview.showMessage(R.string.loading_data_hint, true);
            mListView.setVisibility(View.GONE);
        }
		XTApiClient client = new XTApiClient();
		client.getMyLikeShow(user_id, page, new retrofit.Callback<ResultVo<ShowVo>>() {
			@Override
			public void success(ResultVo<ShowVo> result, Response response) {
                loadingview.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                if(result != null && result.getStatus() == 1 ){
                    // The mLikeBtn check drops a late reply once the user has moved to another
                    // tab.
                    if(result.getResult() != null && result.getResult().getData() != null && result.getResult().getData().getMylike() != null && mLikeBtn.isChecked()){
                        mItems = result.getResult().getData().getMylike();
                        if(page == 1){
                            setList();
                        }else{
                            setMore();
                        }
                    }else{
                    	mListView.onRefreshComplete();
                    }
                }else {
                    mListView.onRefreshComplete();
                }
			}
			@Override
			public void failure(RetrofitError error) {
				loadingview.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mListView.onRefreshComplete();
			}
		});
	}

	/**
	 * 显示我评论的秀
	 */
	private void showMyCommentShow(final int page) {
		// Same flow again for the commented list and the mycomment field.
		adapter = new MyShowListAdapter(this, mCommentShowList);
		mListView.setAdapter(adapter);
        if(page == 1){
            loadingview.setVisibility(View.VISIBLE);
            loadingview.showMessage(R.string.loading_data_hint, true);
            mListView.setVisibility(View.GONE);
        }
		XTApiClient client = new XTApiClient();
		client.getMyCommentShow(user_id, page, new retrofit.Callback<ResultVo<ShowVo>>() {
			@Override
			public void success(ResultVo<ShowVo> result, Response response) {
                loadingview.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
				if(result != null && result.getStatus() == 1 ){
					// Applies only while the comment tab is still checked, for the same reason as
					// the other tabs.
					if(result.getResult() != null && result.getResult().getData() != null && result.getResult().getData().getMycomment() != null && mCommentBtn.isChecked()){
						mItems = result.getResult().getData().getMycomment();
                        if(page == 1){
                            setList();
                        }else{
                            setMore();
                        }
					}else{
						mListView.onRefreshComplete();
					}
				}else {
					mListView.onRefreshComplete();
				}
			}
			@Override
			public void failure(RetrofitError error) {
                loadingview.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mListView.onRefreshComplete();
			}
		});

	}

    /**
     * Replaces the checked tab's rows with mItems: clears that list, sets MORE to 1, and lets
     * setMore append and raise it to 2.
     */
    protected void setList() {
        if (mShowBtn.isChecked()) {
            mShowList.clear();
        } else if (mLikeBtn.isChecked()) {
            mLikeShowList.clear();
        } else if (mCommentBtn.isChecked()) {
            mCommentShowList.clear();
        }
        MORE = 1;
        setMore();
    }

    /**
     * Appends mItems to the checked tab's list, raises MORE, ends the refresh spinner and redraws
     * through the adapter built by the last load call.
     */
    protected void setMore() {
        if (mShowBtn.isChecked()) {
            mShowList.addAll(mItems);
        } else if (mLikeBtn.isChecked()) {
            mLikeShowList.addAll(mItems);
        } else if (mCommentBtn.isChecked()) {
            mCommentShowList.addAll(mItems);
        }
        MORE++;
        mListView.onRefreshComplete();
        adapter.notifyDataSetChanged();
    }

	/**
	 * Reads the list it was given by reference, so rows follow changes made by setList and
	 * setMore; item ids are just positions.
	 */
	public class MyShowListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		List<ShowInfoItem> showList;
	
		public MyShowListAdapter(Context context, List<ShowInfoItem> showList) {
			this.mInflater = LayoutInflater.from(context);
			this.showList = showList;
		}
	
		@Override
		public int getCount() {
			return showList.size();
		}
	
		@Override
		public Object getItem(int position) {
			return showList.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			final ShowInfoItem item = showList.get(position);
			// Inflates and caches the child views once per recycled row, then reuses them through
			// the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_list_show, null);
				holder = new ViewHolder();
				holder.product_icon = (ImageView) convertView.findViewById(R.id.product_icon);
				holder.titleText = (TextView) convertView.findViewById(R.id.titleText);
				holder.contentText = (TextView) convertView.findViewById(R.id.contentText);
				holder.zanCountText = (TextView) convertView.findViewById(R.id.zanCountText);
				holder.dianzanImgBtn = (ImageView) convertView.findViewById(R.id.dianzanImgBtn);
				convertView.setTag(holder);
			} else {
					holder = (ViewHolder) convertView.getTag();
			}
			// Each field is reset on null so a recycled row never shows the previous item's text.
			if(item.getProduct() != null){
				holder.titleText.setText(item.getProduct());
			}else{
				holder.titleText.setText("");
			}
			if(item.getContent()!= null){
				// The two leading spaces indent the content text.
				holder.contentText.setText("  " + item.getContent());
			}else{
				holder.contentText.setText("");
			}
			// The like count is kept as a string; a missing count shows as 0 likes.
			if(item.getGetlike()!= null){
				holder.zanCountText.setText(item.getGetlike()+"赞");
			}else{
				holder.zanCountText.setText("0赞");
			}
			if(item.getImg1()!= null){
				// The item holds a path that is joined to the app image host to form the URL.
				ImageLoader.getInstance().displayImage(Interface.IMAGE_APP_HOST + item.getImg1(), holder.product_icon);
			}else{
				// Passing null still rebinds the icon, so a recycled row drops the previous image.
				ImageLoader.getInstance().displayImage(null, holder.product_icon);
			}
			// A new listener is set on every bind so it captures this position's item, not the one
			// a recycled row showed before.
			holder.dianzanImgBtn.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(final View v) {
						if(user_id.isEmpty()){
							startActivity(new Intent(ShowInfoActivity.this, LoginActivity.class));
						}else{
							XTApiClient client = new XTApiClient();
							// The request sends the show id and the current user id.
							client.doShowLike(item.getId(), user_id, new retrofit.Callback<ResultVo<String>>() {
								@Override
								public void success(ResultVo<String> result, Response response) {
									// Status 1 means the like was accepted; the count is raised
									// locally, so "4" becomes "5", without reloading the list.
									if(result.getStatus() == 1){
										// 没有赞数时按 0 计
										int likeCount = item.getGetlike() != null ? Integer.parseInt(item.getGetlike()) : 0;
										item.setGetlike(String.valueOf(likeCount+1));
										// The button changes background and stops taking clicks so
										// the same row can't be liked twice from this view.
										v.setBackgroundResource(R.drawable.zan_background);
										v.setClickable(false);
										// Redraws the list so the row shows the new count.
										MyShowListAdapter.this.notifyDataSetChanged();
										showToast(getString(R.string.show_like_add));
									}else {
										showToast(result.getMsg());
										// On a rejected like, the server message is shown and the
										// button is also disabled.
										v.setClickable(false);
									}
								}
								@Override
								public void failure(RetrofitError error) {
									// A network failure leaves the button clickable so the user
									// can try again.
									showToast(getString(R.string.connecting_error));
								}
							});
						}
					}
				});
			return convertView;
		}
	
		class ViewHolder {
			private ImageView product_icon;//产品的头像
			private TextView titleText;//产品的title
			private TextView contentText;//产品的内容
			private TextView zanCountText;//赞的个数
			private ImageView dianzanImgBtn;//我的点赞按钮
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ShowInfoItem currentShowInfoItem = null;
		if (mShowBtn.isChecked()) {
			// The click position is one ahead of the list index, so the first data row at position
			// 1 reads index 0.
			currentShowInfoItem = mShowList.get(position - 1);
		} else if (mLikeBtn.isChecked()) {
			currentShowInfoItem = mLikeShowList.get(position - 1);
		} else if (mCommentBtn.isChecked()) {
			currentShowInfoItem = mCommentShowList.get(position - 1);
		}
		// The chosen item is handed over through the CacheManager singleton rather than as an
		// Intent extra.
		CacheManager.getInstance().setCurrentShowInfoItem(currentShowInfoItem);
		Intent intent = new Intent();
		intent.setClass(ShowInfoActivity.this, MyShowDetailActivity.class);
		startActivity(intent);
	}
}
