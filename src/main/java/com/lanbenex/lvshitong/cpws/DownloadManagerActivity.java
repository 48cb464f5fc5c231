/*
 * Lists the entries of the tdh folder on external storage as a checkable list and lets the user
 * open one or delete the checked ones. onCreate wires the views, builds the delete confirmation
 * dialog once and attaches the click handlers. onStart then rescans the folder into listData and
 * gives the list a fresh DownloadAdapter over that same list, so the rows are rebuilt on every
 * return to the screen. Each row's imageid value, a checkbox drawable id, doubles as its checked
 * flag, which the check-all and delete handlers read.
 */
package com.lanbenex.lvshitong.cpws;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadManagerActivity extends Activity {
	private ListView list;
	private Dialog alertDialog;
	private ImageView checkAll, delete,back;
	private DownloadAdapter downloadAdapter;
	/**
	 * Rows shared by the adapter and the click handlers; each map holds imageid (the check_no or
	 * check_yes drawable id), filename (the bare name, not the path) and filesize (formatted text,
	 * possibly empty).
	 */
	private  ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private File currentFiles[];
	private FileUtils fileUtils = new FileUtils();
	private TextView downloadAddress;
	/**
	 * Footer notice, made visible whenever listData ends up empty.
	 */
	private View moreView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downloadmanager);
		createViews();
		initDialog();
		setClick();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Cleared first so a rescan does not append to rows from an earlier start; when no card is
		// mounted, the list simply stays empty.
		listData.clear();
		if(ExistSDCard()){
			getFiles();
			if(listData.size()==0){
				moreView.setVisibility(View.VISIBLE);
			}else{
				moreView.setVisibility(View.GONE);
			}
		// The adapter is handed listData itself, so the size checks made later in the dialog read
		// the list this adapter was built on.
		downloadAdapter = new DownloadAdapter(this, listData, R.layout.download_list_item, new String[] { "imageid", "filename", "filesize" }, new int[] {
				R.id.download_checkbox, R.id.download_filename, R.id.download_filesize });
		list.setAdapter(downloadAdapter);
		}else{
			Toast.makeText(this, "没有检测到SD卡,请检查是否插入SD卡！", Toast.LENGTH_LONG).show();
		}
		
	}

	private void createViews() {
		list = (ListView) findViewById(R.id.list);
		checkAll = (ImageView) findViewById(R.id.download_checkall);
		delete = (ImageView) findViewById(R.id.download_delete);
		downloadAddress = (TextView) findViewById(R.id.download_address);
		back=(ImageView) findViewById(R.id.goback);
		moreView=getLayoutInflater().inflate(R.layout.download_head, null);
		// The footer is added here, before onStart calls setAdapter, because older ListView
		// versions reject addFooterView once an adapter is set. It is a notice, not a file: a tap on
		// it reaches no OnItemClickListener.
		list.addFooterView(moreView, null, false);
	}

	private void setClick() {
		checkAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Counts the checked rows before the first unchecked one. Example: three rows with
				// the second unchecked stop at checkNum 1 and pass true; three checked rows reach
				// 3, equal to the size, and pass false, so the button toggles. An empty list also
				// reaches 0 == 0 and passes false.
				int checkNum = 0;// 记录全选的条数
				for (Object listItem : listData) {
					if (Integer.parseInt(((HashMap<String, Object>) listItem).get("imageid").toString()) == R.drawable.download_check_no) {// 如果有一条没选中checkAll为true
						downloadAdapter.checkAll(true);
						break;
					}
					checkNum++;
				}
				if (checkNum == listData.size() && downloadAdapter != null) {
					downloadAdapter.checkAll(false);
				}

			}
		});

		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the confirmation only if some row carries the check_yes drawable, so with
				// nothing checked a tap does nothing.
				for (Object listItem : listData) {
					if (Integer.parseInt(((HashMap<String, Object>) listItem).get("imageid").toString()) == R.drawable.download_check_yes) {
						alertDialog.show();
						break;
					}
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent;
				intent= fileUtils.openFile(listData.get(position).get("filename").toString());
				startActivity(intent);
			}
		});
	}

	private void initDialog() {
		// Built once in onCreate and reused by every delete tap; the delete button relies on
		// downloadAdapter, which onStart sets, and the footer reappears if the removal leaves
		// listData empty.
		alertDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT ).setTitle("提示").setMessage("是否删除选中的文件？")
				.setIcon(R.drawable.ic_launcher).setNegativeButton("取 消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("删 除", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadAdapter.removeItems();
						if(listData.size()==0){
							moreView.setVisibility(View.VISIBLE);
						}
						dialog.dismiss();
					}
				}).create();
	}

	// /tdh本地存文件夹，检索该目录下面的文件
	private void getFiles() {
		// Builds the path from the external storage root plus tdh, shows it and lists its entries;
		// a missing folder is created with mkdir, which makes one level only, and yields no rows
		// this time.
		String mSavePath = Environment.getExternalStorageDirectory() + "/";
		mSavePath += "tdh";
		downloadAddress.setText("文件存放的位置："+mSavePath);
		File wenshu = new File(mSavePath);
		if (wenshu.exists()) {
			// listFiles can return null on an I/O error, which the loop condition guards against;
			// every entry, directories included, becomes a row that starts unchecked.
			currentFiles = wenshu.listFiles();
			for (int i = 0; currentFiles != null && i < currentFiles.length; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("imageid", R.drawable.download_check_no);// 默认图片
				map.put("filename", currentFiles[i].getName());
				FileInputStream fis=null;
				String size="";
				    try {
						 // If opening fails, for example on a directory, FileNotFoundException
						 // leaves size as the empty string and the row is still added.
						 fis = new FileInputStream(currentFiles[i]);
						 // The size is taken from the file's length once the file opens.
						 long   sizelong=currentFiles[i].length(); 
						 size=FormetFileSize(sizelong);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}finally{
						if (fis != null) {
							try {
								fis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				
				map.put("filesize",size);
				listData.add(map);
			}
		} else {
			if (!wenshu.exists()) {
				wenshu.mkdir();
			}
		}
	}

	/**
	 * Picks the unit by the thresholds 1024, 1024² and 1024³ and formats with the pattern #, which
	 * keeps no decimals and rounds half-even: 500 gives 500B, 2560 bytes is 2.5K and becomes 2K,
	 * and 3145728 gives 3M.
	 */
	public   String FormetFileSize(long fileS) {
		java.text.DecimalFormat df = new java.text.DecimalFormat("#");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576.00) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824.00) + "G";
		}
		return fileSizeString;
	}
	 /**
	  * True only for MEDIA_MOUNTED; a read-only mount reports a different state and counts as no
	  * card.
	  */
	 private boolean  ExistSDCard() {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				return true;
			} else
				return false;       	
	    }

}
