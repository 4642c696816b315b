/*
 * Shows the account page in a host activity: a logged-out panel with a login entry, or a logged-in
 * panel with name, balance, social bind buttons, logout and links to order, coupon, comment,
 * address and settings screens. Every click goes to onClick, which handles login, settings, logout
 * and the two bind buttons itself. Any other id goes through login(int), which runs
 * onButtonClicked at once when logged in, or saves the id and opens the login screen so
 * onActivityResult can replay it. Panel and button visibility come from the shared
 * GroupBuyApplication.sIsUserLogin and sUserInfo, redrawn by updateLayout. Bind flows authorize
 * through ShareSDK, then send the obtained ids to the server with the session cookie.
 */
package com.dorvevio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.vellavex.util.Constants;
import com.vellavex.util.HttpResponseException;
import com.vellavex.util.HttpUtil;
import com.vellavex.util.Utility;
import com.dorvevio.lib.http.Interface;
import com.dorvevio.lib.http.UserInfo;
import com.dorvevio.model.ResultVo;
import com.dorvevio.net.XTApiClient;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.ParseException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Registered as the click listener for every view found in initViewComponets, so one onClick
 * dispatches them all.
 */
public class UserHomeFragment extends Fragment implements View.OnClickListener {
	
	private Button logoutBtn; // 退出登录按钮
	private Button bindQQBtn; // 绑定QQ登录
	private Button bindWeixinBtn; // 绑定微信登录
	
	/**
	 * Set once a bind succeeds in this fragment, until logout; in updateLayout it overrides the
	 * stored profile.
	 */
	private boolean isQQBind = false;
	/**
	 * Plays the same role as isQQBind, for the WeChat bind button.
	 */
	private boolean isWeixinBind = false;
	/**
	 * Order-state shortcuts: onButtonClicked maps paid to order_state 1, delivered to 2, finished
	 * to 3 and refund to 0; the two comment buttons open the comment screen.
	 */
	private RadioButton orderPaid;
	private RadioButton orderDelivered;
	private RadioButton orderFinished;
	private RadioButton orderRefund;
	private RadioButton mRbUncomment;
	private RadioButton mRbHascommented;
	
	private LinearLayout hasLoginLayout; // 登陆后界面布局
	private LinearLayout notLoginLayout; // 未登陆状态下界面布局
	private TextView nameLabel;
	private TextView balanceLabel;
	
	/**
	 * Read back only in onActivityResult for request code 2; each login-gated click made while
	 * logged out overwrites it.
	 */
	private int currentButtonId; // 登录之前用户点开的Button的资源ID
	
