/*
 * Shows a paged list of filing records for the account read from SharedPreferences, plus a detail
 * panel for one tapped record. List pages are fetched on a single-worker executor through
 * WslaService.getAjlb, using the current offset and the filter strings. Each result comes back to
 * mHandler as message 272, which appends to or replaces mList and refreshes MyAdapter. Tapping a
 * row hides the list, loads a LaXq on a new thread and sends message 288, which fills the
 * ScrollView and adds one inflated row per party and agent; back() clears all of that. The show
 * flag, set and cleared by the lifecycle methods, gates both background work and view updates.
 */
package com.lanbenex.lvshitong.wlsa;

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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.entity.LaXq;
import com.lanbenex.lvshitong.entity.Lajzcx;
import com.lanbenex.lvshitong.http.WslaService;
import com.lanbenex.lvshitong.util.CustomListView;
import com.lanbenex.lvshitong.util.CustomProgressDialog;
import com.lanbenex.lvshitong.util.NetworkUtils;
import com.lanbenex.lvshitong.util.SharedPreferencesService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Registered as the list's load listener in onCreateView, so CustomListView calls onRefresh for
 * pull-to-refresh and onLoadMore for the next page.
 */
public class AjlbFragment extends Fragment implements CustomListView.ILoadListener{
	private Context mContext;
	private CustomListView mListView;
	private List<Lajzcx> mList;
	private TextView _lsh,_ajlb,slfy,ayms,_zt,scrxm,scrq,scyjly;
	private MyAdapter myAdapter;
	private CustomProgressDialog dialog;
	/**
	 * Holds the number of records loaded so far and is also the offset of the next page: first
	 * pages of 10 and then 7 items leave it at 17.
	 */
	private int position = 0;//上一次加载的列表后索引
	private ScrollView info;
	private LinearLayout dsrarea,dlrarea,dlrxxtitle;
	private LayoutInflater inflater;
	private String xyyhdm;
	private String zjhm;
	private NetworkUtils networkUtils;
	
	//可选条件
	private String dsrc="";
	/**
	 * Like dsrc above, these filter strings are passed unchanged to every getAjlb call and are
	 * never reassigned here; only lsh changes, when a row is tapped.
	 */
	private String ajlb="";
	private String zt="";
	private String sqrqfw="";
	private String lsh="";
	//Activity是否或者线程是否停止
	private boolean show;
	/**
	 * With one worker, list requests run one at a time in the order they were submitted; loadMsg
	 * submits only while show is true, and onDestroy clears show before shutting the executor
	 * down.
	 */
	private ExecutorService executor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		//获取上下文对象
		mContext = getActivity();
		// Kept so the 288 handler can inflate party and agent rows outside this method.
		this.inflater = inflater;
		show = true;
		SharedPreferencesService service = new SharedPreferencesService(mContext);
		xyyhdm = service.getXyyhdm();
		zjhm = service.getZjhm();
		// An empty string is sent to getAjlb when no number is stored.
		if(zjhm==null) zjhm = "";
		dialog = new CustomProgressDialog(mContext, "加载中...");
		//线程池，启用一个工作者线程，防止并发操作
		executor = Executors.newSingleThreadExecutor();
		networkUtils  = new NetworkUtils(mContext);
		View view = inflater.inflate(R.layout.fragment_wsla_ajlb, container,
				false);
		dsrarea = (LinearLayout)view.findViewById(R.id.dsrarea);
		dlrarea = (LinearLayout)view.findViewById(R.id.dlrarea);
		dlrxxtitle = (LinearLayout)view.findViewById(R.id.dlrxxtitle);
		
