/*
 * Dialog for entering a new agent (Dlr) or editing a given one. onCreate opens a DBManager, then
 * getProperties loads the type and identity choice lists from raw resources and the party names
 * from the database, then createView binds the inputs and fills them from dlr when editing, and
 * setClick wires the handlers. Touching the type, identity or party field opens a list chooser
 * instead of the keyboard. Save checks that all eight fields are non-empty, builds a new Dlr whose
 * party is stored as an index into the name list, passes it to the listener and dismisses.
 */
package com.lanbenex.lvshitong.wlsa;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.util.DBManager;
import com.lanbenex.lvshitong.util.ListViewDialog;
import com.lanbenex.lvshitong.util.PropertiesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DlrxxDialog extends Dialog {

	private Context mContext;
	private DBManager dbManager;

	private ListViewDialog listViewDialog;

	/**
	 * lx, zjzl and dldsr are filled only through the chooser, since their touch handlers consume
	 * every event.
	 */
	private EditText lx, dldsr, ssdlrxm, dwmc, lxdh, zjzl, zjhm, dz;
	private Button save;
	/**
	 * Chooser data for showListViewDialog; each map holds MC display text and a CODE value.
	 */
	private List<Map<String, String>> dldsrs, zjzls, dllxs;
	private ArrayList<String> dsrNameList, lxList, zjzlList;

	private String ssdwStr = null;

	// 接口
	private DialogListener listener;

	/**
	 * Agent being edited, or null for a new one; createView fills the inputs only when it is set.
	 */
	private Dlr dlr;

	Map<String, String> lxMap = new HashMap<String, String>(), zjzlMap = new HashMap<String, String>();
	
	
	
	/**
	 * Maps each party name to its position in dsrNameList as a string; for example, the third name
	 * maps to "2". save stores that index in the Dlr, not the name.
	 */
	private HashMap<String, String> dsrNameMap = new HashMap<String, String>();

	
	PropertiesUtil pu = new PropertiesUtil();
	
	
	/**
	 * 默认是新建
	 * @param context
	 */
	public DlrxxDialog(Context context) {
		super(context, R.style.MyDialog);
		dlr = null;
		mContext = context;
	}

	public DlrxxDialog(Context context, DialogListener listener) {
		super(context, R.style.MyDialog);
		dlr = null;
		mContext = context;
		this.listener = listener;
	}

	/**
	 * 修改
	 * @param context
	 * @param listener
	 * @param dlr
	 */
	public DlrxxDialog(Context context, DialogListener listener, Dlr dlr) {
		super(context, R.style.MyDialog);
		mContext = context;
		this.listener = listener;
		this.dlr = dlr;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_wsla_dlr_dialog);
		// getProperties must run before createView, which reads dsrNameList and zjzlList; the
		// DBManager is opened here so getProperties can query it and then close it.
		dbManager = new DBManager(mContext);
		getProperties();
		createView();
		setClick();
	}

	private void createView() {
		lx = (EditText) findViewById(R.id.dlr_lx);
		dldsr = (EditText) findViewById(R.id.dlr_dldsr);
		ssdlrxm = (EditText) findViewById(R.id.dlr_ssdlrxm);
		dwmc = (EditText) findViewById(R.id.dlr_dwmc);
		lxdh = (EditText) findViewById(R.id.dlr_lxdh);
		zjzl = (EditText) findViewById(R.id.dlr_zjzl);
		zjhm = (EditText) findViewById(R.id.dlr_zjhm);
		dz = (EditText) findViewById(R.id.dlr_dz);
		save = (Button) findViewById(R.id.dlr_save);

		if (dlr != null) {
			lx.setText(dlr.getLx());
			// The stored value is an index into dsrNameList, so "1" shows the second party name;
			// it must still be within the current list.
			dldsr.setText(dsrNameList.get(Integer.parseInt(dlr.getDldsr())));
			ssdlrxm.setText(dlr.getSsdlrxm());
			dwmc.setText(dlr.getDwmc());
			lxdh.setText(dlr.getLxdh());
			zjzl.setText(dlr.getZjzl());
			zjhm.setText(dlr.getZjhm());
			dz.setText(dlr.getDz());
		}else{
			// A new agent starts with the first identity type already chosen.
			zjzl.setText(zjzlList.get(0));
		}
	}

	private void setClick() {

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (save()) {
					dismiss();
				}
			}
		});

		// Returning true consumes the touch so the field never takes focus or shows a keyboard;
		// opening only on ACTION_UP gives one chooser per tap instead of one per down or move
		// event.
		lx.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showListViewDialog(lx, dllxs);
				}
				return true;
			}
		});
		zjzl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showListViewDialog(zjzl, zjzls);
				}
				return true;
			}
		});
		dldsr.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showListViewDialog(dldsr, dldsrs);
				}
				return true;
			}
		});
		
	}

	/**
	 * 从raw资源中读取类型、证件种类，并从数据库读取当事人姓名
	 */
	private void getProperties() {
		// Each lookup opens its own stream from the raw resource, since a stream cannot be read a
		// second time.
		lxMap = pu.getProperties(mContext.getResources().openRawResource(R.raw.bhlx), "ITEM", new String[] { "MC", "CODE" } );
		dllxs = pu.getPropertiesList(mContext.getResources().openRawResource(R.raw.bhlx));
		zjzls = pu.getPropertiesList(mContext.getResources().openRawResource(R.raw.identity));
		zjzlMap = pu.getProperties(mContext.getResources().openRawResource(R.raw.identity), "ITEM", new String[] { "MC", "CODE" } );
		lxList = pu.getPropertiesList(mContext.getResources().openRawResource(R.raw.bhlx), "ITEM", "MC");
		zjzlList = pu.getPropertiesList(mContext.getResources().openRawResource(R.raw.identity), "ITEM", "MC");
		
		dsrNameList = dbManager.queryDsrNameAll();
		// Party names get the same MC/CODE map shape as the resource lists so the chooser can show
		// them; both keys hold the name.
		dldsrs = new ArrayList<Map<String, String>>();
		for (int i = 0; i < dsrNameList.size(); i++) {
			Map<String, String> name = new HashMap<String, String>();
			name.put("MC", dsrNameList.get(i));
			name.put("CODE", dsrNameList.get(i));
			dldsrs.add(name);
		}
		// The database is closed once the names are read; the dialog makes no more queries.
		dbManager.closeDB();
		
		
		
		// If two parties share a name, the later index overwrites the earlier one.
		for (int i = 0; i < dsrNameList.size(); i++) {
			dsrNameMap.put(dsrNameList.get(i), Integer.toString(i));
		}
	}

	/**
	 * 点击保存，触发接口，并关闭对话框
	 * 接口在DlrxxFragment中实现
	 * @return
	 */
	public boolean save() {

		boolean flag = false;
		// The checks are joined with ||, so checking stops at the first empty field and only that
		// field's message appears.
		if (!(checkNull(lx, "类型不能为空！") || checkNull(dldsr, "代理当事人不能为空！") || checkNull(ssdlrxm, "诉讼代理人姓名不能为空！") || checkNull(dwmc, "单位名称不能为空！") || checkNull(lxdh, "联系电话不能为空！") || checkNull(zjzl, "证件种类不能为空！") || checkNull(zjhm, "证件号码不能为空！") || checkNull(dz, "地址不能为空！"))) {
			// Each field's trimmed text is read, not the tags the chooser set; the party name is
			// turned back into its index through dsrNameMap.
			Dlr dlr = new Dlr(lx.getText().toString().trim(), dsrNameMap.get(dldsr.getText().toString().trim()), ssdlrxm.getText().toString().trim(), dwmc.getText().toString().trim(), lxdh.getText().toString().trim(), zjzl.getText().toString().trim(), zjhm.getText().toString().trim(), dz.getText().toString().trim());
			// The listener decides whether this new Dlr is appended or replaces an existing entry.
			listener.refreshUI(dlr);
			flag = true;
		}
		return flag;
	}

	/**
	 * Returns true when the field is empty or only whitespace, after showing the given message and
	 * focusing that field.
	 */
	private boolean checkNull(EditText editText, String text) {
		boolean flag = false;
		Editable editAble = editText.getText();
		if (editAble == null) {
			Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
			editText.requestFocus();
			flag = true;
		} else if (editAble != null) {
			if (editAble.toString().trim().equals("")) {
				Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
				editText.requestFocus();
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 弹出对话框，list选择
	 * 
	 * @param parentView
	 * @param data
	 */
	public void showListViewDialog(final EditText parentView, final List<Map<String, String>> data) {

		// A null or empty list shows a toast instead of an empty chooser.
		if (data != null && !data.isEmpty()) {
			// 生成ListView
			listViewDialog = new ListViewDialog(mContext, new SimpleAdapter(mContext, data, R.layout.dialog_list_item, new String[] { "MC" }, new int[] { R.id.itemName }), new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
					Map<String, String> map = data.get(position);
					// The chosen row's CODE goes into the field's tag and its MC text into the
					// field, which is what save reads.
					parentView.setTag(map.get("CODE"));
					parentView.setText(map.get("MC"));
					// listViewDialog holds the most recent chooser so this handler can dismiss it.
					listViewDialog.dismiss();
				}
			});
			listViewDialog.show();
		} else {
			Toast.makeText(mContext, "没有数据", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * This nested interface, not the package-level DialogListener of the same shape, is the type
	 * of the listener field and the one DlrxxFragment implements.
	 */
	public interface DialogListener {
		void refreshUI(Object obj);
	}

}
