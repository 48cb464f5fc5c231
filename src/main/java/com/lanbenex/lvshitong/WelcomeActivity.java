/*
 * Runs the splash screen. onStart checks connectivity; checkVersion then waits for window focus,
 * shows the wait popup (what 9), fetches the server version and posts it as what 0. If the local
 * version is current, initConfigdata downloads nine config categories one at a time on a worker
 * thread, posting progress (8) and a combined result (2). The handler then rewrites the local
 * config tables and opens MainActivity. Failures go to showTipDialog, whose int argument chooses
 * which step the retry button repeats.
 */
package com.lanbenex.lvshitong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.http.CommService;
import com.lanbenex.lvshitong.util.ConnectionDetector;
import com.lanbenex.lvshitong.util.DBManager4Init;
import com.lanbenex.lvshitong.util.ParseXmlService;
import com.lanbenex.lvshitong.util.UpdateManager;
import com.lanbenex.lvshitong.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends Activity{
	private TextView version,text;
	private PopupWindow popup;
	private Context mContext; 
	private UpdateManager updateManager;
	/**
	 * Set when a version check starts and cleared only by the network-settings button, so onStart
	 * repeats the check only after returning from settings.
	 */
	private boolean versionChecked = false;
	
	
	Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/*
			 * 		检查软件更新
			 */
			case 0:	
				Map<String, String> info = (Map<String, String>) msg.obj;
				// Versions are compared as truncated hundredths: local "1.05" gives 105, and
				// server "V1.1" loses the V and gives 110, which leads to the update dialog.
				Integer localVersion = (int) (Float.parseFloat(MyApplication.localVersion)*100);
				String msgval = Util.trim(info.get("msg"));
				// Only an empty msg counts as a valid version answer. Anything else shows a toast
				// and a retry dialog with code 1.
				if("".equals(msgval)){
					Integer serviceVersion = (int) (Float.parseFloat(info.get("version").replace("V", ""))*100);
					if(localVersion>=serviceVersion){
						initConfigdata();
					}else{
						showUpdateDialog(Util.trim(info.get("url")));
					}
				}else{
					Toast.makeText(WelcomeActivity.this, msgval, Toast.LENGTH_SHORT).show();
					showTipDialog("获取版本失败，是否重新获取？",1);
				}
				break;
				
			/*
			 * 		获取安装包地址
			 */
			case 1:	
				Map<String, String> info1 = (Map<String, String>) msg.obj;
				String msgval1 = Util.trim(info1.get("msg"));
				// The download URL is used only when msg is empty and code is "true"; otherwise
				// msg is shown as a toast.
				if("".equals(msgval1)&&"true".equals(info1.get("code"))){
					showUpdateDialog(Util.trim(info1.get("url")));
				}else{
					Toast.makeText(WelcomeActivity.this.mContext, msgval1, Toast.LENGTH_SHORT).show();
				}
				break;	
				
			/*
			 * 		显示加载进度
			 */
			case 8:
				Integer i = (Integer) msg.obj;
				// i is the zero-based index of the category being fetched, so the first one shows
				// 1/9.
				text.setText("加载系统基础数据...("+(i+1)+"/9)");
				break;
				
			/*
			 * 		获取最新版本
			 */
			case 9:
				text.setText("获取最新版本...");
				View anchor = WelcomeActivity.this.findViewById(R.id.content);
				// This message is sent only after checkVersion sees window focus, because
				// showAtLocation needs the anchor's window to be attached.
				popup.showAtLocation(anchor, Gravity.CENTER, 0, 300);
				break;	
				
				
			/*
			 * 	加载数据库配置表数据
			 */
			case 2:
				@SuppressWarnings("unchecked")
				Map<String,Object> res = (Map<String, Object>) msg.obj;
				boolean flag = (Boolean) res.get("flag");
				
				
				// If any category failed, the lists that did arrive are discarded and the existing
				// tables are left untouched.
				if(!flag){		//加载数据发生错误
					showTipDialog("加载系统基础数据失败，是否重新获取？",2);
				}else{
					DBManager4Init manager = new DBManager4Init(mContext);
					SQLiteDatabase wdb = manager.getWDb();
					// Old rows are deleted before the inserts on the same writable handle. Each
					// category key, lower-cased, names its table, e.g. "FYLB" becomes "fylb".
					manager.deleteConfigdata(wdb);
					// This list must match the keys that initConfigdata puts into the result map,
					// because missing keys come back as null here.
					String[] fls = new String[]{"FYLB","LSCLJZLB","WSLAZT","BQLX","CCLB","DZJFL","YJJYLB","FYDM","XZQH"};
					List<Map<String, String>> lbList;
					for(String fl:fls){
						lbList = (List<Map<String, String>>) res.get(fl);
						manager.addConfigdata(lbList, fl.toLowerCase(), wdb);
					}
					manager.closeDB(wdb);
					TimerTask task = new TimerTask() {
						public void run() {
							Intent intent = new Intent(WelcomeActivity.this,MainActivity.class);
							startActivity(intent);
							WelcomeActivity.this.finish();
						}
					};
					Timer timer = new Timer();
					// A zero-delay Timer starts MainActivity from the timer's thread once the
					// tables are written.
					timer.schedule(task, 0);
				}
				
				break;
			}
		};
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Marks the app as not logged in at startup; MainActivity sets "2" after a successful
		// login.
		MyApplication.isLogin = "1";
		setContentView(R.layout.activity_welcome);
		version = (TextView) findViewById(R.id.version);
		LayoutInflater inflater = getLayoutInflater();  
        View layout   = inflater.inflate(R.layout.wait, null);
        text = (TextView)layout.findViewById(R.id.text);
        // A 500×200 px popup holding the wait layout. text points into it and is updated by
        // messages 8 and 9.
        popup=new PopupWindow(layout,500,200);
		version.setText("示例法院律师通  版本"+MyApplication.localVersion);
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		if(versionChecked) return;
		ConnectionDetector detector = new ConnectionDetector(this);
		if(detector.isConnectingToInternet()){
			versionChecked = true;
			checkVersion();
		}else{
			showConnectionDialog();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing a popup that is still showing keeps it from outliving the activity's window.
		if(popup.isShowing())popup.dismiss();
	}
	
	/*
	 * 		加载系统基础数据
	 */
	public void initConfigdata() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String[] fls = new String[]{"FYLB","LSCLJZLB","WSLAZT","BQLX","CCLB","DZJFL","YJJYLB","FYDM","XZQH"};
				Map<String,Object> result = new HashMap<String, Object>();
				boolean flag = true;												//默认为执行成功
				int i = 0;
				for(String fl:fls){
					Message msg = new Message();
					msg.what = 8;
					msg.obj = i;
					handler.sendMessage(msg);
					
					Map<String, Object> res = CommService.initConfigdata(fl);
					String msg_ = Util.trimObj(res.get("msg"));						//若加载消息不为空，服务发生错误
					// Stops at the first category that reports an error, so i is left at the index
					// of the failed one.
					if(!"".equals(msg_)||!"true".equals(Util.trimObj(res.get("code")))){
						flag = false;
						break;
					}
					List<Map<String, String>> lbList = (List<Map<String, String>>) res.get("lbList");
					result.put(fl, lbList);
					i++;
				}
				Message msg = new Message();
				// flag travels in the same map as the category lists, under a key that no category
				// uses.
				result.put("flag", flag);
				msg.what = 2;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	private void getApkUrl(final String url){
		new Thread(){
			public void run() {
				Map<String, String> info = ParseXmlService.getApkurl(url);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = info;
				handler.sendMessage(msg);
			};
		}.start();
	}
	
	
	
	/**
	 * 弹窗到用户 提示更新软件
	 */
	public void showUpdateDialog(final String apkurl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,android.app.AlertDialog.THEME_HOLO_LIGHT);										
		builder.setTitle("软件更新");
		builder.setMessage("检测到新版本，立即更新吗？");
		
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {																		// 更新提示框
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						updateManager = new UpdateManager(WelcomeActivity.this,apkurl);
						updateManager.showDownloadDialog();
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Declining the update ends the whole process, so the app cannot be used
						// without updating.
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					}
				});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	
	
	public void checkVersion(){
		new Thread(){
			public void run() {
				// Polls every 100 ms until the activity window has focus, so that message 9 can
				// anchor its popup.
				while(!hasWindowFocus()){
					try {
						Thread.currentThread().sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				handler.sendEmptyMessage(9);
				Map<String,String> info = ParseXmlService.getVersion();
				Message msg = new Message();
				msg.what = 0;
				msg.obj = info;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	
	
	/**
	 * 弹窗到用户 提示网络打开
	 */
	public void showConnectionDialog() {
		Dialog alertDialog = new AlertDialog.Builder(this,android.app.AlertDialog.THEME_HOLO_LIGHT).
				setTitle("提示").
				setCancelable(false).
				setMessage("您未连接网络！").
				setIcon(R.drawable.ic_launcher).
				setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {					
						versionChecked = false;		//从网络设置返回时重新检查版本
						int currentapiVersion = android.os.Build.VERSION.SDK_INT; 
						System.out.println("currentapiVersion = "+currentapiVersion); 
						Intent intent;
					// Below Honeycomb, the wireless settings screen is opened by component name;
					// from Honeycomb on, the general settings action is used.
					if (currentapiVersion < android.os.Build.VERSION_CODES.HONEYCOMB) { 
						intent = new Intent();
						ComponentName comp = new ComponentName("com.android.settings","com.android.settings.WirelessSettings");
						intent.setClassName(comp.getPackageName(),comp.getClassName());
						}else{
						intent= new Intent(android.provider.Settings.ACTION_SETTINGS);
						} 
						startActivity(intent);				
					}
				}).
				setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					}
				}).
				create();
		alertDialog.show();
	}
	
	
	/**
	 * 弹窗到用户 提示加载失败，可重新加载
	 */
	private void showTipDialog(String tip,final int i) {
		Dialog alertDialog = new AlertDialog.Builder(mContext,android.app.AlertDialog.THEME_HOLO_LIGHT)
				.setCancelable(false).setTitle("提示").setMessage(tip).setIcon(R.drawable.ic_launcher)
				.setPositiveButton("重新加载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// i chooses the retry: 1 checks connectivity again and re-runs the version
						// check, 2 reloads the config data, and any other value just closes the
						// screen.
						if(i==1){
							ConnectionDetector detector = new ConnectionDetector(mContext);
							if(detector.isConnectingToInternet()){
								checkVersion();
							}else{
								showConnectionDialog();
							}
						}else if(i==2){
							initConfigdata();
						}else{
							WelcomeActivity.this.finish();
						}
					}
				}).setNegativeButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Unlike the cancel buttons in the other dialogs, Exit only finishes this
						// activity and does not kill the process.
						WelcomeActivity.this.finish();
					}
				}).create();
		alertDialog.show();
	}
}
