/*
 * Fetches a list of records through LxfgService.getLxfgList on a worker thread and shows them in a
 * ListView, one row per map with case number, applicant and status. The worker raises a progress
 * dialog with message 0 and posts the list as message 2. The handler builds an adapter only for a
 * non-empty result and shows a toast otherwise. Each row's button stores that row's lsh and xh in
 * the host activity and switches it to the detail page.
 */
package com.lanbenex.lvshitong.myanjian;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.http.LxfgService;
import com.lanbenex.lvshitong.util.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LxfgListFragment extends Fragment implements View.OnClickListener{
	
	private LxfgListAdapter list_adapter;
	private ListView lxfg_list_lv;
	private ImageView lxfg_list_back;
	private List<Map<String,String>> lxfg_list_data;
	private Context mContext;
	private CustomProgressDialog dialog;
	
	private String lsh = "";
	private String xh = "";
	private List<Map<String,String>> listdata;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lxfg_list_fragment, container,false);
		
		mContext = this.getActivity();
		dialog = new CustomProgressDialog(mContext,"获取联系法官列表...");
		
		lxfg_list_back = (ImageView)view.findViewById(R.id.lxfg_list_back);
		lxfg_list_lv = (ListView)view.findViewById(R.id.lxfg_list_lv);
		
		lxfg_list_back.setOnClickListener(this);
		
		initData();
		
		
		return view;
	}
	
	//初始化列表数据
	private void initData(){
		lxfg_list_data = new ArrayList<Map<String,String>>();
		new Thread(){
			@Override
			public void run() {
				// Polls every 100 ms until the host window has focus, then shows the dialog before
				// fetching.
				// Stops waiting once the fragment is detached.
				Activity activity;
				while((activity = getActivity()) != null && !activity.hasWindowFocus()){
					try {
						Thread.currentThread().sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if(activity == null){
					return;
				}
				//获取了模态界面，直接开始正事，加载数据
				mHandler.sendEmptyMessage(0);
				
				// Message 0 precedes message 2 on one handler queue, so the dialog is up when the
				// list arrives and the case-2 branch runs.
				LxfgService service = new LxfgService(mContext);
				Message msg = new Message();
				msg.what = 2;
				// Blocks this worker thread. The handler later reports a null result as a fetch
				// error and an empty one as no data.
				List<Map<String,String>> list = service.getLxfgList("0");
				msg.obj = list;
				mHandler.sendMessage(msg);
				
			}
		}.start();
	 }
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Only the back image is given this listener in onCreateView; any other id falls through
		// to the toast.
		switch(id){
		case R.id.lxfg_list_back:
			((LxfgActivity)mContext).back();
			break;
		default:
			Toast.makeText(getActivity(), "联系法官-list-出错", Toast.LENGTH_SHORT).show();
		}
	}
	
	//自制adapter
	class LxfgListAdapter extends BaseAdapter{
		
		private Context context;
		private List<Map<String,String>> list;
		private LayoutInflater layoutInflater;
		
		/**
		 * Holds the given list by reference rather than copying it, and inflates rows with the
		 * fragment's context.
		 */
		public LxfgListAdapter(Context context,List<Map<String,String>> list){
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
			// Uses the row position as its id.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The map is final so that the click listener below captures this row's own record.
			final Map<String,String> map = list.get(position);
			lsh = map.get("lsh");
			xh = map.get("xh");
			ViewHolder holder;
			// A recycled row arrives with its ViewHolder in the tag, so the four findViewById
			// lookups run only when a row is first inflated.
			if(convertView == null){
				holder = new ViewHolder();
				
				convertView = layoutInflater.inflate(R.layout.lxfg_list_item, null);
				holder.ah = (TextView)convertView.findViewById(R.id.lxfg_list_item_ah);
				holder.sqrmc = (TextView)convertView.findViewById(R.id.lxfg_list_item_sqrmc);
				holder.zt = (TextView)convertView.findViewById(R.id.lxfg_list_item_zt);
				holder.btn = (Button)convertView.findViewById(R.id.lxfg_list_item_btn);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.ah.setText("案号:"+map.get("ah"));
			holder.sqrmc.setText("申请人:"+map.get("sqrmc"));
			holder.zt.setText("状态："+map.get("zt"));
			// A fresh listener is set on every bind; otherwise a recycled button would still carry
			// the record of the row it showed before. The keys are set after changeFragment, but a
			// newly created detail page still sees them. Its onCreateView runs only after this
			// click returns, because commit() schedules the transaction rather than running it at
			// once.
			holder.btn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					//切换到info
					((LxfgActivity)mContext).changeFragment(LxfgActivity.INFO);
					//同时传送该行的案件信息
					((LxfgActivity)mContext).xqlsh = map.get("lsh");
					((LxfgActivity)mContext).xqxh = map.get("xh");
				}
				
			});
			
 			return convertView;
		}
		
		class ViewHolder{
			TextView ah;//案号
			TextView sqrmc;//申请人名字
			TextView zt;//状态
			Button btn;//查看按钮
		}
	}
	
	//handler
	private Handler mHandler = new Handler(){
		// Runs on the main looper, the same way as in the detail page, so setting the adapter and
		// showing toasts here touches views from the right thread.
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0://显示进度条
				dialog.show();
				break;
			case 2://数据获取成功
				// The list is applied only while the dialog is showing; otherwise the message is
				// ignored.
				if(dialog.isShowing()){
					dialog.dismiss();
					listdata = (List<Map<String,String>>)msg.obj;
					
					if(listdata == null){
						Toast.makeText(mContext, "数据获取异常", Toast.LENGTH_SHORT).show();
					}else if(listdata.size() == 0){
						Toast.makeText(mContext, "数据为空", Toast.LENGTH_SHORT).show();
					}else{
						// Each successful result gets a new adapter rather than updating an
						// existing one, so the ListView always shows exactly this fetch.
						list_adapter = new LxfgListAdapter(mContext, listdata);
						lxfg_list_lv.setAdapter(list_adapter);
					}
			}
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};

	

}
