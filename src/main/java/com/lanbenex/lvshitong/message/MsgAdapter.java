/*
 * Binds Notification objects to msg_item rows and shows or hides a group header per row, depending
 * on the sort mode. A row counts as the start of a group only by comparison with the item just
 * before it, so the list must already be ordered by the same key for each group header to appear
 * once. Rows are recycled through a ViewHolder stored as the view's tag.
 */
package com.lanbenex.lvshitong.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbenex.lvshitong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表数据适配器
 * 
 * 
 */
@SuppressLint("InflateParams") 
public class MsgAdapter extends BaseAdapter{

	private Context mContext;
	private List<Notification> mList;
	private LayoutInflater layoutInflater;
	final int ORDER_BY_TIME = 1;		// 按时间排序
	final int ORDER_BY_CASE = 2;		// 按案件排序
	final int ORDER_BY_TYPE = 3;		// 按消息分类
	private int mSort = ORDER_BY_TIME;		// 排序方式
	/**
	 * Out-of-range sort values are clamped, not rejected: 0 becomes ORDER_BY_TIME (1) and 5
	 * becomes ORDER_BY_TYPE (3).
	 */
	public MsgAdapter(Context context, List<Notification> list, int sort) {
		mContext = context;
		mList = list;
		if(sort < ORDER_BY_TIME){
			sort = ORDER_BY_TIME;
		}else if(sort > ORDER_BY_TYPE){
			sort = ORDER_BY_TYPE;
		}
		mSort = sort;
		layoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mList == null ? 0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null:mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Appends rather than replaces, and creates the list if none was given. The adapter holds the
	 * same list object it was constructed with, so the caller's list grows too.
	 */
	public void update(List<Notification> list){
		if(mList == null){
			mList = new ArrayList<Notification>();
		}
		mList.addAll(list);
		this.notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		Notification msg = mList.get(position);
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.msg_item, null);
			viewHolder.typeLinear = (LinearLayout)convertView.findViewById(R.id.typeLinearLayout);
			viewHolder.orderName = (TextView)convertView.findViewById(R.id.orderName);
			viewHolder.title = (TextView)convertView.findViewById(R.id.msgTitle);
			viewHolder.content = (TextView)convertView.findViewById(R.id.content);
			viewHolder.msgTime = (TextView)convertView.findViewById(R.id.msgTime);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		String time= "";
		// A send time of nine characters or fewer is treated as missing and shown as an empty
		// string.
		if(msg.getSendTime()!=null && msg.getSendTime().length() > 9){
			time = msg.getSendTime();
		}
		// The row's position is stored on the header view and read back by the grouping code
		// below.
		viewHolder.typeLinear.setTag(position);
		viewHolder.title.setText(msg.getTitle());
		viewHolder.content.setText(msg.getContent());
		viewHolder.msgTime.setText(time);
		// 按照消息发送时间排序
		if(mSort==ORDER_BY_TIME){
			// The header shows the full send time, while the grouping below compares only the
			// first ten characters.
			viewHolder.orderName.setText(time);
			// 设置日期分组显示
			int index = (Integer) viewHolder.typeLinear.getTag();
			if(index == position){
				if (index > 0) {
					Notification preMsg = mList.get(index - 1);
					String preTime= "";
					if(preMsg.getSendTime()!=null && preMsg.getSendTime().length() > 9){
						preTime = preMsg.getSendTime().substring(0, 10);
					}
					//相邻两个数据的日期如果相同 ,第二次不显示该组
					if (preTime.equals(time.length() > 9 ? time.substring(0, 10) : time)) {
						viewHolder.typeLinear.setVisibility(View.GONE);
					} else {
						viewHolder.typeLinear.setVisibility(View.VISIBLE);
					}
				} else if (index == 0) {
					viewHolder.typeLinear.setVisibility(View.VISIBLE);
				}
			}
		}
		// 按照案件排序
		else if(mSort==ORDER_BY_CASE){
			// In case mode the title is both the grouping key and the header text.
			viewHolder.orderName.setText(msg.getTitle());
			// 设置案件分组显示
			int index = (Integer) viewHolder.typeLinear.getTag();
			if(index == position){
				if (index > 0) {
					Notification preMsg = mList.get(index - 1);
					//相邻两个数据的标题如果相同 ,第二次不显示该组
					if (preMsg.getTitle().equals(msg.getTitle())) {
						viewHolder.typeLinear.setVisibility(View.GONE);
					} else {
						viewHolder.typeLinear.setVisibility(View.VISIBLE);
					}
				} else if (index == 0) {
					viewHolder.typeLinear.setVisibility(View.VISIBLE);
				}
			}
		}
		// 按照消息类别排序
		else if(mSort==ORDER_BY_TYPE){
			viewHolder.orderName.setText(msg.getTitle());
			// 设置类别分组显示
			int index = (Integer) viewHolder.typeLinear.getTag();
			if(index == position){
				if (index > 0) {
					Notification preMsg = mList.get(index - 1);
					//相邻两个数据的类别如果相同 ,第二次不显示该组
					if (preMsg.getMsgType().equals(msg.getMsgType())) {
						viewHolder.typeLinear.setVisibility(View.GONE);
					} else {
						viewHolder.typeLinear.setVisibility(View.VISIBLE);
					}
				} else if (index == 0) {
					viewHolder.typeLinear.setVisibility(View.VISIBLE);
				}
			}
		}
		return convertView;
	}
	
	static class ViewHolder {        
		LinearLayout typeLinear;
        TextView orderName;		//分类名称：按时间排序时为时间，
        						//按案件或类别排序时为消息标题
		TextView courtName;
		TextView content;      
		TextView msgCategory;
		TextView msgTime;
		TextView title;
	}

}
