/*
 * Shows one submitted item, identified by the "lsh" and "xh" arguments. onCreateView inflates and
 * binds the views. onActivityCreated reads the arguments and starts myThread, which posts message
 * 1 to show a progress dialog and then either fetches the record through DlcService.getClXq
 * (message 0) or posts message 3 when an argument is missing. The handler fills the fields through
 * setValue. setValue also saves the attachment under the tdh folder on external storage and adds a
 * row that opens the saved file.
 */
package com.lanbenex.lvshitong.myanjian;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.http.DlcService;
import com.lanbenex.lvshitong.util.CustomProgressDialog;
import com.lanbenex.lvshitong.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class DlcInfoFragment extends Fragment {

	private Context mContext;
	
	private DlcService dlcService;
	
	private LayoutInflater inflater;
	
	private CustomProgressDialog dialog;
	
	private String lsh = null;
	
	private String xh = null;
	
	private FileUtils fileUtils = new FileUtils();
	
	private TextView ah;
	private TextView tjrq;	//提交日期
	private TextView zt;	//状态
	private TextView jsr;	//接收人
	private TextView jsrq;	//接收日期
	
	private LinearLayout cl_layout;	//附件
	private View cover;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		mContext = getActivity();
		dlcService = new DlcService(mContext);
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_dlc_info, container, false);
		dialog = new CustomProgressDialog(mContext, "正在获取数据...");
		initView(view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// getArguments() must not be null here; DlcActivity.changeToInfo always supplies a bundle
		// with both keys.
		if(getArguments().containsKey("lsh")){
			lsh = getArguments().getString("lsh");
		}
		if(getArguments().containsKey("xh")){
			xh = getArguments().getString("xh");
		}
		// The worker is started after lsh and xh are read, so it sees their final values.
		myThread my=new myThread();
		my.start();
		super.onActivityCreated(savedInstanceState);
	};
	
	private void initView(View view) {
		ah = (TextView)view.findViewById(R.id.tj_xq_ah);
		tjrq = (TextView)view.findViewById(R.id.tj_xq_tjrq);
		zt = (TextView)view.findViewById(R.id.tj_xq_zt);
		jsr = (TextView)view.findViewById(R.id.tj_xq_jsr);
		jsrq = (TextView)view.findViewById(R.id.tj_xq_jsrq);
		cl_layout = (LinearLayout)view.findViewById(R.id.cl_layout);
		cover = view.findViewById(R.id.cover);
	}
	
	public class myThread extends Thread{  
		@Override
		public void run(){  
			// Message 1 is posted before the fetch so the dialog can appear while getClXq runs;
			// the handler shows it only if the fragment still has a view.
			mHandler.sendEmptyMessage(1);
	    	Message msg = new Message();
			if(lsh != null && xh != null){
				msg.what = 0;
		    	msg.obj = dlcService.getClXq(lsh,xh);
			}else{
				// A missing lsh or xh skips the request entirely and posts message 3 instead.
				msg.what = 3;
			}
	    	mHandler.sendMessage(msg);
	     }  
	}  
	
	private Handler mHandler = new Handler(){

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
				case 0:
					dialog.dismiss();
					cover.setVisibility(View.GONE);
					HashMap<String, String> temp = (HashMap<String, String>)msg.obj;
					
					if(temp != null){
						// A map with no "code" entry is the success case; "code" equal to "false"
						// shows the returned "msg", and any other code shows nothing.
						if(temp.get("code") == null){
							setValue(temp.get("ah"), temp.get("tjrq"), temp.get("zt"), temp.get("jsr"), temp.get("jsrq"), temp.get("clmc"), temp.get("clgs"), temp.get("clnr"));
						}else if(temp.get("code").equals("false")){
							Toast.makeText(mContext, temp.get("msg"), Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(mContext, "程序异常，无法获取相关数据", Toast.LENGTH_LONG).show();
					}
					break;
				case 1:
					if(!dialog.isShowing()){
						View fragment = getView();
						if(fragment != null){
							dialog.show();
						}
					}
					break;
				// Message 2 only shows a toast; it leaves the dialog and the cover as they are.
				case 2:
					Toast.makeText(getActivity(), "网络连接错误，请稍后再次尝试。", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					dialog.dismiss();
					cover.setVisibility(View.GONE);
					Toast.makeText(getActivity(), "流程号，序号获取不完整无法显示详情", Toast.LENGTH_SHORT).show();
					break;
			}
		}
		
	};
	
	private void setValue(String ahStr,String tjrqStr,String ztStr,String jsrStr,String jsrqStr,String clmcStr,String clgsStr,String clnr){
		
		ah.setText(ahStr);
		tjrq.setText(tjrqStr);
		// ztStr must not be null; codes 10, 20, 25, 30 and 90 are replaced by status labels, and
		// any other value is shown unchanged.
		if(ztStr.equals("10")){
			ztStr = "登记";
		}else if(ztStr.equals("20")){
			ztStr = "待收";
		}else if(ztStr.equals("25")){
			ztStr = "已阅读";
		}else if(ztStr.equals("30")){
			ztStr = "已收";
		}else if(ztStr.equals("90")){
			ztStr = "回退";
		}
		zt.setText(ztStr);
		jsr.setText(jsrStr);
		jsrq.setText(jsrqStr);
		
		// The attachment is saved and listed only when both name and format are non-blank;
		// otherwise no attachment row is added.
		if(clmcStr !=null && clmcStr.trim().length() != 0 && clgsStr !=null && clgsStr.trim().length() != 0){
			String path = Environment.getExternalStorageDirectory()+"/tdh/";
			try {
				String fileName = clmcStr + "." + clgsStr;
				// A file name that resolves outside the folder is skipped with no toast and no
				// row.
				if(isInsideFolder(path, fileName)){
					// getClXq decodes the file bytes as ISO-8859-1, one char 0–255 per byte, so
					// encoding the string back as ISO-8859-1 gives the original bytes.
					fileUtils.write2SDFromInput(path, fileName, new ByteArrayInputStream(clnr.getBytes("ISO-8859-1")));
					addCl(fileName);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, "附件保存失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Both paths are made canonical, which resolves "..": folder /sdcard/tdh/ with name ../a.pdf
	 * gives /sdcard/a.pdf, which does not start with /sdcard/tdh/, so the check returns false.
	 */
	private static boolean isInsideFolder(String folder, String name) throws IOException {
		String base = new File(folder).getCanonicalPath();
		String target = new File(folder, name).getCanonicalPath();
		// The separator is appended so that a sibling such as /sdcard/tdh2/a.pdf does not count as
		// inside /sdcard/tdh.
		return target.startsWith(base + File.separator);
	}
		
	private void addCl(final String clmc){
		View view = inflater.inflate(R.layout.sq_xq_cl_item, null,false);
		TextView clm = (TextView)view.findViewById(R.id.clm);
		clm.setText(clmc);
		ImageView download = (ImageView)view.findViewById(R.id.download);
		download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// FileUtils.openFile receives just the file name that setValue built, e.g. a.pdf,
				// and returns the Intent that is started.
				Intent intent = FileUtils.openFile(clmc);
				mContext.startActivity(intent);
			}
		});
		cl_layout.addView(view);
	}
}
