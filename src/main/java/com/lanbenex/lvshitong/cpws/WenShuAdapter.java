/*
 * Lists court documents, and tapping a row asks for confirmation before starting a download. On
 * confirmation it passes the row's url, and a file name built from the row's ah and gs, to
 * DownloadManager, whose own dialog runs the download.
 */
package com.lanbenex.lvshitong.cpws;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.util.DownloadManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 文书列表适配器。点击一行先询问是否下载，确定后按该行的 url 下载到 tdh 文件夹，
 * 文件名为"案号.格式"（gs），html 格式下载后直接打开查看。
 */
public class WenShuAdapter extends SimpleAdapter {
	private Context mContext;
	/**
	 * This is the list given to SimpleAdapter, and rows are read from it at click time rather than
	 * when the view is bound.
	 */
	private ArrayList<HashMap<String, Object>> listData;

	public WenShuAdapter(Context context, ArrayList<HashMap<String, Object>> listData,
			int resource, String[] from, int[] to) {
		super(context, listData, resource, from, to);
		this.mContext = context;
		this.listData = listData;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// The listener is set on the whole row on each getView call and captures that call's
		// position.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, Object> map = listData.get(position);
				final String url = (String) map.get("url");
				// For example, ah "A1" and gs "pdf" give "A1.pdf". A missing key is concatenated
				// as the text "null".
				final String fileName = map.get("ah") + "." + map.get("gs");
				new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setTitle("提示")
						.setMessage("是否需要下载查看该文书？").setIcon(R.drawable.ic_launcher)
						.setNegativeButton("取 消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton("下 载", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Closes the confirmation before DownloadManager shows its own
								// dialog.
								dialog.dismiss();
								new DownloadManager(mContext, url, fileName).showDownloadDialog();
							}
						}).create().show();
			}
		});
		return view;
	}
}
