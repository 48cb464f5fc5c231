/*
 * Runs the login screen. It checks three inputs and a captcha generated on the device, runs
 * LoginService.loginAnJian on a worker thread, and hands its result map to handler on the UI
 * thread as a what=1 message. On success it writes the credentials and the returned profile fields
 * to the "lvshitong" SharedPreferences, resets HomeActivity's static image cache, and then opens
 * InfoEditActivity, XgmmActivity or HomeActivity. initData pre-fills the account only if the jzzh
 * box was checked at the last successful login. onResume wipes the password and captcha fields
 * each time the screen comes back.
 */
package com.lanbenex.lvshitong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.geren.InfoEditActivity;
import com.lanbenex.lvshitong.geren.XgmmActivity;
import com.lanbenex.lvshitong.http.LoginService;
import com.lanbenex.lvshitong.util.Code;
import com.lanbenex.lvshitong.util.CustomProgressDialog;
import com.lanbenex.lvshitong.util.Util;

import java.util.Locale;
import java.util.Map;

public class MainActivity extends Activity{
	private TextView wjmm,regist,jzzh_text;
	private ImageView img_yzm,btn_login;
	private EditText login_zjhm,login_yhkl,login_yzm;
	private Context mContext;
	private CheckBox jzzh;
	private SharedPreferences preferences;
	private CustomProgressDialog dialog;
	/**
	 * Holds the "fromGrxx" intent extra, or stays "" when the extra is absent.
	 */
	private String isFromGrxx = "";
	
	
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Only the login button sends messages here, and it shows the dialog before starting
			// its thread, so every message closes it first.
			dialog.dismiss();
			switch (msg.what) {
			case 1:
				Map<String, String> map = (Map<String, String>) msg.obj;
				String code = Util.trimObj(map.get("code"));		//true代表调用成功，false代表调用失败
				String yzjg = Util.trimObj(map.get("yzjg"));		//yzjg为1代表验证通过
				// Success needs both code "true" and yzjg "1". Any other pair goes to the failure
				// branch below.
				if("true".equals(code)&&"1".equals(yzjg)){
					/*
					 * 		登陆成功
					 */
					MyApplication.isLogin="2";
					SharedPreferences.Editor editor = preferences.edit();
					String zjhmstr = login_zjhm.getText().toString().trim();
					String yhklstr = login_yhkl.getText().toString().trim();
					boolean isjzzh = jzzh.isChecked();
					editor.putBoolean("jzzh", isjzzh);
					// zjhm is put again further down from the server map, and an Editor keeps the
					// last value put for a key, so the server's zjhm is what gets committed.
					editor.putString("zjhm", zjhmstr);
					editor.putString("yhkl", yhklstr);
					editor.putString("xyyhdm", Util.trimObj(map.get("xyyhdm")));
					editor.putString("yhxm", Util.trimObj(map.get("yhxm")));
					editor.putString("dwmc", Util.trimObj(map.get("dwmc")));
					editor.putString("email", Util.trimObj(map.get("email")));
					editor.putString("yhdz", Util.trimObj(map.get("yhdz")));
					editor.putString("yzbm", Util.trimObj(map.get("yzbm")));
					editor.putString("xzqh", Util.trimObj(map.get("xzqh")));
					editor.putString("zyzh", Util.trimObj(map.get("zyzh")));
					editor.putString("yhsjh", Util.trimObj(map.get("yhsjh")));
					editor.putString("xinb", Util.trimObj(map.get("xinb")));
					editor.putString("csrq", Util.trimObj(map.get("csrq")));
					editor.putString("zjhm", Util.trimObj(map.get("zjhm")));
					editor.commit();
					//证件图片缓存可能是上一登录用户的
					HomeActivity.isrequested = false;
					HomeActivity.cache_sfzsm = null;
					HomeActivity.cache_zyzsm = null;
					
					// The missing phone number is checked before the weak password, and neither
					// branch calls finish(), so Back returns here and onResume clears the fields.
					// Example: account "ABC123456" with password "123456" matches substring(3) and
					// opens XgmmActivity.
					if("".equals(Util.trimObj(map.get("yhsjh")))){
						//若手机号为空，跳转到信息编辑界面
						Toast.makeText(getApplicationContext(), "您在律师服务平台的注册信息缺少手机号，请补全！",Toast.LENGTH_LONG).show();
						Intent intent = new Intent(getApplicationContext(),InfoEditActivity.class);
						intent.putExtra("fromLogin", "1");
						startActivity(intent);
					}else if(yhklstr.equals(zjhmstr.substring(zjhmstr.length()-6))){
						//若登陆密码是后6位，跳转到修改密码界面
						Toast.makeText(getApplicationContext(), "您在登录密码是证件号码后六位，请修改密码后再登录！",Toast.LENGTH_LONG).show();
						Intent intent = new Intent(getApplicationContext(),XgmmActivity.class);
						intent.putExtra("fromLogin", "1");
						startActivity(intent);
					}else{
						/*
						 * 		登陆成功
						 */
						Intent intent = new Intent(getApplicationContext(),HomeActivity.class);
						startActivity(intent);
						finish();
					}
				}else{
					// Messages are shown in order of precedence: a non-empty jgsm is shown as-is;
					// otherwise a non-empty msg produces a fixed service-error text rather than
					// its own content; otherwise fail is shown.
					String jgsm = Util.trim(map.get("jgsm"));
					String msg_ = Util.trim(map.get("msg"));
					String fail = Util.trim(map.get("fail"));
					if(!"".equals(jgsm)){
						Toast.makeText(MainActivity.this.mContext, jgsm, Toast.LENGTH_SHORT).show();
					}else if(!"".equals(msg_)){
						Toast.makeText(MainActivity.this.mContext, "服务异常！", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(MainActivity.this.mContext, fail, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}
		};
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mContext = this;
		String temp = this.getIntent().getStringExtra("fromGrxx");
		if(temp!=null){
			isFromGrxx = temp;
		}
		/*
		 * 		初始化
		 */
		img_yzm = (ImageView) findViewById(R.id.img_yzm);
		btn_login = (ImageView) findViewById(R.id.btn_login);
		login_zjhm = (EditText) findViewById(R.id.login_zjhm);
		login_yhkl = (EditText) findViewById(R.id.login_yhkl);
		login_yzm = (EditText) findViewById(R.id.login_yzm);
		regist = (TextView) findViewById(R.id.regist);
		wjmm = (TextView) findViewById(R.id.wjmm);
		jzzh_text = (TextView) findViewById(R.id.jzzh_text);
		jzzh =  (CheckBox) findViewById(R.id.jzzh);
		// preferences must be assigned before initData runs and before any login result reaches
		// the handler, because both read or write it.
		preferences = getSharedPreferences("lvshitong", Context.MODE_PRIVATE);
		LayoutInflater inflater = getLayoutInflater();  
        View layout   = inflater.inflate(R.layout.wait, null);
		TextView text = (TextView)layout.findViewById(R.id.text);
		text.setText("验证账号中...");
		// This is the dialog the login button shows and the handler dismisses.
		dialog = new CustomProgressDialog(mContext,"验证账号..."); 
		generateYzm();
		setListeners();
		initData();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so on first start the captcha is generated
		// twice and the stored value matches the last image shown.
		login_yhkl.setText("");
		login_yzm.setText("");
		generateYzm();
	}
	
	
	/*
	 * 		生成验证码(要先获得控件的宽高)
	 */
	private void generateYzm(){
		ViewGroup.LayoutParams params = img_yzm.getLayoutParams();
		// The layout-param sizes are converted from px to dip before being passed to
		// Code.createBitmap. That call also replaces the code that the login check compares
		// against.
		img_yzm.setImageBitmap(Code.getInstance().createBitmap(Util.px2dip(mContext, params.width), Util.px2dip(mContext, params.height)));		
	}
	
	
	/*
	 * 		设置监听器
	 */
	private void setListeners(){
		/*
		 * 	验证码
		 */
		img_yzm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				generateYzm();
			}
		});
		jzzh_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the label toggles the checkbox as though the box itself had been tapped.
				jzzh.performClick();
			}
		});
		/*
		 * 		登录
		 */
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// These values are sent untrimmed. On success the handler stores trimmed copies
				// read again from the fields.
				final String zjhm = login_zjhm.getText().toString();
				final String yhkl = login_yhkl.getText().toString();
				String yzm = login_yzm.getText().toString();
				if("".equals(zjhm)){
					Toast.makeText(MainActivity.this.mContext, "账号不能为空", Toast.LENGTH_SHORT).show();
				}else if("".equals(yhkl)){
					Toast.makeText(MainActivity.this.mContext, "密码不能为空", Toast.LENGTH_SHORT).show();
				}else if("".equals(yzm)){
					Toast.makeText(MainActivity.this.mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();
				}else if(!Code.getInstance().getCode().toLowerCase(Locale.ENGLISH).equals(yzm.toLowerCase(Locale.ENGLISH))){
					Toast.makeText(MainActivity.this.mContext, "验证码输入不正确", Toast.LENGTH_SHORT).show();
				}else{
					dialog.show();
					
					
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The network call stays off the UI thread. The map is sent to handler
							// as what=1 so that all UI work happens on the main thread.
							Map<String, String> map = LoginService.loginAnJian(zjhm, "1", yhkl, "");
							Message message = new Message();
							message.what = 1;
							message.obj = map;
							handler.sendMessage(message);
						}
					}).start();
					
					
				}
			}
		});
		
		/*
		 * 		注册
		 */
		regist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),RegistActivity.class);
				startActivity(intent);
				// Registration finishes this screen, whereas the forgot-password link below leaves
				// it on the back stack.
				finish();
			}
		});
		
		
		/*
		 * 		忘记密码
		 */
		wjmm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),WjmmActivity.class);
				startActivity(intent);
			}
		});
		
		
		
	}
	
	/*
	 * 		初始化数据
	 */
	private void initData(){
		// Only the account field and the checkbox are restored, and the box stays unchecked when
		// the key was never saved.
		boolean isjzzh = preferences.getBoolean("jzzh", false);
		if(isjzzh){
			login_zjhm.setText(preferences.getString("zjhm", ""));
			jzzh.setChecked(true);
		}
	}
	
	
}
