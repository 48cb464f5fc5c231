/*
 * Form for applying to postpone a hearing: it loads the user's YqktNotice records, lets the user
 * pick a case number from a drop-down, fills the hearing fields from the chosen notice, and
 * submits the application. onActivityCreated calls loadData, which fetches the notices on a
 * single-thread executor and posts message 272; the handler stores them in notices and calls
 * initAhList to build and show the drop-down. Picking an entry puts lsh in ahEditText's tag, the
 * court in jbfyTextView's tag and xh in a field; the submit button reads them back and validates
 * them. submitYqsq then posts the registApply result as message 273. isLoading is set before each
 * background job and cleared in the handler, and it blocks the drop-down and further submits.
 */
package com.lanbenex.lvshitong.myanjian;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.entity.YqktNotice;
import com.lanbenex.lvshitong.http.YqktService;
import com.lanbenex.lvshitong.util.CustomProgressDialog;
import com.lanbenex.lvshitong.util.DropDownWindow;
import com.lanbenex.lvshitong.util.NetworkUtils;
import com.lanbenex.lvshitong.util.SharedPreferencesService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class YqktNewFragment extends Fragment {
	
	private Context mContext;
	/**
	 * Set only when a notice is picked from the drop-down; submit refuses to send while it is
	 * empty.
	 */
	private String xh;//序号
	/**
	 * Never reassigned here, so registApply always receives an empty string.
	 */
	private String yqxh="";//延期序号
	private String sqr;//申请人
	private String sqrxm;//申请人姓名
	private String zjhm;//证件号码
	private String czxx="01";//操作信息
	
	private ExecutorService executor;	//job线程池对象,定义过后应关闭
    private CustomProgressDialog progressDialog;	//加载对话框
    private NetworkUtils networkUtils;	//网络工具对象
    
    private ImageView back;	//返回按钮
    private EditText ahEditText;//案号输入框
    private EditText bzEditText;//备注输入框
    
    private TextView msgArea;
    private View contentArea;
    
    private TextView jbfyTextView;//经办法院
    private TextView ktrqTextView;//开庭日期
    private TextView ktsjTextView;//开庭时间
    private TextView jssjTextView;//结束时间
    private TextView ktftTextView;//开庭法庭
    
    private Button history;//申请记录按钮
    private Button submit;//提交按钮
    private Button cancel;//取消按钮
    
    private SimpleAdapter ahAdapter;//案号适配器
    private DropDownWindow ahDropDownWindow;//案号列表弹出框
    
    private List<YqktNotice> notices;//开庭告知列表
    
    /**
     * 当前加载记录数标识
     */
    private int position=0;
    
    /**
     * 数据加载或提交中
     */
    private boolean isLoading=false;
    
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
            switch (msg.what) {
            // The form is shown here; initAhList hides it again with GONE if no notices came back.
            case 272://数据加载完毕
            	if(progressDialog.isShowing()){
        			progressDialog.dismiss();
        		}
            	notices=(List<YqktNotice>)msg.obj;
        		isLoading=false;
        		contentArea.setVisibility(View.VISIBLE);
        		// Opens the drop-down as soon as data arrives, without waiting for the user to
        		// tap.
        		initAhList();
            	break;
            case 273://提交结果
            	if(progressDialog.isShowing()){
        			progressDialog.dismiss();
        		}
            	isLoading=false;
            	Map<String, String> map=(Map<String, String>)msg.obj;
            	// A null map means the request produced no result.
            	if(map==null){
            		Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
            		return;
            	}
            	String info=map.get("msg");
        		String code=map.get("code");
        		// The code is trimmed and compared case-insensitively, so " TRUE " also counts as
        		// success.
        		if(code!=null && "true".equalsIgnoreCase(code.trim())){//提交成功
        			Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
        			// The tags are cleared as well as the texts, so the next submit asks for a
        			// case number until a new entry is picked.
        			ahEditText.setText("");
        			ahEditText.setTag(null);
        			jbfyTextView.setText("");
        			ktftTextView.setText("");
        			ktftTextView.setTag(null);
        			ktsjTextView.setText("");
        			ktrqTextView.setText("");
        			jssjTextView.setText("");
        			bzEditText.setText("");
        			return;
        		}else if(info==null || "".equals(info.trim())){
        			Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
        			return;
        		}else{
        			Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
        			return;
        		}
            }
        }
    };
    
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_yqkt_new, container, false);
		mContext = getActivity();
		SharedPreferencesService sp=new SharedPreferencesService(mContext);
		sqr=sp.getXyyhdm();
		zjhm=sp.getZjhm();
		sqrxm=sp.getYhxm();
		progressDialog=new CustomProgressDialog(mContext, "加载中...");//设置加载对话框
		executor=Executors.newSingleThreadExecutor();//获取单一线程池对象
		networkUtils=new NetworkUtils(mContext);
		
		ahEditText=(EditText)view.findViewById(R.id.ah);
		bzEditText=(EditText)view.findViewById(R.id.sqbgyy);
		jbfyTextView=(TextView)view.findViewById(R.id.jbfy);
		ktftTextView=(TextView)view.findViewById(R.id.ktft);
		jssjTextView=(TextView)view.findViewById(R.id.jssj);
		ktsjTextView=(TextView)view.findViewById(R.id.ktsj);
		ktrqTextView=(TextView)view.findViewById(R.id.ktrq);
		
		contentArea=view.findViewById(R.id.content_area);
		// Stays hidden until the first notice load returns.
		contentArea.setVisibility(View.INVISIBLE);
		
		msgArea=(TextView)view.findViewById(R.id.msg_area);
		msgArea.setVisibility(View.INVISIBLE);
		
		back=(ImageView)view.findViewById(R.id.back);
		history=(Button)view.findViewById(R.id.history);
		submit=(Button)view.findViewById(R.id.submit);
		cancel=(Button)view.findViewById(R.id.cancel);
		
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((YqktActivity)mContext).back();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((YqktActivity)mContext).back();
			}
		});
		
		history.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getFragmentManager().beginTransaction().add(R.id.fglayout, new YqktListFragment(), "list").addToBackStack(null).commit();
			}
		});
		
		// Opens the drop-down on finger-up; returning false leaves the touch unconsumed, so the
		// EditText still gets focus.
		ahEditText.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					showAhPopWindow();
				}
				return false;
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String lsh=(String)ahEditText.getTag();//流水号
				String ah=ahEditText.getText().toString();//案号
				String sqbgyy=bzEditText.getText().toString();//延期原因
				// Checks run in order and only the first failing one shows a toast; the reason is
				// checked against "" without trim.
				if(lsh==null || "".equals(lsh.trim()) || ah==null || "".equals(ah.trim())){
					Toast.makeText(mContext, "请选择案号", Toast.LENGTH_SHORT).show();
				}else if(xh==null || "".equals(xh.trim())){
					Toast.makeText(mContext, "缺少序号", Toast.LENGTH_SHORT).show();
				}else if(sqr==null || "".equals(sqr.trim())){
					Toast.makeText(mContext, "缺少申请人", Toast.LENGTH_SHORT).show();
				}else if(sqbgyy==null || "".equals(sqbgyy)){
					Toast.makeText(mContext, "请填写延期原因", Toast.LENGTH_SHORT).show();
				}else{
					// Holds the same value as the court text, from n.getFy().
					String fydm=(String)jbfyTextView.getTag();
					if(fydm==null) fydm="";
					String ktrq=ktrqTextView.getText().toString();//开庭日期
					String ktft=ktftTextView.getText().toString();//开庭法庭
					String kssj=ktsjTextView.getText().toString();//开始时间
					String jssj=jssjTextView.getText().toString();//结束时间
					// Prevents a second submit while a load or submit is in flight.
					if(!isLoading){
						submitYqsq(lsh, ah, fydm, ktrq, ktft, kssj, jssj, sqbgyy);
					}else{
						Toast.makeText(mContext, "加载中，请稍后", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		return view;
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData(position);
	}
	
	private void loadData(final int position){
		// When both values are missing, the two messages are joined into one toast.
		if(sqr==null || "".equals(sqr.trim()) || zjhm==null || "".equals(zjhm) ){
			String msg="";
			if(sqr==null || "".equals(sqr.trim())){
				msg+="协议用户代码为空;";
			}
			if(zjhm==null || "".equals(zjhm.trim())){
				msg+="证件号码为空";
			}
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();;
			return;
		}
		// Returns without setting isLoading, so the form stays hidden and the drop-down can still
		// be requested.
		if(!networkUtils.isNetworkConnected()){
			networkUtils.openNetwork();
			return;
		}
		if(position<1){//第一次加载时
			progressDialog.show();
		}
		// Set before the task starts, so touches on the case field during the load show a wait
		// toast instead of an empty list.
		isLoading=true;
		executor.execute(new Runnable() {
			public void run() {
				List<YqktNotice> data = YqktService.getYqktNoticeList(sqr,zjhm,position);
				mHandler.obtainMessage(272, data).sendToTarget();
			}
		});
	}
	
	/**
	 * 初始化案号数据
	 */
	public void initAhList(){
		// With no notices, the form is replaced by a message.
		if(notices!=null && notices.size()>0){
			List<Map<String,String>> list=new ArrayList<Map<String,String>>();
			for(YqktNotice n:notices){
				Map<String,String> map=new HashMap<String, String>();
				map.put("ah", n.getAh());
				list.add(map);
			}
			ahAdapter = new SimpleAdapter(mContext, list, R.layout.dropdown_item, new String[]{"ah"}, new int[]{R.id.itemName});
			// The window and its click listener are created once. The listener reads the notices
			// field at click time, so it uses the latest list.
			if(ahDropDownWindow==null){
				ahDropDownWindow = new DropDownWindow(mContext, ahEditText);
				ahDropDownWindow.setAdapter(ahAdapter);
				ahDropDownWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						// Drop-down positions match notices indexes because the map list is built
						// from notices in the same order.
						YqktNotice n= notices.get(position);
						ahEditText.setTag(n.getLsh());//放置流水号
						ahEditText.setText(n.getAh());//放置案号
						jbfyTextView.setTag(n.getFy());//放置经办法院
						jbfyTextView.setText(n.getFy());
						ktftTextView.setText(n.getKtft());
						ktsjTextView.setText(n.getKssj());
						ktrqTextView.setText(n.getKtrq());
						jssjTextView.setText(n.getJssj());
						xh=n.getXh();//放置序号
						ahDropDownWindow.dismiss();
					}
				});
			}
			ahDropDownWindow.showAsDropDown(ahEditText);
		}else{
			msgArea.setText("未找到您所代理的案件和未开庭的记录！");
			msgArea.setVisibility(View.VISIBLE);
			contentArea.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Called from the case field's touch listener.
	 */
	public void showAhPopWindow(){
		if(isLoading){
			Toast.makeText(mContext, "初始化数据中，请稍后", Toast.LENGTH_SHORT).show();
		}else{
			initAhList();
		}
	}
	
	/**
	 * 申请延期
	 * @param lsh 流水号
	 * @param ah 案号
	 * @param fydm 法院代码
	 * @param ktrq 开庭日期
	 * @param ktft 开庭法庭
	 * @param kssj 开始时间
	 * @param jssj 结束时间
	 * @param sqbgyy 申请变更原因
	 */
	public void submitYqsq(final String lsh,final String ah,final String fydm,final String ktrq,
			final String ktft,final String kssj,final String jssj,final String sqbgyy){
		if(networkUtils.isNetworkConnected()){
			progressDialog.show();
			// Stays true until message 273 is handled, which blocks repeated submits.
			isLoading=true;
			executor.execute(new Runnable() {
				public void run() {
					// Application date is a two-digit year, month and day, taken from the device
					// clock in the default time zone.
					SimpleDateFormat sdate=new SimpleDateFormat("yyMMdd");
					String sqrq=sdate.format(new Date());
					Map<String, String> map=YqktService.registApply(lsh,xh,yqxh,ah,fydm,ktrq,ktft,kssj,jssj,sqbgyy,sqr,sqrxm,sqrq,czxx);
					mHandler.obtainMessage(273,map).sendToTarget();
				}
			});
		}else{
			networkUtils.openNetwork();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// shutdown lets a running task finish, and its result is still posted to mHandler.
		if(executor!=null){
			executor.shutdown();
		}
	}
	
}
