/*
 * Search screen for partners: it takes a keyword, checks that it is non-empty, and opens
 * PartnerSearchResultActivity with the keyword in the "search_key_word" extra. The button, the IME
 * search action and the hardware Enter key all go through the same steps: hide the soft keyboard,
 * then quest. The list-loading callbacks are empty, and couldLoadMore always returns false.
 */
package com.dorvevio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class PartnerSearchActivity extends BaseActivity implements
		View.OnClickListener,DragListView.OnLoadingMoreListener{

	public static final String KEY_SEARCH = "key"; // Key 搜索
	public static final String PARTNER_SEARCH = "partner";

	private AutoCompleteTextView mSearchEditText;
	private ImageButton mSearchButton;
	private LoadingView loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partner_search);
		setTitle(R.string.partner_search);
		enableBackBehavior();
		
		initView();
	}

	private void initView() {
		mSearchEditText = (AutoCompleteTextView) findViewById(R.id.partner_search_txt);
		// Covers both the soft keyboard's search action and Enter from a hardware keyboard.
		mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Enter on a hardware keyboard comes here on key-down and again on key-up; only the
				// key-down starts a search.
				if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
					return true;
				}
				// Both the search action and EditorInfo.IME_NULL (as sent for Enter on a hardware
				// keyboard) start a search. Only the search action reports the event as handled.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					hideInputMethod();
					quest();
					handled = true;
				} else if (actionId == EditorInfo.IME_NULL) {
					hideInputMethod();
					quest();
				}
				return handled;
			}
		});
		mSearchButton = (ImageButton) findViewById(R.id.partner_search_go_btn);
		mSearchButton.setOnClickListener(this);
		loadingView = (LoadingView) findViewById(R.id.loading_view);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.partner_search_go_btn) {
			hideInputMethod();
			quest();
		}
	}

	/**
	 * The extra name must match FIELD_SEARCH_KEY in PartnerSearchResultActivity, which reads it
	 * back.
	 */
	private void quest() {
			if (checkUserInput()) {
				String key = mSearchEditText.getText().toString();
				Intent intent = new Intent(PartnerSearchActivity.this,
						PartnerSearchResultActivity.class);
				intent.putExtra("search_key_word",
						key);
				startActivity(intent);
			}
	}

	/**
	 * Only an empty field is rejected. TextUtils.isEmpty checks length, so a keyword of spaces
	 * passes and is sent as it is.
	 */
	private boolean checkUserInput() {
		boolean result = false;
		String keyword = mSearchEditText.getText().toString();
		if (TextUtils.isEmpty(keyword)) {
			Toast.makeText(this, R.string.search_key_hint, Toast.LENGTH_SHORT)
					.show();
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * Uses the window token of whichever view has focus, and does nothing when no view has focus.
	 */
	protected void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public boolean couldLoadMore() {
		return false;
	}

	@Override
	public void onLoadMore() {
		
	}
}
