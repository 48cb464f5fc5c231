/*
 * Shows stored messages in a paged list that can be grouped by time, case or type. Pages are read
 * from DBManager4Msg on a single background thread, and notices that arrive by broadcast are added
 * at the top. Changing the radio selection rebuilds the adapter and restarts at page 1, while
 * refresh and load-more from CustomListView reuse currentPage and presentType. Each result returns
 * to mHandler tagged with the loadGen value it started under, and is applied only while the
 * fragment is visible and that value is unchanged. A long click opens AlertOptDialog, whose "del"
 * option removes the message from the database and the list.
 */
package com.lanbenex.lvshitong.message;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanbenex.lvshitong.HomeActivity;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.util.CustomListView;
import com.lanbenex.lvshitong.util.CustomProgressDialog;
import com.lanbenex.lvshitong.util.DBManager4Msg;
import com.lanbenex.lvshitong.util.SharedPreferencesService;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 消息列表
 * 
 * 
 */

public class MsgFragment extends Fragment implements
		CustomListView.ILoadListener,AdapterView.OnItemLongClickListener,AlertOptDialog.IOptListener {

	private Context mContext;
	
	private static final String TAG = MsgFragment.class.getSimpleName();
	private List<Notification> mList;
	private MsgAdapter mMsgAdapter;
	/**
	 * Queries run one after another on this single thread, so their results are posted in
	 * submission order.
	 */
	private ExecutorService executor;
	SharedPreferencesService sps;
	private DBManager4Msg dbManager4Msg;
	private boolean visible;
	private CustomListView mListView;
	private RadioGroup mRadioGroup;
	private RadioButton mRbTime;
	private ImageView back;
	private static final int lineSize = 20;
	private static final int TIME = 1;
	private static final int CASE = 2;
	private static final int TYPE = 3;
	/**
	 * Next page to request; starts at 1 and advances only after a page returns rows.
	 */
	private int currentPage = 1;
	private String msgId = "";
	private int presentType = TIME;
	private boolean first = true;
	/**
	 * Advanced on each sort type change; results from queries submitted before it are dropped.
	 */
	private int loadGen = 0;
	private CustomProgressDialog dialog;
	private AlertOptDialog optdialog;
	
	private String xyyhdm = "";
	
	private MsgReceiver receiver;
	
	/**
	 * Built without a looper argument, so it is bound to the thread that creates the fragment, and
	 * results are applied there.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Query result: obj is the page and arg1 is the loadGen value captured when the query
			// was submitted.
			case 272:
				// The progress dialog is dismissed even when the result is then dropped.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				@SuppressWarnings("unchecked")
				List<Notification> data=(List<Notification>) msg.obj;
				if(visible && msg.arg1 == loadGen){
					// Example: a refresh loads page 1, gets 20 rows and moves currentPage to 2.
					// The next onLoadMore asks for page 2, and if that page is empty the list is
					// marked finished and the page does not move.
					if (currentPage > 1) { // 加载
						if (data == null || data.size() < 1) {  // 本地数据加载完毕
							mListView.setOver(true);
							mListView.loadComplete();
							mListView.setMsg("数据加载完毕", true);
						}else{
							currentPage++;
							mListView.loadComplete();
							mList.addAll(data);
						}
					}else{
						// At page 1, a null result and an empty result both stop further loading
						// but show different messages.
						if(data == null){
							mListView.reflashComplete();
							mListView.setOver(true);
							mListView.setMsg("没有消息", true);
						}else if(data.size() < 1){
							mListView.setOver(true);
							mListView.reflashComplete();
							mListView.setMsg("没有获取到数据", true);
						}else { 	// 刷新
							currentPage++;
							mList.clear();
							mList.addAll(data);
							mListView.reflashComplete();
						}
					}
					mMsgAdapter.notifyDataSetChanged();
				}
				break;
			// A pushed notice goes to index 0 whatever the sort mode, and is dropped if the
			// fragment is not visible.
			case 275:
				if(visible){
					Notification notice = (Notification)msg.obj;
					mList.add(0, notice);
					mMsgAdapter.notifyDataSetChanged();
				}
				break;
			}
		};
	};
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		visible = true;
		sps = new SharedPreferencesService(mContext);
		xyyhdm = sps.getXyyhdm();
		dbManager4Msg = DBManager4Msg.getInstance(mContext);
		View view = inflater.inflate(R.layout.fragment_msg, container, false);
		
		dialog = new CustomProgressDialog(mContext, "加载中...");
		mListView = (CustomListView) view.findViewById(R.id.listView);
		mListView.setLoadListener(this);
		mListView.setOnItemLongClickListener(this);
		
		
		back = (ImageView)view.findViewById(R.id.back);
		mRadioGroup = (RadioGroup) view.findViewById(R.id.rg);
		mRbTime = (RadioButton) view.findViewById(R.id.time);
		// The executor survives view rebuilds because only onDestroy shuts it down.
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		
		// Registered once per fragment instance: the view is rebuilt on every visit to the tab.
		if (receiver == null) {
		receiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lanbenex.lvshitong.message.MsgFragment");  
		// On TIRAMISU and later the receiver is registered as not exported, so broadcasts from
		// other apps do not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(receiver, intentFilter);
		}
		}
		
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if(checkedId==R.id.time){
							//按时间加载
							initData(TIME);
							presentType = TIME;
						}else if(checkedId==R.id.aj){
							//按案件加载
							initData(CASE);
							presentType = CASE;
						} else if (checkedId == R.id.type) {
							initData(TYPE);
							presentType = TYPE;
						}
					}
				});
		// Set after the listener is attached, so that when this changes the checked state,
		// initData(TIME) runs and makes the first load.
		mRbTime.setChecked(true);
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the host is MsgActivity it is finished; otherwise it is cast to HomeActivity
				// and backToZhuye is called.
				if(getActivity().getClass().getCanonicalName().
						equals("com.lanbenex.lvshitong.message.MsgActivity")){
					getActivity().finish();
				}else{
					((HomeActivity)getActivity()).backToZhuye();
				}
			}
		});
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		
	}

	private void loadMsg(final int currentPage, final int lineSize, final String msgId, final int type) {
		// Only the first load of this fragment instance shows the progress dialog; later loads
		// rely on the list's own indicators.
		if (first) {
			dialog.show();
			first = false;
		}
		dbManager4Msg.getCount();
		// Read on the main thread before submission, so a sort change made while the query runs
		// marks this result as stale.
		final int gen = loadGen;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				List<Notification> list = dbManager4Msg.queryMsg(currentPage, lineSize, msgId, type);
				mHandler.obtainMessage(272, gen, 0, list).sendToTarget();
			}
		});
	}
	
	/**
	 * Builds a new adapter over the same mList object, so the handler's changes to mList show
	 * through it.
	 */
	private void initData(int type) {
		if (mList == null) {
			mList = new ArrayList<Notification>();
		}
		mList.clear();
		mMsgAdapter = new MsgAdapter(mContext,mList,type);
		mListView.setAdapter(mMsgAdapter);
		// The query sorts by presentType, so it must be the new type before the first load.
		presentType = type;
		loadGen++;
		// A load-more of the old type is dropped unanswered, so the list must stop waiting for it.
		mListView.loadComplete();
		onRefresh();
	}
	
	@Override
	public void onRefresh() {
		// Refresh restarts at page 1 and empties the list at once, before the new page arrives.
		currentPage = 1;
		mList.clear();
		mListView.setOver(false);
		mListView.setMsg("加载更多数据...", false);
		loadMsg(currentPage, lineSize, msgId, presentType);
	}
	
	@Override
	public void onLoadMore() {
		loadMsg(currentPage, lineSize, msgId, presentType);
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
		XGPushManager.onActivityStarted(getActivity());
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Cleared here so results that arrive while the fragment is stopped are discarded instead
		// of added.
		visible = false;
		XGPushManager.onActivityStoped(getActivity());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		visible =false;
		// Matches the single registration made in onCreateView.
		mContext.unregisterReceiver(receiver);
		if (executor != null) {
			executor.shutdown();
		}
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The message index used is one less than the list position.
		final Notification msg = mList.get(position-1);
		
		List<Map<String, String>> optlist = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("optdm", "del");
		map.put("opttext", "删除");
		optlist.add(map);
		
		optdialog = new AlertOptDialog(mContext, optlist, msg, this);
		optdialog.setCancelable(true);
		optdialog.setCanceledOnTouchOutside(true);
		optdialog.show();
		
		// Returning false leaves the long click unconsumed.
		return false;
	}
	@Override
	public void onOptClick(String optdm, Notification msg) {
		if("del".equals(optdm)){
			// Deleted from the database by id and from the list by object reference, so the
			// message passed through the dialog is the one removed.
			dbManager4Msg.deleteMsgById(msg.getId());
			mList.remove(msg);
			mMsgAdapter.notifyDataSetChanged();
		}
		// The dialog is closed for every option code, not only "del".
		optdialog.dismiss();
	}
	/**
	 * 消息接收广播接收器
	 * 
	 */
	public class MsgReceiver extends BroadcastReceiver{


		@Override
		public void onReceive(Context context, Intent intent) {
			// Intents without a "notice" extra are ignored; other notices go through mHandler, so
			// the list changes on the handler's thread.
			Notification notice = (Notification)intent.getSerializableExtra("notice");
			if(notice != null){
				mHandler.obtainMessage(275, notice).sendToTarget();
			}
		}
	
	}
}
