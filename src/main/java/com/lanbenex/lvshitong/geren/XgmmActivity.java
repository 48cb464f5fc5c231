/*
 * Password-change screen that needs the old password, the new one typed twice and an SMS code sent
 * to a phone number. The get-code button checks the phone number, then starts one thread that
 * requests the code (message 3) and another that counts down from 60 to 0 once a second (message
 * 4). Submit checks the fields in order, compares the old password with the stored one and checks
 * the code's age and value. It then calls xiugaimm, which posts message 0 to show the progress
 * dialog and message 2 with the server's answer. Background threads only send messages, and all UI
 * work happens in mHandler on the main thread.
 */
package com.lanbenex.lvshitong.geren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.HomeActivity;
import com.lanbenex.lvshitong.MainActivity;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.http.GerenService;
import com.lanbenex.lvshitong.http.RegistService;
import com.lanbenex.lvshitong.util.CustomProgressDialog;
import com.lanbenex.lvshitong.util.SharedPreferencesService;
import com.lanbenex.lvshitong.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class XgmmActivity extends Activity implements View.OnClickListener {

	private String oldPassword = "";
	private String newPassword = "";
	private String confirmPassword = "";
	private Context mContext;
	private EditText mm1, mm2, mm3;
	private TextView submit, cancel, getyzm;
	private SharedPreferencesService sps;
	private String oldmm;
	private ImageView xgmm_back;
	private CustomProgressDialog dialog;
	private EditText yzm;
	private EditText sjhm;
	/**
	 * True from a code request until the countdown reaches "0", blocking repeat requests
	 * meanwhile.
	 */
	private volatile boolean isSending = false;
	private String yhsjh;
	/**
	 * dxyzm and fssj are filled by message 3 from the server reply and stay empty until a code has
	 * been requested.
	 */
	private String dxyzm = "";
	private String fssj = "";
	/**
	 * "1" when opened from login; on success that skips relaunching MainActivity.
	 */
	private String isFromLogin="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_geren_xgmm);
		mContext = this;
		String temp=getIntent().getStringExtra("fromLogin");
		if(temp!=null){
			isFromLogin=temp;
		}
		sps = new SharedPreferencesService(this);// 个人设置文件管理
		oldmm = sps.getYhkl();
		yhsjh = sps.getYhsjh();
		dialog = new CustomProgressDialog(mContext, "修改密码提交中...");

		Log.e("oldmm", oldmm == null ? "null" : "loaded");

		xgmm_back = (ImageView) findViewById(R.id.xgmm_back);
		mm1 = (EditText) findViewById(R.id.xgmm_mm1);
		mm2 = (EditText) findViewById(R.id.xgmm_mm2);
		mm3 = (EditText) findViewById(R.id.xgmm_mm3);
		yzm = (EditText) findViewById(R.id.yzm);
		sjhm = (EditText) findViewById(R.id.sjhm);
		submit = (TextView) findViewById(R.id.xgmm_submit);
		cancel = (TextView) findViewById(R.id.xgmm_cancel);
		getyzm = (TextView) findViewById(R.id.getyzm);
		xgmm_back.setOnClickListener(this);
		submit.setOnClickListener(this);
		cancel.setOnClickListener(this);
		getyzm.setOnClickListener(this);
		sjhm.setText(yhsjh);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.xgmm_back:// 返回
				Log.e("xgmm", "back");
				finish();
				break;
			case R.id.xgmm_cancel:// 取消
				finish();
				Log.e("xgmm", "cancel");
				break;
			case R.id.getyzm:// 获取验证码
				if (!isSending) {
					// matches() needs the whole string: an 11-digit number starting with 1, e.g.
					// "13800000000" passes and the 10-digit "1380000000" fails.
					String reg = "^[1][\\d]{10}";
					String yhsjhval = sjhm.getText().toString().trim();
					if ("".equals(yhsjhval) || !yhsjhval.matches(reg)) {
						Toast.makeText(mContext, "请输入正确的手机号",
								Toast.LENGTH_SHORT).show();
						break;
					}
					isSending = true;
					// Network call off the main thread; its map reaches the handler as message 3.
					new Thread() {
						public void run() {
							Map<String, String> map = RegistService
									.sendYzm(yhsjhval);
							Message message = new Message();
							message.what = 3;
							message.obj = map;
							mHandler.sendMessage(message);
						};
					}.start();
					// Sends 61 messages, "60" down to "0", about one second apart; the final "0"
					// re-enables the button.
					new Thread() {
						public void run() {
							for (int i = 60; i >= 0; i--) {
								Message message = new Message();
								message.what = 4;
								message.obj = String.valueOf(i);
								mHandler.sendMessage(message);
								try {
									Thread.sleep(1000);
								} catch (Exception e) {
								}
							}
						};
					}.start();
				} else {
					Toast.makeText(mContext, "信息已发送，请稍后", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case R.id.xgmm_submit:// 提交
				Log.e("xgmm", "submit");
				oldPassword = mm1.getText().toString();
				newPassword = mm2.getText().toString();
				confirmPassword = mm3.getText().toString();
				String yzmStr = yzm.getText().toString();
				if ("".equals(oldPassword)) {
					Toast.makeText(this, "请输入原始密码", Toast.LENGTH_SHORT).show();
				} else if ("".equals(newPassword)) {
					Toast.makeText(this, "请输入新的密码", Toast.LENGTH_SHORT).show();
				} else if ("".equals(confirmPassword)) {
					Toast.makeText(this, "请确认新的密码", Toast.LENGTH_SHORT).show();
				} else {
					// oldmm is read from SharedPreferencesService once in onCreate.
					if (!oldmm.equals(oldPassword)) {
						Toast.makeText(this, "原始密码错误，请重新输入",
								Toast.LENGTH_SHORT).show();
					} else if (!confirmPassword.equals(newPassword)) {
						Toast.makeText(this, "两次密码不相同", Toast.LENGTH_SHORT)
								.show();
					} else {
						if ("".equals(yzmStr)) {
							Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT)
									.show();
						} else {
							boolean isExpired = false;
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							// If fssj is empty or unparsable the parse throws, isExpired stays
							// false, and the check falls through to comparing the code with dxyzm.
							try {
								Date date1 = sdf.parse(fssj);
								Date date2 = new Date();
								long diff = date2.getTime() - date1.getTime();
								// Whole minutes by integer division; a code sent at 10:00:00 is
								// accepted at 10:10:59 (10 min) and expired at 10:11:00 (11 min).
								long min = diff / 1000 / 60;
								if (min > 10) {// 已经过期
									isExpired = true;
								}

							} catch (Exception e) {
							}
							if (isExpired) {
								Toast.makeText(this, "验证码已过期，请重新获取",
										Toast.LENGTH_SHORT).show();
							} else {
								if (!dxyzm.equals(yzmStr)) {
									Toast.makeText(this, "验证码输入错误",
											Toast.LENGTH_SHORT).show();
								} else {
									Log.e("xgmm", "passwords checked");
									xiugaimm(newPassword);
								}

							}

						}

					}

				}
				break;

			default:
				Log.e("xgmm", "error");
				break;
		}
	}

	/**
	 * Message codes: 0 shows the progress dialog, 2 carries the change result, 3 the code-request
	 * reply, and 4 a countdown step.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2:// 修改密码
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					Map<String, String> map = (Map<String, String>) msg.obj;
					if (map == null) {
						Log.e("XgmmActivity", "error1 null");
					} else {
						String code = map.get("code");
						if ("true".equals(code)) {
							String xgjg = map.get("xgjg");
							if ("1".equals(xgjg)) {
								Log.e("XgmmActivity", "succ-1");
								Toast.makeText(
										mContext,
										"温馨提示：修改密码后需重新登陆系统！",
										Toast.LENGTH_LONG)
										.show();
								// Unless opened from login, MainActivity is started with
								// "fromGrxx" set and the activity held in HomeActivity.instance is
								// finished, so the user logs in again.
								if(!"1".equals(isFromLogin)){
									Intent intent = new Intent(
											XgmmActivity.this, MainActivity.class);
									intent.putExtra("fromGrxx", "1");
									startActivity(intent);
									((HomeActivity) HomeActivity.instance).finish();
								}
								finish();
							} else if ("0".equals(xgjg)) {
								String jgms = map.get("jgms");// 错误信息
								Log.e("XgmmActivity", "fail=0");
								Toast.makeText(mContext, "修改失败，原因为" + jgms,
										Toast.LENGTH_SHORT).show();
							}
						} else if ("false".equals(code)) {
							String errormsg = map.get("msg");// 错误信息
							Log.e("XgmmActivity", "false msg=" + errormsg);
							Toast.makeText(mContext, "修改失败，原因为" + errormsg,
									Toast.LENGTH_SHORT).show();
						} else {
							Log.e("XgmmActivity", "error5 code=" + code);
						}

					}

					break;
				case 0:// 提交修改时
					dialog.show();
					break;
				case 3:// 获取验证码
					Map<String, String> rtn = (Map<String, String>) msg.obj;
					// Only a "true" code stores the SMS code and send time; otherwise the server's
					// "jgsm" text is shown.
					if ("true".equals(Util.trimObj(rtn.get("code")))) {
						dxyzm = Util.trim(rtn.get("yzm"));
						fssj = Util.trim(rtn.get("fssj"));
					} else {
						Toast.makeText(mContext,
								Util.trimObj(rtn.get("jgsm")),
								Toast.LENGTH_SHORT).show();
					}

					break;
				case 4:// 验证码倒计时
					String timeval = (String) msg.obj;
					// The button shows the seconds left until "0" restores its label.
					getyzm.setText(timeval);
					if ("0".equals(timeval)) {
						isSending = false;
						getyzm.setText("获取验证码");
					}
					break;
				default:
					super.handleMessage(msg);
					break;
			}
		};
	};

	/**
	 * 向服务器提交修改密码的请求
	 * 
	 * @param newPassword 新密码
	 */
	private void xiugaimm(final String newPassword) {
		new Thread() {// 向服务器提交修改密码的请求
			public void run() {
				// Sent before the network call so the dialog is visible during it; message 2
				// dismisses it.
				mHandler.sendEmptyMessage(0);
				GerenService service = new GerenService(mContext);
				Map<String, String> map = service.changePassWord(newPassword);
				Message msg = new Message();
				msg.what = 2;
				msg.obj = map;
				mHandler.sendMessage(msg);
			};
		}.start();
	}
}
