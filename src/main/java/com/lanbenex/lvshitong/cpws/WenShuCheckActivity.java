package com.lanbenex.lvshitong.cpws;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lanbenex.lvshitong.R;

import java.io.File;

public class WenShuCheckActivity extends Activity {
	private WebView webView;
	private String url;
	private ImageView wsgl;
	private ImageView back;
	/**
	 * Needs an extra "url" holding a local file path. Without extras, getExtras returns null and
	 * reading the path throws.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wenshucheck);
		webView=(WebView)findViewById(R.id.webview);
		Bundle bundle=this.getIntent().getExtras();
		url=bundle.getString("url");
		back=(ImageView)findViewById(R.id.goback);
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				WenShuCheckActivity.this.finish();
			}
			
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		WebSettings webSettings=webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// The file is loaded again each time the activity becomes visible.
		webView.loadUrl("file://"+url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The file is deleted when the activity is left, so the same path cannot be shown again
		// afterwards. A rotation recreates it with the same path, so the file stays then.
		if (isFinishing()) {
			File delete=new File(url);
			delete.delete();
		}
	}
	
}
