/*
 * Lets a logged-in user review read-only identity data, edit contact details confirmed by an SMS
 * code, and pick, view and upload two scanned document images. onCreate fills the form from
 * SharedPreferencesService and a region list from the local config database, then either shows
 * cached images or starts a download. Clicks start worker threads that call the http services and
 * post results as numbered messages to mHandler, which updates views and dialogs on the main
 * thread. Saving needs a code requested first: message 3 keeps the code and its send time, and the
 * save click checks the input against them. A successful save writes the edited fields back to
 * preferences and, when opened with fromLogin "1", moves on to the password page or the home page.
 */
package com.lanbenex.lvshitong.geren;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.HomeActivity;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.http.GerenService;
import com.lanbenex.lvshitong.http.GrxxSmService;
import com.lanbenex.lvshitong.http.RegistService;
import com.lanbenex.lvshitong.myanjian.PhotoUploadActivityForGrxx;
import com.lanbenex.lvshitong.util.CustomProgressDialog;
import com.lanbenex.lvshitong.util.DBManager4Init;
import com.lanbenex.lvshitong.util.DropDownWindow;
import com.lanbenex.lvshitong.util.FileBrowserActivityForGrxx;
import com.lanbenex.lvshitong.util.SharedPreferencesService;
import com.lanbenex.lvshitong.util.UploadDialog;
import com.lanbenex.lvshitong.util.Util;
import com.lanbenex.lvshitong.wlsa.UploadResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 个人中心-个人信息页面
 */

@SuppressLint("HandlerLeak")
public class InfoEditActivity extends Activity implements View.OnTouchListener,View.OnClickListener,UploadDialog.UploadInterface{
	
	/**
	 * select is the ImageView that the next picked file goes to, set by whichever select button
	 * was pressed last.
	 */
	private ImageView back,sfzsmj,zyzsmj,select;
	private SimpleAdapter adapter;
	private Button upload_sfzsmj,select_sfzsmj,upload_zyzsmj,select_zyzsmj;
	private TextView xmTv,xbTv,rqTv,zjhmTv,zyzhTv,szd,getyzmTv,submit,cancel;
	private EditText lsmc,sjh,mail,lxdz,yzbm,yzm,yhkl,yhklcfm;
	private DropDownWindow szdDrop;
	private XzqhDialog xzqhDialog;
	private Context mContext;
	private UploadDialog uploadDialog;
	/**
	 * Holds "sfz" or "zyz" while an upload is in flight, so message 5 knows which cache to
	 * refresh; it is reset to "" when message 5 is handled.
	 */
	private String upload="";
	/**
	 * Snapshot of the form taken on save; the worker thread submits these values and the handler
	 * later stores exactly the same values.
	 */
	private String szdStr="",lsmcStr="",
			sjhStr="",mailStr="",lxdzStr="",yzbmStr="",yzmStr="",szdid="";
	
	private CustomProgressDialog dialog,dialog_img,dialog_down;
	
	private SharedPreferencesService sps;
	
	/**
	 * 下面的对象用于从本地获取人员数据显示出来
	 */
	private String xm,xb,rq,zjhm,zyzh;
	/**
	 * Each row carries a display name under "mc" and a region code under "value"; the picker and
	 * the preselection loop both rely on these keys.
	 */
	private List<Map<String, String>> xzqhlist;
	
	/**
	 * 短信验证码相关
	 */
	private volatile boolean isSending=false;
	private String dxyzm="";
	private String fssj="";
	private String yzmSjhm="";		//验证码所发往的手机号
	
