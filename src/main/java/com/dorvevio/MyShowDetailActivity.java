/*
 * Shows one user post read from CacheManager, with its author, time, like count, text and up to
 * nine images, above a pull-to-refresh list of its comments; the post is an inflated header of
 * that list. initData fills the header and, when the post has a team id other than "0", requests
 * product detail, fills the product block and stores a ProductInfo both in CacheManager and in
 * info for sharing. Comment pages come through getShowCommentList into mItems, and setList or
 * setMore merge them into mShowCommentList and advance MORE. The reply and comment dialogs post
 * through addShowComment and then reload page 1. initView must run before initData, because
 * initData writes into the views that initView finds.
 */
package com.dorvevio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellavex.util.BizHelper;
import com.vellavex.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvevio.lib.http.Interface;
import com.dorvevio.lib.http.PartnerInfo;
import com.dorvevio.lib.http.ProductInfo;
import com.dorvevio.model.PageInfo;
import com.dorvevio.model.ResultVo;
import com.dorvevio.model.ShowCommentInfo;
import com.dorvevio.model.ShowDetailInfo;
import com.dorvevio.model.ShowDetailInfoVo;
import com.dorvevio.model.ShowInfoItem;
import com.dorvevio.net.XTApiClient;
import com.dorvevio.widget.FaceTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyShowDetailActivity extends BaseActivity implements
View.OnClickListener {
	/**
	 * Its inner ListView carries headView as a header, so the click handler treats the first two
	 * positions as non-comment rows.
	 */
	private PullToRefreshListView mListView;
	private MyAdapter adapter;
	private LinearLayout noGoods;
	private TextView tv_show_comment;
	private TextView tv_productTitle, tv_productContent;
	private TextView tv_user_name, tv_create_time, tv_getlike, tv_content;
	private FrameLayout headView;
	private ImageView image_product, tv_dianzan;
	/**
	 * Set once in initData from CacheManager; getShowCommentList and both dialogs call getId() on
	 * it without a null check, so they need initData to have found a post.
	 */
	private ShowInfoItem currentShowInfoItem;
	/**
	 * Stays null until getShowDetail returns a detail; showShare picks product-based or fixed
	 * share content depending on whether it is set.
	 */
	private ProductInfo info;
	private ShareData shareData;
	/**
	 * Filled once in initData from img1 to img9 in that order, skipping null or empty slots; the
	 * grid adapter reads it and the grid click passes it whole to the picture viewer.
	 */
	private List<String> imageList = new ArrayList<String>();
	private MyGridView gridview;
	/**
	 * Holds only the most recent page received; each successful fetch replaces it, and setMore
	 * appends it to mShowCommentList.
	 */
	private List<ShowCommentInfo> mItems = new ArrayList<ShowCommentInfo>();
	/** 数据列表 */
	private List<ShowCommentInfo> mShowCommentList = new ArrayList<ShowCommentInfo>();

	/**
	 * Next page number to request on pull-up. setList sets it to 1 and setMore then raises it to
	 * 2; each later setMore adds one. For example, after page 1 loads it is 2, and a pull-up that
	 * loads page 2 leaves 3.
	 */
	private int MORE = 2;
	/**
	 * Shared by both dialogs: opening either one replaces this reference, and their buttons and
	 * callbacks dismiss whatever dialog it holds at that moment.
	 */
	private AlertDialog mSetUpdateDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_show);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Header views must exist before initData, which writes into them.
		initView();
		initData();
	}

	private void initView() {

		mListView = (PullToRefreshListView) findViewById(R.id.show_comment_list);

		// The header is added before setAdapter, the order ListView needs on older Android
		// versions for addHeaderView.
		headView = (FrameLayout) View.inflate(this,
				R.layout.activity_my_show_detail, null);
		ListView listView = mListView.getRefreshableView();
		listView.addHeaderView(headView);
		noGoods = (LinearLayout) headView.findViewById(R.id.no_goods);
		gridview = (MyGridView) headView.findViewById(R.id.gridview);

		setTitle(getString(R.string.title_show_detail));

		image_product = (ImageView) headView.findViewById(R.id.guidImgView);
		tv_productTitle = (TextView) headView.findViewById(R.id.commentTitle);
		tv_show_comment = (TextView) headView.findViewById(R.id.my_show_comment);
		tv_productContent = (TextView) headView
				.findViewById(R.id.commentContent);
		tv_user_name = (TextView) headView.findViewById(R.id.username);
		tv_create_time = (TextView) headView.findViewById(R.id.createdate);
		tv_dianzan = (ImageView) headView.findViewById(R.id.dianzanImgBtn);
		tv_getlike = (TextView) headView.findViewById(R.id.zanCountText);
		tv_content = (TextView) headView.findViewById(R.id.contentText);

		image_product.setOnClickListener(this);
		tv_show_comment.setOnClickListener(this);

		adapter = new MyAdapter();
		mListView.setAdapter(adapter);

		// Only pulling from the bottom is enabled, and that gesture requests the page number held
		// in MORE.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getShowCommentList(1);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getShowCommentList(MORE);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The login check comes before the row check, so a guest tapping any row, header
				// rows included, is sent to login with request code 3.
				if (GroupBuyApplication.sIsUserLogin) {
					// Comment rows start at position 2. For example, a tap at position 2 reads
					// mShowCommentList index 0.
					if (position > 1) {
						String showComment = mShowCommentList.get(position - 2)
								.getShowcontent();
						String username = mShowCommentList.get(position - 2)
								.getUsername();
						showReplyDialog(showComment, username);
					}
				} else {
					startActivityForResult(new Intent(MyShowDetailActivity.this,
							LoginActivity.class), 3);
				}
			}
		});
		headView.findViewById(R.id.commentBtn).setOnClickListener(this);
		headView.findViewById(R.id.dianzanImgBtn).setOnClickListener(this);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The whole image list and the tapped position are passed on, so the viewer can
				// open at that image.
				if (imageList.size() > 0) {
					Intent intent = new Intent();
					intent.setClass(MyShowDetailActivity.this,
							MyShowPicDetailActivity.class);
					intent.putStringArrayListExtra("imageList",
							(ArrayList<String>) imageList);
					intent.putExtra("position", position);
					startActivity(intent);
				}

			}
		});
	}

	/**
	 * Opens a reply to an existing comment; the hint shows "username:comment" so the user sees
	 * what is being answered.
	 */
	private void showReplyDialog(final String showComment,
			final String username) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		mSetUpdateDialog = builder.create();
		mSetUpdateDialog.show();
		// The custom layout is set on the window after show(), so it replaces the dialog's default
		// content.
		final Window window = mSetUpdateDialog.getWindow();
		window.setContentView(R.layout.dialog_setting_update);

		final EditText txtReply = (EditText) window
				.findViewById(R.id.txtReply);
		txtReply.setHint(username + ":" + showComment);
		window.findViewById(R.id.setUpdateBtnCancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mSetUpdateDialog.dismiss();
					}
				});
		window.findViewById(R.id.setUpdateBtnSubmit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (GroupBuyApplication.sIsUserLogin) {
							// The reply is posted as a normal show comment whose text is prefixed
							// with the replied-to user's name; an empty text is not sent.
							String reply = "回复 " + username + ":"
									+ txtReply.getText().toString();
							if (StringUtil.isNotEmpty(txtReply.getText().toString())) {
								XTApiClient apiClient = new XTApiClient();
								apiClient.addShowComment(
										String.valueOf(GroupBuyApplication.sUserInfo.id),
												currentShowInfoItem.getId(),
												reply, new retrofit.Callback<ResultVo>() {

											@Override
											public void success(
													ResultVo result,
													Response response) {
												// Status 1 means success and closes the dialog,
												// status 2 shows the server's message, and anything
												// else, a null result included, shows a generic
												// failure.
												if (result != null
														&& result.getStatus() == 1) {
													showToast("回复成功");
													mSetUpdateDialog.dismiss();

												} else if (result != null
														&& result.getStatus() == 2) {
													showToast(result.getMsg());

												} else {
													showToast("回复失败");

												}
												// Every server response reloads page 1, even a
												// rejected one, but a network failure does not.
												getShowCommentList(1);
											}

											@Override
											public void failure(
													RetrofitError error) {
												showToast("回复失败");
											}
										});

							}
						} else {
							startActivity(new Intent(MyShowDetailActivity.this,
									LoginActivity.class));
						}
					}
				});
		WindowManager.LayoutParams params = mSetUpdateDialog.getWindow()
				.getAttributes();
		// Width comes from BizHelper; the other window attributes are kept as read.
		params.width = BizHelper.calcDialogNormalWidth();
		mSetUpdateDialog.getWindow().setAttributes(params);
		// Clearing this flag lets the EditText in the custom layout bring up the soft keyboard.
		mSetUpdateDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

	}

	/**
	 * Same dialog layout as showReplyDialog, but without a hint, and the text is posted as a new
	 * comment with no prefix.
	 */
	private void showSetUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		mSetUpdateDialog = builder.create();
		mSetUpdateDialog.show();
		final Window window = mSetUpdateDialog.getWindow();
		window.setContentView(R.layout.dialog_setting_update);

		final EditText txtReply = (EditText) window
				.findViewById(R.id.txtReply);
		window.findViewById(R.id.setUpdateBtnCancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mSetUpdateDialog.dismiss();
					}
				});
		window.findViewById(R.id.setUpdateBtnSubmit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A guest is sent to login without a request code, unlike the list and
						// header paths, which use code 3.
						if (GroupBuyApplication.sIsUserLogin) {
							String reply = txtReply.getText().toString();
							if (StringUtil.isNotEmpty(reply)) {
								XTApiClient apiClient = new XTApiClient();
								apiClient.addShowComment(
										String.valueOf(GroupBuyApplication.sUserInfo.id),
												currentShowInfoItem.getId(),
												reply, new retrofit.Callback<ResultVo>() {

											@Override
											public void success(
													ResultVo result,
													Response response) {
												if (result != null
														&& result.getStatus() == 1) {
													showToast("评价成功");
													mSetUpdateDialog.dismiss();

												} else if (result != null
														&& result.getStatus() == 2) {
													showToast(result.getMsg());

												} else {
													showToast("评价失败");

												}
												// As in the reply dialog, any server response
												// reloads page 1.
												getShowCommentList(1);
											}

											@Override
											public void failure(
													RetrofitError error) {
												showToast("评价失败");

											}
										});

							}
						} else {
							startActivity(new Intent(MyShowDetailActivity.this,
									LoginActivity.class));
						}
					}
				});
		WindowManager.LayoutParams params = mSetUpdateDialog.getWindow()
				.getAttributes();
		params.width = BizHelper.calcDialogNormalWidth();

		mSetUpdateDialog.getWindow().setAttributes(params);

		mSetUpdateDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

	}

	@SuppressLint("SimpleDateFormat")
	private void initData() {
		currentShowInfoItem = CacheManager.getInstance()
				.getCurrentShowInfoItem();
		if (currentShowInfoItem != null) {
			if (currentShowInfoItem.getUser_name() != null) {
				tv_user_name.setText(currentShowInfoItem.getUser_name());
			}
			// create_time is taken as Unix seconds and multiplied by 1000 for Date. For example,
			// "1400000000" becomes 1400000000000 ms. Values that fail isNum leave the view empty.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			if (currentShowInfoItem.getCreate_time() != null
					&& StringUtil.isNum(currentShowInfoItem.getCreate_time())) {
				String payTime = sdf.format(new Date(Long
						.parseLong(currentShowInfoItem.getCreate_time()) * 1000));
				tv_create_time.setText(payTime);
			}
			if (currentShowInfoItem.getGetlike() != null) {
				// The count is shown as stored, followed by the character 赞; a null count shows as
				// 0.
				tv_getlike.setText(currentShowInfoItem.getGetlike() + "赞");
			} else {
				tv_getlike.setText("0赞");
			}
			if (currentShowInfoItem.getContent() != null) {
				tv_content.setText(currentShowInfoItem.getContent());
			}
			if (currentShowInfoItem.getImg1() != null
					&& !currentShowInfoItem.getImg1().isEmpty()) {
				imageList.add(currentShowInfoItem.getImg1());
			}
			if (currentShowInfoItem.getImg2() != null
					&& !currentShowInfoItem.getImg2().isEmpty()) {
				imageList.add(currentShowInfoItem.getImg2());
			}
			if (currentShowInfoItem.getImg3() != null
					&& !currentShowInfoItem.getImg3().isEmpty()) {
				imageList.add(currentShowInfoItem.getImg3());
			}
			if (currentShowInfoItem.getImg4() != null
					&& !currentShowInfoItem.getImg4().isEmpty()) {
				imageList.add(currentShowInfoItem.getImg4());
			}
			if (currentShowInfoItem.getImg5() != null
					&& !currentShowInfoItem.getImg5().isEmpty()) {
				imageList.add(currentShowInfoItem.getImg5());
			}
			if (currentShowInfoItem.getImg6() != null
					&& !currentShowInfoItem.getImg6().isEmpty()) {
				imageList.add(currentShowInfoItem.getImg6());
			}
			if (currentShowInfoItem.getImg7() != null
					&& !currentShowInfoItem.getImg7().isEmpty()) {
				imageList.add(currentShowInfoItem.getImg7());
			}
			if (currentShowInfoItem.getImg8() != null
					&& !currentShowInfoItem.getImg8().isEmpty()) {
				imageList.add(currentShowInfoItem.getImg8());
			}
			if (currentShowInfoItem.getImg9() != null
					&& !currentShowInfoItem.getImg9().isEmpty()) {
				imageList.add(currentShowInfoItem.getImg9());
			}

			// The grid only gets an adapter when at least one image was found, so a post with no
			// images leaves it empty.
			if (imageList.size() > 0) {

				gridview.setAdapter(new ViewPagerListAdapter(this));
			}
		} else {
			// With no show there is no product to request and no comment list to load.
			noGoods.setVisibility(View.GONE);
			return;
		}

		// The comment load at the end of this method starts independently of the product request;
		// neither waits for the other.
		String team_id = currentShowInfoItem.getTeam_id();
		// A missing team id or one of "0" hides the product block and skips the detail request.
		if (team_id != null && !team_id.equals("0")) {
			noGoods.setVisibility(View.VISIBLE);
			XTApiClient apiClient = new XTApiClient();

			apiClient.getShowDetail(team_id,
					new retrofit.Callback<ResultVo<ShowDetailInfoVo>>() {

				@Override
				public void success(ResultVo<ShowDetailInfoVo> result,
						Response response) {
					// The detail is used only when the status is 1 and both the result and its
					// detail are present.
					if (result.getStatus() == 1 && result.getResult() != null) {
						ShowDetailInfoVo vo = result.getResult();
						if (vo.getDetail() != null) {
							ShowDetailInfo item = vo.getDetail();
							// Only the first partner in the list is used.
							PartnerInfo partner = vo.getPartner().get(0);
							if (item.getImage() != null
									&& !item.getImage().isEmpty()) {
								// The image path from the server is relative and is appended to
								// IMAGE_APP_HOST.
								ImageLoader.getInstance().displayImage(
										Interface.IMAGE_APP_HOST
										+ item.getImage(), image_product);
							}
							if (item.getProduct() != null) {
								tv_productTitle.setText(item.getProduct());
							}
							if (item.getSummary() != null) {
								tv_productContent.setText(item.getSummary());
							}

							// Fields the detail does not supply are filled with fixed values:
							// "origin", "0", three zeros and empty strings.
							info = new ProductInfo(item.getId(),
									item.getUser_id(), item.getTitle(),
									item.getTeam_type(), item.getSummary(),
									item.getCity_id(), item.getCity_ids(),
									item.getGroup_id(), item.getSystem(),
									item.getTeam_price(),
									item.getMarket_price(),
									item.getExpire_time(),
									item.getBegin_time(), item.getEnd_time(),
									item.getProduct(), item.getCondbuy(), item
									.getMobile(), item.getPer_number(),
									item.getPermin_number(),
									item.getMin_number(),
									item.getMax_number(),
									item.getNow_number(),
									item.getPre_number(), "origin",
									item.getAllowrefund(), item.getImage(),
									item.getNotice(), item.getReach_time(),
									partner, item.getCredit(), "0",
									item.getBonus(),
									item.getExpress_relate(), 0, 0, 0,
									"","","",
									item.getDream(),
									item.getDelivery(),
									"","");

							// Stored as the current product in CacheManager; info keeps the same
							// object for showShare.
							CacheManager.getInstance().setCurrentProduct(info);
						}
					}
				}

				@Override
				public void failure(RetrofitError error) {
					showToast(getString(R.string.connecting_error));
				}
			});
		} else {
			noGoods.setVisibility(View.GONE);
		}
		getShowCommentList(1);
	}

	/**
	 * Page 1 replaces the list through setList, and any other page is appended through setMore.
	 */
	private void getShowCommentList(final int page) {
		XTApiClient apiClient = new XTApiClient();
		String show_id = currentShowInfoItem.getId();
		apiClient
		.getShowComment(
				show_id,
				page,
				new retrofit.Callback<ResultVo<PageInfo<List<ShowCommentInfo>>>>() {

					@Override
					public void success(
							ResultVo<PageInfo<List<ShowCommentInfo>>> result,
							Response response) {
						if (result != null) {
							// A bad status or missing data only ends the refresh indicator and
							// leaves the list as it is. A null result changes nothing.
							if (result.getStatus() == 1
									&& result.getResult() != null
									&& result.getResult().getData() != null) {
								mItems = result.getResult().getData();
								if (page == 1) {
									setList();
								} else {
									setMore();
								}
							} else {
								mListView.onRefreshComplete();
							}
						}

					}

					@Override
					public void failure(RetrofitError error) {
						mListView.onRefreshComplete();
					}
				});

	}

	/**
	 * Resetting MORE to 1 here means the increment in setMore leaves it at 2, ready for the next
	 * pull-up.
	 */
	protected void setList() {
		mShowCommentList.clear();
		MORE = 1;

		setMore();
	}

	protected void setMore() {
		// An empty page still raises MORE, so the next pull-up asks for the page after it.
		mShowCommentList.addAll(mItems);
		MORE++;

		// Ending the refresh before notifying lets the list redraw once with the new rows.
		mListView.onRefreshComplete();

		adapter.notifyDataSetChanged();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the product screen without extras.
		case R.id.guidImgView:
			Intent intent = new Intent(MyShowDetailActivity.this,
					ProductActivity.class);
			startActivity(intent);
			break;
		case R.id.commentBtn:

			if (GroupBuyApplication.sIsUserLogin) {
				// The edit screen receives the current post and is started with request code 2.
				intent = new Intent(this, MyShowEditActivity.class);
				intent.putExtra("ShowInfoItem", currentShowInfoItem);
				startActivityForResult(intent, 2);
			} else {
				startActivityForResult(new Intent(this, LoginActivity.class), 3);
			}
			break;
		case R.id.dianzanImgBtn:
			setLike();
			break;
		case R.id.my_show_comment:
			showSetUpdateDialog();
			break;
		default:
			break;
		}

	}

	private void setLike() {
		String show_id;
		// Does nothing when there is no post or no post id.
		if (currentShowInfoItem != null
				&& currentShowInfoItem.getId() != null) {
			if (GroupBuyApplication.sIsUserLogin) {

				show_id = currentShowInfoItem.getId();
				String user_id = String
						.valueOf(GroupBuyApplication.sUserInfo.id);
				XTApiClient apiClient = new XTApiClient();
				apiClient.doShowLike(show_id, user_id,
						new retrofit.Callback<ResultVo<String>>() {
					@Override
					public void success(ResultVo<String> result,
							Response response) {
						// result is read without a null check; only status 1 counts as a like, and
						// any other status shows the server's message.
						if (result.getStatus() == 1) {

							// The shown count is the stored count plus one. For example, "5"
							// displays as "6赞". The stored value is not changed, so repeated
							// successful likes keep showing the same number. A missing count is taken as
							// 0, as it is shown.
							tv_getlike
							.setText(String
									.valueOf((currentShowInfoItem.getGetlike() == null ? 0 : Integer
											.parseInt(currentShowInfoItem
													.getGetlike())) + 1)
											+ "赞");
							// The like button's background is swapped to mark the post as liked.
							tv_dianzan
							.setBackgroundResource(R.drawable.zan_background);
							showToast(getString(R.string.show_like_add));
						} else {
							showToast(result.getMsg());
						}
					}

					@Override
					public void failure(RetrofitError error) {
						showToast(getString(R.string.connecting_error));
					}
				});

			} else {
				startActivityForResult(new Intent(this, LoginActivity.class), 3);
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// The list is cleared to null only after super.onDestroy() has run.
		imageList = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_share, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// 分享菜单
		if (id == R.id.action_share) {

			showShare();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	// 调用ShareSDK客户端分享
	private void showShare() {
		String title = "";
		String content = "";
		String url = "";
		// With product detail available, the share text is built from its title, summary and a
		// link made of DNS_NAME and the product id.
		if (info != null) {
			if (info.getTitle() != null) {
				title = info.getTitle();
			}
			if (info.getSummary() != null) {
				content = info.getSummary();
			}
			if (info.getId() != null) {
				url = Interface.DNS_NAME + "/wap/team.php?id="
						+ info.id;
			}
			// A package name containing "xingtw" replaces the link with the fixed site link for
			// the same product id.
			if (getPackageName().contains("xingtw")) {
				url = "http://www.shop.example/tuan.php?ctl=deal&id=" + info.id;
			}
			// Title, summary and link are joined with no separator and then put into the
			// format_share string together with the app name.
			content = title + content+url;
			content = getString(R.string.format_share,
					getString(R.string.app_name), content);
			shareData = new ShareData();
			shareData.title = getString(R.string.excellent_title);
			shareData.description = content;
			shareData.thumb = Interface.IMAGE_APP_HOST + info.getImage();
			shareData.url = url;

		} else {
			// Without product detail, fixed site text, title, link and logo are shared.
			url = "http://www.shop.example";
			content = "上优团 尽优团 精打细算每一天";
			shareData = new ShareData();
			shareData.title = "发现一个不错的软件，一起来体验吧！";
			shareData.description = content;
			shareData.thumb = "http://www.shop.example/static/img/applogo.png";
			shareData.url = url;

		}
		// The SDK is initialised before OnekeyShare is built and shown.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// Single sign-on through installed clients is turned off during authorization.
		oks.disableSSOWhenAuthorize();

		oks.setTitle(shareData.title);
		oks.setTitleUrl(shareData.url);
		oks.setText(shareData.description);
		oks.setImageUrl(shareData.thumb);
		oks.setUrl(shareData.url);
		oks.setComment("上优团 尽优团 精打细算每一天");
		oks.setSite("http://shop.example");
		oks.setSiteUrl(shareData.url);

		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Holds the four share values that showShare fills before handing them to OnekeyShare.
	 */
	private final class ShareData {
		String url;
		String title;
		String description;
		String thumb;

	}

	/**
	 * Rows are read directly from mShowCommentList, so setMore's notifyDataSetChanged is enough to
	 * refresh the list.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mShowCommentList.size();
		}

		@Override
		public Object getItem(int position) {
			return mShowCommentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Row views are inflated once and then reused through the ViewHolder stored in their
			// tag.
			if (convertView == null) {
				convertView = View.inflate(MyShowDetailActivity.this,
						R.layout.item_show_comment, null);
				holder = new ViewHolder();

				holder.tvContent = (FaceTextView) convertView
						.findViewById(R.id.show_comment_content);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.show_comment_date);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.show_comment_user);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ShowCommentInfo item = mShowCommentList.get(position);

			holder.tvContent.setText(item.getShowcontent());
			holder.tvName.setText(item.getUsername());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// comment_time must be a numeric string of seconds. Long.parseLong throws on null or
			// non-numeric text, and unlike create_time in initData, it is not checked first.
			String time = sdf.format(new Date(Long.parseLong(item
					.getComment_time()) * 1000));
			holder.tvTime.setText(time);

			return convertView;
		}

	}

	/**
	 * Caches the three views of a comment row so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView tvName, tvTime;
		FaceTextView tvContent;
	}

	/**
	 * Feeds the image grid from imageList, one image per cell, with a position as its item id.
	 */
	public class ViewPagerListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public ViewPagerListAdapter(Context context) {

			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return imageList.size();
		}

		@Override
		public Object getItem(int position) {

			return imageList.get(position);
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
				convertView = mInflater.inflate(R.layout.item_gridview_1, null);
				holder = new ViewHolder();
				holder.photo1 = (ImageView) convertView.findViewById(R.id.photo1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Empty entries are skipped here, though initData already keeps them out of imageList.
			if (StringUtil.isNotEmpty(imageList.get(position)))
				ImageLoader.getInstance().displayImage(
						Interface.IMAGE_APP_HOST + imageList.get(position),
						holder.photo1);

			return convertView;
		}

		/**
		 * Separate from the outer ViewHolder; it caches only the single image view of a grid cell.
		 */
		class ViewHolder {// 一个GridView行的Item 对应的ViewHolder

			private ImageView photo1;
		}

	}
}
