/*
 * Shows the details of one case, picked by the "lsh" intent extra. onCreate binds every view in
 * createView and then starts a worker thread. The thread waits for window focus, posts message 0
 * to show the loading dialog, fetches the case through MyanjianService and posts the result map as
 * message 2. On the main thread, the handler dismisses the dialog and either fills the sections
 * through setData or shows the service's "rtn" text as a toast. setData makes a section's title
 * and body visible only when that section has data.
 */
package com.lanbenex.lvshitong.myanjian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.ajcx.AjcxActivity;
import com.lanbenex.lvshitong.http.MyanjianService;
import com.lanbenex.lvshitong.util.CustomProgressDialog;

import java.util.List;
import java.util.Map;

public class AjInfoActivity extends Activity {

	private Context mContext;
	
	private LayoutInflater inflater;
	
	private ImageView function;
	private ImageView goback;
	
	private ListView list;
	
	/**
	 * Replaced by a new AjDialog on every tap of the function button; the previous instance is not
	 * reused.
	 */
	private AjDialog dialog;
	
	/**
	 * Case key read from the "lsh" extra in createView, which runs before thread.start(), so the
	 * worker thread always sees it set. It is used both for the detail request and for AjDialog.
	 */
	private String lsh;
	
	private TextView ah;
	private TextView fy;	//法院名称
	private TextView ajzt;	//案件状态
	private TextView sarq;	//收案日期
	private TextView larq;	//立案日期
	private TextView labd;	//立案标的
	private TextView ay;	//案由
	private TextView cbr;	//承办人
	private TextView bgdh;	//办公电话
	private TextView spz;	//审判长
	private TextView sjy;	//书记员
	private TextView hytcy;	//合议庭成员
	private TextView sycx;	//适用程序
	private TextView slf;	//受理费
	private TextView jafs;	//结案方式
	private TextView jarq;	//结案日期
	
	private LinearLayout ajxxtitle;
	private LinearLayout ajxx;
	private LinearLayout dsrtitle;
	private LinearLayout dsrxx;
	private LinearLayout dttitle;
	private LinearLayout dtxx;
	private LinearLayout kttitle;
	private LinearLayout ktxx;
	private LinearLayout qxtitle;
	private LinearLayout qxxx;
	private LinearLayout wstitle;
	private LinearLayout wsxx;
	private LinearLayout ajrztitle;
	private LinearLayout ajrz;
	
