/*
 * Shows the user's past requests as a paged list fetched from WsyjService.getWsjyLs, keyed by the
 * stored xyyhdm and yhxm. onCreateView wires the views and calls initData, which binds the adapter
 * to data and starts a refresh. Both refresh and load-more go through loadData, which fetches on a
 * new thread and posts the result to handler. The handler runs on the looper of the thread that
 * created the fragment; it appends or replaces rows and advances position, the row offset all
 * three share. Tapping a row opens the "xq" screen, and the buttons ask WsyjActivity to close or
 * to show the form.
 */
package com.lanbenex.lvshitong.wsyj;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.http.WsyjService;
import com.lanbenex.lvshitong.util.CustomListView;
import com.lanbenex.lvshitong.util.CustomProgressDialog;
import com.lanbenex.lvshitong.util.NetworkUtils;
import com.lanbenex.lvshitong.util.SharedPreferencesService;
import com.lanbenex.lvshitong.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网上阅卷历史申请列表
 */
public class WsyjLsFragment extends Fragment implements CustomListView.ILoadListener{
	
	private Context mContext;
	private ImageView back;
	private Button newApl;
	private CustomListView mListView;
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	/**
	 * Number of rows loaded so far. It is the offset sent with the next request, and onRefresh
	 * resets it to 0.
	 */
	private int position = 0 ;
	private MyAdapter myAdapter;
	private SharedPreferencesService spfService;
	private String xyyhdm,yhxm;
	private NetworkUtils networkUtils;
	private CustomProgressDialog dialog;
	/**
	 * False between onStop and the next onStart or onResume, and after onDestroy. Replies that
	 * arrive then are ignored, apart from closing the spinner.
	 */
	private boolean show = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wsyj_ls, container, false);
		mContext = getActivity();
		show = true;
		networkUtils = new NetworkUtils(mContext);
		mListView = (CustomListView) view.findViewById(R.id.listView);
		mListView.setLoadListener(this);
		back = (ImageView) view.findViewById(R.id.back);
		newApl = (Button) view.findViewById(R.id.newApl);
		spfService = new SharedPreferencesService(mContext);
		xyyhdm = spfService.getXyyhdm();
		yhxm   = spfService.getYhxm();
		dialog = new CustomProgressDialog(mContext, "数据加载...");
	
		initData();
		
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				((WsyjActivity)mContext).changeFragment("back",null);
			}});
		
		newApl.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				((WsyjActivity)mContext).changeFragment("sq",null);
			}});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Map<String,String> params = new HashMap<String,String>();
				// Item positions run one ahead of data, so position 1 reads data.get(0).
				params.put("lsh", Util.trim(data.get(position-1).get("lsh")));
				params.put("xh",  Util.trim(data.get(position-1).get("xh")));
				((WsyjActivity) mContext).changeFragment("xq",params);
			}
		});
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void initData(){
		// data is the same list the adapter holds, so it is cleared in place rather than replaced.
		if(data==null)
			data = new ArrayList<Map<String,String>>();
		data.clear();
		myAdapter = new MyAdapter(mContext, data);
		mListView.setAdapter(myAdapter);
		onRefresh();
	}
	
	/**
	 * Only a first-page load shows the spinner. When offline, no request is made and the list's
	 * refresh and load-more both end at once.
	 */
	public void loadData(){
		if(networkUtils.isNetworkConnected()){
			if(position<1)dialog.show();
			// Captured before the thread starts, so the reply carries the offset it was asked for
			// even if position changes meanwhile.
			final int offset = position;
			new Thread(new Runnable(){

				@Override
				public void run() {
					Map<String, Object> rtn = WsyjService.getWsjyLs(xyyhdm,yhxm,String.valueOf(offset));
					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = offset;
					msg.obj  = rtn;
					handler.sendMessage(msg);
				}}).start();
		}else{
			networkUtils.openNetwork();
			mListView.reflashComplete();
			mListView.loadComplete();
		}
	}
	
	@Override
	public void onRefresh() {
		// Reset the offset and drop old rows. The adapter is notified at once so the list stays in
		// step with data.
		position = 0 ;
		data.clear();
		myAdapter.notifyDataSetChanged();
		mListView.setOver(false);
		mListView.setMsg("加载更多数据...", false);
		loadData();
	}

	@Override
	public void onLoadMore() {
		loadData();
	}
	
	private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
		switch(msg.what){
			case 0:
				@SuppressWarnings("unchecked")
				Map<String,Object> rtn = (Map<String, Object>) msg.obj;
				// The spinner closes before the show check, so a reply that is otherwise ignored
				// still closes it.
				if(dialog.isShowing())
					dialog.dismiss();
				
				if(show){
					// A page requested at an offset that no longer matches predates a refresh and is
					// dropped; the load-more it may have started still ends.
					if(msg.arg1!=position){
						mListView.loadComplete();
						break;
					}
					@SuppressWarnings("unchecked")
					List<Map<String,String>> ajList = (List<Map<String, String>>) rtn.get("ajList");		
					// A position above 0 means this was a load-more: an empty or missing page
					// marks the end, otherwise the rows are appended. At 0 it was a refresh: null
					// means the request failed, an empty list means there are no records, and
					// otherwise the rows replace data. For example, a first page of 10 rows sets
					// position to 10, so the next load-more asks for offset 10.
					if(position>0){
						if(ajList==null||ajList.size()<1){//没有数据了
							mListView.setOver(true);
							mListView.loadComplete();
							mListView.setMsg("数据加载完毕", true);
						}else{
							position+=ajList.size();
							mListView.loadComplete();
							data.addAll(ajList);	
						}
					}else{
						if(ajList==null){
							mListView.reflashComplete();
							mListView.setOver(true);
							mListView.setMsg("数据获失败", true);
						}else if(ajList.size()<1){
							mListView.setOver(true);
							mListView.reflashComplete();
							mListView.setMsg("没有获取到数据", true);
						}else{
							position+=ajList.size();
							data.clear();
							data.addAll(ajList);
							mListView.reflashComplete();
						}
					}
					// MyAdapter reads data directly, so without this call the list would not
					// redraw the changed rows.
					myAdapter.notifyDataSetChanged();
				}
				break;
			}
		};
    };
	
	@Override
	public void onStart() {
		super.onStart();
		show = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		show = true;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		show = false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		show = false;
	}
	
	/**
	 * Reads rows straight from the list it is given, with no copy, so callers must notify it after
	 * changing that list. Each row shows "ah" and "sqrq". A "zt" equal to "1" shows as pending,
	 * and any other value, including a missing one, shows as handled.
	 */
	class MyAdapter extends BaseAdapter{
		
		private Context context;
		private List<Map<String, String>> list;
		private LayoutInflater layoutInflater;

		public MyAdapter(Context context, List<Map<String, String>> list) {
			super();
			this.context = context;
			this.list = list;
			layoutInflater = LayoutInflater.from(this.context);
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
			final Map<String, String> map = list.get(position);
			ViewHolder viewholder;
			// Rows are recycled: the holder caches the three TextViews on the reused view, so
			// findViewById runs only when a view is first inflated.
			if(convertView == null){
				viewholder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.history_item,null);
				viewholder.ah     = (TextView) convertView.findViewById(R.id.ah);
				viewholder.time   = (TextView) convertView.findViewById(R.id.time);
				viewholder.state  = (TextView) convertView.findViewById(R.id.state);
				convertView.setTag(viewholder);
			}else{
				viewholder = (ViewHolder) convertView.getTag();
			}
			viewholder.ah.setText("案号:"+Util.trim(map.get("ah")));
			viewholder.time.setText("申请时间:"+Util.trim(map.get("sqrq")));
			if("1".equals(Util.trim(map.get("zt")))){
				viewholder.state.setText("待处理");
			}else{
				viewholder.state.setText("已处理");
			}
			return convertView;
		}
		class ViewHolder{
			TextView ah,time,state;
		}   
	}
}