	/**
	 * Holds the latest logout task so onClick can cancel an unfinished one and the wait dialog's
	 * cancel listener can reach it.
	 */
	private LogoutTask taskLogout;
	/**
	 * Created anew in each LogoutTask.onPreExecute and dismissed in its onPostExecute.
	 */
	private ProgressDialog waitDialog;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires the host to be a BaseActivity; any other host throws
		// ClassCastException here.
		BaseActivity activity = (BaseActivity) getActivity();
		activity.getSupportActionBar().setDisplayShowCustomEnabled(false);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		activity.setTitle(R.string.user_home_page_title);
	}
	
	@Override
    public void onResume() {
        // Redraws from shared login state on every resume, so returning from the login or other
        // screens shows the current name, balance and bind buttons.
        updateLayout();
        super.onResume();

    }
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Title and action bar are reset only when the fragment is shown, but the panel switch and
		// balance request below run on both show and hide.
		if (!hidden) {
			getActivity().setTitle(R.string.user_home_page_title);
			BaseActivity activity = (BaseActivity) getActivity();
			activity.getSupportActionBar().setDisplayShowCustomEnabled(false);
		}
		//已登录
		if(GroupBuyApplication.sIsUserLogin){
			notLoginLayout.setVisibility(View.GONE);
			hasLoginLayout.setVisibility(View.VISIBLE);
			
			// Only a status-1 result with a non-null money value updates the label; other results
			// and failures keep the previous text.
			XTApiClient client = new XTApiClient();
			client.getUserMoney(HttpUtil.getCookieValue(), new Callback<ResultVo<UserInfo>>(){

				@Override
				public void success(ResultVo<UserInfo> result, Response arg1) {
					if (result != null && result.getStatus() == 1) {
						if (result.getResult().getMoney() != null) {
							// Kept in the user too, which updateLayout shows on every resume.
							GroupBuyApplication.sUserInfo.setMoney(result.getResult().getMoney());
							balanceLabel.setText(balanceLabel.getContext().getString(R.string.account_balance) + result.getResult().getMoney()); 
						}
					}
				}
				
				@Override
				public void failure(RetrofitError arg0) {
					// Failures are only printed to standard output; nothing changes on screen.
					System.out.println("arg0" + arg0);
				}
				
			});
			
			
		} else {
			notLoginLayout.setVisibility(View.VISIBLE);
			hasLoginLayout.setVisibility(View.GONE);
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the container does not resolve the root's layout params;
		// this is what the lint suppression covers.
		View rootView = inflater.inflate(R.layout.activity_user_home_page, null);
		initViewComponets(rootView);	
		// Must follow initViewComponets, since updateLayout touches every view field it assigns.
		updateLayout();
		return rootView;
	}
	
	/**
	 * Any id registered here that onClick does not handle falls through to login(int) and then
	 * onButtonClicked, whose final branch opens the login screen, so each new clickable view needs
	 * a case there.
	 */
	protected void initViewComponets(View rootView) {
		notLoginLayout = (LinearLayout) rootView.findViewById(R.id.has_not_login_layout);		
		// Looked up inside the logged-out panel only.
		Button loginButton = (Button)notLoginLayout.findViewById(R.id.login);		
		loginButton.setOnClickListener(this);
		
		orderPaid  = (RadioButton)rootView.findViewById(R.id.radio_paid);
		orderDelivered = (RadioButton)rootView.findViewById(R.id.radio_delivered);
		orderFinished = (RadioButton)rootView.findViewById(R.id.radio_finished);
		orderRefund = (RadioButton)rootView.findViewById(R.id.radio_refund);
		mRbUncomment=(RadioButton)rootView.findViewById(R.id.rb_un_comment);
		mRbHascommented=(RadioButton)rootView.findViewById(R.id.rb_has_commented);
		
		mRbUncomment.setOnClickListener(this);
		mRbHascommented.setOnClickListener(this);
		
		orderPaid.setOnClickListener(this);
		orderDelivered.setOnClickListener(this);
		orderFinished.setOnClickListener(this);
		orderRefund.setOnClickListener(this);
		rootView.findViewById(R.id.crowdfunding_btn).setOnClickListener(this);
		//已经登录
		hasLoginLayout = (LinearLayout) rootView.findViewById(R.id.has_login_layout);
		logoutBtn = (Button) rootView.findViewById(R.id.logout_btn);
		bindQQBtn = (Button) rootView.findViewById(R.id.bind_qq_btn);
		bindWeixinBtn = (Button) rootView.findViewById(R.id.bind_weixin_btn);
		bindQQBtn.setOnClickListener(this);
		bindWeixinBtn.setOnClickListener(this);
		logoutBtn.setOnClickListener(this);
		nameLabel = (TextView) hasLoginLayout.findViewById(R.id.username);
		
		balanceLabel = (TextView) hasLoginLayout.findViewById(R.id.balance);
		
		TextView unused_orders = (TextView) rootView.findViewById(R.id.unused_orders);
		unused_orders.setOnClickListener(this);
		
		TextView used_order = (TextView) rootView.findViewById(R.id.used_order);
		used_order.setOnClickListener(this);
		
		TextView out_date = (TextView) rootView.findViewById(R.id.out_date);
		out_date.setOnClickListener(this);
		
		TextView express_btn = (TextView) rootView.findViewById(R.id.express_btn);
		express_btn.setOnClickListener(this);
		
		TextView apply_refund = (TextView) rootView.findViewById(R.id.apply_refund);
		apply_refund.setOnClickListener(this);
		
		TextView order_btn = (TextView) rootView.findViewById(R.id.order_btn);
		order_btn.setOnClickListener(this);
		
		TextView comment_btn = (TextView) rootView.findViewById(R.id.comment_btn);
		comment_btn.setOnClickListener(this);
		
		TextView my_show_btn = (TextView) rootView.findViewById(R.id.my_show_btn);
		my_show_btn.setOnClickListener(this);
		
		
		
		TextView setting_btn = (TextView) rootView.findViewById(R.id.setting_btn);
		setting_btn.setOnClickListener(this);
		
		rootView.findViewById(R.id.address_btn).setOnClickListener(this);
		
		// The partner flag is read once, at view creation, to replace the list heading text.
		if (Constants.PARTNER_TONGCHENG) {
			((TextView) rootView.findViewById(R.id.list_title)).setText("同城券");
		}
	}
	
	/**
	 * Reads only shared application state and the two bind flags, so it can be called repeatedly.
	 */
	protected void updateLayout() {
		if (GroupBuyApplication.sIsUserLogin) {
			// A stored id of "0" shows the bind button, any other value hides it; with qqopenid
			// "0" and isQQBind true the button still ends GONE, because the flag checks run after
			// these.
			if (GroupBuyApplication.sUserInfo.qqopenid.equals("0")) {
				bindQQBtn.setVisibility(View.VISIBLE);
			} else {
				bindQQBtn.setVisibility(View.GONE);
			}
			if (GroupBuyApplication.sUserInfo.weixin.equals("0")) {
				bindWeixinBtn.setVisibility(View.VISIBLE);
			} else {
				bindWeixinBtn.setVisibility(View.GONE);
			}
			if (isQQBind) {
				bindQQBtn.setVisibility(View.GONE);
			}
			
			if (isWeixinBind) {
				bindWeixinBtn.setVisibility(View.GONE);
			}
			
			notLoginLayout.setVisibility(View.GONE);
			hasLoginLayout.setVisibility(View.VISIBLE);
			UserInfo userInfo = GroupBuyApplication.sUserInfo;
			// Name and balance come from the shared profile, whose money field onHiddenChanged's
			// request refreshes.
			nameLabel.setText(getString(R.string.userName)+userInfo.getUsername());
			balanceLabel.setText(getString(R.string.account_balance) + userInfo.getMoney());	
			
			
	     	
		} else {
			notLoginLayout.setVisibility(View.VISIBLE);
			hasLoginLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Request code 1 makes onActivityResult only refresh the layout, without replaying a saved
		// click as code 2 does.
		if (v.getId() == R.id.login) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivityForResult(intent, 1);
		} else if (v.getId() == R.id.setting_btn) {
			Intent intent = new Intent(getActivity(), SettingActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.logout_btn) {
			// 点击退出按钮，退出登录状态
			if (taskLogout != null && taskLogout.getStatus() != AsyncTask.Status.FINISHED) {
				taskLogout.cancel(true);
			}
			taskLogout = new LogoutTask();
			taskLogout.execute();
		}else if(v.getId()==R.id.bind_qq_btn){
			// The dialog must exist before bindQQ starts, because every bind listener callback
			// dismisses myDialog.
			showProgressDialog(getActivity(), "正在启动QQ，请稍候");
			bindQQ();
		}else if(v.getId()==R.id.bind_weixin_btn){
			
			
			showProgressDialog(getActivity(), "正在启动微信，请稍候");
			bindWeixin();
			
		} else {
			login(v.getId());
		}
	}

	/**
	 * Clears the platform's stored account first, then asks for user info; only a completed
	 * user-info action leads to addWeixin with the platform user id and the unionid from the
	 * result map.
	 */
	private void bindWeixin() {
		ShareSDK.initSDK(getActivity());
		Platform Weixin = new Wechat(getActivity());
		Weixin.removeAccount();
		Weixin.SSOSetting(true);
		Weixin.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				myDialog.dismiss();
				Toast.makeText(getActivity(), "授权操作遇到错误", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				myDialog.dismiss();
				// Other completed actions just close the dialog without binding.
				if (action == Platform.ACTION_USER_INFOR) {
					String openId = (String) res.get("unionid");
					addWeixin(platform.getDb().getUserId(), openId);
				}
			}
			
			@Override
			public void onCancel(Platform arg0, int arg1) {
				myDialog.dismiss();
				Toast.makeText(getActivity(), "取消绑定", Toast.LENGTH_SHORT).show();
			}
		});
		Weixin.showUser(null);
	}
	
	/**
	 * On status 1, hides the button and sets isWeixinBind so later updateLayout calls keep it
	 * hidden; otherwise shows the server message, or a generic failure text when the result is
	 * null.
	 */
	protected void addWeixin(String id, String unionid) {
		XTApiClient client = new XTApiClient();
		client.addWeixin(HttpUtil.getCookieValue(), id, unionid, new Callback<ResultVo<String>>(){

			@Override
			public void failure(RetrofitError arg0) {
				Toast.makeText(getActivity(), "绑定失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void success(ResultVo<String> result, Response response) {
				if (result != null && result.getStatus() == 1) {
					Toast.makeText(getActivity(), "绑定成功", Toast.LENGTH_SHORT).show();
					bindWeixinBtn.setVisibility(View.GONE);
					isWeixinBind = true;
				} else {
					Toast.makeText(getActivity(), result != null ? result.getMsg() : "绑定失败", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}

	/**
	 * Same flow as bindWeixin, but only the platform's user id is passed on, to addQQ.
	 */
	private void bindQQ() {
		ShareSDK.initSDK(getActivity());
		Platform qq = new QQ(getActivity());
		qq.removeAccount();
		qq.SSOSetting(true);
		qq.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				myDialog.dismiss();
				Toast.makeText(getActivity(), "授权操作遇到错误", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				myDialog.dismiss();
				if (action == Platform.ACTION_USER_INFOR) {
					addQQ(platform.getDb().getUserId());
				}
			}
			
			@Override
			public void onCancel(Platform arg0, int arg1) {
				myDialog.dismiss();
				Toast.makeText(getActivity(), "取消绑定", Toast.LENGTH_SHORT).show();
			}
		});
		qq.showUser(null);
	}
	
	/**
	 * Sends the QQ user id with the session cookie; success handling mirrors addWeixin, setting
	 * isQQBind.
	 */
	protected void addQQ(String id) {
		XTApiClient client = new XTApiClient();
		client.addQq(HttpUtil.getCookieValue(), id, new Callback<ResultVo<String>>(){

			@Override
			public void failure(RetrofitError arg0) {
				Toast.makeText(getActivity(), "绑定失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void success(ResultVo<String> result, Response response) {
				if (result != null && result.getStatus() == 1) {
					Toast.makeText(getActivity(), "绑定成功", Toast.LENGTH_SHORT).show();
					bindQQBtn.setVisibility(View.GONE);
					isQQBind = true;
				} else {
					Toast.makeText(getActivity(), result != null ? result.getMsg() : "绑定失败", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}
	
	/**
	 * In this class it is called only from login(int) while logged in, and from onActivityResult
	 * after a login with code 2. Coupon lists are typed 0 unused, 1 used and 2 expired, and only
	 * unused entries are clickable; an unknown id opens the login screen without a request code.
	 */
	protected void onButtonClicked(int buttonId) {
		if ( R.id.unused_orders == buttonId) {
			showCouponsActivity(0, "未使用", true);
		} else if (R.id.used_order == buttonId) {
			showCouponsActivity(1, "已使用", false);
		} else if (R.id.out_date == buttonId) {
			showCouponsActivity(2, "已过期", false);
		} else if (R.id.express_btn == buttonId) {
			showExpressActivity();
		}else if (R.id.apply_refund == buttonId) {
			((BaseActivity)getActivity()).showToast("请选择需要退款的订单");
			Intent intent = new Intent(getActivity(), OrderActivity.class);
			intent.putExtra("order_state", 1);
			startActivity(intent);
		}else if (R.id.order_btn == buttonId){
			showOrderActivity();
		} else if (R.id.my_show_btn == buttonId) {
			Intent intent = new Intent(getActivity(), ShowInfoActivity.class);
			startActivity(intent);
		}else if(buttonId==R.id.comment_btn){
			Intent intent = new Intent(getActivity(), OrderCommentActivity.class);
			startActivity(intent);
		}else if(buttonId==R.id.rb_un_comment){
			Intent intent = new Intent(getActivity(), OrderCommentActivity.class);
			startActivity(intent);
		}else if(buttonId==R.id.rb_has_commented){
			Intent intent = new Intent(getActivity(), OrderCommentActivity.class);
			// Distinguished from the un-commented case only by this intent type string.
			intent.setType("isComment");
			startActivity(intent);
		}else if(buttonId==R.id.radio_paid){
			Intent intent = new Intent(getActivity(), OrderActivity.class);
			intent.putExtra("order_state", 1);
			startActivity(intent);
		}else if(buttonId==R.id.radio_delivered){
			Intent intent = new Intent(getActivity(), OrderActivity.class);
			intent.putExtra("order_state", 2);
			startActivity(intent);
		}else if(buttonId==R.id.radio_finished){
			Intent intent = new Intent(getActivity(), OrderActivity.class);
			intent.putExtra("order_state", 3);
			startActivity(intent);
		}else if(buttonId==R.id.radio_refund){
			Intent intent = new Intent(getActivity(), OrderActivity.class);
			intent.putExtra("order_state", 0);
			startActivity(intent);
		}
		else if (buttonId == R.id.address_btn) {
			//地址管理
			Intent intent = new Intent(getActivity(), AddressManageActivity.class);
			startActivity(intent);
		}
		else if (buttonId == R.id.crowdfunding_btn){
			Intent intent = new Intent(getActivity(), ZhongChouActivity.class);
			startActivity(intent);
		}
		else {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}
	}
	
	/**
	 * The extras carry the title, request type and clickability that onButtonClicked chooses for
	 * each coupon list.
	 */
	protected void showCouponsActivity(int type, String title, boolean clickable) {
		Intent intent = new Intent(getActivity(), CouponsActivity.class);
		intent.putExtra("TitleNameKey", title);
		intent.putExtra("RequestTypeKey", type);
		intent.putExtra("ItemClickeable", clickable);
		
		startActivity(intent);
	}
	
	protected void showExpressActivity() {
		Intent intent = new Intent(getActivity(), ExpressActivity.class);
		
		startActivity(intent);
	}
	
	/**
	 * Uses order_state 1, the same list as the paid shortcut.
	 */
	protected void showOrderActivity() {
		Intent intent = new Intent(getActivity(), OrderActivity.class);
		intent.putExtra("order_state", 1);
		startActivity(intent);
	}
	
	protected void login() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		// Request code 2 tells onActivityResult to replay currentButtonId after a successful
		// login.
		startActivityForResult(intent, 2);
	}
	
	protected void login(int buttonId) {
		if (isLogin()) {
			onButtonClicked(buttonId);
		} else {
			// Saved before launching so the result handler can open the screen the user asked for.
			currentButtonId = buttonId;
			login();
		}
	}
	
	/**
	 * Clears the login and bind flags before updateLayout so the logged-out layout is shown, then
	 * overwrites the saved user config with empty values.
	 */
	protected void logout() {
		GroupBuyApplication.sIsUserLogin = false;
		isQQBind = false;
		isWeixinBind = false;
		updateLayout();
		Utility.writeUserConfig(getActivity(), "", "", "");
	}
	
	protected boolean isLogin() {
		return GroupBuyApplication.sIsUserLogin;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK refreshes; after a cancelled login the saved click is not replayed and is
		// overwritten by the next gated click.
		if (resultCode == Activity.RESULT_OK) {
			updateLayout();
			if (requestCode == 2) {
				onButtonClicked(currentButtonId);
			}
		}
	}
	
	/**
	 * Shows a cancellable wait dialog, calls the logout endpoint off the main thread and judges
	 * the outcome in onPostExecute.
	 */
	public class LogoutTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			waitDialog = new ProgressDialog(getActivity());
			waitDialog.setMessage("注销中，请稍后...");
			waitDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Goes through the taskLogout field rather than this instance, so it
							// cancels whichever task the field holds.
							if (taskLogout.getStatus() != Status.FINISHED) {
								taskLogout.cancel(true);
							}
						}
					});
			waitDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Starts empty so any caught exception leads to the failure toast in onPostExecute.
			String result = "";
			try {
				result = HttpUtil.get(Interface.S_USER_LOGOUT, String.class);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (HttpResponseException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			waitDialog.dismiss();
			// Any non-empty body counts as success; the body is not parsed before logout() clears
			// local state.
			if (!TextUtils.isEmpty(result)) {
				Toast.makeText(getActivity(), "注销成功", Toast.LENGTH_LONG).show();
				logout();
			} else {
				Toast.makeText(getActivity(), "注销失败", Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Shared by both bind flows; each showProgressDialog call replaces it with a new dialog.
	 */
	private ProgressDialog myDialog;
	public void showProgressDialog(Context ctx, String text) {
		myDialog = new ProgressDialog(ctx);
		// Back can cancel it but an outside touch cannot; indeterminate since no progress is
		// reported.
		myDialog.setCanceledOnTouchOutside(false);
		myDialog.setIndeterminate(true);
		myDialog.setMessage(text);
		myDialog.setCancelable(true);
		Window window = myDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Alpha 0.8 makes the dialog window 80% opaque, and dimAmount 0.8 darkens the content
		// behind it by 80%.
		lp.alpha = 0.8f;
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		myDialog.show();
	}
	
}
