/*
 * Dialog that lists cause headings and items through AyListAdapter and writes the tapped entry's
 * text into the TextView or EditText given at construction, then closes. Row 0 is refused with a
 * toast. For later rows, the title or the content is copied, whichever of the two is the only one
 * present.
 */
package com.lanbenex.lvshitong.wlsa;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AySpinnerDialog extends Dialog{

	private ListView listViewPop;
	private ArrayList<HashMap<String, String>> list;
	private Context context;
	private TextView textView;
	private EditText editText;

	public AySpinnerDialog(Context context,ArrayList<HashMap<String,String>> list,TextView textView,int theme) {
		super(context, theme);
		this.context = context;
		this.list = list;
		this.textView = textView;
	}
	/**
	 * Each constructor sets only one target, so the other field stays null and onItemClick writes
	 * to whichever one was given.
	 */
	public AySpinnerDialog(Context context,ArrayList<HashMap<String,String>> list,EditText editText,int theme) {
		super(context, theme);
		this.context = context;
		this.list = list;
		this.editText = editText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spinner_list);
		listViewPop = (ListView) findViewById(R.id.listview_pop);
		// The layout id and row id given here match what AyListAdapter inflates and looks up.
		AyListAdapter listAdapter = new AyListAdapter(context, list, R.layout.ay_list_item, new int[]{R.id.ay_item_textview},textView,this);
		listViewPop.setAdapter(listAdapter);
		listViewPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Position 0 is never accepted; tapping it leaves the dialog open and asks for a
				// specific cause.
				if(position==0){
					Toast.makeText(context, "请选择具体的案由！", Toast.LENGTH_LONG).show();
				}else {
					HashMap<String, String> map = list.get(position);
					if(map.get("title")!=null&&map.get("content")==null){
						if(textView!=null){
							textView.setText(map.get("title"));	
						}else if(editText!=null){
							editText.setText(map.get("title"));
						}
						
					}else if(map.get("content")!=null&&map.get("title")==null){
						// Content is written without the four-space indent the adapter adds for
						// display.
						if(textView!=null){
							textView.setText(map.get("content"));	
						}else if(editText!=null){
							editText.setText(map.get("content"));
						}
						
					}
					// Reached for every row past 0, including one whose map matched neither
					// branch, which closes the dialog without writing any text.
					AySpinnerDialog.this.dismiss();
				}
				
			}
		});
	}
	
}
