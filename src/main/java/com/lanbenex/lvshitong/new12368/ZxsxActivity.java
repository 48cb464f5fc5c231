/*
 * Lets the user pick a court and a consultation category from drop-down lists, type a case number,
 * and return all three to the caller. Each pick is kept on its TextView, with the name as text and
 * the code as tag. setValue splits an incoming "code_name" into those two parts, and getValue
 * joins them back. Court options come from the local configdata table under "fydm" and category
 * options from the string array zxsx_zxlb. Each list is loaded on its first tap and then cached in
 * a field. Save returns result code 1, while goback finishes without setting a result, so the
 * caller gets RESULT_CANCELED.
 */
package com.lanbenex.lvshitong.new12368;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.util.DBManager4Init;
import com.lanbenex.lvshitong.util.DropDownWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 咨询事项选择：经办法院、咨询类别、案号。
 * 法院和类别以"代码_名称"传入、传回（extra jbfy、zxlb），案号原样（extra zxah），结果码为1。
 */
public class ZxsxActivity extends Activity {
	private Context mContext;
	private ImageView goback;
	private TextView jbfy, zxlb;
	private EditText zxah;
	private Button save;
	/**
	 * A null value means the list is not loaded yet. Once filled, it is reused for every later
	 * tap.
	 */
	private List<Map<String, String>> fyList, lbList;//法院列表和咨询类别列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatonline_zxsx);
		mContext = this;
		goback = (ImageView) findViewById(R.id.goback);
		jbfy = (TextView) findViewById(R.id.jbfy);
		zxlb = (TextView) findViewById(R.id.zxlb);
		zxah = (EditText) findViewById(R.id.zxah);
		save = (Button) findViewById(R.id.save);
		// 显示当前已选的事项
		Bundle bundle = getIntent().getExtras();
		// If the activity is started without extras, both views keep null tags and empty
		// selections.
		if (bundle != null) {
			setValue(jbfy, bundle.getString("jbfy"));
			setValue(zxlb, bundle.getString("zxlb"));
			if (bundle.getString("zxah") != null) {
				zxah.setText(bundle.getString("zxah"));
			}
		}
		setClick();
	}

	/**
	 * "代码_名称"：名称写入控件文本，代码写入控件的tag
	 */
	private void setValue(TextView view, String val) {
		// Only exactly two parts are accepted: "01_A" gives tag "01" and text "A". "A" and
		// "01_A_B" leave the view untouched. split drops trailing empty strings, so "01_" yields
		// one part and is ignored too.
		if (val != null && val.split("_").length == 2) {
			view.setTag(val.split("_")[0]);
			view.setText(val.split("_")[1]);
		}
	}

	/**
	 * 取回"代码_名称"，未选择时为""
	 */
	private String getValue(TextView view) {
		// A null tag or an empty tag counts as not chosen. Either way the result is "" rather than
		// "_" plus the text.
		if (view.getTag() == null || "".equals(view.getTag().toString())) {
			return "";
		}
		// If a name contains "_", the joined value splits into more than two parts, and setValue
		// ignores it when it comes back in.
		return view.getTag().toString() + "_" + view.getText().toString();
	}

	private void setClick() {
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		jbfy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fyList == null) {
					DBManager4Init dbManager = new DBManager4Init(mContext);
					SQLiteDatabase db = dbManager.getRDb();
					// showSpinner reads each entry's "mc" and "value", so these rows are expected
					// to carry those keys.
					fyList = dbManager.queryConfigdata("fydm", db);
					// The database is opened and closed within this one tap. Later taps use the
					// cached fyList.
					dbManager.closeDB(db);
				}
				showSpinner(jbfy, fyList);
			}
		});
		zxlb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lbList == null) {
					lbList = new ArrayList<Map<String, String>>();
					for (String item : getResources().getStringArray(R.array.zxsx_zxlb)) {
						Map<String, String> map = new HashMap<String, String>();
						// Each array item is "code_name". An item without "_" splits into one
						// element, so index 1 throws ArrayIndexOutOfBoundsException.
						map.put("value", item.split("_")[0]);
						map.put("mc", item.split("_")[1]);
						lbList.add(map);
					}
				}
				showSpinner(zxlb, lbList);
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("jbfy", getValue(jbfy));
				bundle.putString("zxlb", getValue(zxlb));
				// The case number is returned exactly as typed, including when it is empty.
				bundle.putString("zxah", zxah.getText().toString());
				intent.putExtras(bundle);
				setResult(1, intent);
				finish();
			}
		});
	}

	/**
	 * 显示下拉选择框，选中后把名称（mc）写入控件文本，代码（value）写入控件的tag
	 */
	private void showSpinner(final TextView view, final List<Map<String, String>> data) {
		// The adapter wraps data itself, so the click position indexes data directly.
		SimpleAdapter adapter = new SimpleAdapter(mContext, data, R.layout.dropdown_item,
				new String[] { "mc" }, new int[] { R.id.itemName });
		// A new window is built on every tap, so nothing from an earlier drop-down is kept.
		final DropDownWindow window = new DropDownWindow(mContext, view);
		window.setAdapter(adapter);
		window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				Map<String, String> map = data.get(position);
				view.setText(map.get("mc"));
				view.setTag(map.get("value"));
				window.dismiss();
			}
		});
		window.showAsDropDown(view);
	}
}
