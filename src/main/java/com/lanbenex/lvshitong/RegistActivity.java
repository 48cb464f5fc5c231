/*
 * Runs a lawyer registration form: it loads a region list from a local SQLite config table,
 * collects personal, contact, password and licence details plus two document photos, and checks
 * them on the device before sending anything. Network calls for the SMS code and for registration
 * run on plain threads, and their results come back to the main thread through one Handler that
 * branches on message.what. The SMS response fills dxyzm, fssj and yzmSjhm, and submission is
 * refused unless the typed code, its age and the phone number all match those values. Photo paths
 * come back through onActivityResult, and fileflag, set before the upload dialog opens, decides
 * which document the path belongs to.
 */
package com.lanbenex.lvshitong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.geren.RegiFileActivityOld;
import com.lanbenex.lvshitong.geren.RegiPhotoActivity;
import com.lanbenex.lvshitong.geren.SfDialog;
import com.lanbenex.lvshitong.geren.XzqhDialog;
import com.lanbenex.lvshitong.http.RegistService;
import com.lanbenex.lvshitong.util.CustomProgressDialog;
import com.lanbenex.lvshitong.util.DBManager4Init;
import com.lanbenex.lvshitong.util.DropDownWindow;
import com.lanbenex.lvshitong.util.UploadDialog;
import com.lanbenex.lvshitong.util.Util;
import com.lanbenex.lvshitong.util.datepicker.DatePickerDailog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the code, photo, submit and back buttons registered in
 * onCreate, and as the UploadDialog callback through upload(type).
 */
public class RegistActivity extends Activity implements View.OnClickListener,UploadDialog.UploadInterface {

