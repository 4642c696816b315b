/*
 * Shows the page from the "key_url" extra in a WebView built in code, with the title from
 * "key_title".
 */
package com.dorvevio;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页页面：标题 "key_title"，在本页面内打开 "key_url"。
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableBackBehavior();
		setTitle(getIntent().getStringExtra("key_title"));
		WebView webView = new WebView(this);
		// Links open inside this view instead of the browser.
		webView.setWebViewClient(new WebViewClient());
		// The WebView itself is the whole content view; no layout resource is used.
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("key_url"));
	}
}
