/*
 * Collects a new request and submits it through WsyjService.wsyjSq. Case numbers come from a
 * drop-down that initAhList fills from the local database; picking one sets the field's text and
 * tag and the fydm field. The content field is filled by SqnrDialog, which stores the chosen
 * values in its tag. Confirm checks the inputs and tjSq sends them on a background thread. The
 * handler then shows the outcome and, on success, returns to the history list.
 */
package com.lanbenex.lvshitong.wsyj;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.http.WsyjService;
import com.lanbenex.lvshitong.util.CustomProgressDialog;
import com.lanbenex.lvshitong.util.DBManager4Init;
import com.lanbenex.lvshitong.util.DropDownWindow;
import com.lanbenex.lvshitong.util.SharedPreferencesService;
import com.lanbenex.lvshitong.util.Util;

import java.util.List;
import java.util.Map;

/**
 * 网上阅卷申请界面
 */
public class WsyjSqFragment extends Fragment{
	
	private Context mContext;
	private ImageView back;
	private Button history,cancel,confirm;
	private EditText ahET,sqnrET,sqyyET;	
	private DropDownWindow ahWindow;
	private SimpleAdapter ahAdapter;
	private List<Map<String,String>> ahlist;
	private SharedPreferencesService spfService;
	private String xyyhdm,yhxm;
	CustomProgressDialog dialog;
	private SqnrDialog sqnrdialog;
	/**
	 * Set only when a case number is picked from the drop-down; until then it stays null and is
	 * sent as it is.
	 */
	private String fydm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.fragment_wsyj_sq, container, false);
		
		back = (ImageView) view.findViewById(R.id.back);
		history = (Button) view.findViewById(R.id.history);
		cancel  = (Button) view.findViewById(R.id.cancel);
		confirm = (Button) view.findViewById(R.id.confirm);
		ahET = (EditText) view.findViewById(R.id.ah);
		sqnrET  = (EditText) view.findViewById(R.id.sqnr);
		sqyyET  = (EditText) view.findViewById(R.id.sqyy);
		spfService = new SharedPreferencesService(mContext);
		xyyhdm = spfService.getXyyhdm();
		yhxm   = spfService.getYhxm();
		dialog = new CustomProgressDialog(mContext, "正在提交...");
		initAhList();
		
		//返回
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				((WsyjActivity)mContext).changeFragment("back", null);
			}});
		
		//申请历史
		history.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				((WsyjActivity)mContext).changeFragment("ls", null);
			}});
		
		ahET.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					showAhPopWindow();
				}
				// Returning false leaves the touch unconsumed, so the EditText still handles it as
				// usual after the drop-down or dialog opens.
				return false;
			}});
		
		sqnrET.setOnTouchListener(new View.OnTouchListener(){


			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					// A new dialog is built on each tap, so its list is reloaded from the database
					// every time and earlier ticks are not kept.
					sqnrdialog = new SqnrDialog(mContext,sqnrET);
					sqnrdialog.setCancelable(true);
					sqnrdialog.setCanceledOnTouchOutside(true);
					sqnrdialog.show();
				}
				return false;
			}});
		
		//取消
		cancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				((Activity)mContext).finish();
			}});
		
		//提交
		confirm.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String ah   = Util.trim(ahET.getText().toString());
				String lsh  = Util.trimObj(ahET.getTag());
				// Content is read from the tag, not the text, so only values chosen in SqnrDialog
				// count. lsh likewise comes from the drop-down's tag, and neither lsh nor fydm is
				// checked before sending.
				String sqnr = Util.trimObj(sqnrET.getTag());
				String sqyy = Util.trim(sqyyET.getText().toString());
				
				if("".equals(ah)){
					Toast.makeText(mContext, "案号不能为空", Toast.LENGTH_SHORT).show();
				}else if("".equals(sqnr)){
					Toast.makeText(mContext, "申请内容不能为空", Toast.LENGTH_SHORT).show();
				}else if("".equals(sqyy)){
					Toast.makeText(mContext, "申请原因不能为空", Toast.LENGTH_SHORT).show();
				}else{
					tjSq(ah,lsh,fydm,sqnr,sqyy);
				}
			}});
		return view;
	}
	
	private void tjSq(final String ah,final String lsh,final String fydm,final String sqnr,final String sqyy){
		dialog.show();
		new Thread(new Runnable(){

			@Override
			public void run() {
				Map<String, String> rtn = WsyjService.wsyjSq(ah, lsh, fydm, "", sqnr, sqyy, xyyhdm, yhxm, "01");
				Message msg = new Message();
				msg.what = 0;
				msg.obj = rtn;
				// The network call runs off the main thread, and the result is handed to handler,
				// which updates the views.
				handler.sendMessage(msg);
			}}).start();
	}
	
	private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
		switch(msg.what){
			case 0:
				// A reply is acted on only while the progress dialog is still open; if the dialog
				// was closed first, the result is dropped.
				if(dialog.isShowing()){
					dialog.dismiss();
					@SuppressWarnings("unchecked")
					Map<String,String> rtn = (Map<String, String>) msg.obj;
					String msgstr = Util.trim(rtn.get("msg"));
					String code   = Util.trim(rtn.get("code"));
					// Success needs both an empty msg and a code of "true". Any other pairing
					// shows msg, which may be empty.
					if("".equals(msgstr)&&"true".equals(code)){
						Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
						((WsyjActivity)mContext).changeFragment("ls", null);
					}else{
						Toast.makeText(mContext, msgstr, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		};
    };

	private void initAhList(){
		DBManager4Init dbm = new DBManager4Init(mContext);
		SQLiteDatabase db = dbm.getRDb();
		ahlist  = dbm.queryXgajh(db);
		dbm.closeDB(db);
		
		// Each row shows its "ah". The same ahlist is read by position when an item is picked, so
		// the adapter and the list must stay in step.
		ahAdapter = new SimpleAdapter(mContext, ahlist, R.layout.dropdown_item, new String[]{"ah"}, new int[]{R.id.itemName});
	}
	
	public void showAhPopWindow(){
		if(ahlist==null){
			initAhList();
		}
		// The window is built once and keeps the adapter and listener from that first build.
		if(ahWindow==null){
			ahWindow = new DropDownWindow(mContext, ahET);
			ahWindow.setAdapter(ahAdapter);
			ahWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					Map<String,String> map = ahlist.get(position);
					ahET.setTag(map.get("lsh"));
					ahET.setText(map.get("ah"));
					fydm = map.get("fydm");
					ahWindow.dismiss();
				}
			});
		}
		ahWindow.showAsDropDown(ahET);
	}
}
