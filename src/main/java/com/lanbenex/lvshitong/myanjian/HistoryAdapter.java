/*
 * List adapter for case history rows, each showing a case number, an application time and a state
 * label. The from array names the map keys for those three columns, in that order. One constructor
 * takes the caller's list and keys; the other fills a built-in sample list under the keys ah, time
 * and state. getView recycles row views through a ViewHolder stored as the view's tag and turns
 * known state codes into colored labels.
 */
package com.lanbenex.lvshitong.myanjian;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbenex.lvshitong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class HistoryAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;
	private LayoutInflater layoutInflater;
	/**
	 * Map keys for the ah, time and state columns, read at indexes 0, 1 and 2, so it needs at
	 * least three entries.
	 */
	private String[] from;

	public HistoryAdapter(Context context, List<Map<String, String>> list, String[] from) {
		this.context = context;
		// Kept by reference; getCount and getView read it on each call, so caller changes appear
		// after notifyDataSetChanged.
		this.list = list;
		this.from = from;
		this.layoutInflater = LayoutInflater.from(this.context);
	}

	/**
	 * Fills list with fixed sample rows under the keys ah, time and state, and sets from to those
	 * keys.
	 */
	public HistoryAdapter(Context context) {
		this.context = context;
		this.from = new String[] { "ah", "time", "state" };
		this.layoutInflater = LayoutInflater.from(this.context);
		initData();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, String> map = list.get(position);
		ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();
			// Inflated without a parent, so the item layout's root layout parameters are not
			// applied.
			convertView = layoutInflater.inflate(R.layout.aj_history_item, null);
			viewholder.ah = (TextView) convertView.findViewById(R.id.ah);
			viewholder.time = (TextView) convertView.findViewById(R.id.time);
			viewholder.state = (TextView) convertView.findViewById(R.id.state);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.ah.setText(map.get(from[0]));
		viewholder.time.setText("申请时间:" + map.get(from[1]));
		String state = map.get(from[2]);
		// State codes 10, 20 and 30 map to a label and a yellow, red or green background. Any
		// other value is shown as is, with no background.
		if ("10".equals(state)) {
			viewholder.state.setText("待处理");
			viewholder.state.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sq_state_bg_yellow));
		} else if ("20".equals(state)) {
			viewholder.state.setText("退回");
			viewholder.state.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sq_state_bg_red));
		} else if ("30".equals(state)) {
			viewholder.state.setText("已接收");
			viewholder.state.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sq_state_bg_green));
		} else {
			viewholder.state.setText(state);
			// Clearing the background matters because a recycled view may still carry a colored
			// background from a row it showed before.
			viewholder.state.setBackgroundDrawable(null);
		}
		return convertView;
	}

	/**
	 * Replaces list with seven sample rows. Their state values are labels rather than the codes
	 * 10, 20 or 30, so getView shows them as is with no background.
	 */
	public void initData() {
		list = new ArrayList<Map<String, String>>();

		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("ah", "(2014)宁民初字12345号");
		map1.put("time", "2015-09-01 10:10:10");
		map1.put("state", "待处理");

		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("ah", "(2014)宁民初字12045号");
		map2.put("time", "2015-09-01 10:10:10");
		map2.put("state", "已处理");

		Map<String, String> map3 = new HashMap<String, String>();
		map3.put("ah", "(2014)宁民初字12005号");
		map3.put("time", "2015-09-06 10:10:10");
		map3.put("state", "已处理");

		Map<String, String> map4 = new HashMap<String, String>();
		map4.put("ah", "(2014)宁民初字10205号");
		map4.put("time", "2015-10-06 10:10:10");
		map4.put("state", "待处理");

		Map<String, String> map5 = new HashMap<String, String>();
		map5.put("ah", "(2014)宁民初字10105号");
		map5.put("time", "2015-10-16 10:10:10");
		map5.put("state", "待处理");

		Map<String, String> map6 = new HashMap<String, String>();
		map6.put("ah", "(2014)宁民初字10205号");
		map6.put("time", "2015-08-16 10:10:10");
		map6.put("state", "已处理");

		Map<String, String> map7 = new HashMap<String, String>();
		map7.put("ah", "(2014)宁民初字10105号");
		map7.put("time", "2015-09-16 10:10:10");
		map7.put("state", "已处理");

		list.add(map1);
		list.add(map2);
		list.add(map3);
		list.add(map4);
		list.add(map5);
		list.add(map6);
		list.add(map7);
	}

	/**
	 * Caches the three TextViews so a recycled row skips findViewById.
	 */
	class ViewHolder {
		TextView ah;
		TextView time;
		TextView state;
	};

}
