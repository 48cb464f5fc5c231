/*
 * Runs a form where the user picks an entry from the ahList passed in the arguments, picks an ssr
 * entry fetched over the network for that entry, attaches up to five files and submits them.
 * Selections live in view tags: ahEditText's tag holds the chosen lsh and ssrEditText's tag holds
 * the chosen xh, while the text shows the label. Both network calls run on one background executor
 * and post their results to mHandler, which clears isLoading and the progress dialog on the thread
 * that created the fragment. Attachments flow from UploadDialog through upload(type) and
 * onActivityResult into rows of layout, which getCl joins just before submitting.
 */
package com.lanbenex.lvshitong.myanjian;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.http.TqssService;
import com.lanbenex.lvshitong.util.CustomProgressDialog;
import com.lanbenex.lvshitong.util.DropDownWindow;
import com.lanbenex.lvshitong.util.FileBrowserActivity;
import com.lanbenex.lvshitong.util.NetworkUtils;
import com.lanbenex.lvshitong.util.SharedPreferencesService;
import com.lanbenex.lvshitong.util.UploadDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements UploadDialog.UploadInterface so the shared dialog can call back into upload(type)
 * with the user's choice.
 */
public class TqssNewFragment extends Fragment implements UploadDialog.UploadInterface{
	
	private Button history;
	private EditText ahEditText;
	private EditText ssrEditText;
	private Button upload;//提交材料按钮
	private LinearLayout layout;//提交材料列表
	private Button submit;//提交
	private Button cancel;//取消
	private UploadDialog dialog;
	private LayoutInflater inflater;
	private ImageView back;

	private DropDownWindow ahDropDownWindow;
	private SimpleAdapter ahAdapter;
	private List<Map<String, String>> ahList;//案号列表
	
	private DropDownWindow ssrDropDownWindow;
	private SimpleAdapter ssrAdapter;
	private List<Map<String, String>> ssrList;
	
	private Context mContext;
	/**
	 * True from the start of a network request until mHandler receives its result; it blocks
	 * opening the ssr list and resubmitting meanwhile.
	 */
	private boolean isLoading;
	private CustomProgressDialog progressDialog;
	private ExecutorService executor;
	private NetworkUtils networkUtils;
	
	/**
	 * Sent unchanged with every registSsxx call, as is xh; nothing in this class reassigns either.
	 */
	private String czxx = "01";
	private String xh="";
	private String djr;
	private String djrxm;
	
	/**
	 * Comma-joined attachment codes and names, rebuilt by getCl right before each submit.
	 */
	private String fjid = "";
	private String fjmc = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		this.inflater = inflater;
		SharedPreferencesService sharedPreferencesService = new SharedPreferencesService(mContext);
		// djr is also sent with the ssr lookup, and submit refuses to run while it is empty.
		djr = sharedPreferencesService.getXyyhdm();
		djrxm = sharedPreferencesService.getYhxm();
		progressDialog = new CustomProgressDialog(mContext,"加载中...");
		// A single worker thread runs requests one at a time in the order they were queued;
		// onDestroy shuts it down.
		executor = Executors.newSingleThreadExecutor();
		networkUtils = new NetworkUtils(mContext);
		// May be null; showAhPopWindow and the pre-selection below both check for that.
		ahList = (List<Map<String, String>>) getArguments().getSerializable("ahList");
		View view = inflater.inflate(R.layout.fragment_tqss_new, container,false);
		back = (ImageView) view.findViewById(R.id.back);
		
		history = (Button) view.findViewById(R.id.history);
		ahEditText = (EditText) view.findViewById(R.id.ah);
		ssrEditText = (EditText) view.findViewById(R.id.ssr);
		layout = (LinearLayout) view.findViewById(R.id.cl_layout);
		upload = (Button) view.findViewById(R.id.btn_upload);
		submit = (Button) view.findViewById(R.id.submit);
		cancel = (Button) view.findViewById(R.id.cancel);
		
