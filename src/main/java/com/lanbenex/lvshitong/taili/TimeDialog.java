/*
 * Shows ten reminder choices in a dialog styled TailiDialog; tapping one writes its label into the
 * TextView given to the constructor, stores its code as that view's tag and closes the dialog.
 * Labels run from no reminder through one week before, with codes "0" to "9" in list order.
 */
package com.lanbenex.lvshitong.taili;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lanbenex.lvshitong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeDialog extends Dialog {

	private ListView listview;
	private TextView edittext;
	private Context mContext;
	private List<Map<String, String>> listdata;

	/**
	 * edittext receives both the chosen label and its code; the dialog holds it until dismissal.
	 */
	public TimeDialog(Context context, TextView edittext) {
		super(context, R.style.TailiDialog);
		mContext = context;
		this.edittext = edittext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_time);
		listview = (ListView) findViewById(R.id.timelist);
		// listdata must be filled before the adapter is built, since the adapter is handed this
		// list.
		initData();
		SimpleAdapter adapter = new SimpleAdapter(mContext, listdata,
				R.layout.dialog_time_listitem, new String[] { "item_text",
						"item_hidden" }, new int[] { R.id.item_text,
						R.id.item_hidden });
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Both values are read back from the row's views rather than from listdata, so the
				// hidden item_hidden TextView must stay in dialog_time_listitem.
				String text = ((TextView) view.findViewById(R.id.item_text))
						.getText().toString();
				String val = ((TextView) view.findViewById(R.id.item_hidden))
						.getText().toString();
				edittext.setText(text);
				// The tag holds the code as a String, such as "2" for five minutes before, so
				// whoever reads it must parse it.
				edittext.setTag(val);
				dismiss();
			}
		});
	}

	/**
	 * Builds the rows in display order; item_text is the shown label and item_hidden the code.
	 */
	private void initData() {

		listdata = new ArrayList<Map<String, String>>();

		Map<String, String> map = new HashMap<String, String>();
		map.put("item_text", "不提醒");
		map.put("item_hidden", "0");
		listdata.add(map);

		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("item_text", "活动开始前");
		map1.put("item_hidden", "1");
		listdata.add(map1);

		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("item_text", "5分钟前");
		map2.put("item_hidden", "2");
		listdata.add(map2);

		Map<String, String> map3 = new HashMap<String, String>();
		map3.put("item_text", "10分钟前");
		map3.put("item_hidden", "3");
		listdata.add(map3);

		Map<String, String> map4 = new HashMap<String, String>();
		map4.put("item_text", "15分钟前");
		map4.put("item_hidden", "4");
		listdata.add(map4);

		Map<String, String> map5 = new HashMap<String, String>();
		map5.put("item_text", "30分钟前");
		map5.put("item_hidden", "5");
		listdata.add(map5);

		Map<String, String> map6 = new HashMap<String, String>();
		map6.put("item_text", "1小时前");
		map6.put("item_hidden", "6");
		listdata.add(map6);

		Map<String, String> map7 = new HashMap<String, String>();
		map7.put("item_text", "1天前");
		map7.put("item_hidden", "7");
		listdata.add(map7);

		Map<String, String> map8 = new HashMap<String, String>();
		map8.put("item_text", "2天前");
		map8.put("item_hidden", "8");
		listdata.add(map8);

		Map<String, String> map9 = new HashMap<String, String>();
		map9.put("item_text", "1周前");
		map9.put("item_hidden", "9");
		listdata.add(map9);

	}

}
