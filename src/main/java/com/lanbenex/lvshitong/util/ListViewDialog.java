/*
 * A list dialog whose constructor only stores the adapter and listener. onCreate, which runs on
 * the first show, inflates the layout and hands both to its ListView, so position and id reach the
 * caller's listener unchanged.
 */
package com.lanbenex.lvshitong.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanbenex.lvshitong.R;

/**
 * 列表选择对话框：shows the adapter's rows and hands a tapped row to the listener, which
 * dismisses the dialog itself.
 */
public class ListViewDialog extends Dialog {

	private ListAdapter adapter;
	private AdapterView.OnItemClickListener listener;

	public ListViewDialog(Context context, ListAdapter adapter,
			AdapterView.OnItemClickListener listener) {
		super(context, R.style.MyDialog);
		this.adapter = adapter;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_list);
		ListView listView = (ListView) findViewById(R.id.dialog_listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);
	}
}