		// The cast requires the hosting activity to be a TqssActivity.
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((TqssActivity)mContext).back();
			}
		});
		
		history.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The history screen is added on top rather than replacing this one, so going back
				// returns to the form with its entries intact.
				getFragmentManager().beginTransaction().add(R.id.fglayout, new TqssHistoryFragment(), "history").addToBackStack(null).commit();

			}
		});
		
		/**
		 * 取消按钮
		 */
		cancel.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				((TqssActivity)mContext).back();
			}	
		});
			
		/**
		 * 案号选择控件
		 */
		ahEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Opens on finger release; returning false lets the EditText still handle the
				// touch itself.
				if(event.getAction()==MotionEvent.ACTION_UP) {
					showAhPopWindow();
				}
				return false;
			}
		});
		/**
		 * 监听案号变化
		 */
		ahEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The watcher fires on every text change, including programmatic setText calls, so
				// each new selection triggers a fetch; an empty or null tag skips it.
				String lsh = (String) ahEditText.getTag();
				if(lsh!=null&&!"".equals(lsh)){
					getSsrList(lsh);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
			
		/**
		 * 上诉人控件
		 */
		ssrEditText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP) {
					showSsrPopWindow();
				}
				return false;
			}
		});
		
		/**
		 * 提交材料控件
		 */
		upload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With five rows already listed the dialog does not open; deleting a row frees a
				// slot.
				if(layout.getChildCount()<5){
					// Created once and reused for later clicks.
					if(dialog==null){
						dialog = new UploadDialog(mContext);
						dialog.setUploadInterface(TqssNewFragment.this);
					}
					dialog.show();
				} else{
					Toast.makeText(mContext, "附件材料不能超过5个", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		/**
		 * 提交控件
		 */
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String lsh = (String) ahEditText.getTag();
				String ah = ahEditText.getText().toString();
				String ssr = ssrEditText.getText().toString();
				// Checks run in order: ah, then ssr, then djr, then attachments, then an in-flight
				// request; the first failure shows its message and stops.
				if(lsh==null||"".equals(lsh.trim())||ah==null||"".equals(ah.trim())){
					Toast.makeText(mContext, "请选择案号", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(ssr==null||"".equals(ssr.trim())){
					Toast.makeText(mContext, "请选择上诉人", Toast.LENGTH_SHORT).show();
					return;
				}
				if(djr==null||"".equals(djr.trim())){
					Toast.makeText(mContext, "缺少登记人", Toast.LENGTH_SHORT).show();
					return;
				}
				if(layout.getChildCount()<1){
					Toast.makeText(mContext, "未上传材料不能提交", Toast.LENGTH_SHORT).show();
					return;
				}
				if(isLoading){
					Toast.makeText(mContext, "正在提交中，请稍后！", Toast.LENGTH_SHORT).show();
					return;
				}
				submitTqss(ah, lsh, ssr);
			}
		});
		
		// The text listener is already registered at this point, so pre-selecting the case at
		// "position" also starts loading its appellants right away.
		if(ahList!=null&&ahList.size()>0){
			// The "position" argument indexes ahList.
			Map<String, String> map = ahList.get(getArguments().getInt("position"));
			ahEditText.setTag(map.get("lsh"));
			ahEditText.setText(map.get("ah"));
		}
		
		return view;
	}
	
	/**
	 * Adapter and window are built on first use and kept, since ahList does not change after
	 * onCreateView.
	 */
	public void showAhPopWindow(){
		if(ahList!=null){
			if(ahAdapter==null){
				ahAdapter = new SimpleAdapter(mContext, ahList, R.layout.dropdown_item,
	                    new String[] {"ah"}, new int[] {R.id.itemName});
			}
			if(ahDropDownWindow==null){
				ahDropDownWindow = new DropDownWindow(mContext,ahEditText);
				ahDropDownWindow.setAdapter(ahAdapter);
				ahDropDownWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Map<String, String> map = ahList.get(position);
						// Clears the old ssr choice, which belonged to the previous entry, then
						// sets the tag before the text so the watcher reads the new lsh and
						// reloads the list.
						ssrEditText.setText("");
						ssrEditText.setTag(null);
						ahEditText.setTag(map.get("lsh"));
						ahEditText.setText(map.get("ah"));
                    	ahDropDownWindow.dismiss();
					}
				});
			}
			ahDropDownWindow.showAsDropDown(ahEditText);
		} else{
			Toast.makeText(mContext, "缺少案号", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 上传材料
	 */
	@Override
	public void upload(int type) {
		// Type 1 opens PhotoUploadActivity and type 2 the file browser; any other value only
		// dismisses the dialog.
		if(type==1){
			Intent intent = new Intent(mContext, PhotoUploadActivity.class);
			startActivityForResult(intent, 2);
		} else if(type==2){
			Intent intent = new Intent(mContext, FileBrowserActivity.class);
			startActivityForResult(intent, 0);
		}
		dialog.dismiss();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 1 is handled, whichever request started it, and its extras must carry
		// fileName and fileCode; other results, including RESULT_CANCELED (0), are ignored.
		switch (resultCode) {
		case 1:
			Bundle b = data.getExtras();
			String fileName = b.getString("fileName");
			String fileCode = b.getString("fileCode");
			addCl(fileCode,fileName);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 添加材料
	 */
	private void addCl(String fileCode,String fileName){
		// Each row stores the file name as its text and the file code as its tag, which getCl
		// reads back later.
		final View view = inflater.inflate(R.layout.cl_add_item, null, false);
		ImageView delete = (ImageView) view.findViewById(R.id.cl_delete);
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				layout.removeView(view);
			}
		});
		TextView clm = (TextView) view.findViewById(R.id.cl_clm);
		clm.setText(fileName);
		clm.setTag(fileCode);
		layout.addView(view);
	}
	
	/**
	 * 获取材料
	 */
	private void getCl(){
		// Example: rows "a.jpg" tagged "11" and "b.pdf" tagged "22" give fjid "11,22" and fjmc
		// "a.jpg,b.pdf"; with no rows both become empty strings.
		int count = layout.getChildCount();
		if(count>0){
			StringBuilder fileCode = new StringBuilder();
			StringBuilder fileName = new StringBuilder();
			boolean appended = false;
			for(int i=0;i<count;i++){
				TextView textView = (TextView) layout.getChildAt(i).findViewById(R.id.cl_clm);
				// The flag puts a comma before every item except the first.
				if(appended){
					fileCode.append(",");
					fileName.append(",");
				} else{
					appended = true;
				}
				fileCode.append(textView.getTag());
				fileName.append(textView.getText());
			}
			fjid = fileCode.toString();
			fjmc = fileName.toString();
		} else{
			fjid = "";
			fjmc = "";
		}
	}
	
	/**
	 * Guards run in order: an ah must be chosen, no request may be running, and the fetched list
	 * must be non-empty.
	 */
	public void showSsrPopWindow(){
		String lsh = (String) ahEditText.getTag();
		if(lsh==null||"".equals(lsh)){
			Toast.makeText(mContext, "请先选择案号！", Toast.LENGTH_SHORT).show();
			return;
		}
		if(isLoading){
			Toast.makeText(mContext, "数据还在加载中，请稍后！", Toast.LENGTH_SHORT).show();
			return;
		}
		if(ssrList == null||ssrList.size()<1){
			Toast.makeText(mContext, "未获取到上诉人！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Rebuilt on every open because mHandler replaces ssrList after each fetch.
		ssrAdapter = new SimpleAdapter(mContext, ssrList, R.layout.dropdown_item,
                new String[] {"name"}, new int[] {R.id.itemName});
		
		ssrDropDownWindow = new DropDownWindow(mContext,ssrEditText);
		ssrDropDownWindow.setAdapter(ssrAdapter);
		ssrDropDownWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, String> map = ssrList.get(position);
                ssrEditText.setText(map.get("name"));
                ssrEditText.setTag(map.get("xh"));
                ssrDropDownWindow.dismiss();
			}
		});
		ssrDropDownWindow.showAsDropDown(ssrEditText);
	}
	
	public void getSsrList(final String lsh){
		// When offline no request is queued and isLoading stays false.
		if (networkUtils.isNetworkConnected()) {
			progressDialog.show();
			isLoading = true;
			executor.execute(new Runnable() {
				@Override
				public void run() {
					// Runs on the worker thread; a null result is stored as-is and later makes
					// showSsrPopWindow report that nothing was found.
					List<Map<String, String>> data = TqssService.getSsrList(lsh, djr);
					mHandler.obtainMessage(0x110, data).sendToTarget();
				}
			});
		} else {
			networkUtils.openNetwork();
		}
	}
	
	public void submitTqss(final String ah,final String lsh,final String ssr){
		if (networkUtils.isNetworkConnected()) {
			progressDialog.show();
			isLoading = true;
			// Runs on the main thread before queuing, because it reads the attachment views; the
			// worker then reads fjid and fjmc.
			getCl();
			executor.execute(new Runnable() {
				@Override
				public void run() {
					// Stamps the submission with today's date as eight digits: year, month, day.
					SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
					String tqssrq=sdf.format(new Date());
					Map<String, String> map = TqssService.registSsxx(ah, lsh, czxx, xh, ssr, djr, djrxm, tqssrq, fjid, fjmc);
					mHandler.obtainMessage(0x111, map).sendToTarget();
				}
			});
		} else {
			networkUtils.openNetwork();
		}
	}
	
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructed the fragment and updates views there.
	 */
	private Handler mHandler = new Handler(){
    	@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
    		switch (msg.what) {
			case 0x110:
				isLoading = false;
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				// Replaces the list that showSsrPopWindow reads.
				ssrList = (List<Map<String, String>>) msg.obj;
				break;
			case 0x111:
				isLoading = false;
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				Map<String, String> map = (Map<String, String>) msg.obj;
				// A null reply from the service is reported as a plain failure.
				if(map==null){
					Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
					return;
				}
				String info = map.get("msg");
				String code = map.get("code");
				// Succeeds only when code equals "true" ignoring case and surrounding spaces, so "
				// TRUE " passes; otherwise the server's msg is shown, or a generic failure if msg
				// is blank.
				if(code==null||!"true".equalsIgnoreCase(code.trim())){
					if(info==null||"".equals(info.trim())){
						Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
					}
				} else{
					Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
					// The tag is cleared before the text, so the watcher sees no lsh and does not
					// start another fetch.
					ahEditText.setTag(null);
					ahEditText.setText("");
					ssrEditText.setText("");
					ssrEditText.setTag(null);
					layout.removeAllViews();
				}
				break;
			default:
				break;
			}
    	};
    }; 
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// shutdown refuses new tasks but lets an already queued request finish.
    	if(executor!=null){
    		executor.shutdown();
    	}
    }
}
