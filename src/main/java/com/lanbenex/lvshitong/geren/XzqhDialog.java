/*
 * Shows a titleless dialog that lists region names in a grid, taking each entry's "mc" from the
 * caller's list of maps. A tap shows a toast with the name, dismisses the dialog and hands the
 * tapped position to the caller's MyListener. The caller maps that index back to its own entry.
 */
package com.lanbenex.lvshitong.geren;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;

import java.util.List;
import java.util.Map;

/**
 * 所在地选择框：按格子列出行政区划（configdata xzqh）的名称，点击后回调其序号。
 */
public class XzqhDialog extends Dialog implements AdapterView.OnItemClickListener{

	private GridView xzqh_grid;
	private List<Map<String,String>> list;
	private Context mContext;

	public XzqhDialog(Context context,MyListener listener,List<Map<String,String>> list) { 
		super(context); 
		mContext=context;
		this.listener=listener;
		this.list=list;
	}

	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		// requestWindowFeature has to come before setContentView. Android throws if a feature is
		// requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_xzqh); 
		xzqh_grid=(GridView)findViewById(R.id.xzqh_grid);
		xzqh_grid.setAdapter(new SimpleAdapter(mContext, list, R.layout.dialog_xzqh_item,
				new String[]{"mc"}, new int[]{R.id.xzqh_item_mc}));
		xzqh_grid.setOnItemClickListener(this);
	}

//响应点击事件获取选中的所在地，并且回调
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Toast.makeText(mContext, "你选择了"+list.get(position).get("mc"), Toast.LENGTH_SHORT).show();
		this.dismiss();
		// The grid position equals the index into list, because the adapter is built directly on
		// that list.
		listener.refreshPriorityUI(position);
	}
	private MyListener listener;
	public  interface MyListener{
			public void refreshPriorityUI(int index);
	}
}
