/*
 * An adapter for the chat message list. getCount and getItem accept a null list, and getView picks
 * a row layout from each message's type: "from" uses the from layout, and every other type, null
 * included, uses the to layout. The list is held by reference, so callers change it and then call
 * notifyDataSetChanged.
 */
package com.lanbenex.lvshitong.new12368;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbenex.lvshitong.R;

import java.util.List;

/**
 * 咨询消息列表
 */
public class ChatMsgAdapter extends BaseAdapter {
	private Context mContext;				// 上下文
	private List<ChatMsg> mList;			// 数据源
	private LayoutInflater layoutInflater;	// 布局填充器

	public ChatMsgAdapter(Context context, List<ChatMsg> list) {
		this.mContext = context;
		this.mList = list;
		this.layoutInflater = LayoutInflater.from(mContext);
	}

	/**
	 * 获取数据长度
	 */
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	/**
	 * 获取指定position数据
	 */
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	/**
	 * 获取指定position的id
	 */
	public long getItemId(int position) {
		// Ids are plain positions, so they are not stable when messages are inserted at the front.
		return position;
	}

	/**
	 * 加载布局
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused; each call inflates a new row, so a recycled row of the
		// other layout can never be shown.
		ChatMsg chatMsg = mList.get(position);
		View localview = null;
		ViewHolder viewHolder = new ViewHolder();

		// Calling equals on the literal makes a null type fall through to the to layout.
		if ("from".equals(chatMsg.getType())) {
			localview = layoutInflater.inflate(R.layout.chatmsg_from_listitem, null);
			viewHolder.sendtime = (TextView) localview.findViewById(R.id.fromsendtime);
			viewHolder.content = (TextView) localview.findViewById(R.id.fromcontent);
		} else {
			localview = layoutInflater.inflate(R.layout.chatmsg_to_listitem, null);
			viewHolder.sendtime = (TextView) localview.findViewById(R.id.tosendtime);
			viewHolder.content = (TextView) localview.findViewById(R.id.tocontent);
		}
		viewHolder.sendtime.setText(chatMsg.getSendtime());
		viewHolder.content.setText(chatMsg.getContent());
		return localview;
	}

	/**
	 * 消息item布局holder
	 */
	static class ViewHolder {
		TextView sendtime;
		TextView content;
	}
}
