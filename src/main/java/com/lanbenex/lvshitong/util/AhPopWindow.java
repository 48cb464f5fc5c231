package com.lanbenex.lvshitong.util;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lanbenex.lvshitong.R;

import java.util.List;
import java.util.Map;

/**
 * 案号下拉框：lists the "ah" of each case under the anchor TextView. A pick puts the case's ah
 * into the TextView as text and its lsh as tag.
 */
public class AhPopWindow extends DropDownWindow {

	private TextView ahView;

	public AhPopWindow(Context context, TextView ahView, final List<Map<String, String>> ahList) {
		super(context, ahView);
		this.ahView = ahView;
		setAdapter(new SimpleAdapter(context, ahList, R.layout.dropdown_item,
				new String[] { "ah" }, new int[] { R.id.itemName }));
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> map = ahList.get(position);
				AhPopWindow.this.ahView.setText(map.get("ah"));
				AhPopWindow.this.ahView.setTag(map.get("lsh"));
				dismiss();
			}
		});
	}

	public void show() {
		showAsDropDown(ahView);
	}
}
