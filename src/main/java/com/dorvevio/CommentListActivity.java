/*
 * Shows the paged comments for one team, fetched through XTApiClient and listed in a
 * pull-to-refresh list. onCreate picks the team id and requests page 1; pulling down asks for page
 * 1 again, and pulling up asks for the page held in more. Each successful response stores its page
 * in mItem, and getList or getMore moves it into commentInfoList, which the adapter reads, then
 * notifies the adapter. commentInfoList is changed only by getList and getMore, and both end the
 * pull.
 */
package com.dorvevio;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvevio.lib.http.ProductInfo;
import com.dorvevio.model.CommentInfo;
import com.dorvevio.model.PageInfo;
import com.dorvevio.model.ResultVo;
import com.dorvevio.net.XTApiClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressLint("SimpleDateFormat")
public class CommentListActivity extends BaseActivity{
	
	private List<CommentInfo> commentInfoList = new ArrayList<CommentInfo>();
	private List<CommentInfo> mItem = new ArrayList<CommentInfo>();
	private LoadingView loadingview;
	public PullToRefreshListView mCommentList;
	private MyCommentAdapter adapter;
	private ProductInfo productInfo;
	private String teamID;
	/**
	 * Next page to request on pull-up. It starts at 2 and getList resets it, so after page 1 loads
	 * it is 2, and after page 2 is appended it is 3.
	 */
	private int more = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);
		enableBackBehavior();
		setTitle("评价详情");
		productInfo = CacheManager.getInstance().getCurrentProduct();
		//teamid
		if (getIntent().getStringExtra("team_id") != null) {
			teamID = getIntent().getStringExtra("team_id");
		} else {
			teamID = productInfo.id;
		}
		
		//init view
		initViews();
		//get data
		getCommentList(1);
		//set adapter
		adapter = new MyCommentAdapter();
		// Mode.BOTH enables both gestures, which are routed to the two listener methods below.
		mCommentList.setMode(Mode.BOTH);
		mCommentList.setAdapter(adapter);
		
		/**
		 * 刷新
		 */
		mCommentList.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getCommentList(1);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getCommentList(more);
			}

		});

	}
	
	/**
	 * 请求指定页的评价列表，第1页时显示加载提示
	 */
	private void getCommentList(final int page) {
		// Page 1 covers both the first load and a pull-down refresh, so either one hides the list
		// behind the loading view until the callback shows it again.
		if (page == 1) {
			loadingview.setVisibility(View.VISIBLE);
			loadingview.showMessage(R.string.loading_data_hint, true);
			mCommentList.setVisibility(View.GONE);
		}
		new XTApiClient().commentList(teamID, page,
				new Callback<ResultVo<PageInfo<List<CommentInfo>>>>() {

					@Override
					public void success(
							ResultVo<PageInfo<List<CommentInfo>>> resultVo,
							Response arg1) {
						loadingview.setVisibility(View.GONE);
						mCommentList.setVisibility(View.VISIBLE);
						
						// Only status 1 changes the list. With any other status the loading view
						// is hidden, the pull ends and the list is left as it was.
						if (resultVo.getStatus() == 1) {
							if (resultVo.getResult() != null
									&& resultVo.getResult().getData() != null) {
								// mItem holds only the page just received; getList or getMore
								// copies it into commentInfoList.
								mItem = resultVo.getResult().getData();
								if (page == 1) {
									getList();
								} else {
									getMore();
								}

							} else {
								// Ending the pull here stops the refresh indicator although no
								// data arrived; more stays unchanged, so the next pull-up asks for
								// the same page.
								mCommentList.onRefreshComplete();
							}
						} else {
							mCommentList.onRefreshComplete();
						}
					}

					@Override
					public void failure(RetrofitError arg0) {
						// On failure the list is shown again with its old rows, and more is not
						// advanced.
						loadingview.setVisibility(View.GONE);
						mCommentList.setVisibility(View.VISIBLE);
						mCommentList.onRefreshComplete();
					}
				});
	}

	protected void getList() {
		commentInfoList.clear();
		// Reset to 1 so that the increment in getMore leaves it at 2, the page after the first.
		more = 1;
		getMore();
	}

	protected void getMore() {
		// Appends rather than replaces: a pull-up on page 2 grows the list by that page's rows,
		// while after the clear in getList it holds just page 1.
		commentInfoList.addAll(mItem);
		more++;
		mCommentList.onRefreshComplete();
		adapter.notifyDataSetChanged();
	}

	private void initViews() {
		loadingview = (LoadingView) findViewById(R.id.loading_layout);
		loadingview.showMessage(R.string.loading_data_hint, true);
		mCommentList = (PullToRefreshListView) findViewById(R.id.comment_list_view);
	}
	
	class ViewHolder {

		RatingBar ratingBar;
		
		TextView userName;

		TextView commentTime;
		
		TextView commentContent;
		
	}
	
	class MyCommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return commentInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return commentInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			
			ViewHolder holder;
			
			if (view == null) {
				holder = new ViewHolder();
				
				//set view
				view = View
						.inflate(CommentListActivity.this, R.layout.item_comment_list, null);
				holder.ratingBar = (RatingBar) view.findViewById(R.id.comment_ratingBar);
				holder.userName = (TextView) view.findViewById(R.id.comment_username);
				holder.commentTime = (TextView) view.findViewById(R.id.comment_time);
				holder.commentContent = (TextView) view.findViewById(R.id.comment_content);
				
				// The holder is kept in the row's tag, so a recycled row skips the findViewById
				// lookups.
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			CommentInfo commentInfo = null;
			
			//set data
			if (commentInfoList != null){
				commentInfo = commentInfoList.get(position);
			}
			
			// A recycled row is cleared first, so a missing field shows nothing of the previous
			// comment.
			holder.userName.setText("");
			holder.commentTime.setText("");
			holder.commentContent.setText("");
			holder.ratingBar.setRating(0);
			
			//set username
			if (commentInfo.username != null){
				holder.userName.setText(commentInfo.username);
			}
			
			//set comment time
			if (commentInfo.comment_time != null){
				SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// comment_time is parsed as seconds since the epoch and multiplied by 1000 for the
				// milliseconds Date expects, so "60" becomes 60000 ms; a non-numeric string throws
				// NumberFormatException.
				String time = sdf.format(new Date(Long.parseLong(commentInfo.comment_time)*1000));
				holder.commentTime.setText(time);
			}
			
			//set comment content
			if (commentInfo.comment_content != null) {
				holder.commentContent.setText(commentInfo.comment_content);
			}
			
			//set rating score
			if (commentInfo.comment_rating != null) {
				// The rating string is parsed as a whole number, so "4" sets a rating of 4.0,
				// while a value such as "4.5" throws NumberFormatException.
				Integer score = Integer.parseInt(commentInfo.comment_rating);
				holder.ratingBar.setRating(score);
			} 
			
			return view;
		}

	}

}
