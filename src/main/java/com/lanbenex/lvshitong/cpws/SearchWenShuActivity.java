/*
 * Collects filter values for a document search and passes them to WenShuActivity. The court and
 * case-type fields are TextViews that open a drop-down list on tap; choosing an entry writes its
 * display name into the view's text and its code into the view's tag. The court list is read from
 * the local database on the first tap and kept in fyList, while the case types are a fixed list
 * built on the first tap. The search button sends the two tags plus the three typed fields in a
 * Bundle, and the reset button blanks texts and tags alike.
 */
package com.lanbenex.lvshitong.cpws;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
 * 文书查询页面
 *
 */

public class SearchWenShuActivity extends FragmentActivity{
	
	private Context mContext;
	private Button reset,search;
	private TextView textViewfy,textViewlx;
	private JsFyData jsFyData;
	private EditText ah,dsr,ay;
	private ImageView back;
	
	private List<Map<String,String>> fyList,lxList;//法院列表和案件类型列表LIST数据对象
	private SimpleAdapter fyAdapter,lxAdapter;
	private DropDownWindow fyWin,lxWin;
	private ArrayList<String> ajlxList;//存放案件类型
	private DBManager4Init dbManager=null;//数据库连接管理
	private ArrayList<HashMap<String, String>> fyData;//法院数据
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wenshuchaxun);
		mContext=this;
		// Created once here and used only when the court list is first loaded.
		dbManager=new DBManager4Init(mContext);
		createView();
		setClick();
	}
	
	/**
	 * 页面控件初始化
	 */
	private void createView() {
		search=(Button) findViewById(R.id.wenshuchaxun_search);//查询按钮
		reset=(Button) findViewById(R.id.wenshuchaxun_reset);//重置按钮
		textViewfy=(TextView) findViewById(R.id.textview_fy);//法院
		textViewlx=(TextView) findViewById(R.id.textview_lx);//类型
		//输入框
		ah=(EditText) findViewById(R.id.wenshuchaxun_ah);
		dsr=(EditText) findViewById(R.id.wenshuchaxun_dsr);
		ay=(EditText) findViewById(R.id.wenshuchaxun_ay);
		back=(ImageView) findViewById(R.id.goback);
	}
	
	private void setClick() {
		search.setOnClickListener(new View.OnClickListener() {//查询按钮逻辑控制
			@Override
			public void onClick(View v) {
				String fy=textViewfy.getText().toString();//法院
				String lx=textViewlx.getText().toString();//类型
				String ah1=ah.getText().toString();
				String dsr1=dsr.getText().toString();
				String ay1=ay.getText().toString();
				Intent intent=new Intent(SearchWenShuActivity.this,WenShuActivity.class);
				Bundle bundle=new Bundle();
				// The codes come from the tags, not the displayed names; a tag never set (null)
				// and one cleared by reset both become the empty string, as does choosing 所有,
				// whose code is empty.
				bundle.putString("fy", textViewfy.getTag()!=null?textViewfy.getTag().toString():"");
				bundle.putString("lx", textViewlx.getTag()!=null?textViewlx.getTag().toString():"");
				bundle.putString("ah", ah1);
				bundle.putString("dsr", dsr1);
				bundle.putString("ay", ay1);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		//重置按钮的逻辑处理
		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tags are cleared along with the texts so a later search does not send codes the
				// user no longer sees.
				textViewfy.setText("");
				textViewlx.setText("");
				textViewfy.setTag("");
				textViewlx.setTag("");
				ah.setText("");
				dsr.setText("");
				ay.setText("");
			}
		});
		//返回按钮逻辑处理
		back.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		//各级法院选择逻辑
		textViewfy.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Queried only while fyList is null, so the database is read once and the handle
				// is closed right after; the rows use mc as the shown name and value as the code.
				if(fyList==null){
					SQLiteDatabase db=dbManager.getRDb();
					fyList=dbManager.queryConfigdata("fydm",db); 
					dbManager.closeDB(db);
				}
				showSpinner(fyAdapter, textViewfy, fyWin, fyList, new String[]{"mc","value"});
			}
		});
		//案件类型选择逻辑和方法
		textViewlx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(lxList==null){
					// Codes are fixed, for example 民事 carries lxdm 2 and 行政 carries 6; the first
					// entry, 所有, has an empty code and so sends the same empty lx as making no
					// choice.
					lxList=new ArrayList<Map<String,String>>();
					Map<String,String> ah=new HashMap<String, String>();
					ah.put("lxdm", "");
					ah.put("lx", "所有");
					Map<String,String> ah1=new HashMap<String, String>();
					ah1.put("lxdm", "1");
					ah1.put("lx", "刑事");
					Map<String,String> ah2=new HashMap<String, String>();
					ah2.put("lxdm", "2");
					ah2.put("lx", "民事");
					Map<String,String> ah3=new HashMap<String, String>();
					ah3.put("lxdm", "6");
					ah3.put("lx", "行政");
					Map<String,String> ah4=new HashMap<String, String>();
					ah4.put("lxdm", "7");
					ah4.put("lx", "赔偿");
					Map<String,String> ah5=new HashMap<String, String>();
					ah5.put("lxdm", "8");
					ah5.put("lx", "执行");
					Map<String,String> ah6=new HashMap<String, String>();
					ah6.put("lxdm", "9");
					ah6.put("lx", "其他");
					lxList.add(ah);
					lxList.add(ah1);
					lxList.add(ah2);
					lxList.add(ah3);
					lxList.add(ah4);
					lxList.add(ah5);
					lxList.add(ah6);
				}
					showSpinner(lxAdapter, textViewlx, lxWin,lxList, new String[]{"lx","lxdm"});
			}
		});
	}
	/**
	 * 显示下拉选择框，选中后把名称写入控件文本，代码写入控件的tag
	 */
	private void  showSpinner(SimpleAdapter adapter,final View view,DropDownWindow window,final  List<Map<String,String>> data,final String[] from) {
		// from[0] names the key shown in each row and written to the text, and from[1] names the
		// key written to the tag; only from[0] is bound, since the target id array has one entry.
		// Example: picking 刑事 sets the text to 刑事 and the tag to 1.
		if(adapter==null){
			adapter=new SimpleAdapter(mContext, data, R.layout.dropdown_item, from, new int[]{R.id.itemName});
		}
		if(window==null){
			window=new DropDownWindow(mContext, view);
			window.setAdapter(adapter);
			// A final copy lets the listener below dismiss this window after a pick.
			final DropDownWindow window_temp=window;
			window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
					// position indexes data directly, the same list the adapter was built on.
					Map<String,String> temp=data.get(position);
					((TextView)view).setText(temp.get(from[0]));
					view.setTag(temp.get(from[1]));
					window_temp.dismiss();
				}
			}); 
		}
		window.showAsDropDown(view);
	}
}
