/*
 * Shows a dialog listing the rows that DBManager4Init.queryConfigdata returns for "dzjfl". When
 * the user confirms, it writes the chosen rows back into the EditText passed to the constructor.
 * onCreate loads the rows through initData before building the SimpleAdapter, which shows each
 * row's "mc" value. Confirm joins the checked rows' "mc" values into the field's text and their
 * "value" values into its tag, then dismisses; close dismisses without touching the field.
 */
package com.lanbenex.lvshitong.wsyj;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.util.DBManager4Init;

import java.util.List;
import java.util.Map;

public class SqnrDialog extends Dialog{
	
	private Context mContext;
	private List<Map<String, String>> listdata;
	private ListView listview;
	private EditText edittext;
	private Button close,confirm;

	public SqnrDialog(Context context,EditText et) {
		super(context, R.style.TailiDialog);
		mContext = context;
		edittext = et;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sqnr);
		listview = (ListView) findViewById(R.id.sqnrlist);
		close = (Button) findViewById(R.id.close);
		confirm = (Button) findViewById(R.id.confirm);
		
		initData();
		
		SimpleAdapter adapter = new SimpleAdapter(mContext, listdata, R.layout.dialog_sqnr_listitem, new String[]{"mc"}, new int[]{R.id.item_text}); 
		listview.setAdapter(adapter);
		
		close.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dismiss();
			}});
		
		confirm.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				StringBuilder sbtext = new StringBuilder();
				StringBuilder sbval  = new StringBuilder();
				SparseBooleanArray checkedArray = listview.getCheckedItemPositions();
				// Only positions whose flag is true are kept, and each is followed by a comma. For
				// example, checking rows 0 and 2 labelled A and C gives the text "A,C," and a tag
				// holding their values in the same order.
				for(int i=0;i<checkedArray.size();i++) { 
					//如果开始选择的值为true则表明已经被选择  
		            if(checkedArray.valueAt(i)) {  
		            	sbtext.append(listdata.get(checkedArray.keyAt(i)).get("mc")).append(",");
		            	sbval.append(listdata.get(checkedArray.keyAt(i)).get("value")).append(",");
		            }  
		        } 
				edittext.setText(sbtext.toString());
				edittext.setTag(sbval.toString());
				dismiss();
			}});
	}
	
	private void initData(){
		DBManager4Init dbm = new DBManager4Init(mContext);
		SQLiteDatabase db = dbm.getRDb();
		// This must run before the adapter is made in onCreate, because listdata is null until it
		// returns.
		listdata = dbm.queryConfigdata("dzjfl", db);
		dbm.closeDB(db);
	}
}
