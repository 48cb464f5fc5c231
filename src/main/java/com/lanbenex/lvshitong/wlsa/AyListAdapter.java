/*
 * Adapter for the cause picker. Each HashMap row holds either a "title" or a "content" entry, and
 * the row's single TextView shows the title as-is or the content indented by four spaces. Row
 * views are reused through a ViewHolder kept in the view's tag.
 */
package com.lanbenex.lvshitong.wlsa;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbenex.lvshitong.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AyListAdapter extends BaseAdapter {
	
	private String [] keyString;//要显示的数据对象
	private int[]  valueViewID;//传入的ID，进行布局
	/**
	 * Reassigned on every getView call; each row's own holder is kept in its view's tag.
	 */
	private ViewHolder holder;
	
	private TextView textView; 
	private ArrayList<HashMap<String, String>> mAppList;
	private LayoutInflater mInflater;
	private Context mContext;
	private SharedPreferences preferences;
	

	
	public AyListAdapter(Context c, ArrayList<HashMap<String, String>> appList,int resource, int[] to,
			TextView textView2,AySpinnerDialog spinnerDialog) {
		mAppList = appList;
		mContext = c;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		valueViewID = new int[to.length];
		this.textView = textView2;
		// The ids are copied into a new array, so later changes to the caller's array do not reach
		// the adapter; getView reads only the first id.
		System.arraycopy(to, 0, valueViewID, 0, to.length);
	}
	
	  @Override  
	    public View getView(final int position, View convertView, ViewGroup parent) {  
	        // 重用convertView  
	        if (convertView != null) {  
	            holder = (ViewHolder) convertView.getTag();  
	        } else {  
	            convertView = mInflater.inflate(R.layout.ay_list_item, null);  
	            holder = new ViewHolder();  
	            holder.text =  (TextView) convertView.findViewById(valueViewID[0]);
	            convertView.setTag(holder);  
	        }  
	        
	        HashMap<String, String> dataSet = mAppList.get(position);  
	        // A row is treated as a heading when only "title" is present and as an item when only
	        // "content" is present.
	        if(dataSet.get("title")!=null&&dataSet.get("content")==null){
	        	holder.text.setText(dataSet.get("title"));

	        }else if(dataSet.get("content")!=null&&dataSet.get("title")==null){
	        	// Four leading spaces indent items under their heading; for example, content "X"
	        	// shows as "    X".
	        	holder.text.setText("    "+dataSet.get("content"));

	        }
	        return convertView;  
	    }  
	  
	  
	  
	    @Override  
	    public int getCount() {  
	        return mAppList.size();  
	    }  
	  
	    @Override  
	    public Object getItem(int position) {  
	        return mAppList.get(position);  
	    }  
	  
	    @Override  
	    public long getItemId(int position) {  
	        return position;  
	    }  
	  
	      
	      
	    private class ViewHolder {  
	        public TextView text;  
	    }  
      


	
}
