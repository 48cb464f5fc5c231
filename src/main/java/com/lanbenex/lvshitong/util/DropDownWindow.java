/*
 * Popup window that shows a ListView from drop_down_window, as wide as the view it drops from;
 * callers supply the adapter and the item-click listener through the two pass-through methods.
 */
package com.lanbenex.lvshitong.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanbenex.lvshitong.R;

public class DropDownWindow extends PopupWindow {

	protected ListView listView;
	
	public DropDownWindow(Context context, View parentView) {
		super(context);
		
		//设置弹出窗体的布局
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.drop_down_window, null);
		setContentView(view);
		
		//设置弹出窗体的宽和高
		setWidth(parentView.getWidth()); //获取下拉框的宽度和父组件的一致
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		
		//设置弹出窗体可以触屏
		setFocusable(true);
		setOutsideTouchable(true);
		
		//设置弹出窗体的背景
		setBackgroundDrawable(new BitmapDrawable());
		
		//设置获取list view
		listView = (ListView) view.findViewById(R.id.listView);
			
	}
	

	public void setAdapter(ListAdapter adapter){
		listView.setAdapter(adapter);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		listView.setOnItemClickListener(listener);
	}
	
}
