/*
 * Downloads a file by HTTP POST into a "tdh" folder on external storage, shows progress in a modal
 * dialog, and then opens the file. showDownloadDialog builds the dialog and starts downloadThread.
 * The worker writes the response body in 1 KB chunks and reports to mHandler with message codes:
 * DOWNLOAD (1) for progress, DOWNLOAD_FINISH (2) when done, 3 for a non-200 status or any
 * exception, and 4 for a null URL. The worker writes progress, length and mSavePath, and the
 * handler reads them, so they must be set before the matching message is posted.
 */
package com.lanbenex.lvshitong.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.cpws.WenShuCheckActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

public class DownloadManager {

	private Context mContext;
	private String mSavePath;
	/**
	 * Percentage from 0 to 100, computed by the worker and pushed into mProgress when a DOWNLOAD
	 * message arrives.
	 */
	private int progress;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	private boolean cancelUpdate = false;
	private final static int DOWNLOAD = 1;
	private final static int DOWNLOAD_FINISH = 2;
	private String url;
	private String fileName;
	/**
	 * Content length reported by the response entity; at finish, 0 is treated as an empty document
	 * and the saved file is deleted.
	 */
	private int length;
	private FileUtils fu = new FileUtils();

	public DownloadManager(Context context, String url, String fileName) {
		this.url = url;
		this.mContext = context;
		this.fileName = fileName;
	}

	// 显示下载的进度，并下载文件
	public void showDownloadDialog() {
		// Creates and shows a dialog, so it must run on a thread with a Looper; the worker
		// dismisses the dialog when run ends, whatever the outcome.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("正在下载");
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		downloadApk();
	}

	// 下载文件（线程）
	private void downloadApk() {
		new downloadThread().start();
	}

	private class downloadThread extends Thread {
		@Override
		public void run() {
			try {
				String sdpath = "";
				// When storage is not mounted, no message is sent and the dialog is only dismissed
				// at the end.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					sdpath = Environment.getExternalStorageDirectory() + "/";
					mSavePath = sdpath + "tdh";
					if (url == null) {
						// 网络地址不对
						mHandler.sendEmptyMessage(4);
					} else {
						HttpPost request = new HttpPost(url);
						HttpClient client = CustomerHttpClient.getHttpClient();
						HttpResponse response = client.execute(request);
						if (response.getStatusLine().getStatusCode() == 200) {
							HttpEntity resEntity = response.getEntity();
							InputStream is = resEntity.getContent();
							FileOutputStream fos = null;
							try {
							length = (int) resEntity.getContentLength();
							File file = new File(mSavePath);
							if (!file.exists()) {
								file.mkdir();
							}
							File saveFile = new File(mSavePath, fileName);
							fos = new FileOutputStream(
									saveFile);
							int count = 0;
							byte[] bytes = new byte[1024];
							long time = System.currentTimeMillis();
							int len = 0;
							while ((len = is.read(bytes)) != -1
									&& !cancelUpdate) {
								fos.write(bytes, 0, len);
								count += len;
								// Example: 512000 bytes read out of a 1024000-byte body gives
								// (512000 / 1024000) * 100 = 50.
								progress = (int) (((float) count / length) * 100);
								// 更新进度
								if (System.currentTimeMillis() - time > 1000) {
									time = System.currentTimeMillis();
									mHandler.sendEmptyMessage(DOWNLOAD);
								}
							}
							// 下载完成
							if (len == -1) {
								mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							}
							} finally {
								// The nested finally closes the input stream even if closing the
								// file stream throws.
								try {
									if (fos != null) {
										fos.close();
									}
								} finally {
									is.close();
								}
							}
						} else {
							// 服务器异常
							mHandler.sendEmptyMessage(3);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// 服务器异常
				mHandler.sendEmptyMessage(3);
			}
			mDownloadDialog.dismiss();
		}

	}

	/**
	 * Built without a Looper argument, so it binds to the thread that constructs DownloadManager;
	 * messages sent by the worker are handled on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				// 打开下载的文件
				if (length != 0 && "html".equals(fileName.substring(
						fileName.lastIndexOf(".") + 1, fileName.length()))) {
					Toast.makeText(mContext, fileName + "已经成功下载到tdh文件夹下面",
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent(mContext, WenShuCheckActivity.class);
					Bundle bundle = new Bundle();
					// Local path built from mSavePath, which the worker set before posting
					// DOWNLOAD_FINISH.
					bundle.putString("url", mSavePath + "/" + fileName);
					intent.putExtras(bundle);
					mContext.startActivity(intent);

				} else if (length != 0) {
						Toast.makeText(mContext, fileName + "已经成功下载到tdh文件夹下面",
								Toast.LENGTH_LONG).show();
						Intent intent = FileUtils.
								openFile(fileName);
						mContext.startActivity(intent);
				}
				else if(length==0){
						Toast.makeText(mContext, "文书无数据，无法查看！",
								Toast.LENGTH_LONG).show();
						// Deletes the empty file the worker just wrote.
						File file = new File(mSavePath, fileName);
						file.delete();

				}
				break;
			case 3:
				// 服务器异常
				Toast.makeText(mContext, "服务器异常,无法查看！", Toast.LENGTH_LONG).show();
				break;
			case 4:
				// 网络地址不对
				Toast.makeText(mContext, "网络地址不正确，无法查看！", Toast.LENGTH_LONG)
						.show();
				break;
			default:
				break;
			}
		};
	};
}
