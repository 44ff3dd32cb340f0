/*
 * Shows the "html" intent extra in a WebView, loading it as a web address or rendering it as an
 * inline HTML document.
 */
package com.alvetix.rbwdjdo.module.base.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.alvetix.rbwdjdo.R;
import com.alvetix.rbwdjdo.activity.BaseActivity;

/**
 * 网页: 显示 "html" 网址或网页内容
 */
public class EmbedHtmlActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_embed_html);
		WebView webView = (WebView) findViewById(R.id.embed_html_wv);
		String html = getIntent().getStringExtra("html");
		// Any value beginning with "http", "https" included, goes to loadUrl; text such as
		// "<p>hi</p>" is rendered inline instead.
		if (html.startsWith("http")) {
			webView.loadUrl(html);
		} else {
			webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		}
	}
}
