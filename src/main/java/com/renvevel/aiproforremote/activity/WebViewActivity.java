package com.renvevel.aiproforremote.activity;

import android.webkit.WebView;

import com.renvevel.aiproforremote.ait.R;
import com.renvevel.aiproforremote.app.BaseActivity;

/**
 * Shows the document whose address the caller passes in "intent-extra_PDF_URI".
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected int getContentViewId() {
		return R.layout.act_webview;
	}

	@Override
	protected void initWidget() {
		((WebView) findViewById(R.id.webview_wv)).loadUrl(getIntent().getStringExtra("intent-extra_PDF_URI"));
	}
}