	/**
	 * Shown by message 0 and dismissed by message 2; whether it is still showing also decides if
	 * message 2's result gets applied.
	 */
	private CustomProgressDialog loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_ajinfo);
		createView();
		// Started after createView so lsh and loading exist before the worker uses them; the
		// Thread object is a field, so it is started once per activity instance.
		thread.start();
	}
	
	private Thread thread = new Thread(){

		@Override
		public void run() {
			// Polls every 100 ms until the window has focus, so message 0 only shows the loading
			// dialog once the window is on screen. Stops if the activity is finishing first.
			while(!hasWindowFocus() && !isFinishing()){
                try {
                    Thread.currentThread().sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
			if(isFinishing()){
				return;
			}
			//初始化页面数据
			mHandler.sendEmptyMessage(0);
			// The network request runs here, off the main thread; the result map is handed over as
			// message 2 and only touched on the main thread.
			MyanjianService service = new MyanjianService(mContext);
			Message msg = new Message();
			msg.what = 2;
			msg.obj = service.getAnjianDetial(lsh);
			mHandler.sendMessage(msg);
		}
		
	};
	
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may update views directly.
	 */
	private Handler mHandler = new Handler(){

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			case 0:loading.show();break;
			case 2:
				// If the loading dialog is no longer showing, for example because it was dismissed
				// first, the result is dropped and nothing is drawn.
				if(loading.isShowing()){
					loading.dismiss();
					Map<String,Object> rst = (Map<String,Object>)msg.obj;
					// The result map must hold an "rtn" entry, since toString() on a missing one
					// throws; any value other than "success" becomes the toast text itself.
					if("success".equals(rst.get("rtn").toString())){
						setData(rst);
					}else{
						Toast.makeText(mContext, rst.get("rtn").toString(), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
		
	};
	
	private void createView() {
		
		Intent intent = getIntent();
		lsh = intent.getStringExtra("lsh");
		
		inflater = getLayoutInflater();
		
		function = (ImageView) findViewById(R.id.function);
		// Only an "onlyck" extra equal to "true" hides the function button, which blocks AjDialog;
		// a missing extra or any other value leaves it shown.
		String onlyck = intent.getStringExtra("onlyck");
		if("true".equals(onlyck)){
			function.setVisibility(View.GONE);
		}
		goback = (ImageView) findViewById(R.id.goback);
		loading = new CustomProgressDialog(mContext, "数据加载...");
		
		function.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog = new AjDialog(mContext, lsh);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		});
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//初始化控件
		ah = (TextView) findViewById(R.id.ah);
		fy = (TextView) findViewById(R.id.fy);	//法院名称
		ajzt = (TextView) findViewById(R.id.ajzt);	//案件状态
		sarq = (TextView)findViewById(R.id.sarq);	//收案日期
		larq = (TextView)findViewById(R.id.larq);	//立案日期
		labd = (TextView)findViewById(R.id.labd);	//立案标的
		ay = (TextView)findViewById(R.id.ay);	//案由
		cbr = (TextView)findViewById(R.id.cbr);	//承办人
		bgdh = (TextView)findViewById(R.id.bgdh);	//办公电话
		spz = (TextView)findViewById(R.id.spz);	//审判长
		sjy = (TextView)findViewById(R.id.sjy);	//书记员
		hytcy = (TextView)findViewById(R.id.hytcy);	//合议庭成员
		sycx = (TextView)findViewById(R.id.sycx);	//适用程序
		slf = (TextView)findViewById(R.id.slf);	//受理费
		jafs = (TextView)findViewById(R.id.jafs);	//结案方式
		jarq = (TextView)findViewById(R.id.jarq);	//结案日期
		
		ajxxtitle = (LinearLayout)findViewById(R.id.ajxxtitle);
		ajxx = (LinearLayout)findViewById(R.id.ajxx);
		dsrtitle = (LinearLayout)findViewById(R.id.dsrtitle);
		dsrxx = (LinearLayout)findViewById(R.id.dsrxx);
		dttitle = (LinearLayout)findViewById(R.id.dttitle);
		dtxx = (LinearLayout)findViewById(R.id.dtxx);
		kttitle = (LinearLayout)findViewById(R.id.kttitle);
		ktxx = (LinearLayout)findViewById(R.id.ktxx);
		qxtitle = (LinearLayout)findViewById(R.id.qxtitle);
		qxxx = (LinearLayout)findViewById(R.id.qxxx);
		wstitle = (LinearLayout)findViewById(R.id.wstitle);
		wsxx = (LinearLayout)findViewById(R.id.wsxx);
		// The log section's title view uses the id rztitle.
		ajrztitle = (LinearLayout)findViewById(R.id.rztitle);
		ajrz = (LinearLayout)findViewById(R.id.ajrz);
	}
	
	/**
	 * Each section is read from its own key of the result map. A null ajdata map, or a null or
	 * empty list, leaves that section as the layout defines it. Rows are appended to their
	 * containers, so a second call would add duplicate rows.
	 */
	private void setData(Map<String,Object> data){
		//1.案件信息
		Map<String,String> ajdata = (Map)data.get("案件信息");
		if(ajdata != null){
			ah.setText(ajdata.get("案号"));
			fy.setText(ajdata.get("法院名称"));
			ajzt.setText(ajdata.get("案件状态"));	//案件状态
			sarq.setText(ajdata.get("收案日期"));	//收案日期
			larq.setText(ajdata.get("立案日期"));	//立案日期
			labd.setText(ajdata.get("立案标的"));	//立案标的
			ay.setText(ajdata.get("案由"));	//案由
			cbr.setText(ajdata.get("承办人"));	//承办人
			// Unlike the other fields, the office phone is a fixed string and is not read from
			// ajdata.
			bgdh.setText("020-12368");	//办公电话
			spz.setText(ajdata.get("审判长"));	//审判长
			sjy.setText(ajdata.get("书记员"));	//书记员
			hytcy.setText(ajdata.get("合议成员"));	//合议庭成员
			sycx.setText(ajdata.get("适用程序"));	//适用程序
			slf.setText(ajdata.get("受理费"));	//受理费
			jafs.setText(ajdata.get("结案方式"));	//结案方式
			jarq.setText(ajdata.get("结案日期"));	//结案日期
			
			ajxxtitle.setVisibility(View.VISIBLE);
			ajxx.setVisibility(View.VISIBLE);
		}
		
		//2.当事人
		List<Map<String,String>> dsrdata = (List<Map<String,String>>)data.get("当事人信息");
		if(dsrdata != null && dsrdata.size()>0){
			
			// map is final because the click listener below captures it to read the party name
			// later.
			for(final Map<String,String> map : dsrdata){
				// With a null parent the row root's XML layout params are not applied; the row is
				// attached afterwards with addView.
				View view = inflater.inflate(R.layout.ajxx_add_dsr, null); 
				
				TextView xm = (TextView)view.findViewById(R.id.xm);
				xm.setText(map.get("姓名"));
				
				// The dl marker is shown only when 关联信息 is exactly "1"; any other value or a
				// missing key leaves it as the layout defines it.
				if("1".equals(map.get("关联信息"))){
					TextView dl = (TextView)view.findViewById(R.id.dl);
					dl.setVisibility(View.VISIBLE);
				}
				
				TextView ssdw = (TextView)view.findViewById(R.id.ssdw);
				ssdw.setText(map.get("诉讼地位"));
				
				TextView dz = (TextView)view.findViewById(R.id.dz);
				dz.setText(map.get("地址"));
				
				// Tapping a party row opens AjcxActivity with that party's name as the "dsr"
				// extra.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, AjcxActivity.class);
						intent.putExtra("dsr", map.get("姓名"));
						startActivity(intent);
					}
				});
				
				dsrxx.addView(view);
			}
			
			dsrtitle.setVisibility(View.VISIBLE);
			dsrxx.setVisibility(View.VISIBLE);
			
		}
		
		//3.动态
		List<Map<String,String>> dtdata = (List<Map<String,String>>)data.get("动态信息");
		if(dtdata != null && dtdata.size()>0){
			
			for(Map<String,String> map : dtdata){
				View view = inflater.inflate(R.layout.ajxx_add_dt, null);
				
				TextView dtms = (TextView)view.findViewById(R.id.dtms);
				dtms.setText(map.get("动态描述"));
				
				dtxx.addView(view);
			}
			
			dttitle.setVisibility(View.VISIBLE);
			dtxx.setVisibility(View.VISIBLE);
			
		}
		
		//4.开庭
		List<Map<String,String>> ktdata = (List<Map<String,String>>)data.get("开庭信息");
		if(ktdata != null && ktdata.size()>0){
			
			for(Map<String,String> map : ktdata){
				View view = inflater.inflate(R.layout.ajxx_add_kt, null);
				//开庭法庭
				TextView ktft = (TextView)view.findViewById(R.id.ktft);
				ktft.setText(map.get("开庭法庭"));
				//法庭用途
				TextView ftyt =(TextView)view.findViewById(R.id.ftyt);
				ftyt.setText(map.get("法庭用途"));
				//开庭日期
				TextView ktrq = (TextView)view.findViewById(R.id.ktrq);
				ktrq.setText(map.get("开庭日期"));
				//开始时间
				TextView kssj = (TextView)view.findViewById(R.id.kssj);
				kssj.setText(map.get("开始时间"));
				//结束时间
				TextView jssj = (TextView)view.findViewById(R.id.jssj);
				jssj.setText(map.get("结束时间"));
				
				ktxx.addView(view);
			}
			
			kttitle.setVisibility(View.VISIBLE);
			ktxx.setVisibility(View.VISIBLE);
			
		}
		
		//5.期限
		List<Map<String,String>> qxdata = (List<Map<String,String>>)data.get("期限信息");
		if(qxdata != null && qxdata.size()>0){
		
			for(Map<String,String> map : qxdata){
				View view = inflater.inflate(R.layout.ajxx_add_qx, null);
				//期限类型
				TextView qxlx = (TextView)view.findViewById(R.id.qxlx);
				qxlx.setText(map.get("类别"));
				//法定审限天数
				TextView fdsxts =(TextView)view.findViewById(R.id.fdsxts);
				fdsxts.setText(map.get("法定审限天数"));
				//延长天数
				TextView ycts = (TextView)view.findViewById(R.id.ycts);
				ycts.setText(map.get("延长天数"));
				//扣除天数
				TextView kcts = (TextView)view.findViewById(R.id.kcts);
				kcts.setText(map.get("扣除天数"));
				//开始日期
				TextView ksrq = (TextView)view.findViewById(R.id.ksrq);
				ksrq.setText(map.get("开始日期"));
				//结束日期
				TextView jsrq = (TextView)view.findViewById(R.id.jsrq);
				jsrq.setText(map.get("结束日期"));
				
				qxxx.addView(view);
			}
			
			qxtitle.setVisibility(View.VISIBLE);
			qxxx.setVisibility(View.VISIBLE);
			
		}
		
		//6.文书
		List<Map<String,String>> wsdata = (List<Map<String,String>>)data.get("文书信息");
		if(wsdata != null && wsdata.size()>0){
			
			for(Map<String,String> map : wsdata){
				View view = inflater.inflate(R.layout.ajxx_add_ws, null);
				//材料类别
				TextView cllb = (TextView)view.findViewById(R.id.cllb);
				cllb.setText(map.get("材料类别"));
				//材料名称
				TextView clmc = (TextView)view.findViewById(R.id.clmc);
				// Name and format are joined with a dot, e.g. 起诉状 and doc give 起诉状.doc; a missing
				// key is printed as "null".
				clmc.setText(map.get("材料名称")+"."+map.get("材料格式"));
				
				wsxx.addView(view);
			}
			
			wstitle.setVisibility(View.VISIBLE);
			wsxx.setVisibility(View.VISIBLE);
			
		}
		
		//7.案件日志
		List<Map<String,String>> ajrzdata = (List<Map<String,String>>)data.get("rzxx");
		if(ajrzdata != null && ajrzdata.size()>0){
			
			for(Map<String,String> map : ajrzdata){
				View view = inflater.inflate(R.layout.ajrz_layout_item, null);
				//日期
				TextView rq = (TextView)view.findViewById(R.id.rq);
				rq.setText(map.get("rq"));
				//事项
				TextView shix = (TextView)view.findViewById(R.id.shix);
				shix.setText(map.get("shix"));
				
				ajrz.addView(view);
			}
			ajrztitle.setVisibility(View.VISIBLE);
			ajrz.setVisibility(View.VISIBLE);
		}
	}
}
