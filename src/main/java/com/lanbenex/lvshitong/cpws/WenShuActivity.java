/*
 * Shows a paged list of search results, fetched with the five filters passed in the intent extras
 * and a page number. At start a background thread waits for window focus, asks the handler to show
 * a waiting popup (message 3), fetches page one and posts it as message 2, which the handler binds
 * to the list through loaddata. Once scrolling stops with the footer in view, message 0 runs
 * loadMoreData, which fetches the next page on its own thread and answers with message 1 (no more
 * rows) or 4 (rows added). The fields count, position and currentNum are shared by these steps and
 * decide when the next page is asked for.
 */
package com.lanbenex.lvshitong.cpws;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.util.ParseXmlService;

import java.util.ArrayList;
import java.util.HashMap;

public class WenShuActivity extends Activity implements OnScrollListener{
	private static final String TAG="WenShuActivity";
	private View moreView;
	/**
	 * Index of the last visible list row as reported by onScroll; the footer counts as a row.
	 */
	private int lastItem;
	/**
	 * Number of rows loaded so far, which is also the index the footer sits at in the list.
	 */
	private int count;
	private myThread myThread;
	private PopupWindow popup;
	private int everyPaperNum=3;				//每页显示3条记录
	private int position=1;						//当前加载页数
	private int currentNum=0;					//实际加载的条数
	private ArrayList<HashMap<String, Object>> listData=new ArrayList<HashMap<String,Object>>();//获取的数据集合
	private boolean flag;						//当前页面是否可见
	/**
	 * Checked and set on the main thread in loadMoreData but cleared on the fetch thread, hence
	 * volatile.
	 */
	private volatile boolean loading;
	private ParseXmlService pxs=new ParseXmlService();
	private WenShuAdapter adapter;
	private ListView listView;
	private ImageView back;
	//搜索条件
	private String court="";
	private String type="";
	private String ah="";
	private String person="";
	private String origin="";
	private ImageView check;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_caipanwenshu);
		final LayoutInflater inflater = getLayoutInflater();
		Intent intent=this.getIntent();
		Bundle bundle=intent.getExtras();
		// Any filter whose key is absent stays an empty string and is still passed to the fetch.
		if(bundle!=null){
			if(bundle.containsKey("fy")){
				court=bundle.getString("fy");
			}
			if(bundle.containsKey("lx")){
				type=bundle.getString("lx");
			}
			if(bundle.containsKey("ah")){
				ah=bundle.getString("ah");
			}
			if(bundle.containsKey("dsr")){
				person=bundle.getString("dsr");
			}
			if(bundle.containsKey("ay")){
				origin=bundle.getString("ay");
			}
		}
		moreView = inflater.inflate(R.layout.load, null);
		View pop = inflater.inflate(R.layout.wait, null);
		popup = new PopupWindow(pop, 500, 200);
		back=(ImageView)findViewById(R.id.goback);
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				WenShuActivity.this.finish();
			}
		});
		check=(ImageView)findViewById(R.id.iconupdown);
		check.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(WenShuActivity.this, SearchWenShuActivity.class);
				WenShuActivity.this.startActivity(intent);
			}
		});
		flag=true;
		listView = (ListView) findViewById(R.id.list);
		// The footer is added before any adapter is set, as older ListView versions require.
		listView.addFooterView(moreView);
		myThread=new myThread();
		myThread.start();	
	}
	
	@Override
	public void onStart(){
		flag=true;
		super.onStart();
	}
	
	@Override
	public void onPause(){
		flag=false;
		super.onPause();
	}
	
	@Override
	public void onStop(){
		// Dismissed here so the waiting popup does not stay attached once the window is no longer
		// visible.
		popup.dismiss();
		super.onStop();
	}
	
	/**
	 * Every message except the first-page result (2) arriving while flag is false, from onPause
	 * until the next onStart, is dropped rather than deferred.
	 */
	private Handler mHandler = new Handler() {
		// Runs on the main thread; view changes for the list, footer and popup go through here or
		// through runOnUiThread.
		public void handleMessage(Message msg) {
			if(flag || msg.what==2){
				switch (msg.what) {
			  //滚动到底部的消息
				case 0:
					moreView.setVisibility(View.VISIBLE);
					loadMoreData();
					break;
				//没有数据了的消息
				case 1:
					TextView loadMoreText1 = (TextView) moreView.findViewById(R.id.loadmore_text);
					ProgressBar progressBar1 = (ProgressBar) moreView.findViewById(R.id.progressBar2);
					loadMoreText1.setText("没有更多的数据了！");
					progressBar1.setVisibility(View.GONE);
					break;
				case 2:
					popup.dismiss();
					WenShu wenshu=(WenShu)msg.obj;
					// A null result or null row list leaves the list unbound, so no scroll
					// listener is set and no further page is asked for.
					if(wenshu!=null&&wenshu.dataList!=null){
						listData = wenshu.dataList;
						currentNum=listData.size();
						if(currentNum!=0){
							System.out.println("loaddata");
							loaddata();
						}else if(currentNum==0){
							loaddata();
							TextView loadMoreText2 = (TextView) moreView.findViewById(R.id.loadmore_text);
							ProgressBar progressBar2 = (ProgressBar) moreView.findViewById(R.id.progressBar2);
							loadMoreText2.setText("没有查询到数据！");
							loadMoreText2.setGravity(Gravity.CENTER_HORIZONTAL);
							progressBar2.setVisibility(View.GONE);
							moreView.setVisibility(View.VISIBLE);
						}
					}else{
						Toast.makeText(WenShuActivity.this, "网络连接错误，请稍后再次尝试。", Toast.LENGTH_SHORT).show();
					}
					break;
				//弹框
				case 3:
					View anchor = findViewById(R.id.list);
					popup.showAtLocation(anchor, Gravity.CENTER, 0, 300);
					break;
				//刷新列表
				case 4:
					adapter.notifyDataSetChanged();
					moreView.setVisibility(View.GONE);
					break;
				}
			}
		}
	};
	
	public class myThread extends Thread {
		public void run() {
			// Polls every 100 ms until the window has focus or the activity is finishing, so
			// message 3 shows the popup only once the list is on screen.
			while (!WenShuActivity.this.hasWindowFocus() && !WenShuActivity.this.isFinishing()) {
				try {
					currentThread().sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
			// Leaving before focus arrives skips the request entirely.
			if (WenShuActivity.this.isFinishing()) {
				return;
			}
			mHandler.sendEmptyMessage(3);
			Message msg=new Message();
			msg.what=2;
			// The fetch runs here, off the main thread; position is still 1 at this point.
			msg.obj=pxs.getWenShu(court, type, ah, person, origin, Integer.toString(position));
			mHandler.sendMessage(msg);
			
		}

	}
	
	// 加载更多数据
	private void loadMoreData() {
		// Only called from the handler, so the check and the set both run on the main thread and a
		// second scroll cannot start a second fetch while one is still out.
		if (loading) {
			return;
		}
		loading = true;
		new Thread() {
			public void run() {
				ArrayList<HashMap<String, Object>> listDataAdd = new ArrayList<HashMap<String,Object>>();
				// Uses the current position; it only advances once a non-empty page comes back.
				WenShu WS = pxs.getWenShu(court, type, ah, person, origin, Integer.toString(position));
				if(WS!=null){
					listDataAdd = WS.dataList;
					if(listDataAdd == null){
						// Toast 只能在主线程中显示
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(WenShuActivity.this, "没有获取到数据。", Toast.LENGTH_SHORT).show();
							}
						});
					}else if(listDataAdd.size()==0){
						// With currentNum at 0, onScrollStateChanged stops sending message 0, so
						// an empty page ends paging.
						currentNum = 0;
						// 没有更多数据的消息
						mHandler.sendEmptyMessage(1);
					}else{
						currentNum = listDataAdd.size();
						// For example 3 rows plus a page of 3 gives count 6, which is the footer's
						// new index.
						count += currentNum;
						position++;
						final ArrayList<HashMap<String, Object>> rows = listDataAdd;
						// The rows join the adapter's list on the main thread, which tells the list at once.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listData.addAll(rows);
								adapter.notifyDataSetChanged();
							}
						});
						// Queued after the runnable on the same main looper, so the footer is
						// hidden only once the rows are added; the handler drops it while the
						// activity is paused.
						mHandler.sendEmptyMessage(4);
					}
				}else{
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(WenShuActivity.this, "网络连接错误，请稍后再次尝试。", Toast.LENGTH_SHORT).show();
						}
					});
				}
				
				// Reached after each of the three branches, so a failed or empty fetch still lets
				// a later scroll try again.
				loading = false;
			}
		}.start();
	}
	
	// 绑定数据到listview上
	private void loaddata() {
			// For example a first page of 3 rows gives count 3 and moves position from 1 to 2, so
			// the next fetch asks for page 2; an empty first page advances position too.
			count = currentNum;
			position++;
			adapter=new WenShuAdapter(this, listData, R.layout.wslist_item, new String[]{"ah", "fymc", "lx", "ay","dsr"},
					new int[]{R.id.wenshu_ah, R.id.wenshu_fymc, R.id.wenshu_lx, R.id.wenshu_ay, R.id.wenshu_dsr});
			listView.setAdapter(adapter);
			// The listener is set only once rows are bound, so count is already known before any
			// scroll check runs.
			listView.setOnScrollListener(this);
	}
	
	// 为listview添加底部加载控件
	private void changeFootView(int count) {
		if (listView.findViewById(R.id.load_layout) == null) {
			if (count >= everyPaperNum) {
				if (count <= everyPaperNum) {
					
				} else {
					listView.addFooterView(moreView);
				}
			}
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example first visible 0 with 4 items visible gives 3.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.i(TAG, "scrollState="+scrollState);
		// With 3 rows the footer sits at index 3, so lastItem 3 equals count 3 and an idle stop
		// there asks for the next page; stops while still flinging do not.
		if (lastItem == count && scrollState == this.SCROLL_STATE_IDLE) {
			if (currentNum != 0) {
				mHandler.sendEmptyMessage(0);
			}
		}

	}
	
}
