/*
 * Edits or adds an address. The "title" extra labels the custom action bar, and an optional
 * serialized "address" extra pre-fills the form. Confirm requires name, mobile and street, then
 * calls update if the passed address has an id and add otherwise. Either call returns RESULT_OK
 * and finishes when the reply status is 1. Cancel returns RESULT_CANCELED, while back simply
 * finishes.
 */
package com.dorvevio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vellavex.util.StringUtil;
import com.dorvevio.model.AddressInfo;
import com.dorvevio.model.ResultVo;
import com.dorvevio.net.XTApiClient;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddressAddActivity extends BaseActivity implements View.OnClickListener {

	private String title;
	private EditText personEt;
	private EditText phoneEt;
	private EditText addressEt;
	private EditText zipcodeEt;
	/**
	 * Null when adding. When present, its id decides between update and add, and its values
	 * pre-fill the form.
	 */
	private AddressInfo info;
	private String user_id;
	/**
	 * These four values are captured from the inputs on confirm and sent by addressUpdate or
	 * addressAdd.
	 */
	private String name;
	private String mobile;
	private String street;
	private String zipcode;
	private TextView actionBarTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_add);

		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		info = (AddressInfo) intent.getSerializableExtra("address");

		personEt = (EditText) findViewById(R.id.personEt);
		phoneEt = (EditText) findViewById(R.id.phoneEt);
		addressEt = (EditText) findViewById(R.id.addressEt);
		zipcodeEt = (EditText) findViewById(R.id.zipcodeEt);
		findViewById(R.id.addressConfirmBtn).setOnClickListener(this);
		findViewById(R.id.addressCancelBtn).setOnClickListener(this);

		if (info != null) {
			// Null fields are shown as empty text rather than "null".
			personEt.setText(info.getName() != null ? info.getName() : "");
			phoneEt.setText(info.getMobile() != null ? info.getMobile() : "");
			addressEt
					.setText(info.getStreet() != null ? info.getStreet() : "");
			zipcodeEt.setText(info.getZipcode() != null ? info.getZipcode()
					: "");
		}

		// Requires a logged-in user. If GroupBuyApplication.sUserInfo is null, this line throws.
		user_id = String.valueOf(GroupBuyApplication.sUserInfo.getId());
		// Runs after title has been read from the intent, because the action bar label uses it.
		configActionBar();
	}
	
	private void configActionBar() {
		final ActionBar actionbar = getSupportActionBar();
		actionbar.setCustomView(R.layout.action_bar_main);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(true);

		// The shared action bar layout contains city and search buttons, which this screen hides.
		actionbar.getCustomView().findViewById(R.id.city_button)
				.setVisibility(View.INVISIBLE);
		actionbar.getCustomView().findViewById(R.id.search_button)
				.setVisibility(View.INVISIBLE);

		actionBarTitle = (TextView) actionbar.getCustomView().findViewById(
				R.id.action_bar_title);
		actionBarTitle.setText(title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addressConfirmBtn:
			name = personEt.getText().toString();
			mobile = phoneEt.getText().toString();
			street = addressEt.getText().toString();
			zipcode = zipcodeEt.getText().toString();

			// The zipcode is optional. An empty zipcode is still sent, as "".
			if (StringUtil.isEmpty(name) || StringUtil.isEmpty(mobile)
					|| StringUtil.isEmpty(street)) {
				showToast("请先完善信息");
			} else {
				// An address object with an empty id is added as a new address rather than
				// updated.
				if (info != null && StringUtil.isNotEmpty(info.getId())) {
					addressUpdate();
				} else {
					addressAdd();
				}
			}

			break;
		case R.id.addressCancelBtn:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

	private void addressUpdate() {
		XTApiClient apiClient = new XTApiClient();
		// Sends empty strings for the three arguments before street, and the stored address id
		// identifies the record to update.
		apiClient.addressUpdate(user_id, info.getId(), "", "", "", street, name,
				mobile, zipcode, new retrofit.Callback<ResultVo<String>>() {

					@Override
					public void success(ResultVo<String> resultVo, Response resp) {
						// Any other status leaves the screen open with no message to the user.
						if (resultVo != null && resultVo.getStatus() == 1) {
							setResult(Activity.RESULT_OK);
							finish();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						// A network or server failure is only logged, so the form stays open for
						// another try.
						Log.i("xtw", "AddressAddActivity_error="
								+ error.getMessage());
					}
				});
	}

	private void addressAdd() {
		XTApiClient apiClient = new XTApiClient();
		apiClient.addressAdd(user_id, "", "", "", street, name, mobile,
				zipcode, new retrofit.Callback<ResultVo<String>>() {

					@Override
					public void success(ResultVo<String> resultVo, Response resp) {
						if (resultVo != null && resultVo.getStatus() == 1) {
							setResult(Activity.RESULT_OK);
							finish();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						Log.i("xtw", "AddressAddActivity_error="
								+ error.getMessage());
					}
				});
	}

	/**
	 * Finishes without calling setResult, so the caller receives the default RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
