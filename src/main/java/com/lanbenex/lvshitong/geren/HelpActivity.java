/*
 * Only inflates the help layout. It has no behaviour of its own, so back handling is the platform
 * default.
 */
package com.lanbenex.lvshitong.geren;

import android.app.Activity;
import android.os.Bundle;

import com.lanbenex.lvshitong.R;

/**
 * 个人中心-帮助文档页面
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}
}
