/*
 * Shows one record, keyed by the lsh and xh strings the host activity holds. It fetches the record
 * on a worker thread and fills the views on the main thread. The worker posts message 0 to raise
 * the progress dialog, calls LxfgService.getLxfgInfo, and posts the resulting map as message 2.
 * The handler fills the fields only while the dialog is up. It hides the reply section when the
 * status reads 待答复.
 */
package com.lanbenex.lvshitong.myanjian;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.http.LxfgService;
import com.lanbenex.lvshitong.util.CustomProgressDialog;
import com.lanbenex.lvshitong.util.Util;

import java.util.Map;

public class LxfgInfoFragment extends Fragment {
	
	private Context mContext;
	private String lsh = "";
	private String xh = "";
	private CustomProgressDialog dialog;//提示框
	
	private TextView ah;//案号
	private TextView fydm;//法院代码
	private TextView sqrq;//申请日期
	private TextView sqrmc;//申请人名称
	private TextView yyrq;//约谈日期
	private EditText yynr;//约谈内容
	private TextView zt;//状态
	private TextView dfr;//答复人
	private TextView yjsjap;//邮寄时间安排
	private TextView dfrq;//答复日期
	private EditText dfnr;//答复内容
	private LinearLayout dflayout;
	
	private ImageView lxfg_ibfo_back;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mContext = getActivity();
		dialog = new CustomProgressDialog(mContext,"详情加载中...");
		View view = inflater.inflate(R.layout.lxfg_info_fragment, container,false);
		
		// Read once, here. The record shown is whatever keys the list row stored in the activity
		// before this view was built; showing an existing instance later does not re-read them.
		lsh = ((LxfgActivity)mContext).xqlsh;
		xh = ((LxfgActivity)mContext).xqxh;
		
		Log.e("lxfg-xq-lsh","lsh="+lsh);
		Log.e("lxfg-xq-xh","xh="+xh);
		
		ah = (TextView)view.findViewById(R.id.lxfg_info_ah);
		fydm = (TextView)view.findViewById(R.id.lxfg_info_fydm);
		sqrq = (TextView)view.findViewById(R.id.lxfg_info_sqrq);
		sqrmc = (TextView)view.findViewById(R.id.lxfg_info_sqrmc);
		yyrq = (TextView)view.findViewById(R.id.lxfg_info_yyrq);
		yynr = (EditText)view.findViewById(R.id.lxfg_info_yynr);
		zt = (TextView)view.findViewById(R.id.lxfg_info_zt);
		dfr = (TextView)view.findViewById(R.id.lxfg_info_dfr);
		yjsjap = (TextView)view.findViewById(R.id.lxfg_info_yjsjap);
		dfrq = (TextView)view.findViewById(R.id.lxfg_info_dfrq);
		dfnr = (EditText)view.findViewById(R.id.lxfg_info_dfnr);
		dflayout = (LinearLayout)view.findViewById(R.id.lxfg_info_df);
		
		// With an empty lsh, no fetch or dialog is started and the views keep their layout text.
		if(!"".equals(lsh)){
			MyThread th = new MyThread();
			th.start();
		}else{
			Log.e("lxfg-info","error,lsh=null");
		}
		
		
		lxfg_ibfo_back = (ImageView)view.findViewById(R.id.lxfg_info_goback);
		lxfg_ibfo_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((LxfgActivity)mContext).back();
			}
		});
		return view;
	}
	
	public class MyThread extends Thread{
		@Override
		public void run() {
			// Polls every 100 ms until the host window has focus, and only then shows the dialog.
			// Stops without loading if the fragment is detached first.
			Activity act;
			while((act = getActivity()) != null && !act.hasWindowFocus()){
				try {
					Thread.currentThread().sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if(act == null){
				return;
			}
			//获取了模态界面，直接开始正事，加载数据
			mHandler.sendEmptyMessage(0);
			
			// Message 0 is queued on the same handler ahead of message 2. So the dialog is already
			// showing when the result arrives, which the case-2 check depends on.
			LxfgService service = new LxfgService(mContext);
			Message msg = new Message();
			msg.what = 2;
			// This call blocks the worker thread, not the UI. Its map reaches the views only
			// through mHandler.
			Map<String,String> map = service.getLxfgInfo(lsh, xh);
			msg.obj = map;
			mHandler.sendMessage(msg);
		}
	}
	
	//handler
		private Handler mHandler = new Handler(){
			// The no-argument Handler binds to the looper current where the fragment is
			// constructed. That is the main thread via changeFragment, so touching views here is
			// allowed.
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 0://显示进度条
					dialog.show();
					break;
				case 2://数据获取成功
					// A result that arrives while the dialog is not showing is dropped without
					// touching any view.
					if(dialog.isShowing()){
						dialog.dismiss();
						Map<String,String> map = (Map<String,String>)msg.obj;
						ah.setText(Util.trim(map.get("ah")));
						fydm.setText(Util.trim(map.get("fydm")));
						sqrq.setText(Util.trim(map.get("sqrq")));
						sqrmc.setText(Util.trim(map.get("sqrmc")));
						yyrq.setText(Util.trim(map.get("yyrq")));
						yynr.setText(Util.trim(map.get("yynr")));
						zt.setText(Util.trim(map.get("zt")));
						// Only for statuses other than 待答复 is the reply section shown and its four
						// fields filled. For 待答复, those fields keep their previous text.
						if("待答复".equals(Util.trim(map.get("zt")))){
							//隐藏答复区域
							dflayout.setVisibility(View.GONE);
						}else{
							dflayout.setVisibility(View.VISIBLE);
							dfr.setText(Util.trim(map.get("dfr")));
							yjsjap.setText(Util.trim(map.get("yjsjap")));
							dfrq.setText(Util.trim(map.get("dfrq")));
							dfnr.setText(Util.trim(map.get("dfnr")));
						}
				}
					break;
				default:
					super.handleMessage(msg);
				}
			}
		};
	

}
