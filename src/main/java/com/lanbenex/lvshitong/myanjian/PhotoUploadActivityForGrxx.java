/*
 * Reuses the parent photo picker unchanged and replaces only its upload step.
 */
package com.lanbenex.lvshitong.myanjian;

import android.content.Intent;
import android.os.Bundle;

/**
 * 与PhotoUploadActivity相同的选照片/拍照页面，但不上传：选中或拍好的照片以结果码1和其路径（filePath）
 * 返回给调用者。
 */
public class PhotoUploadActivityForGrxx extends PhotoUploadActivity {

	@Override
	protected void upload(String filePath) {
		Bundle bd = new Bundle();
		bd.putString("filePath", filePath);
		Intent intent = new Intent();
		intent.putExtras(bd);
		// Uses result code 1 rather than RESULT_OK (-1), so callers have to test for 1.
		setResult(1, intent);
		finish();
	}
}
