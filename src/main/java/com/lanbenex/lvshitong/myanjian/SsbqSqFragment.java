/*
 * Builds and submits a request form. The ah choices come from the local database, and the party
 * dropdowns depend on which ah row is selected. Type dropdowns are filled from config rows. A file
 * is attached through UploadDialog, then a photo or file-browser activity, then onActivityResult,
 * and addCl adds it as a row in whichever layout currentLinearLayout points to. doSubmit validates
 * the form, and getCl joins the attached rows into comma-separated id and name strings. A worker
 * thread then calls submitSsbq and posts the reply to mHandler; on "true" the handler shows a
 * success toast and clicks history to switch screens.
 */
package com.lanbenex.lvshitong.myanjian;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.http.MyanjianService;
import com.lanbenex.lvshitong.util.CustomProgressDialog;
import com.lanbenex.lvshitong.util.DBManager4Init;
import com.lanbenex.lvshitong.util.DropDownWindow;
import com.lanbenex.lvshitong.util.FileBrowserActivity;
import com.lanbenex.lvshitong.util.UploadDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SsbqSqFragment extends Fragment implements View.OnClickListener,UploadDialog.UploadInterface{
	private Context mContext;
	private ImageView imageView;
	private Button history;
	private CustomProgressDialog dialog;
	
	private Button qx,tj;
	private Button cl_upload,sqs_upload;
	private UploadDialog uploadDialog;
	private TextView ah,sqr,bsqr,bqlx,cclx,ccje,sqbqsx,sqbqw;
	private LinearLayout sqs_layout,cl_layout;
	
	/**
	 * Target layout for the next returned file; each upload button sets it before opening the
	 * dialog.
	 */
	private LinearLayout currentLinearLayout;
	
	private DropDownWindow ahWin, sqrWin, bsqrWin, bqlxWin, cclxWin;
	private SimpleAdapter ahAdapter, sqrAdapter, bsqrAdapter, bqlxAdapter, cclxAdapter;
	// 申请书以及材料id
	private String sqsmc, sqsid, clmc, clid;
	
	private List<Map<String, String>>  bqlxList,cclxList;
	
	/**
	 * Index into the parallel lists ahs, dsrs and dldsrs; only the ah dropdown changes it.
	 */
	private int currentposition=0;// 案号ListView位置
	/**
	 * Entry i of ahs, dsrs and dldsrs all come from the same database row, so they must be
	 * appended together.
	 */
	private List<Map<String, String>> ahs =new ArrayList<Map<String,String>>();
	private List<List<Map<String, String>>> dsrs = new ArrayList<List<Map<String, String>>>();
	private List<List<Map<String, String>>> dldsrs = new ArrayList<List<Map<String, String>>>();
	private LayoutInflater inflater;
	
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				dialog.show();
				break;
			case 2:// 提交结果
				if (dialog.isShowing()) {
					dialog.dismiss();		
					String res = (String)msg.obj;	
					// The service replies with "true" on success; any other string is shown to the
					// user as the error text.
					if("true".equals(res)){
						 Toast.makeText(mContext, "申请成功", Toast.LENGTH_SHORT).show();
						 // Clicking history calls changeFragment("ls"), leaving the form after a
						 // successful submit.
						 history.performClick();							
					}else{
						 Toast.makeText(mContext,res.toString(),Toast.LENGTH_SHORT).show();
					}			
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater2, ViewGroup container,
			Bundle savedInstanceState) {
		inflater = inflater2;
		View view = inflater2.inflate(R.layout.fragment_ssbq_sq, container, false);
		mContext = getActivity();
		dialog = new CustomProgressDialog(mContext, "提交数据...");
		
		imageView = (ImageView) view.findViewById(R.id.goback);
		history = (Button) view.findViewById(R.id.history);
		
		imageView.setOnClickListener(this);
		history.setOnClickListener(this);
		
		qx = (Button) view.findViewById(R.id.qx);
		tj = (Button) view.findViewById(R.id.tj);
		sqs_upload = (Button) view.findViewById(R.id.sqs_upload);
		cl_upload = (Button) view.findViewById(R.id.cl_upload);
		ah = (TextView) view.findViewById(R.id.ah);
		sqr = (TextView) view.findViewById(R.id.sqr);
		bsqr = (TextView) view.findViewById(R.id.bsqr);
		bqlx = (TextView) view.findViewById(R.id.bqlx);
		cclx = (TextView) view.findViewById(R.id.cclx);
		ccje = (TextView) view.findViewById(R.id.ccje);
		sqbqsx = (TextView) view.findViewById(R.id.sqbqsx);
		sqbqw = (TextView) view.findViewById(R.id.sqbqw);
		
		sqs_layout = (LinearLayout)view.findViewById(R.id.sqs_layout);
		cl_layout = (LinearLayout)view.findViewById(R.id.cl_layout);
		
		qx.setOnClickListener(this);
		tj.setOnClickListener(this);
		sqs_upload.setOnClickListener(this);
		cl_upload.setOnClickListener(this);		
		ah.setOnClickListener(this);
		sqr.setOnClickListener(this);
		bsqr.setOnClickListener(this);
		bqlx.setOnClickListener(this);
		cclx.setOnClickListener(this);
		initData();
		return view;
	}
	/**
	 * 初始化案号listView
	 */
	private void initData() {
		DBManager4Init dbm = new DBManager4Init(mContext);
		SQLiteDatabase db = dbm.getRDb();
		// Each row supplies lsh, ah, dsrc and dldsrc.
		List<Map<String, String>> list = dbm.queryXgajh(db);
		if(list!=null&&list.size()>0){
			for(Map<String, String> map : list){
				Map<String, String> ah = new HashMap<String, String>();
				List<Map<String, String>> dsr = new ArrayList<Map<String, String>>();
				List<Map<String, String>> dldsr = new ArrayList<Map<String, String>>();		
				ah.put("lsh", map.get("lsh"));
				ah.put("ah", map.get("ah"));
				// dsrc is split on ';', and each item keeps only the part after the first ':' or
				// "" if there is none; for example "x:A;y:B" gives A and B.
				for(final String str : map.get("dsrc").split(";")){
					final String[] temp = str.split(":");
					dsr.add(new HashMap<String, String>(){{put("dsr", temp.length >1 ? temp[1]:"");}});
				}
				// dldsrc is split on ',' and each item is kept whole; for example "A,B" gives two
				// entries.
				for(final String str : map.get("dldsrc").split(",")){
					dldsr.add(new HashMap<String, String>(){{put("dldsr", str);}});
				}
				ahs.add(ah);
				dsrs.add(dsr);
				dldsrs.add(dldsr);
				// Preselects the row whose lsh matches the activity's lsh. This runs after each
				// row is added, so a match is found as soon as its row exists; if several rows
				// match, the last one wins.
				String lsh = ((SsbqActivity)mContext).lsh;
				if(lsh!=null && !"".equals(lsh)){
					for(int i=0;i<ahs.size();i++){
						if(lsh.equals(ahs.get(i).get("lsh"))){
							currentposition = i;
							this.ah.setText(ahs.get(i).get("ah"));
							this.ah.setTag(ahs.get(i).get("lsh"));
						}
					}
				}
			}
			// Config lists are loaded only when at least one row exists; otherwise they stay null,
			// and the bqlx and cclx clicks check for that.
			bqlxList = dbm.queryConfigdata("bqlx", db);
			cclxList = dbm.queryConfigdata("cclb", db);
		}
		dbm.closeDB(db);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			((SsbqActivity) mContext).changeFragment("back",null,null);
			break;
		case R.id.ah:
			if(ahWin == null){
				showSpinner(ahAdapter, ah, ahWin, ahs, new String[] { "ah", "lsh" }, true);
			}	
			break;
		case R.id.history:
			((SsbqActivity) mContext).changeFragment("ls",null,null);
			break;
		case R.id.tj:
			doSubmit();
			break;
		case R.id.sqr:   //申请人单选框
			// Guards against an empty ahs list, where currentposition 0 would be out of range.
			if(currentposition < dldsrs.size()){
				showSpinner(sqrAdapter, sqr, sqrWin,dldsrs.get(currentposition),new String[] { "dldsr" }, false);
			}
			break;
		case R.id.bsqr: // 对方当事人
			if(currentposition < dsrs.size()){
				showSpinner(bsqrAdapter, bsqr, bsqrWin, dsrs.get(currentposition), new String[] { "dsr" }, false);
			}
			break;
		case R.id.qx:
			((SsbqActivity) mContext).changeFragment("back",null,null);
			break;
		case R.id.bqlx:
			if(bqlxWin == null && bqlxList != null){
				showSpinner(bqlxAdapter, bqlx, bqlxWin, bqlxList, new String[] { "mc" }, false);
			}			
			break;
		case R.id.cclx:
			if(cclxWin == null && cclxList != null){
				showSpinner(cclxAdapter, cclx, cclxWin, cclxList, new String[] { "mc" }, false);
			}
			break;
		case R.id.sqs_upload:
			// Only one request file is accepted here, while the materials layout below accepts up
			// to five rows.
			if (sqs_layout.getChildCount() < 1) {
				currentLinearLayout = sqs_layout;
				// A single UploadDialog is created lazily and reused by both upload buttons.
				if(uploadDialog==null){
					uploadDialog = new UploadDialog(mContext);
					uploadDialog.setUploadInterface(this);
				}
				uploadDialog.show();
			} else {
				Toast.makeText(mContext, "申请书只能添加一个！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.cl_upload:
			if(cl_layout.getChildCount() < 5){
				currentLinearLayout = cl_layout;
				if(uploadDialog==null){
					uploadDialog = new UploadDialog(mContext);
					uploadDialog.setUploadInterface(this);
				}
				uploadDialog.show();
			}else {
				Toast.makeText(mContext, "申请书只能添加一个！", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
	/**
	 * 
	 * 功能描述: 显示下拉框
	 */
	private void showSpinner(SimpleAdapter adapter, final View view,
			DropDownWindow window, final List<Map<String, String>> data,
			final String[] from, final boolean isah) {
		// Rows are shown through R.layout.dropdown_item, with the from[0] value bound to itemName.
		if (adapter == null) {
			adapter = new SimpleAdapter(mContext, data,
					R.layout.dropdown_item, from,
					new int[] { R.id.itemName });
		}
		if (window == null) {
			window = new DropDownWindow(mContext, view);
			window.setAdapter(adapter);
			// Final copy so the anonymous listener can dismiss the window it belongs to.
			final DropDownWindow window_temp = window;
			window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View itemView, int position, long id) {
							// Only the case dropdown moves currentposition. The applicant and
							// other-party dropdowns then read the lists at that index, so a new
							// case clears the parties picked for the last one.
							if (isah) {
								currentposition = position;
								sqr.setText("");
								bsqr.setText("");
							}
							// from[0] becomes the visible text and from[1], when given, the tag;
							// for ah the tag holds lsh, which doSubmit reads back.
							Map<String, String> map = data.get(position);
							((TextView) view).setText(map.get(from[0]));
							if (from.length > 1) {
								((TextView) view).setTag(map.get(from[1]));
							}
							window_temp.dismiss();
						}
					});
		}
		window.showAsDropDown(view);
	}
	/**
	 * 
	 * 功能描述:提交申请
	 */
	private void doSubmit() {
		final String ah_val = ah.getText().toString();
		// An empty ah text means nothing was chosen; a chosen ah also carries its lsh tag, which
		// is read below.
		if("".equals(ah_val)){
			Toast.makeText(mContext, "必须选择一个案号", Toast.LENGTH_SHORT).show();
			return;
		}
		int count_sqs = sqs_layout.getChildCount();// 申请书数量
		int count_cl = cl_layout.getChildCount();// 材料数量
		// Submitting needs exactly the one request file and at least one materials row.
		if (count_sqs < 1) {
			Toast.makeText(mContext, "申请书材料未上传不能提交", Toast.LENGTH_SHORT).show();
			return;
		} else if (count_cl < 1) {
			Toast.makeText(mContext, "证据材料未上传不能提交", Toast.LENGTH_SHORT).show();
			return;
		} else {
			final String lsh_val = ah.getTag().toString();// 案件流水号
			final String sqr_val = sqr.getText().toString();// 申请人
			final String bsqr_val = bsqr.getText().toString();// 对方当事人
			final String bqlx_val  = bqlx.getText().toString(); // 保全类型
			final String cclx_val =cclx.getText().toString(); // 查存类型
			final String ccje_val =ccje.getText().toString(); // 冻结冻结金额
			final String sqbqsx_val = sqbqsx.getText().toString(); // 申请保全事项
			final String sqbqw_val = sqbqw.getText().toString();
			// getCl reads views, so it runs here before the worker starts; it fills sqsid, sqsmc,
			// clid and clmc for the call below.
			getCl();
			new Thread(){
				public void run() {
					// Polls every 100 ms until the activity window has focus before showing the
					// dialog and calling the service.
					while (true) {
						if (((Activity) mContext).hasWindowFocus()) {
							break;
						} else {
							try {
								Thread.currentThread().sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					mHandler.sendEmptyMessage(0);
					MyanjianService myanjianService = new MyanjianService(mContext);
					Message msg = new Message();
					msg.what = 2;
					// The empty string and "01" are fixed arguments passed to the service as they
					// stand.
					msg.obj = myanjianService.submitSsbq(ah_val, lsh_val, "", sqr_val, bsqr_val, 
							bqlx_val, cclx_val, ccje_val, sqbqsx_val, sqbqw_val, 
							sqsid, sqsmc, clid, clmc, "01");
					mHandler.sendMessage(msg);	
				};
			}.start();
		}
	}
	
	@Override
	public void upload(int type) {
		// Type 1 opens PhotoUploadActivity with request code 2 and type 2 opens
		// FileBrowserActivity with request code 0; any other type just closes the dialog.
		if(type ==1 ){
			Intent intent = new Intent(mContext, PhotoUploadActivity.class);
			startActivityForResult(intent, 2);
		}else if(type == 2){
			Intent intent = new Intent(mContext, FileBrowserActivity.class);
			startActivityForResult(intent, 0);
		}
		uploadDialog.dismiss();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, so both request codes are handled alike. Result code 1
		// brings fileName and fileCode extras, and the file is added to whichever layout
		// currentLinearLayout points to.
		switch (resultCode) {
		case 1:
			Bundle bundle = data.getExtras();
			String fileName = bundle.getString("fileName");
			String fileCode = bundle.getString("fileCode");
			addCl(fileCode, fileName, currentLinearLayout);
			break;

		default:
			break;
		}
	}
	/**
	 * 功能描述: 添加已上传文件的显示项
	 */
	private void addCl(String fileCode, String fileName,final LinearLayout layout) {
		// Each row's delete icon removes that same row from its layout, which lowers the counts
		// checked by the upload limits and doSubmit.
		final View view = inflater.inflate(R.layout.cl_add_item, null, false);
		ImageView delete = (ImageView) view.findViewById(R.id.cl_delete);
		delete.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
			   layout.removeView(view);
			  }
		});
		TextView clm = (TextView) view.findViewById(R.id.cl_clm); 
		clm.setText(fileName);
		// The fileCode kept as a tag is what getCl later joins into the id string.
		clm.setTag(fileCode);
		layout.addView(view);
	}
	/**
	 * 功能描述:获取已上传材料ID以及材料名称
	 */
	private void getCl(){
		// Both layouts are joined the same way: with rows coded c1 and c2 and named n1 and n2, the
		// results are "c1,c2" and "n1,n2"; an empty layout gives "".
		final String SUFFIX = ",";
		int count = sqs_layout.getChildCount();
		if(count > 0){
			StringBuilder fileCode = new StringBuilder();
			StringBuilder fileName = new StringBuilder();
			boolean flag = false;
			for(int i = 0; i < count; i++){
				View view = sqs_layout.getChildAt(i);
				TextView textView = (TextView) view.findViewById(R.id.cl_clm);
				// flag puts a comma only between items, never before the first one.
				if(flag){
					fileCode.append(SUFFIX);
					fileName.append(SUFFIX);
				}
				fileCode.append(textView.getTag());
				fileName.append(textView.getText());
				flag = true;
			}
			sqsid = fileCode.toString();
			sqsmc = fileName.toString(); 
		}else{
			sqsid = "";
			sqsmc = "";
		}
		int count1 = cl_layout.getChildCount();
		if(count1 > 0){
			StringBuilder fileCode = new StringBuilder();
			StringBuilder fileName = new StringBuilder();
			boolean flag = false;
			for(int i = 0; i < count1; i++){
				View view = cl_layout.getChildAt(i);
				TextView textView = (TextView) view.findViewById(R.id.cl_clm);
				if(flag){
					fileCode.append(SUFFIX);
					fileName.append(SUFFIX);
				}
				fileCode.append(textView.getTag());
				fileName.append(textView.getText());
				flag = true;
			}
			clid = fileCode.toString();
			clmc = fileName.toString();
		}else{
			clid = "";
			clmc = "";
		}
	}
}
