/*
 * Shows the details of one submitted application, identified by the lsh and xh arguments. On
 * creation, a worker thread fetches the record through MyanjianService and posts it to mHandler.
 * Message 0 shows the progress dialog; message 2 fills the text views and, when the record has an
 * application document, adds a row with a download button. The back arrow pops the fragment back
 * stack, and the cancel button only shows a notice through message 8.
 */
package com.lanbenex.lvshitong.myanjian;

import com.lanbenex.lvshitong.http.Constants;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.http.MyanjianService;
import com.lanbenex.lvshitong.util.CustomProgressDialog;
import com.lanbenex.lvshitong.util.DownloadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SqdclXqFragment extends Fragment implements
		View.OnClickListener {
	
	// 接收参数
	private Context mContext;
	private CustomProgressDialog dialog;
	private String lsh;
	private String  xh ;
	private LayoutInflater inflater;
	
	// 按钮
	private Button cx ;
	private ImageView goback;
	
	// 文本框
	private TextView ah;
	private TextView sqr;
	private TextView bsqr;
	private TextView sqkssj;
	private TextView sqjssj;
	private TextView sqdcsx;
	private TextView djrxm;
	private TextView djrq;

	// 文书布局
	private LinearLayout wstitle;
	private LinearLayout wsxx;

	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();

	// 文书下载地址
	private final String URL = Constants.SERVICE_URL + "Download";
	
	private DownloadManager downloadManager;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_sqdcl_xq, container, false);

		// 绑定Context
		mContext = getActivity();
		dialog = new CustomProgressDialog(mContext, "数据加载...");
		// The host must supply the lsh and xh arguments before this fragment is shown; both are
		// needed for the detail request.
		lsh = getArguments().getString("lsh");
		xh = getArguments().getString("xh");
		
		// Kept for setData, which inflates the document row later from the handler.
		this.inflater = inflater;
		
		// 组件初始化
		goback =(ImageView) view.findViewById(R.id.goback); 
		goback.setOnClickListener(this);
		cx = (Button) view.findViewById(R.id.cx);
		cx.setOnClickListener(this);
		
		sqr = (TextView) view.findViewById(R.id.sqr);
		bsqr = (TextView) view.findViewById(R.id.bsqr);
		sqkssj = (TextView) view.findViewById(R.id.sqkssj);
		sqjssj = (TextView) view.findViewById(R.id.sqjssj);
		sqdcsx = (TextView) view.findViewById(R.id.sqdcsx);
		djrxm = (TextView) view.findViewById(R.id.djrxm);
		djrq = (TextView) view.findViewById(R.id.djrq);
		ah = (TextView) view.findViewById(R.id.ah);
		wsxx = (LinearLayout) view.findViewById(R.id.wsxx);
		wstitle = (LinearLayout) view.findViewById(R.id.wstitle);

		//数据加载
		getData();
		return view;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback :
			getActivity().getFragmentManager().popBackStack();
			break;
		case R.id.cx :
			mHandler.sendEmptyMessage(8);
			break;
		}
	}
	
	private void getData() {
		new Thread(){
			public void run() {
				// Waits in 100 ms steps until the window has focus (or stops if the fragment is
				// detached), then shows the dialog via message 0 and returns the result as message 2.
				Activity activity;
				while ((activity = getActivity()) != null && !activity.hasWindowFocus()){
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
 				// The result is a map whose "rtn" entry decides success in handler case 2.
 				msg.obj = myanjianService.getDclDetial(lsh, xh);
 				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	private void doCx(){
		new Thread(){
			public void run() {
				while (!getActivity().hasWindowFocus()){
					try {
						Thread.currentThread().sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				mHandler.sendEmptyMessage(0);
				MyanjianService myanjianService = new MyanjianService(mContext);
				Message msg = new Message();
				msg.what = 3;
				msg.obj = myanjianService.submitdcl("unnecessary", lsh, xh, "", "", "", "", "", "", "", "03");
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Reads the form fields from the "bqxx" map and an optional "sqs" map holding the document id
	 * and text. No document row is added when sqs is missing or has no id.
	 */
	private void setData(Map<String, Object> rst){
		
 		Map<String, String> bqxx = (Map<String, String>) rst.get("bqxx");
 		ah.setText(bqxx.get("ah"));
 		sqr.setText(bqxx.get("sqr"));
 		bsqr.setText(bqxx.get("bsqr"));
 		sqkssj.setText(bqxx.get("sqksrq"));
 		sqjssj.setText(bqxx.get("sqjsrq"));
 		sqdcsx.setText(bqxx.get("sqdcsx"));
 		djrxm.setText(bqxx.get("djrxm"));
 		djrq.setText(bqxx.get("djrq"));
 		
 		Map<String, String> sqs = (Map<String, String>) rst.get("sqs");
 		if(sqs != null && sqs.get("id") != null){
     		View view = inflater.inflate(R.layout.ssbq_add_ws, null);
    		final String id = sqs.get("id");
    		final String text = sqs.get("text");
    		((TextView)view.findViewById(R.id.wslx)).setText("申请书：");
     		((TextView)view.findViewById(R.id.wstext)).setText(text);
     		((TextView)view.findViewById(R.id.wstext)).setTag(id);
     		ImageView download = (ImageView) view.findViewById(R.id.download);
     		download.setOnClickListener(new View.OnClickListener() {
     			@Override
     			public void onClick(View v) {
     				Toast.makeText(mContext, "下载了", Toast.LENGTH_SHORT).show();
    				// The link is built as the Download endpoint plus "?ID=" and the document id,
    				// and the document text is passed along with it.
    				downloadManager = new DownloadManager(mContext, URL + "?ID=" + id, text);
    				downloadManager.showDownloadDialog();
     			}
     		});
 			wsxx.addView(view);
 			// The title and container become visible only once a document row exists.
 			wstitle.setVisibility(View.VISIBLE);
 			wsxx.setVisibility(View.VISIBLE);
 		}
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0 :
 				dialog.show();
 			break;
			case 2:
				// Dismisses the dialog if it is showing, but the result below is handled either
				// way.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
 				Map<String, Object> map = (Map<String, Object>) msg.obj;
 					
 				// Only rtn "success" fills the form; any other rtn value is shown as a toast.
 				if("success".equals(map.get("rtn"))){
 					setData(map);
 				}else{
 					Toast.makeText(mContext, map.get("rtn").toString(), Toast.LENGTH_SHORT).show();
 				}
				break;
			case 3:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
 				String res = (String) msg.obj;
 				if("true".equals(res)){
 					Toast.makeText(mContext, "已撤销", Toast.LENGTH_SHORT).show();
 					 getActivity().getFragmentManager().popBackStack();
 				}else{
 					Toast.makeText(mContext, (String)msg.obj, Toast.LENGTH_SHORT).show();
 				}
				break;
			
			case 8:
				// 不允许撤销操作
				Toast.makeText(mContext, "暂不允许撤销操作", Toast.LENGTH_SHORT).show();
			break;
			
			default:
				break;
			}
		};
	};
	
	
}