		info = (ScrollView)view.findViewById(R.id.info);
		_lsh = (TextView)view.findViewById(R.id.lsh);
		_ajlb = (TextView)view.findViewById(R.id.ajlb);
		slfy = (TextView)view.findViewById(R.id.slfy);
		ayms = (TextView)view.findViewById(R.id.ayms);
		_zt = (TextView)view.findViewById(R.id.zt);
		scrxm = (TextView)view.findViewById(R.id.scrxm);
		scrq = (TextView)view.findViewById(R.id.scrq);
		scyjly = (TextView)view .findViewById(R.id.scyjly);
		mListView = (CustomListView)view.findViewById(R.id.listView);
		mListView.setLoadListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tap position is shifted down by one, so row 1 maps to mList index 0.
				Lajzcx item = mList.get(position-1);
				lsh = item.getLsh();
				((WslalbActivity)getActivity()).isxq = true;
				// The list is hidden before the fetch; the 288 handler shows the detail panel on
				// success and makes the list visible again otherwise.
				mListView.setVisibility(View.GONE);
				dialog.show();
				new Thread(){
					@Override
					public void run() {
						if(show){
							if(networkUtils.isNetworkConnected()){
								LaXq detail = WslaService.getLaXq(lsh);//获取该案件的详情
								// Message 288 carries the LaXq, which may be null or a "false" reply;
								// handleMessage then returns to the list.
								mHandler.obtainMessage(288, detail).sendToTarget();
							}else{
								networkUtils.openNetwork();
								// Sending null still lets the handler dismiss the dialog and bring
								// the list back.
								mHandler.obtainMessage(288, null).sendToTarget();
							}
						}
					}
				}.start();
			}
		});
		initData();
		return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
	}

	public void initData(){
		if(mList==null){
			mList = new ArrayList<Lajzcx>();
		}
		// The adapter is built once around this same list object, so clearing or filling mList
		// followed by notifyDataSetChanged is enough to update the rows.
		mList.clear();
		if(myAdapter==null){
			myAdapter = new MyAdapter(mContext, mList);
			mListView.setAdapter(myAdapter);
		}
		//第一次进入，刷新数据
		onRefresh();
	}
	

	@Override
	public void onRefresh() {
		// Restarts from offset 0 and clears the over state, so a list that earlier reached its end
		// can page again.
		position = 0;
		mList.clear();
		mListView.setOver(false);
		//从头开始
		mListView.setMsg("加载更多数据...",false);
		myAdapter.notifyDataSetChanged();
		loadMsg(position);
	
		
	}

	@Override
	public void onLoadMore() {
		
		//加载更多数据
		loadMsg(position);
		
	}
	private void loadMsg(final int position){
		
		if(networkUtils.isNetworkConnected()){
			if(show){
				// The blocking dialog is shown only for a first page; load-more pages rely on the
				// list's own footer message.
				if(position<1){
					dialog.show();
				}
				executor.execute(new Runnable() {
					@Override
					public void run() {
						List<Lajzcx> data = WslaService.getAjlb(xyyhdm, zjhm, position, dsrc, ajlb, zt, sqrqfw);
						// arg1 carries the offset this request used, so the handler can tell
						// whether position changed while the request was running.
						mHandler.obtainMessage(272, position, 0, data).sendToTarget();
					}
				});
			}
		}else{
			networkUtils.openNetwork();
			// Both indicators are ended because the caller may be either a refresh or a load-more.
			mListView.reflashComplete();
			mListView.loadComplete();
		}
	
	}
	
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 272:
				// A page requested at an offset that no longer matches predates a refresh and is dropped;
				// the load-more it may have started still ends.
				if(msg.arg1!=position){
					mListView.loadComplete();
					break;
				}
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				List<Lajzcx> data = (List<Lajzcx>) msg.obj;
				if(show){
					// A positive position means a load-more. For example, at position 20 a page of
					// 5 appends and moves position to 25, while an empty page marks the list as
					// finished.
					if(position>0){
						if(data==null||data.size()<1){
							mListView.setOver(true);
							mListView.loadComplete();
							mListView.setMsg("数据加载完毕",true);
						}else{
							position+=data.size();
							mListView.loadComplete();
							mList.addAll(data);
						}
					}else{
						// On a first page, null and an empty list are treated alike: the list ends
						// with no rows.
						if(data==null){
							mListView.reflashComplete();
							mListView.setOver(true);
							mListView.setMsg("数据加载完毕",true);
						}else{
							if(data.size()<1){
								mListView.setOver(true);
								mListView.reflashComplete();
								mListView.setMsg("数据加载完毕",true);
							}else{
								position+=data.size();
								// A first page replaces any rows rather than appending to them.
								mList.clear();
								mList.addAll(data);
								mListView.reflashComplete();
							}
						}
					}
					myAdapter.notifyDataSetChanged();
				}
				break;
			case 288:
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				LaXq detail = (LaXq) msg.obj;
				if(show){
					// The panel is filled only when the reply's code is the string "true"; every
					// other reply returns to the list.
					if(detail!=null&&"true".equals(detail.getCode())){
						_lsh.setText(lsh);
						_ajlb.setText(detail.getAjlb());
						slfy.setText(detail.getSlfy());
						ayms.setText(detail.getAyms());
						Map<String,String> scxx = detail.getScxx();
						if(scxx!=null){
							_zt.setText(scxx.get("zt"));
							scrxm.setText(scxx.get("scrxm"));
							scrq.setText(scxx.get("scrq"));
							scyjly.setText(scxx.get("scyjly"));
						}
						
						List<Map<String,String>> dsrlist = detail.getDsr();
						if(dsrlist!=null&&dsrlist.size()>0){
							for(Map<String,String> _dsr : dsrlist){
								View dsrview ;
								// Natural-person parties get the layout with personal fields;
								// every other type gets the representative layout. The shared
								// fields below are set on either layout.
								if("自然人".equals(_dsr.get("lx"))){
									dsrview = inflater.inflate(R.layout.fragment_wsla_laxq_dsr1, null);
									((TextView)dsrview.findViewById(R.id.sfz)).setText(strtrim(_dsr.get("sfz")));
									((TextView)dsrview.findViewById(R.id.csrq)).setText(strtrim(_dsr.get("csrq")));
									((TextView)dsrview.findViewById(R.id.mz)).setText(strtrim(_dsr.get("mz")));
									((TextView)dsrview.findViewById(R.id.xb)).setText(strtrim(_dsr.get("xb")));
									((TextView)dsrview.findViewById(R.id.yzbm)).setText(strtrim(_dsr.get("yzbm")));
									((TextView)dsrview.findViewById(R.id.gj)).setText(strtrim(_dsr.get("gj")));
									((TextView)dsrview.findViewById(R.id.zzmm)).setText(strtrim(_dsr.get("zzmm")));
									((TextView)dsrview.findViewById(R.id.whcd)).setText(strtrim(_dsr.get("whcd")));
								}else{
									dsrview = inflater.inflate(R.layout.fragment_wsla_laxq_dsr2, null);
									((TextView)dsrview.findViewById(R.id.fddbr)).setText(strtrim(_dsr.get("fddbr")));
									((TextView)dsrview.findViewById(R.id.dbrzjzl)).setText(strtrim(_dsr.get("dbrzjzl")));
									((TextView)dsrview.findViewById(R.id.dbrzjhm)).setText(strtrim(_dsr.get("dbrzjhm")));
								}
								((TextView)dsrview.findViewById(R.id.lx)).setText(strtrim(_dsr.get("lx")));
								((TextView)dsrview.findViewById(R.id.xm)).setText(strtrim(_dsr.get("xm")));
								((TextView)dsrview.findViewById(R.id.ssdw)).setText(strtrim(_dsr.get("ssdw")));
								((TextView)dsrview.findViewById(R.id.lxdh)).setText(strtrim(_dsr.get("lxdh")));
								((TextView)dsrview.findViewById(R.id.dz)).setText(strtrim(_dsr.get("dz")));
								// Rows accumulate in dsrarea until back() removes them.
								dsrarea.addView(dsrview);
							}
						}
						List<Map<String,String>> dlrlist = detail.getDlr();
						if(dlrlist!=null&&dlrlist.size()>0){
							for(Map<String,String> _dlr : dlrlist){
								View dlrview = inflater.inflate(R.layout.fragment_wsla_laxq_dlr, null);
								((TextView)dlrview.findViewById(R.id.lx)).setText(strtrim(_dlr.get("lx")));
								((TextView)dlrview.findViewById(R.id.dldsr)).setText(strtrim(_dlr.get("dldsr")));
								((TextView)dlrview.findViewById(R.id.xm)).setText(strtrim(_dlr.get("xm")));
								((TextView)dlrview.findViewById(R.id.dw)).setText(strtrim(_dlr.get("dw")));
								((TextView)dlrview.findViewById(R.id.lxdh)).setText(strtrim(_dlr.get("lxdh")));
								((TextView)dlrview.findViewById(R.id.zjzl)).setText(strtrim(_dlr.get("zjzl")));
								((TextView)dlrview.findViewById(R.id.zjhm)).setText(strtrim(_dlr.get("zjhm")));
								((TextView)dlrview.findViewById(R.id.dz)).setText(strtrim(_dlr.get("dz")));
								dlrarea.addView(dlrview);
							}
						}else{
							// With no agents, the agent heading is hidden; back() makes it visible
							// again.
							dlrxxtitle.setVisibility(View.GONE);
						}
						info.setVisibility(View.VISIBLE);
					}else{
						mListView.setVisibility(View.VISIBLE);
						((WslalbActivity)getActivity()).isxq = false;
					}
				}
				break;
			}
		}
	};


	public void onStart() {
		super.onStart();
		// Together with onResume, this re-enables work that onStop disabled.
		show = true;
	}


	public void onResume() {
		super.onResume();
		show = true;
	}


	public void onStop() {
		super.onStop();
		// Once show is false, pending tasks and handler messages no longer touch the views.
		show = false;
	}


	public void onDestroy() {
		super.onDestroy();
		show = false;
		if(executor!=null){
			executor.shutdown();
		}
	}
	
	
	//处理字符串
	private String strtrim(String str){
		// Maps a null to an empty string before trimming, so missing map keys show as blank
		// fields.
		if(str==null){
			str="";
		}
		return str.trim();
	}
	
	/**
	 * Returns from the detail panel to the list and resets every field and dynamic row, so the
	 * next record starts from an empty panel.
	 */
	public void back(){
		info.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		_lsh.setText("");
		_ajlb.setText("");
		slfy.setText("");
		ayms.setText("");
		_zt.setText("");
		scrxm.setText("");
		scrq.setText("");
		scyjly.setText("");
		dsrarea.removeAllViews();
		dlrarea.removeAllViews();
		dlrxxtitle.setVisibility(View.VISIBLE);
	}
	
	class MyAdapter extends BaseAdapter{
		private Context context;
		private List<Lajzcx> list;
		private LayoutInflater layoutInflater;
		
		/**
		 * Appends to the adapter's list, which is mList when the adapter was built by initData,
		 * and creates a list only if none was given; it does not call notifyDataSetChanged.
		 */
		public void update(List<Lajzcx> data){
			if(list==null){
				list = new ArrayList<Lajzcx>();
			}
			list.addAll(data);
		}
		
		public MyAdapter(Context context, List<Lajzcx> list) {
			this.context = context;
			this.list = list;
			layoutInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder = null;
			// Each row shows the record number, the application time and the status of its Lajzcx.
			final Lajzcx item = list.get(position);
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.history_item,
						null);
				viewholder.ah = (TextView) convertView.findViewById(R.id.ah);
				viewholder.time = (TextView) convertView.findViewById(R.id.time);
				viewholder.state = (TextView) convertView.findViewById(R.id.state);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			viewholder.ah.setText("流水号:" + item.getLsh());
			viewholder.time.setText("申请时间:" + item.getSqrq());
			viewholder.state.setText(item.getZt());
			return convertView;
		}
		
		class ViewHolder{
			private TextView ah, time, state;
		}
		
		
	
		
		
	}
	
	
	
}