	/**
	 * 是否从登录界面传过来
	 */
	private String isFromLogin="";
	private SharedPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_geren_grxx);
		
		sps = new SharedPreferencesService(this);
		mContext = this;
		
		// The extra is optional; without it isFromLogin stays "" and a successful save only closes
		// the page.
		String temp = getIntent().getStringExtra("fromLogin");
		if(temp!=null){
			isFromLogin=temp;
		}

		dialog = new CustomProgressDialog(mContext, "修改个人信息提交中...");
		dialog_img = new CustomProgressDialog(mContext, "上传照片请稍后...");
		dialog_down = new CustomProgressDialog(mContext, "获取图片数据...");
		// Region rows are read once here and the database is closed right away.
		DBManager4Init dbm = new DBManager4Init(mContext);
		SQLiteDatabase db = dbm.getRDb();
		xzqhlist = dbm.queryConfigdata("xzqh", db);
		dbm.closeDB(db);
		Log.e("xzqhlist-length", xzqhlist.size()+"");
		
		back = (ImageView) this.findViewById(R.id.grxx_back);
		sfzsmj = (ImageView)findViewById(R.id.img_sfzsmj);
		zyzsmj = (ImageView)findViewById(R.id.img_zyzsmj);
		upload_sfzsmj = (Button)findViewById(R.id.upload_sfzsmj);
		select_sfzsmj = (Button)findViewById(R.id.select_sfzsmj);
		upload_zyzsmj = (Button)findViewById(R.id.upload_zyzsmj);
		select_zyzsmj = (Button)findViewById(R.id.select_zyzsmj);
		xmTv = (TextView) findViewById(R.id.grxx_yhxm);
		xbTv = (TextView) findViewById(R.id.grxx_yhxb);
		rqTv = (TextView) findViewById(R.id.grxx_csrq);
		zjhmTv = (TextView) findViewById(R.id.grxx_sfzh);
		zyzhTv = (TextView) findViewById(R.id.grxx_zyzh);
		szd = (TextView) findViewById(R.id.grxx_szd);
		getyzmTv = (TextView)findViewById(R.id.grxx_getyzm);
		
		lsmc = (EditText) findViewById(R.id.grxx_lsmc);
		sjh = (EditText) findViewById(R.id.grxx_sjh);
		mail = (EditText) findViewById(R.id.grxx_mail);
		lxdz = (EditText) findViewById(R.id.grxx_lxdz);
		yzbm = (EditText) findViewById(R.id.grxx_yzbm);
		yzm = (EditText)findViewById(R.id.grxx_yzm);
		yhkl = (EditText) findViewById(R.id.grxx_yhkl);
		yhklcfm = (EditText) findViewById(R.id.grxx_yhklcfm);
		submit = (TextView) findViewById(R.id.grxx_save);
		cancel = (TextView) findViewById(R.id.grxx_cancel);
		
		xm=sps.getYhxm();
		xb=sps.getYhxb();
		rq=sps.getCsrq();
		zjhm=sps.getZjhm();
		zyzh=sps.getZyzh();
		Log.e("xm,xb,rq,sfzh,zyzh;", xm+xb+rq+zjhm+zyzh);
		
		xmTv.setText(xm);
		// Only the code "09_00003-1" shows 男; every other stored value shows 女.
		if("09_00003-1".equals(xb)){
			xbTv.setText("男");
		}else{
			xbTv.setText("女");
		}
		rqTv.setText(rq);
		zjhmTv.setText(zjhm);
		zyzhTv.setText(zyzh);
		
		
		//可编辑的单位名称、手机等
		lsmc.setText(sps.getDwmc());
		sjh.setText(sps.getYhsjh());
		mail.setText(sps.getEmail());
		lxdz.setText(sps.getYhdz());
		yzbm.setText(sps.getYzbm());
		

		// Selects the region whose "value" equals the stored xzqh code; if several rows matched
		// the last would win, and if none match szd stays blank and szdid stays "", which is then
		// what a save submits.
		for(Map<String,String> map : xzqhlist){
			String xzqh = sps.getXzqh();
			if(xzqh.equals(map.get("value"))){
				szd.setText(map.get("mc"));
				szdid = map.get("value");
			}
		}
		
		//获取证件图片
		getImg(sps.getXyyhdm());
		
		upload_sfzsmj.setOnClickListener(this);
		select_sfzsmj.setOnClickListener(this);
		upload_zyzsmj.setOnClickListener(this);
		select_zyzsmj.setOnClickListener(this);
		lsmc.setOnTouchListener(this);
		sjh.setOnTouchListener(this);;
		mail.setOnTouchListener(this);
		lxdz.setOnTouchListener(this);
		yzbm.setOnTouchListener(this);
		back.setOnClickListener(this); 
		szd.setOnClickListener(this);
		getyzmTv.setOnClickListener(this);
		submit.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	/**
	 * Logs which editable field was released and returns false, so the touch is not consumed and
	 * the EditText still handles focus and the cursor.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_UP){
			switch(v.getId()){
			case R.id.grxx_lsmc:
				Log.e("grxx","lsmc");
				break;
			case R.id.grxx_sjh:
				Log.e("grxx","sjh");
				break;
			case R.id.grxx_mail:
				Log.e("grxx","mail");
				break;
			case R.id.grxx_lxdz:
				Log.e("grxx","lxdz");
				break;
			case R.id.grxx_yzbm:
				Log.e("grxx","yzbm");
				break;
			default:
				Log.e("grxx","error1");
			}
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.grxx_back:
			Log.e("grxx","back");
			this.finish();
			break;
		case R.id.upload_sfzsmj:
			// The tag holds the local file path set in onActivityResult; without a picked file
			// there is nothing to upload.
			if(sfzsmj.getTag()==null){
				Toast.makeText(mContext, "请先选择图片！", Toast.LENGTH_LONG).show();
				break;
			}
			upload="sfz";
			uploadImg(sfzsmj.getTag().toString(), sps.getXyyhdm(), "sfzsm");
			break;
		case R.id.select_sfzsmj:
			// The same UploadDialog serves both images; only select decides which ImageView
			// receives the result.
			select=sfzsmj;
			if(uploadDialog==null){
				uploadDialog = new UploadDialog(mContext);
				uploadDialog.setUploadInterface(this);
			}
			uploadDialog.show();
			break;
		case R.id.upload_zyzsmj:
			if(zyzsmj.getTag()==null){
				Toast.makeText(mContext, "请先选择图片！", Toast.LENGTH_LONG).show();
				break;
			}
			upload="zyz";
			uploadImg(zyzsmj.getTag().toString(), sps.getXyyhdm(), "zyzsm");
			break;
		case R.id.select_zyzsmj:
			select=zyzsmj;
			if(uploadDialog==null){
				uploadDialog = new UploadDialog(mContext);
				uploadDialog.setUploadInterface(this);
			}
			uploadDialog.show();
			break;
			
		case R.id.grxx_szd:
			showSpinner(adapter, szd, szdDrop, xzqhlist, new String[]{"mc","value"});
			break;
		case R.id.grxx_getyzm:
			// isSending blocks repeat requests until the countdown reaches 0.
			if(!isSending){
				final String yhsjhval = sjh.getText().toString().trim();
				if("".equals(yhsjhval)){
					Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
					break;
				}
				
				isSending = true;
				// Clearing the old code and recording the target number means a save can only pass
				// with the code from this request and the same phone number.
				dxyzm = "";
				yzmSjhm = yhsjhval;
				//启动子线程获取短信验证码
				new Thread(){
					public void run() {
						// Sending blocks, so it runs off the main thread; the result map reaches
						// the handler as message 3.
						Map<String,String> map = RegistService.sendYzm(yhsjhval);
						
						Message message = new Message();
						message.what = 3;
						message.obj = map;
						mHandler.sendMessage(message);
					};
				}.start();
				
				//启动一个子线程负责修改TextView
				new Thread(){
					public void run() {
						// Posts "60", "59", ... down to "0" one second apart, 61 ticks in all;
						// after "0" is posted count is -1, so the loop ends after one more sleep.
						// Message 4 with "0" clears isSending.
						int count = 60;
						while(true){
							Message message = new Message();
							message.what = 4;
							message.obj = String.valueOf(count--);
							mHandler.sendMessage(message);
							
							try {
								Thread.sleep(1000);
							} catch (Exception e) {
							}
							
							if(count<0){
								break;
							}
						}
					};
				}.start();
				
			}else{
				Toast.makeText(mContext, "信息已发送，请稍后", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.grxx_cancel:
			Log.e("grxx","cancel");
			finish();
			break;
		case R.id.grxx_save:
			Log.e("grxx","save");
			
			// The region is submitted as its code, not the name shown in szd.
			szdStr=szdid;
			lsmcStr = lsmc.getText().toString();
			sjhStr = sjh.getText().toString();
			mailStr = mail.getText().toString();
			lxdzStr = lxdz.getText().toString();
			yzbmStr = yzbm.getText().toString();
			yzmStr = yzm.getText().toString();
			
			if("".equals(sjhStr)){
				Toast.makeText(mContext, "手机号不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			
			if("".equals(yzmStr)){
				Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			
			//判断短信验证码是否超时
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			boolean isExpired = false;
			try {
				Date date1 = sdf.parse(fssj);
				Date date2 = new Date();
				// Integer division gives whole minutes: sent 10:00:00 and now 10:10:59 gives 10
				// and passes, now 10:11:00 gives 11 and is expired. If fssj cannot be parsed the
				// catch leaves isExpired false.
				long min = (date2.getTime()-date1.getTime())/1000/60;
				if(min>10){
					isExpired = true;
				}
			} catch (Exception e) {
			}

			// All three must hold: the entered code equals the code returned by the SMS service,
			// it is not expired, and the phone being saved is the number the code was sent to.
			if(!dxyzm.equals(yzm.getText().toString().trim())||isExpired||!yzmSjhm.equals(sjhStr.trim())){
				Toast.makeText(mContext, "验证码错误或者已过期", Toast.LENGTH_SHORT).show();
				return;
			}
			
			xiugaigrxx();
			
			break;
			default:;
		}
	}
	
	/**
	 * 修改个人信息
	 */
	private void xiugaigrxx(){
		Log.d("szdStr", szdStr);
			// Message 0 shows the progress dialog before the blocking call; message 2 carries the
			// result map, which may be null.
			new Thread(){
				public void run() {
					mHandler.sendEmptyMessage(0);
					
					GerenService service = new GerenService(mContext);
					Message msg = new Message();
					msg.what = 2;
					msg.obj = service.editGerenInfo(szdStr,lsmcStr,sjhStr,mailStr,
						lxdzStr,yzbmStr);
					mHandler.sendMessage(msg);
				};
			}.start();
	}
	
	/**
	 * Created on the activity's main thread, so every view and dialog change requested by worker
	 * threads goes through these codes: 0, 8 and 9 show dialogs, 2 is the save result, 3 the SMS
	 * result, 4 a countdown tick, 5 the upload result, 6 the downloaded images.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0://显示进度条
				dialog.show();
				break;
			case 2://修改结果
				
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				Map<String, String> map = (Map<String, String>) msg.obj;
				if(map==null){
					Log.e("XgmmActivity","error1 null");
					break;
				}
				
				String code = map.get("code");
				// code "true" with xgjg "1" is success and xgjg "0" a rejection with its reason in
				// jgms; code "false" is a service error, also explained in jgms; any other code is
				// only logged.
				if("true".equals(code)){
					String xgjg = map.get("xgjg");
					if("1".equals(xgjg)){
						Log.e("XgmmActivity","succ-1");
						Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
						
						//修改成功后，把用户信息存入到本地
						SharedPreferences.Editor editor = sps.getSharedPreferences().edit();
						editor.putString("xzqh", szdid);
						editor.putString("dwmc", lsmcStr);
						editor.putString("yhsjh", sjhStr);
						editor.putString("email", mailStr);
						editor.putString("yhdz", lxdzStr);
						editor.putString("yzbm", yzbmStr);
						editor.commit();
						
						// When the stored password equals the last six characters of the ID
						// number, e.g. ID ending "123456" and password "123456", the user is sent
						// to XgmmActivity with fromLogin "1" instead of home. The page finishes in
						// every success case.
						if("1".equals(isFromLogin)){
							String yhkl = sps.getYhkl();
							String sfzh = sps.getZjhm();
							
							if(yhkl.equals(sfzh.substring(sfzh.length() - 6))){
								Toast.makeText(getApplicationContext(), 
										"您在登录密码是证件号码后六位，请修改密码后再登录！", Toast.LENGTH_LONG).show();
								Intent intent = new Intent(getApplicationContext(),XgmmActivity.class);
								intent.putExtra("fromLogin", "1");
								startActivity(intent);
							}else{
								Intent intent=new Intent(getApplicationContext(), HomeActivity.class);
								startActivity(intent);
							}
						}
						InfoEditActivity.this.finish();
					}else if("0".equals(xgjg)){
						String jgms = map.get("jgms");
						Log.e("XgmmActivity","fail=0");
						Toast.makeText(mContext, "修改失败，原因为"+jgms, Toast.LENGTH_SHORT).show();
					}
				}else if("false".equals(code)){
					String errormsg = map.get("jgms");
					Log.e("XgmmActivity","false msg="+errormsg);
					Toast.makeText(mContext, "修改失败，原因为"+errormsg, Toast.LENGTH_SHORT).show();
				}else{
					Log.e("XgmmActivity","error5 code="+code);
				}
				break;
				
			case 3:// 短信验证码返回
				Map<String, String> rtn = (Map<String, String>) msg.obj;
				// The code and send time are kept only in memory. On failure jgsm is shown and
				// dxyzm stays as cleared at request time, so saving fails until a later request
				// succeeds.
				if ("true".equals(Util.trimObj(rtn.get("code")))) {
					dxyzm = Util.trim(rtn.get("yzm"));// 验证码
					fssj = Util.trim(rtn.get("fssj"));// 发送时间
				} else {
					Toast.makeText(mContext, Util.trimObj(rtn.get("jgsm")),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 4://修改验证码按钮时间
				String timeval = (String)msg.obj;
				getyzmTv.setText(timeval);
				// The literal "0" is the final countdown tick.
				if("0".equals(timeval)){
					isSending=false;
					getyzmTv.setText("获取验证码");
				}
				break;
			case 5://上传结果返回
				// The result is handled only while the upload dialog is still showing; otherwise
				// just upload is reset. A failed cast or missing result ends in the catch and
				// reports failure.
				if(dialog_img.isShowing()){
					dialog_img.dismiss();
					
					try {
						UploadResult us = (UploadResult)msg.obj;
						if("true".equals(us.code)){
							if("1".equals(us.msg)){
								Toast.makeText(mContext, "上传成功！", Toast.LENGTH_LONG).show();
								// The shown bitmap becomes the shared cache in HomeActivity, so
								// later visits show it without downloading.
								if("sfz".equals(upload)){
									HomeActivity.cache_sfzsm = ((BitmapDrawable)sfzsmj.getDrawable()).getBitmap();
								}else if("zyz".equals(upload)){
									HomeActivity.cache_zyzsm =  ((BitmapDrawable)zyzsmj.getDrawable()).getBitmap();
								}
							}else{
								Toast.makeText(mContext, "上传失败！", Toast.LENGTH_LONG).show();
							}
						}else{
							Toast.makeText(mContext, "上传失败！", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						Toast.makeText(mContext, "上传失败！", Toast.LENGTH_LONG).show();
					}
				}
				upload="";
				break;
			case 6://获取图片数据
				// Handled only while the download dialog shows. Success sets
				// HomeActivity.isrequested so getImg uses the cache next time; a missing bitmap
				// leaves its ImageView unchanged.
				if(dialog_down.isShowing()){
					dialog_down.dismiss();
					
					try {
						Map<String,Object> imgdata = (Map<String,Object>)msg.obj;
						if("true".equals(imgdata.get("code"))){
							HomeActivity.isrequested=true;
							if(imgdata.get("bm_sfz")!=null){
								Bitmap bm = (Bitmap)imgdata.get("bm_sfz");
								HomeActivity.cache_sfzsm = bm;
								sfzsmj.setImageBitmap(bm);
							}
							if(imgdata.get("bm_zyz")!=null){
								Bitmap bm = (Bitmap)imgdata.get("bm_zyz");
								HomeActivity.cache_zyzsm = bm;
								zyzsmj.setImageBitmap(bm);
							}
						}else{
							Toast.makeText(mContext, "获取图片失败！", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						Toast.makeText(mContext, "获取图片失败！", Toast.LENGTH_LONG).show();
					}
				}
				break;
			case 8:
				dialog_down.show();
				break;
			case 9:
				dialog_img.show();
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};
	
	/**
	 * from[0] is the key shown in the list and written to the view; from[1], if present, is copied
	 * into szdid. With {"mc","value"}, choosing a row shows its "mc" and stores its "value" as the
	 * region to submit. A null adapter or window is built here before showing.
	 */
	private void showSpinner(SimpleAdapter adapter,final View view,DropDownWindow window,
			final List<Map<String,String>> data,final String[] from){
		if(adapter==null){
			adapter = new SimpleAdapter(mContext, data, R.layout.dropdown_item, from, new int[]{R.id.itemName});
		}
		if(window==null){
			window = new DropDownWindow(mContext, view);
			window.setAdapter(adapter);
			final DropDownWindow window_temp = window;
			window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view1,
						int position, long id) {
					// position indexes data directly because the adapter was built over the same
					// list.
					Map<String,String> map = data.get(position);
					((TextView)view).setText(map.get(from[0]));
					if(from.length>1){
						szdid = map.get(from[1]);
					}
					window_temp.dismiss();
				}
			});
		}
		window.showAsDropDown(view);
	}

	@Override
	public void upload(int type) {
		if(type==1){//拍照
			Intent intent = new Intent(mContext, PhotoUploadActivityForGrxx.class);
			this.startActivityForResult(intent, 2);
		}else if(type==2){//相册
			Intent intent = new Intent(mContext, FileBrowserActivityForGrxx.class);
			this.startActivityForResult(intent, 0);
		}
		uploadDialog.dismiss();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on resultCode, not requestCode, so both pickers are handled alike when they
		// return 1 with a "filePath" extra; the bitmap goes into whichever ImageView select points
		// at and the path becomes its tag for upload.
		switch(resultCode){
		case 1:
			Bundle args = data.getExtras();
			String filePath = args.getString("filePath");
			Bitmap bm = BitmapFactory.decodeFile(filePath);
			select.setTag(filePath);
			select.setImageBitmap(bm);
			break;
		}
	}
	
	/**
	 * type is "sfzsm" or "zyzsm" as passed from onClick. Message 9 shows the dialog that message 5
	 * checks before it handles the result.
	 */
	private void uploadImg(final String filepath,final String xyyhdm,final String type){
		new Thread(){
			public void run() {
				mHandler.sendEmptyMessage(9);
				
				UploadResult ur = GrxxSmService.uploadForGrxx(filepath, xyyhdm, type);
				
				Message message = new Message();
				message.what=5;
				message.obj=ur;
				mHandler.sendMessage(message);
			};
		}.start();
	}
	
	/**
	 * 获取证件图片
	 */
	private void getImg(final String xyyhdm) {
		// Once any visit has downloaded the images, the static cache in HomeActivity is reused and
		// no request is made; otherwise message 8 shows the download dialog and message 6 delivers
		// the service map with "code", "bm_sfz" and "bm_zyz".
		if(HomeActivity.isrequested){
			if(HomeActivity.cache_sfzsm!=null){
				sfzsmj.setImageBitmap(HomeActivity.cache_sfzsm);
			}
			if(HomeActivity.cache_zyzsm!=null){
				zyzsmj.setImageBitmap(HomeActivity.cache_zyzsm);
			}
		}else{
			new Thread(){
				public void run() {
					mHandler.sendEmptyMessage(8);
					
					Map<String,Object> map = GrxxSmService.getGrxxSm(xyyhdm);
					
					Message message = new Message();
					message.what=6;
					message.obj=map;
					mHandler.sendMessage(message);
					
				};
			}.start();
		}

	}
	
	private void showPic(){
		
	}
}
