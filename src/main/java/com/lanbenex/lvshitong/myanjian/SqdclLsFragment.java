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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.http.MyanjianService;
import com.lanbenex.lvshitong.util.CustomListView;
import com.lanbenex.lvshitong.util.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 申请调查令历史记录
 */
public class SqdclLsFragment extends Fragment implements
		AdapterView.OnItemClickListener, View.OnClickListener,CustomListView.ILoadListener{

	private Thread thread;
	private Context mContext;
	private ImageView goback;
	private Button newsq;
	private CustomListView listView;
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	private HistoryAdapter adapter;
	private CustomProgressDialog dialog;

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				dialog.show();
				break;
			case 2:
				// The result is applied only while the progress dialog is still showing.
				if (dialog.isShowing()) {
					dialog.dismiss();
					listView.setOver(true);
					data.clear();
					adapter.notifyDataSetChanged();
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>)msg.obj;
					// A failed call or an empty dclList leaves the list empty and shows a no-data
					// message. Otherwise the list is replaced by dclList.
					if(!"success".equals(map.get("rtn")) || ((List<Map<String, String>>)map.get("dclList")).size() <= 0){
						listView.reflashComplete();
						listView.setMsg("没有加载到数据", true);	
					}else{
						listView.reflashComplete();
						data.addAll((List<Map<String, String>>)map.get("dclList"));
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 3:
				listView.setOver(true);
				listView.loadComplete();
				listView.setMsg("数据加载完毕", true);	
				break;
			default:
				break;
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sqdcl_ls, container, false);
		mContext = getActivity();
		dialog = new CustomProgressDialog(mContext, "数据加载...");
		
		goback = (ImageView) view.findViewById(R.id.goback);
		newsq = (Button) view.findViewById(R.id.newsq);
		listView = (CustomListView) view.findViewById(R.id.listView);
		listView.setLoadListener(this);
		// The list rows carry the registration date djrq as their time.
		String from[] = {"ah","djrq","zt" };
		adapter = new HistoryAdapter(mContext, data, from);
		listView.setAdapter(adapter);	
		listView.setOnItemClickListener(this);
		
		goback.setOnClickListener(this);
		newsq.setOnClickListener(this);
		getData();
		return view;
	}

	
	/**
	 * 调查令详情查看
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Row 0 is the list header, so position 1 maps to data index 0.
		if(position > 0 && position <= adapter.getCount()){
			((SqdclActivity) mContext).changeFragment("xq",data.get(position-1).get("lsh"),data.get(position-1).get("xh"));
		}
	}

	/**
	 * 返回及新申请按钮
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.goback:
				((SqdclActivity) mContext).changeFragment("back",null,null);
				break;
			case R.id.newsq:
				((SqdclActivity) mContext).changeFragment("sq",null,null);
				break;
	
		default:
			break;
		}
	}

	
	/**
	 * 获取已提交申请
	 */
	private void getData() {
		 thread = new Thread() {
			public void run() {
				// Waits until the activity window has focus before showing the progress dialog.
				Activity activity;
				while ((activity = getActivity()) != null && !activity.hasWindowFocus()) {
					try {
						Thread.currentThread().sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (activity == null) {
					return;
				}
				mHandler.sendEmptyMessage(0);
				MyanjianService myanjianService = new MyanjianService(mContext);
				Message msg = new Message();
				msg.what = 2;
				msg.obj = myanjianService.getDclList();
				mHandler.sendMessage(msg);
			}
		};
		thread.start();
	}

	@Override
	public void onRefresh() {
		listView.setOver(false);
		listView.setMsg("加载更多数据...", false);
		getData();	
	}

	@Override
	public void onLoadMore() {
		// getDclList always asks for the first page, so load-more only ends the list.
		mHandler.sendEmptyMessage(3);		
	}
}
