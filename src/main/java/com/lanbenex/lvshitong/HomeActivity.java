/*
 * Hosts the main screen: one container, fglayout, whose content is swapped between fragments by
 * five bottom buttons, by backToZhuye and by gotoFunc. Fragments are created lazily and kept in
 * fields, so later switches reuse the same instance. The field fragment records which one is
 * showing, and both back handling and touch forwarding depend on it. onCreate reads credentials
 * from shared preferences, shows the home fragment and starts a background fetch of related cases.
 * The handler then replaces the local case table that FunctionFragment reads.
 */
package com.lanbenex.lvshitong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lanbenex.lvshitong.geren.GerenFragment;
import com.lanbenex.lvshitong.http.AjcxService;
import com.lanbenex.lvshitong.message.MsgFragment;
import com.lanbenex.lvshitong.myanjian.AjFragment;
import com.lanbenex.lvshitong.qrcode.QrcodeFragment;
import com.lanbenex.lvshitong.taili.TaiLiFragment;
import com.lanbenex.lvshitong.util.CustomProgressDialog;
import com.lanbenex.lvshitong.util.DBManager4Init;
import com.lanbenex.lvshitong.util.SharedPreferencesService;
import com.lanbenex.lvshitong.util.Util;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class HomeActivity extends Activity {
	private static final String TAG = "HomeActivity";
	private Button bt_taili;//泰立
	private Button bt_msg;//消息
	private Button bt_aj;
	private Button bt_12368;//二维码功能模块
	private Button bt_geren;//个人信息
	/**
	 * Fragment currently placed in fglayout; it must be updated on every replace, or back handling
	 * and touch forwarding act on the wrong screen.
	 */
	private Fragment fragment;
	private Fragment zhuye;
	private Fragment taili;
	private Fragment msg;
	private Fragment aj;
	private Fragment f12368;
	private Fragment geren;
	private Fragment funcF;
	private Fragment qrcode;
	private Context mContext;
	private SharedPreferencesService spfService;
	private String xyyhdm;
	private String zjhm;
	private CustomProgressDialog dialog;
	public static boolean isrequested=false;
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * show toasts and touch the UI.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://更新相关案件Handle
				
				@SuppressWarnings("unchecked")
				Map<String,Object> res = (Map<String, Object>) msg.obj;
				// A non-empty "fail" is shown as a toast. Otherwise, with code "true" and a
				// nonzero amount, the table is emptied and refilled from "ajList". An amount of
				// "0" keeps the rows already stored.
				if(!"".equals(Util.trimObj(res.get("fail")))){
					Toast.makeText(mContext,res.get("fail").toString(), Toast.LENGTH_SHORT).show();
				}else{
					String flag = Util.trimObj(res.get("code"));
					if("true".equals(flag)){
						String count = Util.trimObj(res.get("amount"));
						if(!"0".equals(count)){
							DBManager4Init dbManager = new DBManager4Init(mContext);
							SQLiteDatabase db = dbManager.getWDb();
							dbManager.deleteXgajh(db);
							dbManager.addXgajh((List<Map<String,String>>)res.get("ajList"), db);
							dbManager.closeDB(db);
						}
					}
				}
				break;
			default:
				break;
			}
		};
	};
	public static Bitmap cache_sfzsm = null;
	public static Bitmap cache_zyzsm =null;
	
	/**
	 * Set to this activity in onCreate so code elsewhere can reach a Context statically.
	 */
	public static Context instance;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Push debug mode is switched on before super.onCreate runs.
		XGPushConfig.enableDebug(this,true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		mContext = this;
		instance = this;
		bt_taili = (Button) findViewById(R.id.bt_taili);
		bt_msg = (Button) findViewById(R.id.bt_msg);
		bt_aj = (Button) findViewById(R.id.bt_aj);
		bt_12368=(Button) findViewById(R.id.bt_12368);
		bt_geren=(Button) findViewById(R.id.bt_geren);
		bt_taili.setOnClickListener(new myOnClickListener());
		bt_msg.setOnClickListener(new myOnClickListener());
		bt_aj.setOnClickListener(new myOnClickListener());
		bt_12368.setOnClickListener(new myOnClickListener());
		bt_geren.setOnClickListener(new myOnClickListener());		 
		
		dialog = new CustomProgressDialog(mContext,"数据加载...");
		spfService = new SharedPreferencesService(mContext);
		xyyhdm=spfService.getXyyhdm();
		zjhm=spfService.getZjhm();
		// The home fragment is shown before the background fetch starts.
		setDefaultFragment();
		initXgajh();
		
		// Push registration is skipped when no xyyhdm is stored; otherwise xyyhdm is used as the
		// account, and both callbacks ignore the result.
		if(xyyhdm !=null && !"".equals(xyyhdm)){

			XGPushManager.registerPush(getApplicationContext(), xyyhdm, new XGIOperateCallback() {

				@Override
				public void onSuccess(Object data, int flag) {
				}


				@Override
				public void onFail(Object data, int errCode, String msg) {
				}

				

			});

		}

	}

	/**
	 * 更新相关案件
	 */
	private void initXgajh(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on a worker thread; the result map reaches the main thread through handler
				// as message what 0.
				Map<String,Object> res = AjcxService.getAnjianList(xyyhdm, zjhm, "0", "", "", "");
				Message message = new Message();
				message.what=0;
				message.obj=res;
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 设置默认FRAGMENT
	 */
	private void setDefaultFragment()
    {	
		// Tagged "home" and not added to the back stack, so it is the base screen the back key
		// returns to.
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
        zhuye = new ZhuYeFragment();
        transaction.replace(R.id.fglayout, zhuye,"home");
        transaction.commit();
        fragment = zhuye;
    }
	/**
	 * 当前为泰立页面时由其处理触摸事件
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if(fragment instanceof TaiLiFragment){
			return ((TaiLiFragment)fragment).onTouchEvent(event);
		}else{
			return super.onTouchEvent(event);
		}		 
	};	
	/**
	 * 返回主页
	 */
	public void backToZhuye(){
		// The existing home instance is reused if there is one. No back stack entry is added,
		// because onBackPressed handles returning here.
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if(zhuye==null){
			zhuye = new ZhuYeFragment();
		}
		transaction.replace(R.id.fglayout, zhuye);
		transaction.commit();
		fragment = zhuye;
	}
	/**
	 * 跳转到功能列表
	 */
	public void gotoFunc(){
		// The function grid is created once and reused, so its tile data and case lists are built
		// only on first creation.
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if(funcF==null){
			funcF=new FunctionFragment();
		}
		transaction.replace(R.id.fglayout, funcF);
		transaction.addToBackStack(null);
		transaction.commit();
		fragment=funcF;
	}

	private class myOnClickListener implements View.OnClickListener{
		@SuppressLint("NewApi")
		@Override
		public void onClick(View view) {
			// A click on an unknown id leaves fragment unchanged, so the current fragment is
			// replaced with itself.
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			int id = view.getId();
			switch (id) {
			case R.id.bt_taili:
				if(taili==null){
					taili = new TaiLiFragment();
				}
				fragment = taili;
				break;
				
			case R.id.bt_msg:
				if(msg==null){
					msg=new MsgFragment();
				}
				fragment=msg;
				break;
			case R.id.bt_aj:
				if(aj==null){
					aj=new AjFragment();
				}
				fragment=aj;
				break;
			case R.id.bt_12368:
				if(qrcode==null){
					qrcode = new QrcodeFragment();
				}
				fragment = qrcode;
				break;
			case R.id.bt_geren:
				if(geren==null){
					geren=new GerenFragment();
				}
				fragment=geren;
				break;
			default:
				break;
			}
			//将相应的fragment添加到fragment容器中
			transaction.replace(R.id.fglayout, fragment);
			transaction.addToBackStack(null);
			transaction.commit();
			// Every time the first button is tapped, setFragment(3) is called on the reused
			// fragment, right after the replace is committed.
			if(fragment instanceof TaiLiFragment){
				((TaiLiFragment)fragment).setFragment(3);
			}
		}
	}
	//监听返回按键
		public void onBackPressed() {
			// From any other screen the back key goes to home; on home it asks whether to quit.
			if(fragment!=zhuye){
				backToZhuye();
			}else{
				showExitDialog();
			}
			
		}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// MyApplication.isLogin is set to "1" when this activity is destroyed.
		MyApplication.isLogin="1";
	}

		private void showExitDialog() {
			// Three choices are offered. "Exit" finishes this activity; "Hide" starts the launcher
			// home screen and leaves this task in the background; "Cancel" only closes the dialog.
			Dialog alertDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setTitle("提示")
					.setMessage("是否确定退出或隐藏软件？")
					
					.setIcon(R.drawable.ic_launcher)
					
					.setPositiveButton("退出",                
							new DialogInterface.OnClickListener() { 

						public void onClick(DialogInterface dialog,
								int which) {
							HomeActivity.this.finish();

						} 

					}) .setNeutralButton("隐藏",                
							new DialogInterface.OnClickListener() { 

						public void onClick(DialogInterface dialog,
								int which) {
							
							Intent i = new Intent(Intent.ACTION_MAIN);  

                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 

                            i.addCategory(Intent.CATEGORY_HOME); 

                            HomeActivity.this.startActivity(i);

						} 

					})
					.setNegativeButton("取消",    
							new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog,
								int which) {

						}

					}).create();
			alertDialog.show();
		}
}