	private LayoutInflater inflater;
	private Context mContext;
	private TextView submit, back,yhzc_sfzsc,yhzc_zyzsc;
	private EditText yhzc_xm,yhzc_lxdz, yhzc_sfzhm, yhzc_zyzhm,yhzc_lsmc,yhzc_yzbm;
	private EditText yhzc_mm, yhzc_mmcheck, yhzc_phone,yhzc_yzm;
	private TextView  yhzc_rq,yhzc_getyzm,yhzc_szd;
	private LinearLayout yhzc_zyzzpL, yhzc_sfzzpL;
	private SfDialog dialog;
	private XzqhDialog dialog2;
	private String[] sfstr = { 
			"北京市", "天津市", "重庆市", "上海市",
			"河南省","河北省",
			"江苏省", "江西省", "湖南省","湖北省",	"安徽省",
			"西藏自治区","山东省", "山西省", "陕西省", "内蒙古自治区",
			"贵州省","云南省", "四川省", "广西壮族自治区","广东省",
			"辽宁省", "吉林省", "宁夏回族自治区",
			"台湾省","青海省",
			"甘肃省","澳门特别行政区",
			"浙江省","福建省","海南省",
			"香港特别行政区","黑龙江省","新疆维吾尔自治区"};
	/**
	 * The fields ending in 1 are trimmed copies of the form taken on submit, and regiThread reads
	 * them from its own thread; sfzPath and zyzPath start empty, and an empty path means no photo
	 * and blocks submission.
	 */
	private String sfzPath = "", zyzPath = "",yhzc_xm1,yhzc_rq1,yhzc_lxdz1,yhzc_sfzhm1, yhzc_zyzhm1, yhzc_lsmc1,
			 yhzc_mm1, yhzc_mmcheck1, yhzc_phone1, yhzc_szd1,yhzc_yzbm1,yhzc_xb1,szdid;
	private CustomProgressDialog loadDialog;
	private UploadDialog uploadDialog;
	private List<Map<String,String>> xblist;
	private SimpleAdapter xbAdapter;
	private DropDownWindow XinbDropDownWindow;
	/**
	 * True while the ID card photo is being chosen and false for the practice certificate, because
	 * both buttons share one upload dialog.
	 */
	private boolean fileflag;
	private PopupWindow popup;
	DatePickerDailog datepick;
	private RadioGroup sexGroup;
	private String sexstr="";
	private RadioButton maleBtn;
	private RadioButton femaleBtn;
	/**
	 * Set true when a code request starts and reset only when the countdown reaches 0, so a second
	 * request cannot be sent within that minute.
	 */
	private volatile boolean isSending = false;
	private String dxyzm = "";		//短信验证码
	/**
	 * Send time of the current SMS code as returned by the server; submit parses it as yyyy-MM-dd
	 * HH:mm:ss to enforce a 10-minute limit.
	 */
	private String fssj = "";
	private String yzmSjhm = "";	//验证码所发往的手机号
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yhzc);
		mContext = this;
		inflater = LayoutInflater.from(this);
		loadDialog = new CustomProgressDialog(mContext, "正在注册...");
		Log.e("xzqh","list");
		// The region list is read once here and the database is closed straight away; each entry
		// is a map whose "mc" is the display name and "value" the id sent to the server.
		DBManager4Init dbm = new DBManager4Init(mContext);
		SQLiteDatabase db = dbm.getRDb();
		xzqhlist = dbm.queryConfigdata("xzqh",db);
		Log.e("listlength=",""+xzqhlist.size());
		dbm.closeDB(db);

		View pop = this.getLayoutInflater().inflate(R.layout.wait_regi, null);
		TextView tv = (TextView) pop.findViewById(R.id.text);
		tv.setText("正在效验...");
		popup = new PopupWindow(pop, 500, 200);

		yhzc_szd = (TextView) findViewById(R.id.zhuce_szd);
		yhzc_lsmc = (EditText) findViewById(R.id.zhuce_lsmc);
		yhzc_xm = (EditText) findViewById(R.id.zhuce_xm);
		yhzc_rq = (TextView) findViewById(R.id.zhuce_rq);
		yhzc_mm = (EditText) findViewById(R.id.zhuce_mm);
		yhzc_mmcheck = (EditText) findViewById(R.id.zhuce_mmcheck);
		yhzc_phone = (EditText) findViewById(R.id.zhuce_phone);
		yhzc_yzm = (EditText) findViewById(R.id.zhuce_yzm);
		yhzc_getyzm = (TextView) findViewById(R.id.zhuce_getyzm);
		yhzc_lxdz = (EditText) findViewById(R.id.zhuce_lxdz);
		yhzc_yzbm = (EditText) findViewById(R.id.zhuce_yzbm);
		yhzc_sfzsc = (TextView) findViewById(R.id.zhuce_sfzzpsc);
		yhzc_zyzsc = (TextView) findViewById(R.id.zhuce_zyzzpsc);
		submit = (TextView) findViewById(R.id.zhuce_submit);
		back = (TextView) findViewById(R.id.zhuce_back);
		yhzc_sfzhm = (EditText) findViewById(R.id.zhuce_sfzhm);
		yhzc_zyzhm = (EditText) findViewById(R.id.zhuce_zyzhm);
		yhzc_sfzzpL = (LinearLayout) findViewById(R.id.zhuce_sfzzp1);
		yhzc_zyzzpL = (LinearLayout) findViewById(R.id.zhuce_zyzzp1);
		maleBtn = (RadioButton) this.findViewById(R.id.male);  
        femaleBtn = (RadioButton) this.findViewById(R.id.female);
        sexGroup = (RadioGroup) this.findViewById(R.id.sex);  
		// Maps the checked radio button to the code sent as sexstr; sexstr stays empty until a
		// choice is made, and submit does not check it.
		sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override	
			public void onCheckedChanged(RadioGroup group, int position) {
				if (position == maleBtn.getId()) {
					Log.e("nan","选择了男");
					sexstr = "09_00003-1";
				} else if (position == femaleBtn.getId()) {
					Log.e("nan","选择了女");
					sexstr = "09_00003-2";
				}else{
					Log.e("sex","error");
					sexstr = "";
				}
			}
		});

		yhzc_sfzsc.setOnClickListener(this);
		yhzc_zyzsc.setOnClickListener(this);
		yhzc_getyzm.setOnClickListener(this);
		submit.setOnClickListener(this);
		back.setOnClickListener(this);

		// 省份选择弹出框
		yhzc_szd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 创建并显示选择框

				dialog2 = new XzqhDialog(mContext, new XzqhDialog.MyListener() {
					@Override
					public void refreshPriorityUI(int aaa) {
						// aaa indexes xzqhlist; the id goes into szdid for the request, while the
						// name only fills the text view, which is what submit checks for
						// emptiness.
						szdid = xzqhlist.get(aaa).get("value");
						String szdmc = xzqhlist.get(aaa).get("mc");
						Log.e("szd","szdmc="+szdmc+",szdid="+szdid);
						yhzc_szd.setText(szdmc);
					}
				},xzqhlist);

				dialog2.setCancelable(true);
				dialog2.setCanceledOnTouchOutside(true);
				dialog2.show();
				// 设置宽度为屏幕宽度的90%
				WindowManager m = getWindowManager();
				Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
				android.view.WindowManager.LayoutParams p = dialog2.getWindow().getAttributes();
				// Example: on a display 1080 px wide the dialog becomes (int)(1080 * 0.9) = 972 px
				// wide.
				p.width = (int) (d.getWidth() * 0.9);
				dialog2.getWindow().setAttributes(p); // 设置生效

			}
		});


		xblist = new ArrayList<Map<String,String>>();

		Map<String, String> ah1 = new HashMap<String, String>();
		ah1.put("xb", "男");

		Map<String, String> ah2 = new HashMap<String, String>();
		ah2.put("xb", "女");
		xblist.add(ah1);
		xblist.add(ah2);

		xbAdapter = new SimpleAdapter(mContext, xblist, R.layout.dropdown_item,
				new String[] { "xb" }, new int[] { R.id.itemName });

		
		yhzc_rq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The picker is built once and reused, and it writes the chosen date into yhzc_rq
				// as text that submit later reads back.
				if(datepick==null){
					datepick = new DatePickerDailog(mContext, RegistActivity.this.findViewById(R.id.cz_contain), yhzc_rq);
				}
				datepick.show();

			}
		});


	}
	private List<Map<String,String>> xzqhlist ;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views; what 0 and 1 concern registration, 2 the SMS code reply and 3 the
	 * countdown ticks.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					loadDialog.show();
				case 1:
					if (loadDialog.isShowing()) {
						loadDialog.dismiss();
					}
					@SuppressWarnings("unchecked")
					Map<String, Object> data = (Map<String, Object>) msg.obj;
					Log.e("obj", "" + msg.obj);
					// An empty code is read as a service failure; only code "true" together with
					// zcjg "1" counts as accepted, which sends the user to MainActivity to wait
					// for the court's review.
					String code = Util.trimObj(data.get("code"));
					Log.e("123","123");
					if ("".equals(code)) {
						Toast.makeText(mContext, "服务异常", Toast.LENGTH_SHORT).show();
					} else if ("true".equals(code)) {
						String zcjg = Util.trimObj(data.get("zcjg"));
						Log.e("注册成功", "code=" + code + ",zcjg=" + zcjg);
						if ("1".equals(zcjg)) {
							Toast.makeText(mContext, "您已注册成功，法院还需审核您的信息，请在收到审核通过短信后进行登录", Toast.LENGTH_SHORT)
									.show();
							Intent intent = new Intent(mContext, MainActivity.class);
							startActivity(intent);
							finish();
						}else{
							Log.e("regist","code=true,zcjg!=1");
						}
					} else if ("false".equals(code)) {
						// A rejection shows the "msg" text when the reply has that key and
						// otherwise falls back to "jgms".
						boolean flag = data.containsKey("msg");
						if (flag) {
							String emsg = Util.trimObj(data.get("msg"));
							Log.e("错误的情况 msg you", "msg="+msg);
							Toast.makeText(mContext, "注册失败，原因为" + emsg,
									Toast.LENGTH_SHORT).show();
						} else {
							String jgms = Util.trimObj(data.get("jgms"));
							Log.e("注册过的情况 msg mei", "zcjg="
									+ Util.trimObj(data.get("zcjg")) + ",jgms="
									+ Util.trimObj(data.get("jgms")));
							Toast.makeText(mContext, "注册失败，原因为" + jgms,
									Toast.LENGTH_SHORT).show();
						}
					}

					break;
				case 2:
					// Only a successful reply stores the code and send time; on failure dxyzm
					// stays empty, as the click handler left it, so no typed code can pass.
					Map<String,String> rtn = (Map<String,String>) msg.obj;
					if("true".equals( Util.trimObj(rtn.get("code"))) ){
						dxyzm = Util.trim(rtn.get("yzm"));
						fssj = Util.trim(rtn.get("fssj"));
					}else{
						Toast.makeText(mContext, Util.trimObj(rtn.get("jgsm")), Toast.LENGTH_SHORT).show();
					}
					break;
				case 3:
					 // Each tick shows the seconds left on the button, and the "0" tick restores
					 // its label and allows a new request.
					 String timeval = (String) msg.obj;
					 yhzc_getyzm.setText(timeval);
					 if("0".equals(timeval)){
						 isSending = false;
						 yhzc_getyzm.setText("获取验证码");
					 }
					 break;
				default:
					super.handleMessage(msg);
					break;
			}

			super.handleMessage(msg);
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.zhuce_getyzm:
				if(!isSending){
					String yhsjhval = yhzc_phone.getText().toString().trim();
					if("".equals(yhsjhval)){
						Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
					}else{
						isSending = true;
						// The old code is cleared and the target phone number recorded, so submit
						// rejects an earlier code and a code sent to a different number.
						dxyzm = "";
						yzmSjhm = yhsjhval;
						//开启发送验证码线程
						Thread t1 = new Thread(){
						public void run(){
								// The network call stays off the main thread, and its reply is
								// posted as what 2.
								Map<String,String> map = RegistService.sendYzm(yhsjhval);
								Message message = new Message();
								message.what = 2;
								message.obj = map;
								handler.sendMessage(message);
							 }
						};
						t1.start();

						Thread t2 = new Thread(){
							public void run(){
								// Posts 60, 59, … 0 one second apart, which is 61 messages, and
								// stops once count drops to -1, so the button stays locked for
								// about a minute.
								int count = 60;
								while(true){
									if(count < 0){
										break;
									}
									Message message = new Message();
									message.what = 3;
									message.obj = String.valueOf(count);
									handler.sendMessage(message);
									try {
										Thread.sleep(1000l);
									} catch (Exception e) {
									}
									count--;
								}
							}
						};
						t2.start();
					}
				}else{
					Toast.makeText(mContext, "信息已发送，请稍后", Toast.LENGTH_SHORT).show();
				}
			break;
		case R.id.zhuce_sfzzpsc:
			// 上传身份证照片
			if (uploadDialog == null) {
				uploadDialog = new UploadDialog(mContext);
				uploadDialog.setUploadInterface(this);
			}
			// Both photo buttons share one lazily created dialog, and fileflag tells
			// onActivityResult where the chosen file goes.
			fileflag = true;
			uploadDialog.show();
			break;

		case R.id.zhuce_zyzzpsc:
			// 上传执业证照片
			if (uploadDialog == null) {
				uploadDialog = new UploadDialog(mContext);
				uploadDialog.setUploadInterface(this);
			}
			fileflag = false;
			uploadDialog.show();
			break;
		case R.id.zhuce_back:
			// 返回主界面
			Intent inbt = new Intent(this, MainActivity.class);
			startActivity(inbt);
			finish();
			break;

		case R.id.zhuce_submit:
			// 提交注册请求

			yhzc_szd1 = yhzc_szd.getText().toString().trim();
			yhzc_lsmc1 = yhzc_lsmc.getText().toString().trim();
			yhzc_xm1 = yhzc_xm.getText().toString().trim();
			yhzc_rq1 = yhzc_rq.getText().toString().trim();
			// Removes the dashes from the picked date, so for example 1990-01-02 is sent as
			// 19900102.
			yhzc_rq1 = yhzc_rq1.replace("-", "");
			yhzc_mm1 = yhzc_mm.getText().toString().trim();
			yhzc_mmcheck1 = yhzc_mmcheck.getText().toString().trim();
			yhzc_phone1 = yhzc_phone.getText().toString().trim();
			yhzc_lxdz1 = yhzc_lxdz.getText().toString().trim();
			yhzc_yzbm1 = yhzc_yzbm.getText().toString().trim();
			yhzc_sfzhm1 = yhzc_sfzhm.getText().toString().trim();
			yhzc_zyzhm1 = yhzc_zyzhm.getText().toString().trim();


			// Checks run in on-screen order; the first empty or mismatched field shows a toast,
			// and break leaves the switch without sending anything.
			if ("".equals(yhzc_szd1)) {
				Toast.makeText(mContext, "所在地不能为空", Toast.LENGTH_SHORT).show();
				break;
			}

			if ("".equals(yhzc_xm1)) {
				Toast.makeText(mContext, "用户姓名不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if ("".equals(yhzc_mm1)) {
				Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if ("".equals(yhzc_mmcheck1)) {
				Toast.makeText(mContext, "请确认密码", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!"".equals(yhzc_mm1)) {
				if (!yhzc_mm1.equals(yhzc_mmcheck1)) {
					Toast.makeText(mContext, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			if ("".equals(yhzc_phone1)) {
				Toast.makeText(mContext, "手机号不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if ("".equals(yhzc_yzm.getText().toString().trim())) {
				Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			// Age of the code in whole minutes, rounded down: sent at 10:00:00 and checked at
			// 10:10:59 gives 10 and still passes, while 10:11:00 gives 11 and is expired. If fssj
			// is empty or cannot be parsed, the exception is ignored and isExpired stays false.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			boolean isExpired = false;
			try {
				Date date1 = sdf.parse(fssj);
				Date now = new Date();
				long rs = (now.getTime()-date1.getTime())/1000/60;
				 if(rs>10){
					 isExpired=true;
				 }
			} catch (Exception e) {
			}

			// The typed code must equal the stored one, must not be expired, and the phone field
			// must still hold the number the code was sent to.
			if(!dxyzm.equals(yhzc_yzm.getText().toString().trim())||isExpired||!yzmSjhm.equals(yhzc_phone1)){
				Toast.makeText(mContext, "验证码错误或者已过期", Toast.LENGTH_SHORT).show();
				break;
			}


			if ("".equals(yhzc_lxdz1)) {
				Toast.makeText(mContext, "通讯地址不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if ("".equals(yhzc_sfzhm1)) {
				Toast.makeText(mContext, "身份证号不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if ("".equals(yhzc_zyzhm1)) {
				Toast.makeText(mContext, "执业证号不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if ("".equals(sfzPath)) {
				Toast.makeText(mContext, "请上传身份证照片", Toast.LENGTH_SHORT).show();
				break;
			}
			if ("".equals(zyzPath)) {
				Toast.makeText(mContext, "请上传执业证照片", Toast.LENGTH_SHORT).show();
				break;
			}

			// The progress dialog is shown here, before the thread starts, and the what 1 handler
			// dismisses it once the reply arrives.
			loadDialog.show();

			// regiThread works from the field snapshots taken above rather than from the views.
			regiThread thread = new regiThread();
			thread.start();

			break;
		default:
			Toast.makeText(this,"用户注册出错1",Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back goes explicitly to MainActivity and finishes this screen, the same as the back
		// button, instead of the default back behaviour.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Log.e("back", "back");
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 注册请求线程
	 */
	class regiThread extends Thread {

		@Override
		public void run() {
			// szdid comes from the region dialog, sexstr from the radio group, and the two paths
			// from onActivityResult; the reply map is posted as what 1.
			Map<String, String> map = RegistService.getRegistInfo(szdid, yhzc_xm1, yhzc_mm1,
					yhzc_sfzhm1,
					yhzc_zyzhm1, yhzc_phone1, yhzc_lxdz1, sfzPath, zyzPath, yhzc_lsmc1, yhzc_yzbm1,
					yhzc_rq1,sexstr);
			Message message = new Message();
			message.what = 1;
			message.obj = map;
			handler.sendMessage(message);
		}
	}

	
	@Override
	public void upload(int type) {
		// Type 1 opens the photo screen with request code 2 and type 2 the file screen with
		// request code 0; any other type only closes the dialog.
		if(type == 1){
			Intent intent = new Intent(mContext, RegiPhotoActivity.class);
			startActivityForResult(intent, 2);
		}else if(type == 2){
			Intent intent = new Intent(mContext, RegiFileActivityOld.class);
			startActivityForResult(intent, 0);
		}
		uploadDialog.dismiss();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Branches on resultCode rather than requestCode, so either screen is handled the same way
		// once it returns result 1 with a "filePath" extra.
		switch (resultCode) {
		case 1:
			Bundle bundle = data.getExtras();
			String filePath = bundle.getString("filePath");
			if (fileflag) {
				Toast.makeText(mContext, "身份证：" + filePath, Toast.LENGTH_SHORT)
						.show();
				sfzPath = filePath;
				addCl(filePath,yhzc_sfzzpL);
			} else {
				Toast.makeText(mContext, "执业证：" + filePath, Toast.LENGTH_SHORT)
						.show();
				zyzPath = filePath;
				addCl(filePath,yhzc_zyzzpL);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Shows the chosen file as a single removable row in the given layout; deleting the row also
	 * clears the matching path, so submit asks for the photo again.
	 */
	private void addCl(String filePath,final LinearLayout layout) {
		
		final View view = inflater.inflate(R.layout.re_cl_add_item,
				null, false);
		
		ImageView delete = (ImageView) view.findViewById(R.id.cl_delete);
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				layout.removeView(view);
				// The layout reference tells the two photo slots apart: the ID card container
				// clears sfzPath, and any other container clears zyzPath.
				if(layout==yhzc_sfzzpL){
					sfzPath = "";
				}else{
					zyzPath = "";
				}
			}
		});
		TextView clm = (TextView) view
				.findViewById(R.id.cl_clm);
		
		// Shows only the file name, so /sdcard/a/b.jpg appears as b.jpg; with no slash,
		// lastIndexOf gives -1 and the whole string is shown.
		clm.setText(filePath.substring(filePath.lastIndexOf("/")+1));
		clm.setTag(filePath);
		
		
		// Clearing first keeps at most one row per layout, which matches the single path field
		// stored for each document.
		layout.removeAllViews();
		layout.addView(view);
	}

}
