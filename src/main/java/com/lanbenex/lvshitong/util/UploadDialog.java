/*
 * A bottom sheet with two choices that reports the tapped one as a number through UploadInterface.
 * setUploadInterface has to be called before the dialog is shown, because onClick calls the
 * interface without checking for null.
 */
package com.lanbenex.lvshitong.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanbenex.lvshitong.R;

/**
 * 选择上传方式：1 照片（拍照或相册），2 本地文件。The choice goes to UploadInterface.upload,
 * and the caller dismisses the dialog there.
 */
public class UploadDialog extends Dialog implements View.OnClickListener {

	private UploadInterface uploadInterface;

	public interface UploadInterface {
		void upload(int type);
	}

	public UploadDialog(Context context) {
		super(context, R.style.MyDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_dialog);
		// 从底部弹出，与屏幕同宽
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// The window attributes are changed after setContentView and written back with
		// setAttributes so the new gravity and width take effect.
		getWindow().setAttributes(lp);
		// A tap outside cancels the dialog without calling upload.
		setCanceledOnTouchOutside(true);

		TextView photo = (TextView) findViewById(R.id.photo);
		TextView local = (TextView) findViewById(R.id.local);
		photo.setOnClickListener(this);
		local.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo:
			uploadInterface.upload(1);
			break;
		case R.id.local:
			uploadInterface.upload(2);
			break;
		default:
			break;
		}
	}

	public void setUploadInterface(UploadInterface uploadInterface) {
		this.uploadInterface = uploadInterface;
	}
}
