/*
 * Shows a court web page in a WebView, choosing it from the intent extra "from": "email" loads the
 * lawyer's electronic service page, and anything else loads the rules page. The back arrow only
 * finishes the activity.
 */
package com.lanbenex.lvshitong;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbenex.lvshitong.http.Constants;
import com.lanbenex.lvshitong.util.SharedPreferencesService;

/**
 * 法院网站页面：from 为 "gzgd" 时显示规则规定，为 "email" 时显示当前律师的电子送达文书
 */
public class WebViewActivity extends Activity {
	private WebView webView;
	private ImageView back;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		webView = (WebView) findViewById(R.id.webview);
		back = (ImageView) findViewById(R.id.goback);
		title = (TextView) findViewById(R.id.webview_title);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// getExtras() is used without a null check, so the activity has to be started with extras.
		// A "from" of null or any value other than "email" falls to the rules page.
		String from = getIntent().getExtras().getString("from");
		String url;
		if ("email".equals(from)) {
			title.setText("电子送达");
			// The xyyhdm read from SharedPreferencesService is appended to the query as it is,
			// with no URL encoding.
			url = Constants.SERVICE_IP + "/email?xyyhdm="
					+ new SharedPreferencesService(this).getXyyhdm();
		} else {
			title.setText("规则规定");
			url = Constants.SERVICE_IP + "/gzgd";
		}
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
}
