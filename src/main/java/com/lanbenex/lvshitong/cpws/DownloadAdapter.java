/*
 * Lists files with a check image on each row and lets the caller toggle one row, select all or
 * none, or delete the checked files. The selection lives only in each row map's "imageid" value,
 * which SimpleAdapter also binds to the image, so changing the map and calling
 * notifyDataSetChanged redraws the check. removeItems deletes the checked files from the tdh
 * folder on external storage and drops their rows from the shared list.
 */
package com.lanbenex.lvshitong.cpws;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.lanbenex.lvshitong.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 下载文件列表适配器。每行的 "imageid" 即勾选状态（download_check_no / download_check_yes），
 * 直接改写调用者传入的 listData，调用者从同一列表读回状态。
 */
public class DownloadAdapter extends SimpleAdapter {
	/**
	 * This is the same list object handed to SimpleAdapter, so every change made here is what the
	 * adapter shows.
	 */
	private ArrayList<HashMap<String, Object>> listData;

	public DownloadAdapter(Context context, ArrayList<HashMap<String, Object>> listData,
			int resource, String[] from, int[] to) {
		super(context, listData, resource, from, to);
		this.listData = listData;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ImageView checkbox = (ImageView) view.findViewById(R.id.download_checkbox);
		// 点击勾选框切换该行的选中状态
		checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, Object> map = listData.get(position);
				// imageid goes through toString and parseInt, so the test works whether the map
				// holds an Integer or its string form. A row without "imageid" throws here.
				if (Integer.parseInt(map.get("imageid").toString()) == R.drawable.download_check_yes) {
					map.put("imageid", R.drawable.download_check_no);
				} else {
					map.put("imageid", R.drawable.download_check_yes);
				}
				notifyDataSetChanged();
			}
		});
		return view;
	}

	/**
	 * 全选（true）或全不选（false）
	 */
	public void checkAll(boolean check) {
		for (HashMap<String, Object> map : listData) {
			map.put("imageid", check ? R.drawable.download_check_yes : R.drawable.download_check_no);
		}
		notifyDataSetChanged();
	}

	/**
	 * 删除选中的文件，并从列表中移除
	 */
	public void removeItems() {
		String mSavePath = Environment.getExternalStorageDirectory() + "/tdh";
		// Walks from the end so that removing index i does not shift rows still to be checked. For
		// example, with rows 0 and 2 checked out of 3, row 2 is removed first and then row 0.
		for (int i = listData.size() - 1; i >= 0; i--) {
			HashMap<String, Object> map = listData.get(i);
			if (Integer.parseInt(map.get("imageid").toString()) == R.drawable.download_check_yes) {
				new File(mSavePath, map.get("filename").toString()).delete();
				listData.remove(i);
			}
		}
		notifyDataSetChanged();
	}
}
