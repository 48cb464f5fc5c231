/*
 * Lists court notices fetched page by page from FyggService, filtered by a court and a notice type
 * picked from drop-downs filled from a local config database. onRefresh resets the offset and
 * requests the first page, and onLoadMore asks for the next page at the current offset. Each
 * request runs on one background executor, and its FyggList reply returns to mHandler as message
 * 272, where it is appended to the list or replaces it, and the adapter is notified. Tapping a row
 * opens FyggXqActivity with that row's lsh, and iconupdown slides the filter form in or out.
 */
package com.lanbenex.lvshitong.fygg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.http.FyggService;
import com.lanbenex.lvshitong.util.CustomListView;
import com.lanbenex.lvshitong.util.CustomProgressDialog;
import com.lanbenex.lvshitong.util.DBManager4Init;
import com.lanbenex.lvshitong.util.DropDownWindow;
import com.lanbenex.lvshitong.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FyggActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, CustomListView.ILoadListener {

	private Context                   mContext;
	private TextView                  search;
	private View                      moreView; 			//加载更多
	private ImageView                 goback;
	private EditText                  fy,lx;
	private DropDownWindow            fyDropDownWindow,lxDropDownWindow;
	private SimpleAdapter             fyAdapter,lxAdapter,ajadapter;
	private List<Map<String, String>> fyList,lxList;
	/**
	 * Single thread, so page requests run one at a time in the order they were queued.
	 */
	private ExecutorService           executor;
	private NetworkUtils              networkUtils;
	private FyggService               fyggService;
	private CustomListView            mListView;
	private LinearLayout              layout_form;
	private ArrayList<HashMap<String, String>> listdata;
	private ImageView                 iconupdown;
	/**
	 * Row offset for the next page request. It grows by the size of each non-empty page and
	 * returns to 0 on refresh.
	 */
	private String                    fydm;
	private int                       position = 0;
	/** Bumped on each refresh; replies tagged with an older value are discarded. */
	private int                       requestSeq = 0;
	private int lastItem;
	private int currentNum;
	/**
	 * While false, loadMsg sends nothing and the handler only ends the list's loading state.
	 */
	private boolean                   visible = true; 		//页面是否可见
	
	private CustomProgressDialog      dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fygg);	
		mContext = this;
		fyggService = new FyggService(mContext);
		networkUtils = new NetworkUtils(mContext);
		executor = Executors.newSingleThreadExecutor();
		moreView = getLayoutInflater().inflate(R.layout.load, null); 		//getLayoutInflater()得到LayoutInflater在调用inflate
		
		dialog  = new CustomProgressDialog(mContext, "正在获取数据");
		
		createView();
	}
	
	private void createView(){		
		goback	     = (ImageView)findViewById(R.id.goback);
		iconupdown	 = (ImageView)findViewById(R.id.iconupdown);
		layout_form	 = (LinearLayout)findViewById(R.id.layout_form);
		fy	         = (EditText)findViewById(R.id.fy);
		lx	         = (EditText)findViewById(R.id.lx);
		search	     = (TextView)findViewById(R.id.search);
		mListView	 = (CustomListView)findViewById(R.id.ajList);
		setClick();
		// initData attaches the adapter before its onRefresh starts the first request, so replies
		// have ajadapter to notify.
		initData();
	}
	
	private void setClick(){
		goback.setOnClickListener(this);
		iconupdown.setOnClickListener(this);
		search.setOnClickListener(this);
		
		mListView.setOnItemClickListener(this);
		mListView.setLoadListener(this);
		
		fy.setOnTouchListener(new View.OnTouchListener() {
		  @Override
		  public boolean onTouch(View v, MotionEvent event) {
			// Only a finished tap (ACTION_UP) opens the list. Returning false lets the EditText
			// handle the touch as usual.
			if(event.getAction()==MotionEvent.ACTION_UP){
				// While fyDropDownWindow is null, each tap re-reads the court codes from the
				// database and builds the drop-down through showSpinner.
				if(fyDropDownWindow==null){
					initFyList();
				}else{
					fyDropDownWindow.showAsDropDown(fy);
				}
			}						
			return false;
		} 
		});
		
		lx.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if(lxDropDownWindow==null){
						initLxList();
					}else{
						lxDropDownWindow.showAsDropDown(lx);
					}
				}
				return false;  
			}  
		 });
		
	}
	
	public void initFyList(){
		DBManager4Init dbManager = new DBManager4Init(mContext);
		SQLiteDatabase db = dbManager.getRDb();
		// Each row is a map in which mc is the displayed name and value is the code stored as the
		// tag, matching the from array passed to showSpinner.
		fyList = dbManager.queryConfigdata("fydm", db);
		dbManager.closeDB(db);
		showSpinner(fyAdapter, fy, fyDropDownWindow, fyList, new String[]{"mc","value"});
	}
	
	public void initLxList(){
		DBManager4Init dbManager = new DBManager4Init(mContext);
		SQLiteDatabase db = dbManager.getRDb();
		lxList = dbManager.queryConfigdata("fylb", db);
		dbManager.closeDB(db);
		showSpinner(lxAdapter, lx, lxDropDownWindow, lxList, new String[]{"mc","value"});
	}
	
	
	/**
	 * Builds an adapter and a window when the ones passed in are null, then shows the window under
	 * view. Picking row n writes data[n].get(from[0]) into the view's text and
	 * data[n].get(from[1]) into its tag.
	 */
	private void showSpinner(SimpleAdapter adapter, final View view, DropDownWindow window, final List<Map<String, String>> data, final String[] from){
		
		if (adapter==null) {
			adapter = new SimpleAdapter(mContext,data,R.layout.dropdown_item, from,new int[] { R.id.itemName });
		}
        
        if (window==null) {
        	window = new DropDownWindow(mContext, view);
        	window.setAdapter(adapter);
        	
			// The listener needs a final reference so it can dismiss the window it belongs to.
			final DropDownWindow window_temp = window;
        	window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            	@Override
				public void onItemClick(AdapterView<?> parent, View arg1,int position, long arg3) {
            		Map<String, String> map = data.get(position);
            		((TextView) view).setText(map.get(from[0]));
            		// The tag holds the code from from[1], and loadMsg reads the tags of fy and lx as
            		// the court and type filters. The text is only what the user sees.
            		view.setTag(map.get(from[1]));
            		window_temp.dismiss();
				}
            });
        }
        window.showAsDropDown(view);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.goback: 
				finish();
				break;
			case R.id.iconupdown:
				Animation mAppShowAction = new TranslateAnimation(  
			            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,  
			            TranslateAnimation.RELATIVE_TO_SELF, 0.0F,  
			            TranslateAnimation.RELATIVE_TO_SELF, -1.0f,  
			            TranslateAnimation.RELATIVE_TO_SELF, 0.0F);  
			  
			  
			    Animation mAppHiddenAction = new TranslateAnimation(  
			            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,  
			            TranslateAnimation.RELATIVE_TO_SELF, 0.0F,  
			            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,  
			            TranslateAnimation.RELATIVE_TO_SELF, -1.0F);
			    
			    // Show slides the form from one full height above its place (-1.0 to 0 of its own
			    // height), and hide slides it back up; both take 500 ms. Visibility changes at
			    // once, and the animation draws the motion.
			    if(layout_form.getVisibility() == View.GONE){
			    	mAppShowAction.setDuration(500);  
			    	layout_form.startAnimation(mAppShowAction);  
			    	layout_form.setVisibility(View.VISIBLE);
			    }else{
			    	mAppHiddenAction.setDuration(500);
			    	layout_form.startAnimation(mAppHiddenAction);  
			    	layout_form.setVisibility(View.GONE);
			    }
			    
				break;
			case R.id.search:
				// Refreshes with the current filters, then toggles the form as a tap on iconupdown
				// would, so an open form closes after a search.
				onRefresh();
				iconupdown.performClick();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
		// List positions run one ahead of listdata: position 1 reads listdata index 0.
		if(position<=ajadapter.getCount()){
			String lsh = listdata.get(position-1).get("lsh");
			// A missing or blank lsh shows a toast instead of opening the detail screen.
			lsh = lsh==null ? "" : lsh.trim();
			if(lsh!=null&&lsh.equals("")){
				Toast.makeText(mContext, "流水号信息不全，无法显示详情", Toast.LENGTH_LONG).show();
	        }else{
				Intent intent = new Intent(mContext,FyggXqActivity.class);
				Bundle bundle = new Bundle();
		        bundle.putString("lsh", lsh);
		        intent.putExtras(bundle);
				startActivity(intent);
	        }	        
		}
	}
	
	/**
	 * 加载消息
	 * @param position
	 */
	private void loadMsg(final int position){
		if(networkUtils.isNetworkConnected()){
			if (visible){
				// Only the first page (offset 0) shows the blocking progress dialog; later page
				// loads run without it.
				if(position<1){
					dialog.show();
				}
				// Captured now so the reply carries the refresh generation it was sent for, even
				// if onRefresh runs in the meantime.
				final int seq = requestSeq;
				// The request sends an empty third argument and the offset as a decimal string,
				// for example "20" after two pages of 10 rows.
				executor.execute(new Runnable() {
					@Override
					public void run() {
						// An unset tag sends "" as the court code or notice type.
						FyggList data = fyggService.getFyggList(fy.getTag()==null ? "":fy.getTag().toString(),lx.getTag()==null ? "":lx.getTag().toString(), "", Integer.toString(position));
						// The reply, null or not, goes to mHandler as what 272 with seq in arg1.
						mHandler.obtainMessage(272,seq,0,data).sendToTarget();
					}
				});		
			}
		}else{
			// No request is made while offline; the list ends its refresh or load.
			networkUtils.openNetwork();
			// Both are ended because an offline call can come from either a refresh or a
			// load-more.
			mListView.reflashComplete();
			mListView.loadComplete();
		}
	}

	private void initData(){
		if(listdata==null){
			listdata = new ArrayList<HashMap<String, String>>();
		}
		// The adapter keeps this same list, so later clear and addAll calls change what it shows
		// once notifyDataSetChanged runs.
		listdata.clear();
        ajadapter = new SimpleAdapter(mContext,listdata, R.layout.fygg_listitem,  
                new String[] {"fy","fbrq","bt","lb"  }, new int[] { R.id.fy ,R.id.fbrq,R.id.bt,R.id.lx});
        mListView.setAdapter(ajadapter);
        onRefresh();
	}
	/////////////////////////ListView加载更多 s///////////////////////////////
	@Override
	public void onRefresh() {
		position = 0;
		requestSeq++;
	    listdata.clear();
	    // Undoes the setOver(true) that an empty or failed earlier result may have set, so loading
	    // can resume for the new query.
	    mListView.setOver(false);
		mListView.setMsg("加载更多数据...",false);
		loadMsg(position);
	}

	@Override
	public void onLoadMore() {
		loadMsg(position);		
	}
	////////////////////////ListView加载更多 e///////////////////////////////
	private void finishLoading(){
		// position stays 0 until the first page arrives, so a non-zero offset means the pending
		// call was a load-more.
		if(position>0){
			mListView.loadComplete();
		}else{
			mListView.reflashComplete();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		visible = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		visible = true;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		visible = false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		visible = false;
		if(executor!=null){
			// shutdown lets an already queued request finish but accepts no new ones. Its reply
			// then reaches the handler with visible false.
			executor.shutdown();
		}
	}
	
	///////////////////////////消息处理 s/////////////////////
	private Handler mHandler = new Handler(){		
		@Override
		public void handleMessage(android.os.Message msg) {
			FyggList temp;
			switch(msg.what){
			case 272://ListView加载更多
				// A reply sent before the latest onRefresh only ends the list's loading state and
				// leaves listdata and position unchanged.
				if(msg.arg1!=requestSeq){
					mListView.loadComplete();
					break;
				}
				if(dialog.isShowing()){
					dialog.dismiss();
				}	
				temp = (FyggList)msg.obj;
				if(visible){
					if(temp==null){
						finishLoading();
						Toast.makeText(mContext,"程序出错，未获取到数据",Toast.LENGTH_SHORT).show();
					}else{
						// Code "true" carries rows in content, and "false" carries an error text
						// in msg.
						if(temp.code!=null&&temp.code.equals("true")){
							ArrayList<HashMap<String, String>> data = temp.content;
							// A load-more page is appended and advances the offset, for example
							// from 10 to 20 for ten new rows. An empty page marks the end of data.
							if(position>0){
								if(data!=null&&data.size()>=1){
									position+=data.size();
									mListView.loadComplete();
									listdata.addAll(data);
								}else{
									mListView.setOver(true);
									mListView.loadComplete();
									mListView.setMsg("数据加载完毕",true);
								}
							}else{
								// For the first page, null content and an empty list both mark the
								// end of data, each with its own message. Otherwise the rows
								// replace listdata and position becomes the row count.
								if(data==null){
									mListView.reflashComplete();
									mListView.setOver(true);
									mListView.setMsg("数据获失败",true);
								}else if(data.size()<1){
									mListView.setOver(true);
									mListView.reflashComplete();
									mListView.setMsg("没有获取到数据",true);	
								}else{
									position+=data.size();
									listdata.clear();
									listdata.addAll(data);
									mListView.reflashComplete();
								}
							}
				            // Runs for every "true" reply so the list redraws from listdata.
				            ajadapter.notifyDataSetChanged();
						}else if(temp.code!=null&&temp.code.equals("false")){
							finishLoading();
							Toast.makeText(mContext, temp.msg==null ? "":temp.msg, Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					// The activity has stopped, so the rows are dropped and only the list's
					// loading state ends.
					finishLoading();
				}
				break;
			}
		};
	};
	///////////////////////////消息处理 e//////////////////////	
}
