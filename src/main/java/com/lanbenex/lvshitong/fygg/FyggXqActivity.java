/*
 * Shows one court notice's title and HTML body for the lsh passed in the intent. createView reads
 * the extra, then starts myThread. The thread asks mHandler to show the progress dialog, fetches
 * the detail through FyggService off the main thread, and posts the result map as message 0. The
 * handler fills in the title and body on code "true", or shows msg on "false".
 */
package com.lanbenex.lvshitong.fygg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.http.FyggService;
import com.lanbenex.lvshitong.util.CustomProgressDialog;

import java.util.HashMap;

public class FyggXqActivity extends Activity {
	private Context             mContext;	
	private ImageView           goback;
	private CustomProgressDialog     dialog;
	private FyggService         fyggService;
	private TextView            bt,nr;
	private String              lsh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fyggxq);
		createView();
	}
	
	
	private void createView(){
		mContext = this;
		fyggService = new FyggService(mContext);
		dialog  = new CustomProgressDialog(mContext, "正在获取详情...");
		goback = (ImageView)findViewById(R.id.goback);
		bt = (TextView)findViewById(R.id.fygg_xq_bt);
		nr = (TextView)findViewById(R.id.fygg_xq_nr);
		Intent intent = getIntent();

		if(intent!=null){
			Bundle bundle = intent.getExtras();
			if(bundle!=null){
				// lsh stays null when the intent has no extras, and is then passed to getFyggXq
				// unchanged.
				lsh = bundle.getString("lsh")==null ? "":bundle.getString("lsh");
			}
		}
		setClick();
		myThread my = new myThread();
    	my.start();
	}
	
	
	private void initData(String bt_str,String nr_str){
		  bt.setText(bt_str);
		  // nr holds HTML, so it is rendered from its markup instead of shown raw.
		  nr.setText(Html.fromHtml(nr_str));          
	}
    
	private void setClick(){
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	public class myThread extends Thread {
		@Override
		public void run() {
			// Sent before the fetch so the dialog appears on the main thread. Both messages go to
			// one handler from one thread, so 3 is handled before 0.
			mHandler.sendEmptyMessage(3);
			Message msg = new Message();
			msg.what = 0;
			msg.obj = fyggService.getFyggXq(lsh);
			mHandler.sendMessage(msg);
		}
	}
	///////////////////////////消息处理 s/////////////////////
	private Handler mHandler = new Handler(){		
		@Override
		public void handleMessage(android.os.Message msg) {
			HashMap<String, String> temp;
			switch(msg.what){
			case 0: 
				// Dismissed for every reply, null included, so the dialog closes once the fetch
				// returns.
				dialog.dismiss();
				temp = (HashMap<String, String>)msg.obj;
				if(temp==null){
					Toast.makeText(mContext,"程序出错,请稍后再试",Toast.LENGTH_LONG).show();
				}else{
					// A missing bt or nr is shown as an empty string.
					if(temp.get("code")!=null&&temp.get("code").equals("true")){
						initData(temp.get("bt")==null?"":temp.get("bt"),temp.get("nr")==null?"":temp.get("nr"));
					}else if(temp.get("code")!=null&&temp.get("code").equals("false")){
						Toast.makeText(mContext, temp.get("msg")==null?"":temp.get("msg"), Toast.LENGTH_LONG).show();
					}
				}
				break;
			case 3:
				if(!dialog.isShowing()){
					dialog.show();
				}
				break;
			}							
		};
	};
	///////////////////////////消息处理 e//////////////////////
}
