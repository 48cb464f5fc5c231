/*
 * Runs a password-recovery form: the user requests an SMS code for a phone number, then submits an
 * ID number, name, phone and that code. Two background threads handle each code request, one
 * calling RegistService and one counting down 60 seconds. Both post Messages to mHandler, which
 * stores the returned code and send time and updates the button text on the main thread. Submit
 * checks the entered code locally against that stored state before wjmm sends the request through
 * WjmmService and shows the outcome in wjmmRst.
 */
package com.lanbenex.lvshitong;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.http.RegistService;
import com.lanbenex.lvshitong.http.WjmmService;
import com.lanbenex.lvshitong.util.CustomProgressDialog;
import com.lanbenex.lvshitong.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class WjmmActivity extends Activity implements OnClickListener {

	private ImageView back;
	private EditText sfzhm;
	private EditText yhxm;
	private EditText sjhm;
	private EditText yzm;

	private TextView submit;
	private TextView cancel;
	private TextView getyzm;
	private TextView wjmmRst;

	private CustomProgressDialog dialog;

	private Context mContext;

	/**
	 * Set true when a code request starts and cleared only by the handler on the final "0"
	 * countdown tick, so a second request is refused for the whole countdown.
	 */
	private volatile boolean isSending = false;

	/**
	 * The handler's case 3 fills dxyzm with the server's code and fssj with its send time; yzmSjhm
	 * is set on request to the number the code was sent to; submit reads all three.
	 */
	private String dxyzm = "";
	private String fssj = "";
	private String yzmSjhm = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wjmm);
		mContext = this;
		dialog = new CustomProgressDialog(mContext, "忘记密码提交中...");

		back = (ImageView) this.findViewById(R.id.xgmm_back);
		sfzhm = (EditText) findViewById(R.id.sfzhm);
		yhxm = (EditText) findViewById(R.id.yhxm);
		sjhm = (EditText) findViewById(R.id.sjhm);
		yzm = (EditText) findViewById(R.id.yzm);

		submit = (TextView) findViewById(R.id.xgmm_submit);
		cancel = (TextView) findViewById(R.id.xgmm_cancel);
		getyzm = (TextView) findViewById(R.id.getyzm);

		wjmmRst = (TextView) findViewById(R.id.wjmmRst);

		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		cancel.setOnClickListener(this);
		getyzm.setOnClickListener(this);

	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xgmm_back:
		case R.id.xgmm_cancel:
			WjmmActivity.this.finish();
			break;
		case R.id.getyzm:
			if (!isSending) {
				// Matches exactly eleven digits starting with 1: a leading "1" followed by ten
				// digits passes, and ten or twelve digits fail.
				String regex = "^[1][\\d]{10}";
				final String yhsjhval = sjhm.getText().toString().trim();
				if ("".equals(yhsjhval) || !yhsjhval.matches(regex)) {
					Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT)
							.show();
					return;
				} else {
					isSending = true;
					// Until case 3 arrives, dxyzm stays empty, and submit already rejects an empty
					// code, so no earlier code can match while a request is pending.
					dxyzm = "";
					yzmSjhm = yhsjhval;
					new Thread() {
						@Override
						public void run() {
							Map<String,String> map = RegistService.sendYzm(yhsjhval);
							Message message = new Message();
							message.what = 3;
							message.obj = map;
							mHandler.sendMessage(message);
						}
					}.start();

					// 60-second countdown before another code can be requested
					new Thread() {
						@Override
						public void run() {
							// Posts 61 ticks, 60 down to 0, about one second apart; the "0" tick
							// resets the button and isSending.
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
						}
					}.start();
				}
			} else {
				Toast.makeText(mContext, "信息已发送，请稍后", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.xgmm_submit:
			String sfzhmStr = sfzhm.getText().toString();
			String yhxmStr = yhxm.getText().toString();
			String sjhmStr = sjhm.getText().toString();
			String yzmStr = yzm.getText().toString();

			if ("".equals(sfzhmStr)) {
				Toast.makeText(WjmmActivity.this, "请输入身份证号", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if ("".equals(yhxmStr)) {
				Toast.makeText(WjmmActivity.this, "请输入用户姓名", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if ("".equals(sjhmStr)) {
				Toast.makeText(WjmmActivity.this, "请输入手机号码",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if ("".equals(yzmStr)) {
				Toast.makeText(WjmmActivity.this, "请输入验证码", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// Elapsed whole minutes since fssj, truncated: 11 min 30 s is 690000 ms /1000/60 = 11
			// > 10, so expired; 10 min 59 s gives 10 and passes. If fssj cannot be parsed, the
			// exception leaves isExpired false.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			boolean isExpired = false;
			try {
				Date date1 = sdf.parse(fssj);
				Date date2 = new Date();
				long expiredTime = (date2.getTime() - date1.getTime()) / 1000
						/ 60;
				if (expiredTime > 10) {
					isExpired = true;
				}
			} catch (Exception e) {
			}

			if (isExpired) {
				Toast.makeText(WjmmActivity.this, "验证码已过期，请重新获取",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// The code and the trimmed phone must both equal those from the latest request, so a
			// code obtained for one number is refused for another.
			if (!dxyzm.equals(yzmStr) || !yzmSjhm.equals(sjhmStr.trim())) {
				Toast.makeText(WjmmActivity.this, "验证码输入错误", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			wjmm(sfzhmStr, yhxmStr, sjhmStr);
			break;
		default:
			Log.e("xgmm", "error");
			break;
		}
	}

	@SuppressWarnings("unchecked")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				Map<String, String> rtn = (Map<String, String>) msg.obj;
				// Only a "true" code stores the code and time; any other value shows the server's
				// jgsm text instead.
				if ("true".equals(Util.trimObj(rtn.get("code")))) {
					dxyzm = Util.trim(rtn.get("yzm"));
					fssj = Util.trim(rtn.get("fssj"));
				} else {
					Toast.makeText(mContext, Util.trimObj(rtn.get("jgsm")),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 4:
				String timeval = (String) msg.obj;
				getyzm.setText(timeval);
				if ("0".equals(timeval)) {
					isSending = false;
					getyzm.setText("获取验证码");
				}
				break;
			case 0:
				dialog.show();
				break;
			case 2:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Map<String, String> map = (Map<String, String>) msg.obj;
				// A null result from WjmmService is shown as a service error.
				if (map == null) {
					Toast.makeText(mContext, "服务异常！", Toast.LENGTH_SHORT)
							.show();
				} else {
					String code = map.get("code");
					if ("true".equals(code)) {
						String xgjg = map.get("xgjg");
						// xgjg "0", "1" and "2" each pick a different result text; any other value
						// shows a toast and leaves wjmmRst unchanged.
						if ("0".equals(xgjg)) {
							wjmmRst.setText("温馨提示：无此律信息，您可重新注册。");
						} else if ("1".equals(xgjg)) {
							wjmmRst.setText("温馨提示：您的律师账户当前处于审核状态，密码未修改，请等待审核结束后再修改密码。审核通过后您会收到短信通知。");
						} else if ("2".equals(xgjg)) {
							wjmmRst.setText("提交成功，您的律师账户密码已修改为身份证后6位，请登录后及时修改您的密码。");
						} else {
							Toast.makeText(mContext, "服务异常！", Toast.LENGTH_SHORT)
							.show();
							return;
						}
					} else if ("false".equals(code)) {
						String errormsg = map.get("msg");
						
						wjmmRst.setText("提交失败，原因为" + errormsg);
					} else {
						Toast.makeText(mContext, "服务异常！", Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};

	private void wjmm(final String sfzhm, final String yhxm, final String sjhm) {
		new Thread() {
			public void run() {
				// Message 0 shows the dialog before the blocking service call; message 2 dismisses
				// it and handles the result.
				mHandler.sendEmptyMessage(0);
				Message msg = new Message();
				msg.what = 2;
				msg.obj = WjmmService.wjmmSq(sfzhm, yhxm, sjhm);
				mHandler.sendMessage(msg);
			}
		}.start();
	}
}
