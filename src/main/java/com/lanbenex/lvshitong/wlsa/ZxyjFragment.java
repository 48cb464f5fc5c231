/*
 * Runs a materials form with a required main text, four fixed required file fields and a list of
 * extra material rows, and saves everything to a local database. onCreateView loads the material
 * choices and preferences, and onActivityCreated binds the views, wires the clicks and then fills
 * them from DBManager, keyed by the "lasqtype" preference. Choosing a file records the target
 * EditText and row index, then shows UploadDialog; upload() starts a picker activity, and
 * onActivityResult writes the returned name and code back into that field. Each index in
 * listViewData must match the child index of the same row in zxyjLayout, because every row handler
 * shares that index. save() rewrites all rows of the type and the main text in one pass.
 */
package com.lanbenex.lvshitong.wlsa;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.myanjian.PhotoUploadActivity;
import com.lanbenex.lvshitong.util.DBManager;
import com.lanbenex.lvshitong.util.FileBrowserActivity;
import com.lanbenex.lvshitong.util.ListViewDialog;
import com.lanbenex.lvshitong.util.PropertiesUtil;
import com.lanbenex.lvshitong.util.UploadDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZxyjFragment extends Fragment implements
		com.lanbenex.lvshitong.util.UploadDialog.UploadInterface{

	/**
	 * Log tag taken from SsclFragment's class name, so log lines from this fragment carry that
	 * name.
	 */
	public static final String TAG = SsclFragment.class.getSimpleName();

	private Context mContext;
	private DBManager dbManager;
	private SharedPreferences preferences;
	private ArrayList<String> cllxList;
	private List<Map<String, String>> materials;
	private ListViewDialog listViewDialog;

	/**
	 * Set by a head button or a row's select button just before the upload dialog opens;
	 * onActivityResult writes the chosen file name as text and the file code as tag into whichever
	 * field it points to.
	 */
	private EditText fileNameEditText; // 获取图片路径的上一个视图对象
	private String fpath;
	private String mCurrentPhotoPath;
	private ProgressDialog MyDialog;
	private Dialog typeDialog;
	@SuppressWarnings("unused")
	private final int TAKE_PICTURE = 0x110; // 来自拍照
	private final int CHOSE_FILE = 0x111; // 来自文件浏览
	/**
	 * -1 means the pending file belongs to a fixed head field; any other value is the row's index
	 * in both zxyjLayout and listViewData.
	 */
	private int position = -1; // 控制材料序号

	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";

	/**
	 * One map per extra row with keys wjlx (type), wjmc (file name) and wjmm (file code), in the
	 * same order as zxyjLayout's children.
	 */
	private ArrayList<HashMap<String, Object>> listViewData = new ArrayList<HashMap<String, Object>>();

	private LinearLayout zxyjLayout; // 材料列表容器
	private Button add; // 添加材料按钮
	private EditText mainEditText;// 附加内容

	Map<String, String> cllxMap = new HashMap<String, String>();
	PropertiesUtil pu = new PropertiesUtil();
	private Button selectSqzxs;// 申请执行书
	private Button selectDsrsfzm;// 当事人身份证明
	private Button selectSxcpaj;// 生效裁判案件
	private Button selectZxxscl;// 执行险种材料
	
	private EditText sqzxsFileName;
	private EditText dsrsfzmFileName;
	private EditText sxcpajFileName;
	private EditText zxxsclFileName;
	
	private EditText sqzxsLx;
	private EditText dsrsfzmLx;
	private EditText sxcpajLx;
	private EditText zxxsclLx;

	private LayoutInflater inflater;
	private View currentView;
	private UploadDialog dialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mContext must be set before getProperties, which reads raw resources through it; the
		// views are bound later, in onActivityCreated, because getView() returns the layout only
		// after this method returns.
		mContext = getActivity();
		dbManager = new DBManager(mContext);
		this.inflater = inflater;
		getProperties();
		preferences = mContext.getSharedPreferences("wangshanglian",
				Context.MODE_PRIVATE);
		return inflater.inflate(R.layout.fragment_wsla_zxyj, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		System.out.println("进入onActivityCreated方法");
		// Order matters: createView binds the fields, setClick attaches listeners to them, and
		// init fills them from storage.
		createView();
		setClick();
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dbManager.closeDB();
	}

	/* 初始化执行依据界面 */
	private void createView() {
		View myView = getView();
		zxyjLayout = (LinearLayout) myView.findViewById(R.id.zxyj_layout);
		add = (Button) getView().findViewById(R.id.zxyj_add);

		mainEditText = (EditText) myView.findViewById(R.id.zxyj_mainedittext);

		selectSqzxs = (Button) myView.findViewById(R.id.zxyj_sqzxs_select);
		selectDsrsfzm = (Button) myView.findViewById(R.id.zxyj_dsrsfzm_select);
		selectSxcpaj = (Button) myView.findViewById(R.id.zxyj_sxcpaj_select);
		selectZxxscl = (Button) myView.findViewById(R.id.zxyj_zxxscl_select);

		sqzxsFileName = (EditText) myView.findViewById(R.id.zxyj_sqzxs_wjmc);
		dsrsfzmFileName = (EditText) myView.findViewById(R.id.zxyj_dsrsfzm_wjmc);
		sxcpajFileName = (EditText) myView.findViewById(R.id.zxyj_sxcpaj_wjmc);
		zxxsclFileName = (EditText) myView.findViewById(R.id.zxyj_zxxscl_wjmc);

		sqzxsLx = (EditText) myView.findViewById(R.id.zxyj_headview_sqzxs);
		dsrsfzmLx = (EditText) myView.findViewById(R.id.zxyj_headview_dsrsfzm);
		sxcpajLx = (EditText) myView.findViewById(R.id.zxyj_headview_sxcpaj);
		zxxsclLx = (EditText) myView.findViewById(R.id.zxyj_headview_zxxscl);
	}

	/* 按钮点击事件 */
	private void setClick() {

		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("进入点击");
				// The button adds a row only while listViewData is empty; otherwise it only shows
				// the toast. A new row gets a default type and an empty name and code.
				if (listViewData.size() < 1) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("wjlx", "起诉状");
					map.put("wjmc", "");
					map.put("wjmm", "");
					// The map goes into listViewData before addView appends the row, so both share
					// the same index.
					listViewData.add(map);
					addView(map);
				} else {
					Toast.makeText(mContext, "最多支持5个文件", Toast.LENGTH_LONG).show();
				}
			}
		});
		setHeadViewClick(selectSqzxs,sqzxsFileName);
		setHeadViewClick(selectDsrsfzm,dsrsfzmFileName);
		setHeadViewClick(selectSxcpaj,sxcpajFileName);
		setHeadViewClick(selectZxxscl,zxxsclFileName);
	}

	/* 初始化 */
	private void init() {
		// Restores the main text saved under "ssyly" by save().
		String ssyly = preferences.getString("ssyly", "");
		mainEditText.setText(ssyly);
		ArrayList<HashMap<String, Object>> temp = new ArrayList<HashMap<String, Object>>();

		String type = preferences.getString("lasqtype", null);
		temp = dbManager.queryClAll(type);
		// Cleared before refilling, so recreating the view does not duplicate rows.
		listViewData.clear();
		if (temp.size() == 0) {
			return;
		}
		// A non-empty result must hold at least four rows. The first four fill the fixed fields in
		// the order save() writes them, with the file name as text and the file code as tag.
		dsrsfzmFileName.setText(temp.get(0).get("wjmc").toString());
		sqzxsFileName.setText(temp.get(1).get("wjmc").toString());
		sxcpajFileName.setText(temp.get(2).get("wjmc").toString());
		zxxsclFileName.setText(temp.get(3).get("wjmc").toString());
		
		dsrsfzmFileName.setTag(temp.get(0).get("wjmm").toString());
		sqzxsFileName.setTag(temp.get(1).get("wjmm").toString());
		sxcpajFileName.setTag(temp.get(2).get("wjmm").toString());
		zxxsclFileName.setTag(temp.get(3).get("wjmm").toString());
		
		// Rows from index 4 on become extra rows, in stored order; for example, 6 stored rows give
		// two extra rows at indexes 0 and 1.
		for (int i = 4; i < temp.size(); i++) {
			listViewData.add(temp.get(i));
			addView(temp.get(i));
		}
	}
	
	/*头部申请执行书、当事人身份证明等按钮点击*/
	private void setHeadViewClick(Button button, final EditText editText){
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fileNameEditText = editText;
				// -1 makes onActivityResult update only this head field and leave listViewData
				// alone.
				position = -1;
				showDialog();
			}
		});
	}
	
	/* 添加视图 */
	private void addView(HashMap<String, Object> map) {
		// 动态加载布局
		final View view = inflater.inflate(
				R.layout.cl_list_item, null);
		final EditText wjlx = (EditText) view
				.findViewById(R.id.sscl_item_wjlx);
		final EditText wjmc = (EditText) view
				.findViewById(R.id.sscl_item_wjmc);
		Button select = (Button) view.findViewById(R.id.sscl_item_select);
		Button delete = (Button) view.findViewById(R.id.sscl_item_delete);

		String wjlxStr = (String) map.get("wjlx");
		String wjmcStr = (String) map.get("wjmc");
		String wjmmStr = (String) map.get("wjmm");

		// The row view's tag mirrors the type text; onActivityResult reads it through
		// getChildAt(position).getTag().
		view.setTag(wjlxStr);

		wjlx.setText(wjlxStr);
		wjmc.setText(wjmcStr);
		wjmc.setTag(wjmmStr);

		// Returning true consumes every touch, so the type cannot be typed in; releasing the
		// finger opens the material chooser instead.
		wjlx.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {

					showWindow(wjlx, materials);

				}
				return true;
			}
		});

		wjlx.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				view.setTag(wjlx.getText().toString());

				// The type is copied into listViewData only once a file name exists; before that,
				// the view tag carries it until a file is chosen.
				if (!"".equals(wjmc.getText().toString().trim())) {
					listViewData.get(zxyjLayout.indexOfChild(view)).put("wjlx",
							wjlx.getText().toString());
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				view.setTag(wjlx.getText().toString());
				fileNameEditText = wjmc;
				// The index is read at click time, so it stays correct after earlier rows have
				// been deleted.
				position = zxyjLayout.indexOfChild(view);
				showDialog();
			}
		});

		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("ssclLayout num :"
						+ zxyjLayout.indexOfChild(view));
				// indexOfChild needs the view still in the layout, so the data entry is removed
				// before the view.
				listViewData.remove(zxyjLayout.indexOfChild(view));
				zxyjLayout.removeView(view);

			}
		});

		zxyjLayout.addView(view);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode, not requestCode, so photo results (request 2) and file-browser
		// results (request 0) are handled alike; only result code 1 is acted on, and its extras
		// must carry fileName and fileCode.
		switch (resultCode) {
		case 1:
			Bundle b = data.getExtras();
			String fileName = b.getString("fileName");
			String fileCode = b.getString("fileCode");
			fileNameEditText.setText(fileName);
			fileNameEditText.setTag(fileCode);
			// For a row, e.g. position 0, listViewData.get(0) gets the row's type from its view
			// tag plus the new name and code.
			if (position > -1) {
				String str = (String) zxyjLayout.getChildAt(position).getTag();
				listViewData.get(position).put("wjlx", str);
				listViewData.get(position).put("wjmc", fileName);
				listViewData.get(position).put("wjmm", fileCode);
			}else{
				Log.d(TAG, "必填项");
			}
		}
	}

	/*
	 * 保存方法
	 */
	public boolean save() {
		// Checks the main text and then the four fixed fields in order; the first empty one gets a
		// toast and focus, and false is returned before anything is written.
		if (mainEditText.getText() == null) {
			Toast.makeText(mContext, "必填项不能为空", Toast.LENGTH_LONG).show();
			mainEditText.requestFocus();
			return false;
		} else {
			if (mainEditText.getText() != null && mainEditText.getText().toString().trim().equals("")) {
				Toast.makeText(mContext, "必填项不能为空", Toast.LENGTH_LONG).show();
				mainEditText.requestFocus();
				return false;
			}
			if (checkNull(dsrsfzmFileName)){
				return false;
			}
			if (checkNull(sqzxsFileName)){
				return false;
			}
			if (checkNull(sxcpajFileName)){
				return false;
			}
			if (checkNull(zxxsclFileName)){
				return false;
			}
		}

		int size = listViewData.size();

		// The four fixed rows are written first and in this order (dsrsfzm, sqzxs, sxcpaj,
		// zxxscl), which is the order init reads back as indexes 0 to 3; the extra rows follow.
		// The previous rows of this type are deleted first, so a save replaces them.
		String type = preferences.getString("lasqtype", null);
		// 删除该类型全部数据
		dbManager.deleteClAll(type);
		//当事人身份证明文件
		dbManager.addClNecessary(dsrsfzmLx.getText().toString(), dsrsfzmFileName.getTag().toString(), dsrsfzmFileName.getText().toString(), type);
		//申请执行书文件
		dbManager.addClNecessary(sqzxsLx.getText().toString(), sqzxsFileName.getTag().toString(), sqzxsFileName.getText().toString(), type);
		//生效裁判案件文书文件
		dbManager.addClNecessary(sxcpajLx.getText().toString(), sxcpajFileName.getTag().toString(), sxcpajFileName.getText().toString(), type);
		//执行险种材料
		dbManager.addClNecessary(zxxsclLx.getText().toString(), zxxsclFileName.getTag().toString(), zxxsclFileName.getText().toString(), type);
		
		// 材料信息添加到数据库
		dbManager.addCl(listViewData, type);

		// 附加内容保存
		SharedPreferences.Editor editor = preferences.edit();
		// commit() writes synchronously, so the text is stored before save returns true.
		editor.putString("ssyly", mainEditText.getText().toString().trim());
		editor.commit();
		return true;

	}
	
	/*
	 * 检查是否为空
	 */
	private boolean checkNull(EditText nodeView){
		// Returns true when the field is empty or blank, after showing a toast and focusing it, so
		// callers stop at the first missing field.
		Editable text = nodeView.getText();
		if (text == null) {
			Toast.makeText(mContext, "请选择必要的文件", Toast.LENGTH_LONG).show();
			nodeView.requestFocus();
			return true;
		}
		if (text != null  && text.toString().trim().equals("")) {
			Toast.makeText(mContext, "必填项不能为空", Toast.LENGTH_LONG).show();
			nodeView.requestFocus();
			return true;
		}
		return false;
	}
	

	private void getProperties() {
		// Opens a fresh stream of R.raw.material for each of the three reads; materials, whose
		// entries carry the keys MC and CODE, feeds showWindow.
		cllxMap = pu.getProperties(mContext.getResources().openRawResource(
				R.raw.material), "ITEM", new String[] { "MC", "CODE" });
		cllxList = pu.getPropertiesList(
				mContext.getResources().openRawResource(R.raw.material), "ITEM",
				"MC");
		materials = pu.getPropertiesList(mContext.getResources()
				.openRawResource(R.raw.material));
	}

	public void showWindow(final EditText parentView,
			final List<Map<String, String>> data) {

		// With no choices there is nothing to pick, so only a toast is shown.
		if (data == null || data.isEmpty()) {
			Toast.makeText(mContext, "没有数据", Toast.LENGTH_LONG).show();
			return;
		}

		SimpleAdapter adapter = new SimpleAdapter(mContext, data,
				R.layout.dialog_list_item, new String[] { "MC" },
				new int[] { R.id.itemName });

		listViewDialog = new ListViewDialog(mContext, adapter,
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Map<String, String> map = data.get(position);
						// Tag is set before text so that the TextWatcher fired by setText sees the
						// new type; the watcher then updates the row tag and, if a file is chosen,
						// listViewData.
						parentView.setTag(map.get("CODE"));
						parentView.setText(map.get("MC"));
						listViewDialog.dismiss();
					}
				});

		listViewDialog.show();

	}

	// 上传附件选择类别
	@Override
	public void upload(int type) {
		// Type 1 starts PhotoUploadActivity with request 2, type 2 starts FileBrowserActivity with
		// request 0, and any other type just closes the dialog.
		if(type==1){
			Intent intent = new Intent(mContext, PhotoUploadActivity.class);  
			startActivityForResult(intent, 2); 
		}else if(type==2){
			Intent intent = new Intent(mContext, FileBrowserActivity.class);
					startActivityForResult(intent, 0);
		}
		dialog.dismiss();
	}

	private void showDialog() {
		// The dialog is created once and reused, with this fragment as its callback.
		if(dialog == null){
			dialog = new UploadDialog(mContext);
			dialog.setUploadInterface(this);
		}
		dialog.show();
	}

	// 上传方法
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// Message 1 carries an UploadResult: a null code shows a failure toast, an empty code
			// shows the result's msg, and otherwise the code is stored as tag on uploadtext and,
			// if currentView is set, in that row's listViewData entry.
			switch (msg.what) {
				case 1:
					UploadResult result = (UploadResult)msg.obj;
					MyDialog.dismiss();
					if(result.code  == null){
						Toast.makeText(getActivity(), "上传失败！", Toast.LENGTH_LONG).show();
					}else if(result.code.length() == 0){
						Toast.makeText(getActivity(), result.msg, Toast.LENGTH_LONG).show();
					}else{
						uploadtext.setText(fpath);
						uploadtext.setTag(result.code);
						if(currentView!=null){
							int currentNum = zxyjLayout.indexOfChild(currentView);
							String str = (String) currentView.getTag();
							listViewData.get(currentNum).put("wjlx", str);
							listViewData.get(currentNum).put("wjmc", fpath);
							listViewData.get(currentNum).put("wjmm",
									result.code);
						}
					}

					break;

				default:
					break;
			}
			
		}
		
	};
	/**
	 * Target field for a successful upload handled by the handler above.
	 */
	private EditText uploadtext;
	
}
