/*
 * A centred loading dialog whose icon spins only while the dialog is on screen. The constructor
 * sets up the layout and message. onStart starts the rotation each time the dialog is shown, and
 * onStop clears it when the dialog goes away.
 */
package com.lanbenex.lvshitong.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbenex.lvshitong.R;

/**
 * 加载对话框：转动的图标和一行提示文字。Back cancels it like any Dialog, and callers that
 * check isShowing() then drop the late result.
 */
public class CustomProgressDialog extends Dialog {

	private ImageView imageView;

	public CustomProgressDialog(Context context, String message) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.customprogressdialog);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		imageView = (ImageView) findViewById(R.id.loadingImageView);
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		// If the layout has no such text view, the message is simply not set.
		if (tvMsg != null) {
			tvMsg.setText(message);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 启动转动动画
		Animation animation = AnimationUtils.loadAnimation(getContext(),
				R.anim.loading_animation);
		imageView.startAnimation(animation);
	}

	@Override
	protected void onStop() {
		super.onStop();
		imageView.clearAnimation();
	}
}
