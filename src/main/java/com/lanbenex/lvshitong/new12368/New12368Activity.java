/*
 * Menu screen with three taps handled by one click listener that dispatches on view id. The back
 * arrow finishes, online chat starts ChatonlineActivity, and the hotline entry opens the dialler.
 */
package com.lanbenex.lvshitong.new12368;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbenex.lvshitong.R;

/**
 * 12368诉讼服务：在线咨询、拨打12368热线
 */
public class New12368Activity extends Activity implements View.OnClickListener {
	private ImageView goback;
	private TextView onlinechat, phonecall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new12368);
		goback = (ImageView) findViewById(R.id.goback);
		onlinechat = (TextView) findViewById(R.id.onlinechat);
		phonecall = (TextView) findViewById(R.id.phonecall);
		goback.setOnClickListener(this);
		onlinechat.setOnClickListener(this);
		phonecall.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any other id falls through the switch and nothing happens.
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.onlinechat:
			startActivity(new Intent(this, ChatonlineActivity.class));
			break;
		case R.id.phonecall:
			// 打开拨号界面，由用户确认拨打
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:12368")));
			break;
		}
	}
}
