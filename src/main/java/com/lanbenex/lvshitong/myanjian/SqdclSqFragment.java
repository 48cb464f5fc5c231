/*
 * Lets the user fill in and submit an application for one case. The case number comes from rows
 * read from a local database, and the applicant and respondent come from lists tied to that case.
 * The form also takes a start and end date, a notes field and one uploaded document. Picking a
 * case sets currentposition, which selects the matching party lists, and the upload dialog
 * launches a picker whose result adds a row to the material layout. Submission is validated on the
 * UI thread, then the service is called on a worker thread, which reports back through mHandler
 * with message 0 (show progress) and message 2 (result).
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
import com.lanbenex.lvshitong.util.datepicker.DatePickerDailog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SqdclSqFragment extends Fragment implements View.OnClickListener, UploadDialog.UploadInterface {

	// 接收参数
	private Context mContext;
	/**
	 * Shown by handler message 0 and dismissed when message 2 brings the result.
	 */
	private CustomProgressDialog dialog;
	private LayoutInflater inflater;
	private View view;

	// 按钮
	private Button history;
	private Button qx;
	private Button tj;
	private Button btn_upload;
	private ImageView imageView;
	/**
	 * Holds one row per added material; its child count gates both upload and submit, and getCl
	 * reads the rows from it.
	 */
	private LinearLayout layout;

	// 文本框
	private TextView ah;
	private TextView sqr;
	private TextView bsqr;
	private TextView sqyxsjks;
	private TextView sqyxsjjs;
	private TextView sqdcsx;

	private UploadDialog uploadDialog;

	// 适配器
	private SimpleAdapter ahAdapter;
	private SimpleAdapter sqrAdapter;
	private SimpleAdapter bsqrAdapter;

	// 下拉框
	private DropDownWindow ahWin;
	private DropDownWindow sqrWin;
	private DropDownWindow bsqrWin;

	// 日期组件
	private DatePickerDailog dateks; // 开始时间
	private DatePickerDailog datejs; // 结束时间

	// 材料ID
	private String sqfid;
	/**
	 * Both are filled by getCl just before each submit, with the comma-joined file codes and file
	 * names of the material rows.
	 */
	private String sqfmc;

	// 当前选中案号在列表中的位置
	private int currentposition = 0;
	// 从图片或文件选择界面返回时为 true
	private boolean returningFromPicker = false;
	// 基础数据
	private List<Map<String, String>> ahs = new ArrayList<Map<String, String>>();
	/**
	 * Parallel to ahs: index i holds the respondent list (dsrs) and agent list (dldsrs) for case
	 * i, so the single index currentposition selects all three.
	 */
	private List<List<Map<String, String>>> dsrs = new ArrayList<List<Map<String, String>>>();
	private List<List<Map<String, String>>> dldsrs = new ArrayList<List<Map<String, String>>>();

	// SimpleDateFormat
	private SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Kept so addCl can inflate material rows after the view has been created.
		this.inflater = inflater;

		view = inflater.inflate(R.layout.fragment_sqdcl_sq, container, false);

		// 绑定Context
		mContext = getActivity();
		// The dialog is created only after mContext is set, because it needs that context.
		dialog = new CustomProgressDialog(mContext, "提交数据...");
		// 组件初始化

		imageView = (ImageView) view.findViewById(R.id.goback);
		history = (Button) view.findViewById(R.id.history);
		qx = (Button) view.findViewById(R.id.qx);
		tj = (Button) view.findViewById(R.id.tj);
		btn_upload = (Button) view.findViewById(R.id.btn_upload);
		layout = (LinearLayout) view.findViewById(R.id.cl_layout);
		ah = (TextView) view.findViewById(R.id.ah);
		sqr = (TextView) view.findViewById(R.id.sqr);
		bsqr = (TextView) view.findViewById(R.id.bsqr);
		sqyxsjks = (TextView) view.findViewById(R.id.sqyxsjks);
		sqyxsjjs = (TextView) view.findViewById(R.id.sqyxsjjs);
		sqdcsx = (TextView) view.findViewById(R.id.sqdcsx);

		//注册事件监听
		imageView.setOnClickListener(this);
		history.setOnClickListener(this);
		qx.setOnClickListener(this);
		tj.setOnClickListener(this);
		btn_upload.setOnClickListener(this);
		ah.setOnClickListener(this);
		sqr.setOnClickListener(this);
		bsqr.setOnClickListener(this);
		sqyxsjks.setOnClickListener(this);
		sqyxsjjs.setOnClickListener(this);

		// Runs after ah is bound because initData may write the preselected case number into it.
		initData();
		return view;
	}

	@Override
	public void onResume() {
		// Runs on every resume; the field is cleared except on the return from the photo or file
		// pickers.
		if (!returningFromPicker) {
			sqdcsx.setText("");
		}
		returningFromPicker = false;
		super.onResume();
	}

	/**
	 * Reads related case rows; each row adds one map of lsh and ah to ahs, plus the parsed party
	 * lists at the same index.
	 */
	private void initData() {
		// 获取当事人 及当事人代理人信息
		DBManager4Init dbm = new DBManager4Init(mContext);
		SQLiteDatabase db = dbm.getRDb();
		List<Map<String, String>> list = dbm.queryXgajh(db);
		if(list != null && list.size() > 0){
			for(Map<String, String> map : list){
				Map<String, String> ah = new HashMap<String, String>();
				List<Map<String, String>> dsr = new ArrayList<Map<String, String>>();
				List<Map<String, String>> dldsr = new ArrayList<Map<String, String>>();
				ah.put("lsh", map.get("lsh"));
				ah.put("ah", map.get("ah"));
				//当事人集合
				for(final String str : map.get("dsrc").split(";")){
					final String[] temp = str.split(":");
					dsr.add(new HashMap<String, String>() {
						{ put("dsr", temp.length > 1 ? temp[1] : ""); }
					});
				}
				//委托代理人集合
				for(final String str : map.get("dldsrc").split(",")){
					dldsr.add(new HashMap<String, String>() {
						{ put("dldsr", str); }
					});
				}
				ahs.add(ah);
				dsrs.add(dsr);
				dldsrs.add(dldsr);

				//判断是否有传入的待处理案件号
				String lsh = ((SqdclActivity) mContext).lsh;

				if(lsh != null && !"".equals(lsh)){
					// Rescans every row collected so far on each outer pass, so the last matching
					// index wins.
					for(int i = 0; i < ahs.size(); i++){
						if(lsh.equals(ahs.get(i).get("lsh"))){
							currentposition = i;
							this.ah.setText(ahs.get(i).get("ah"));
							this.ah.setTag(ahs.get(i).get("lsh"));
						}
					}
				}
			}
		}
		// Closed only after every row has been turned into list entries.
		dbm.closeDB(db);
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.goback: // 返回
        	((SqdclActivity) mContext).changeFragment("back", null, null);
            break;
        case R.id.ah: // 案号
        	if (ahWin == null) {
        		showSpinner(ahAdapter, ah, ahWin, ahs, new String[] { "ah", "lsh" } ,true);
        	}
            break;
        case R.id.history:// 查看提交历史
			((SqdclActivity) mContext).changeFragment("ls", null, null);
        	break;
        case R.id.btn_upload: // 上传
        	//如果没有材料就可以上传
        	if(layout.getChildCount() < 1){
        		// Created once and then reused; this fragment receives the chosen type through
        		// upload().
        		if(uploadDialog == null){
        			uploadDialog = new UploadDialog(mContext);
        			uploadDialog.setUploadInterface(this);
        		}
        		uploadDialog.show();
        	}else{
        		Toast.makeText(mContext, "申请书只能添加一个！", Toast.LENGTH_SHORT).show();
        	}
        	break;
        case R.id.tj: // 提交
        	doSubmit();
        	break;
        case R.id.sqr:// 申请人
			// This does nothing without a case row, because currentposition indexes dldsrs and dsrs
			// directly.
			if (currentposition < dldsrs.size()) {
				showSpinner(sqrAdapter, sqr, sqrWin, dldsrs.get(currentposition), new String[] { "dldsr" }, false);
			}
			break;
        case R.id.bsqr:// 被申请人
			if (currentposition < dsrs.size()) {
				showSpinner(bsqrAdapter, bsqr, bsqrWin, dsrs.get(currentposition), new String[] { "dsr" }, false);
			}
			break;
        case R.id.sqyxsjks:// 申请有效时间——开始日期
        	// Each picker is created lazily, reused afterwards, and writes the chosen date into
        	// its own text view.
        	if (dateks == null) {
    			dateks = new DatePickerDailog(mContext, view.findViewById(R.id.container), sqyxsjks);
    		}
    		dateks.show();
            break;
        case R.id.sqyxsjjs:// 申请有效时间——结束日期
        	if (datejs == null) {
    			datejs = new DatePickerDailog(mContext, view.findViewById(R.id.container), sqyxsjjs);
    		}
    		datejs.show();
            break;

        case R.id.qx: // 取消
        	((SqdclActivity) mContext).changeFragment("back", null, null);
            break;
        }
    }
    // Spinner显示
 	private void showSpinner(SimpleAdapter adapter, final View view, DropDownWindow owd,
 			final List<Map<String, String>> data, final String[] from, final boolean isah) {
 		if (adapter == null) {
 			adapter = new SimpleAdapter(mContext, data, R.layout.dropdown_item, from,
 					new int[] { R.id.itemName });
 		}
 		if (owd == null) {
 			owd = new DropDownWindow(mContext, view);
 			owd.setAdapter(adapter);
 			final DropDownWindow window = owd;
 			owd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

 				@Override
 				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
 					if(isah){
 						currentposition = position;
 						sqr.setText("");
 						bsqr.setText("");
 					}
 					// The position indexes data directly, since the adapter was built over the
 					// same list.
 					Map<String, String> map = data.get(position);
 					((TextView) view).setText(map.get(from[0]));
 					if(from.length > 1){
 						((TextView) view).setTag(map.get(from[1]));
 					}
 					window.dismiss();
 				}

 			});
 		}
 		owd.showAsDropDown(view);
 	}

	/**
	 * Validates in order that a case is chosen, the start date is not after the end date, and a
	 * material is present; it stops with a toast at the first failure.
	 */
	private void doSubmit() {
		final String ah_val = ah.getText().toString();
		if("".equals(ah_val)){
			Toast.makeText(mContext, "必须选择一个案号", Toast.LENGTH_SHORT).show();
			return ;
		}
		// Dashes are removed so df can parse the text, turning yyyy-MM-dd into yyyyMMdd.
		final String sqkssj_val = sqyxsjks.getText().toString().replace("-", "");
		final String sqjssj_val = sqyxsjjs.getText().toString().replace("-", "");
		try {
			// Date.compareTo returns 1 only when the start is later than the end, so equal dates
			// pass. If either text fails to parse, the exception is logged and the date check is
			// skipped.
			if (df.parse(sqkssj_val).compareTo(df.parse(sqjssj_val)) == 1){
				Toast.makeText(mContext, "申请有效结束时间不能在申请有效开始时间之前！", Toast.LENGTH_SHORT).show();
				 return ;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int count = layout.getChildCount();
		if(count < 1) {
			Toast.makeText(mContext, "未上传材料不能提交", Toast.LENGTH_SHORT).show();
			return ;
		}
		// The tag holds the lsh set by initData or by the case dropdown.
		final String lsh_val = ah.getTag().toString();
		final String sqr_val = sqr.getText().toString();
		final String bsqr_val = bsqr.getText().toString();
		final String sqdcsx_val = sqdcsx.getText().toString();
		// Must run before the thread starts, so that sqfid and sqfmc match the current rows.
		getCl();
		new Thread(){
			public void run() {
				// Polls every 100 ms until the activity window has focus, and only then asks the
				// handler to show the progress dialog.
				while (!((Activity)mContext).hasWindowFocus()){
					try {
						Thread.currentThread().sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				mHandler.sendEmptyMessage(0);
				MyanjianService myanjianService = new MyanjianService(mContext);
				Message msg = new Message();
				msg.what = 2;
				// The call uses type "01" here. The string result travels in msg.obj to handler
				// case 2.
				msg.obj = myanjianService.submitdcl(ah_val, lsh_val, "", sqr_val, bsqr_val, sqkssj_val, sqjssj_val, sqdcsx_val, sqfid, sqfmc, "01");
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Messages are handled on the Handler's looper thread, so the dialog and toasts are touched
	 * there rather than on the worker thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0 :
 				dialog.show();
 			break;
			case 2:
				// The result is acted on only while the progress dialog is still showing.
				if (dialog.isShowing()) {
					dialog.dismiss();
					String res = (String) msg.obj;
 					// The exact text "true" means success; clicking history then switches to the
 					// history fragment. Any other text is shown to the user as the error.
 					if("true".equals(res)){
 						Toast.makeText(mContext, "申请成功", Toast.LENGTH_SHORT).show();
 						history.performClick();
 					}else{
 						Toast.makeText(mContext, res.toString(), Toast.LENGTH_SHORT).show();
 					}
				}
				break;
				default:
					break;
			}

		};
	};


	//材料上传
	@Override
	public void upload(int type) {
		// Type 1 opens the photo screen with request code 2, and type 2 opens the file browser
		// with request code 0. The dialog is dismissed in either case.
		if(type == 1){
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
		// Set before handling so that the onResume which follows keeps the notes text. Handling is
		// keyed on resultCode 1 rather than the request code, since both pickers return the
		// fileName and fileCode extras.
		returningFromPicker = true;
		switch(resultCode){
		case 1:
			Bundle b = data.getExtras();
			String fileName = b.getString("fileName");
			String fileCode = b.getString("fileCode");
			addCl(fileCode, fileName);

			break;
		}
	}


	/**
	 * Adds a material row whose text is the file name and whose tag is the file code. Its delete
	 * icon removes that same row, which empties the layout and re-enables upload.
	 */
	private void addCl(final String fileCode, final String fileName) {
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
		clm.setTag(fileCode);
		layout.addView(view);
	}


	/**
	 * 获取材料
	 */
	private void getCl(){
		// Joins the rows in layout order. For example, codes "a" and "b" become "a,b", and names
		// are joined the same way; an empty layout gives "" for both.
		int count = layout.getChildCount();
		if(count > 0){
			StringBuilder fileCode = new StringBuilder();
			StringBuilder fileName = new StringBuilder();
			// Becomes true after the first row, so a comma precedes every item except the first.
			boolean SUFFIX = false;
			for(int i = 0; i < count; i ++){
				View view = layout.getChildAt(i);
				TextView textView = (TextView) view.findViewById(R.id.cl_clm);
				if(SUFFIX){
					fileCode.append(",");
					fileName.append(",");
				}
				fileCode.append(textView.getTag());
				fileName.append(textView.getText());
				SUFFIX = true;
			}
			sqfid = fileCode.toString();
			sqfmc = fileName.toString();
		}else{
			sqfid = "";
			sqfmc = "";
		}
	}
}
