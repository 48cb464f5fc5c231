/*
 * Lets the user browse external storage and pick a file to upload, then returns the upload's name
 * and code to the calling activity. setListView lists a directory, with folders first and then
 * files, each group sorted by ComparatorList, and appends a breadcrumb header for it. Tapping a
 * folder goes down a level, and tapping a breadcrumb goes back to that level. Tapping a file
 * starts a worker thread that calls ParseXmlService.upload and reports to mHandler with what 1 to
 * show the progress dialog and what 0 to deliver the result. isGetData is shared by the click
 * listener and the handler and blocks a second upload while one runs.
 */
package com.lanbenex.lvshitong.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.wlsa.UploadResult;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class FileBrowserActivity extends Activity {
	private ListView listView;
	private LinearLayout layout;
	/**
	 * Rows backing the adapter; each map holds "wjm" (the entry's name), "size" (a formatted size,
	 * or 文件夹 for a folder) and "flag" ("wj" for a file, "wjj" for a folder).
	 */
	private ArrayList<HashMap<String, String>> data;
	private SimpleAdapter adapter;
	private ImageView goback;
	private File[] files;
	/**
	 * Directory currently listed; item clicks append an entry name to it to build the child path.
	 */
	private String currentPath = null;
	private LayoutInflater inFlater;
	private ComparatorList cmp;
	private ParseXmlService pxs;
	private CustomProgressDialog dialog;
	private Context mContext;
	// 判断是否正在上传
	private boolean isGetData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		dialog = new CustomProgressDialog(mContext, "正在上传临时文件");
		setContentView(R.layout.activity_filebrowser);
		cmp = new ComparatorList();
		initView();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listview);
		layout = (LinearLayout) findViewById(R.id.layout_wjj);
		goback = (ImageView) findViewById(R.id.back);
		setClick();
		initData();
	}

	private void initData() {
		inFlater = getLayoutInflater();
		// Listing starts at the storage root with an empty title, which addWjj shows as "SD卡".
		setListView(getSDPath(), "");

	}

	private void setClick() {
		// 返回
		goback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FileBrowserActivity.this.finish();
			}

		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// 如果点击的是文件
				if (data.get(position).get("flag").equals("wj")) {
					final String filePath = new StringBuilder(currentPath)
							.append("/").append(data.get(position).get("wjm"))
							.toString();
					// The flag is set here on the UI thread before the thread starts, so a second
					// tap made before the worker runs is also ignored.
					if (isGetData == false) {
						isGetData = true;
						Thread thread = new Thread() {
							public void run() {
								super.run();
								// Message 1 shows the progress dialog; message 0 carries the
								// UploadResult, which may be null, back to the UI thread.
								mHandler.sendEmptyMessage(1);
								Message message = new Message();
								message.what = 0;
								message.obj = ParseXmlService.upload(filePath);
								// 发送消息 修改UI线程中的组件
								mHandler.sendMessage(message);
							}
						};
						thread.start();
					}

				}// 如果点击的是文件夹
				else {
					String wjjmc = data.get(position).get("wjm");
					setListView(new StringBuilder(currentPath).append("/")
							.append(wjjmc).toString(), wjjmc);
				}
			}
		});
	}

	// 添加ListView
	private void setListView(String filePath, String fileName) {
		data = getFileList(filePath);
		// getFileList returns null when storage is not mounted, and the empty list keeps the
		// adapter usable.
		if (data == null) {
			data = new ArrayList<HashMap<String, String>>();
		}
		adapter = new SimpleAdapter(mContext, data, R.layout.file_wj_item,
				new String[] { "wjm", "size" }, new int[] { R.id.wjm,
						R.id.size });
		listView.setAdapter(adapter);
		// Set after listing, so it holds the requested path even when the directory could not be
		// read.
		currentPath = filePath;
		addWjj(fileName);
	}

	// 添加文件夹头
	private void addWjj(String wjjmc) {
		View view = inFlater.inflate(R.layout.file_wjj_item, null, false);
		TextView textView = (TextView) view.findViewById(R.id.wjjmc);
		textView.setText(wjjmc.equals("") ? "SD卡" : wjjmc);
		// Captures this level's path, so a later tap on the header lists exactly this directory
		// again.
		final String filePath = currentPath;
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setListView(filePath, wjjmc);

				// setListView has already appended a new header, so this removes the tapped header
				// and every header after it except the new one. Example: with headers [SD, A, B],
				// tapping A at index 1 first adds A', giving 4 children; removeViews(1, 4 - 1 - 1)
				// then drops A and B, leaving [SD, A'].
				layout.removeViews(layout.indexOfChild(view),
						layout.getChildCount() - layout.indexOfChild(view) - 1);
			}

		});
		layout.addView(view);
	}

	/**
	 * @param filePath
	 * @return 获取文件名、文件大小列表
	 */
	public ArrayList<HashMap<String, String>> getFileList(String filePath) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		ArrayList<HashMap<String, String>> list_wjj = new ArrayList<HashMap<String, String>>();
		ArrayList<HashMap<String, String>> list_wj = new ArrayList<HashMap<String, String>>();

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File f = new File(filePath);
			files = f.listFiles();
			if (files != null) {
				currentPath = f.getPath();
				for (int i = 0; i < files.length; i++) {
					File temp = files[i];
					HashMap<String, String> maps = new HashMap<String, String>();
					if (temp.isFile()) {
						// The map is added before its size is read, so that a failure can drop it
						// as the last entry.
						list_wj.add(maps);
						try {
							maps.put("size", getFileSizes(temp));
							maps.put("flag", "wj");
						} catch (Exception e) {
							e.printStackTrace();
							// A file whose size can't be read is left out of the listing.
							list_wj.remove(list_wj.size() - 1);
							continue;
						}

					} else {
						list_wjj.add(maps);
						maps.put("size", "文件夹");
						maps.put("flag", "wjj");
					}
					maps.put("wjm", files[i].getName());

				}
				// Folders and files are sorted separately and then joined with the folders first.
				Collections.sort(list_wjj, cmp);
				Collections.sort(list_wj, cmp);
				list.addAll(list_wjj);
				list.addAll(list_wj);
			}
			Log.d("list", list.toString());
		} else {
			list = null;
		}
		return list;
	}

	/**
	 * 
	 * @param f
	 * @return 得到文件大小
	 */
	public String getFileSizes(File f) throws Exception {
		long s = 0;
		// A path that does not exist is created as an empty file and reported as size 0.
		if (f.exists()) {
			s = f.length();
		} else {
			f.createNewFile();
			System.out.println("文件不存在");
		}
		String size = FormetFileSize(s);
		return size;
	}

	/**
	 * 
	 * @param fileS
	 * @return 格式化文件大小
	 */
	public String FormetFileSize(long fileS) {// 转换文件大小
		// "#.00" always prints exactly two decimals and no forced integer digit: 1536 bytes gives
		// 1536 / 1024 = 1.5, shown as "1.50K", and 0 bytes gives ".00B". The unit thresholds are
		// 1024, 1024² and 1024³.
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

	/**
	 * @return 获取SD卡根目录路径
	 */
	public String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory(); // 获取根目录
		}
		// Returns "" when storage is not mounted; listing that path then gives an empty list.
		return sdDir == null ? "" : sdDir.toString();

	}

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dialog.dismiss();
				UploadResult temp = (UploadResult) msg.obj;
				if (temp != null) {
					// A non-empty code means success: the name and code go back with result code 1
					// and the activity closes; otherwise the result's msg, if present, is shown.
					if (temp.code != null && !temp.code.equals("")) {
						Bundle bundle = new Bundle();
						bundle.putString("fileName", temp.name);
						bundle.putString("fileCode", temp.code);
						Intent intent = new Intent();
						intent.putExtras(bundle);
						FileBrowserActivity.this.setResult(1, intent);
						FileBrowserActivity.this.finish();
					} else if (temp.msg != null) {

						Toast.makeText(mContext, temp.msg, Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(mContext, "上传失败，请稍后重试！",
							Toast.LENGTH_LONG).show();
				}
				// Cleared on every outcome of case 0, so file taps can start another upload.
				isGetData = false;
				break;
			case 1:
				isGetData = true;
				if (!dialog.isShowing())
					dialog.show();
				break;

			}

		}

	};

}
