/*
 * Shows a form for one party's details, fills it from an existing Dsr or from defaults, checks it
 * on save and hands a newly built Dsr to the listener. onCreate loads four pick lists from raw
 * resources before the views are built, because createView reads the first entry of three of them
 * as defaults. Touching the nationality, political status, ethnicity or education field opens a
 * ListViewDialog of the matching list. Leaving the ID field fills the birth date from the ID. The
 * isbg flag relaxes the checks so that fewer fields must be filled.
 */
package com.lanbenex.lvshitong.wlsa;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.util.ListViewDialog;
import com.lanbenex.lvshitong.util.PropertiesUtil;
import com.lanbenex.lvshitong.util.Util;
import com.lanbenex.lvshitong.util.datepicker.DatePickerDailog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the form views, the lists loaded from resources and the optional Dsr being edited. The
 * constructor that is used decides whether fields are prefilled and which lx goes into the saved
 * Dsr; the first constructor sets only the context.
 */
public class DsrxxZrrDialog extends Dialog {	
	// 当事人信息（自然人）
	private Context mContext;
	private DialogListener listener;
	private EditText name, sfzh, lxdh, gj, zzmm, ssdw, mz, yzbm, dz,
			whcd;
	private TextView csrq;
	private RadioGroup xb;
	/**
	 * Copied unchanged into each Dsr that save builds; it comes either from the edited Dsr or from
	 * the caller.
	 */
	private String lx;
	/**
	 * Preset for the ssdw field. It is applied before any Dsr values, so an edited Dsr's own ssdw
	 * replaces it.
	 */
	private String ssdwStr = null;
	/**
	 * When set, createView copies its values into the form. save always builds a new Dsr rather
	 * than changing this one.
	 */
	private Dsr dsr = null;
	// 国籍
	private ArrayList<String> gjList, zzmmList, mzList, whcdList;
	private Button save;
	PropertiesUtil pu = new PropertiesUtil();
	
	Map<String, String> gjMap = new HashMap<String, String>();
	/**
	 * Full rows of each resource. showListViewDialog shows MC and stores CODE as the chosen
	 * field's tag.
	 */
	private List<Map<String, String>> countries;
	private List<Map<String, String>> politics;
	private List<Map<String, String>> nations;
	private List<Map<String, String>> cultures;

	/**
	 * A new dialog replaces this on each pick, and the item click dismisses the one most recently
	 * shown.
	 */
	private ListViewDialog listViewDialog;
	final int GJ = 1;
	final int ZZMM = 2;
	final int MZ = 3;
	final int WHCD = 4;

	public DsrxxZrrDialog(Context context) {
		super(context, R.style.MyDialog);
		mContext = context;
	}

	public DsrxxZrrDialog(Context context,
			DialogListener dialogListener, Dsr dsr) {
		super(context, R.style.MyDialog);
		mContext = context;
		listener = dialogListener;
		this.dsr = dsr;
		this.lx = dsr.getLx();
	}

	public DsrxxZrrDialog(Context context, DialogListener listener,
			String ssdw, String lx) {
		super(context, R.style.MyDialog);
		mContext = context;
		this.listener = listener;
		this.ssdwStr = ssdw;
		this.lx = lx;
	}

	/**
	 * When true, save skips the ID, birth date, phone, ethnicity, postcode and education checks.
	 */
	private boolean isbg = false;
	
	public DsrxxZrrDialog(Context context, DialogListener listener,
			String ssdw, String lx, boolean isbg) {
		super(context, R.style.MyDialog);
		mContext = context;
		this.listener = listener;
		this.ssdwStr = ssdw;
		this.lx = lx;
		this.isbg = isbg;
	}
	
	/**
	 * Order matters: getProperties must run before createView, which reads default entries, and
	 * createView before setClick, which attaches listeners to the views that createView finds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_dsrxx);
		getProperties();
		createView();
		setClick();
	}

	private void createView() {
		name = (EditText) findViewById(R.id.dialog_dsrxx_name);
		sfzh = (EditText) findViewById(R.id.dialog_dsrxx_sfzh);
		csrq = (TextView) findViewById(R.id.dialog_dsrxx_csrq);
		csrq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker is created on the first tap, and the same instance is shown again on
				// later taps.
				if (dateks == null) {
					dateks = new DatePickerDailog(mContext,
							findViewById(R.id.container), csrq);
				}
				dateks.show();
			}
		});
		lxdh = (EditText) findViewById(R.id.dialog_dsrxx_lxdh);
		xb = (RadioGroup) findViewById(R.id.dialog_dsrxx_xb);
		gj = (EditText) findViewById(R.id.dialog_dsrxx_gj);
		zzmm = (EditText) findViewById(R.id.dialog_dsrxx_zzmm);
		ssdw = (EditText) findViewById(R.id.dialog_dsrxx_ssdw);
		mz = (EditText) findViewById(R.id.dialog_dsrxx_mz);
		yzbm = (EditText) findViewById(R.id.dialog_dsrxx_yzbm);
		whcd = (EditText) findViewById(R.id.dialog_dsrxx_whcd);
		dz = (EditText) findViewById(R.id.dialog_dsrxx_dz);
		save = (Button) findViewById(R.id.dialog_dsrxx_save);

		if (this.ssdwStr != null) {
			ssdw.setText(ssdwStr);
		}
		if (dsr != null) {
			// 回显信息
			name.setText(dsr.getName());
			sfzh.setText(dsr.getSfzh());
			csrq.setText(dsr.getCsrq());
			lxdh.setText(dsr.getLxdh());
			// Only the exact values 男性 and 女性 select a button; any other value leaves the group as
			// the layout sets it.
			if (dsr.getXb() != null) {
				if (dsr.getXb().equals("男性")) {
					xb.check(R.id.dialog_dsrxx_xb_nan);
				} else if(dsr.getXb().equals("女性")){
					xb.check(R.id.dialog_dsrxx_xb_nv);
				}
			}
			gj.setText(dsr.getGj());
			zzmm.setText(dsr.getZzmm());
			ssdw.setText(dsr.getSsdw());
			mz.setText(dsr.getMz());
			yzbm.setText(dsr.getYzbm());
			whcd.setText(dsr.getWhcd());
			dz.setText(dsr.getDz());
		} else {
			// New entries default to the first item of the nationality, political status and
			// ethnicity lists. Education, gender and the other fields stay as the layout sets
			// them.
			gj.setText(gjList.get(0));
			zzmm.setText(zzmmList.get(0));
			mz.setText(mzList.get(0));
		}
	}

	private DatePickerDailog dateks;

	private void setClick() {
		// 保存
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog closes only after every check passes and the listener has been
				// called. A failed check leaves it open with a toast.
				if (save()) {
					DsrxxZrrDialog.this.dismiss();
				}
			}
		});
		gj.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Only the finger-up event opens the picker. Returning true consumes every touch,
				// so the field's own touch handling does not run.
				if (arg1.getAction() == MotionEvent.ACTION_UP) {
					showListViewDialog(gj, countries);
				}
				return true;
			}
		});
		zzmm.setOnTouchListener( new View.OnTouchListener() {
			 @Override
			 public boolean onTouch(View arg0, MotionEvent arg1) {
			 if (arg1.getAction() == MotionEvent.ACTION_UP) {
			 showListViewDialog(zzmm, politics);
			 }
			 return true;
			 }
			 });
		mz.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_UP) {
					showListViewDialog(mz, nations);
				}
				return true;
			}
		});
		whcd.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_UP) {
					showListViewDialog(whcd, cultures);
				}
				return true;
			}
		});
		sfzh.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				// Runs when the ID field loses focus. Any length other than 15 or 18 makes
				// getBirth return an empty string, which clears the birth date. An 18-character
				// number whose characters 6 to 13 are 19900101 gives 1990-01-01.
				if (false == arg1) {
					String sfzhm = sfzh.getText().toString();
					String birth = getBirth(sfzhm);
					csrq.setText(birth);
				}
			}
		});

	}
	
	/**
	 * Derives "yyyy-MM-dd" from an ID number, or "" for any length other than 15 or 18. In a
	 * 15-digit number, characters 6-7 hold a two-digit year: "05" becomes 2005 and "85" becomes
	 * 1985. Month is at 8-9 and day at 10-11. In an 18-digit number the year is at 6-9, the month
	 * at 10-11 and the day at 12-13. A 15-character number without digits at 6-7 gives "".
	 */
	private String getBirth(String sfzhm){
		String birth = "";
		if( sfzhm != ""){
			if( sfzhm.length() == 15 && sfzhm.substring(6, 8).matches("\\d\\d") ){
				String last = sfzhm.substring(14);
				birth = String.valueOf(sfzhm.charAt(6)) + sfzhm.charAt(7);
				// The cutoff is 10: "09" gives 2009, and "10" gives 1910.
				if(Integer.parseInt(birth) < 10){
					birth = "20" + birth;
				}else{
					birth = "19" + birth;
				}
				birth = birth + "-" + sfzhm.charAt(8) + sfzhm.charAt(9) + "-" + sfzhm.charAt(10) + sfzhm.charAt(11);
			}else if( sfzhm.length() == 18){
				String last = sfzhm.substring(16, 17);
				birth = String.valueOf(sfzhm.charAt(6)) + sfzhm.charAt(7) + sfzhm.charAt(8) + sfzhm.charAt(9);
				birth = birth + "-" + sfzhm.charAt(10) + sfzhm.charAt(11) + "-" + sfzhm.charAt(12) + sfzhm.charAt(13);				
			}
		}
		return birth;
	}

	/**
	 * Each raw file is read twice: once for its MC names alone and once for its full rows.
	 */
	private void getProperties() {
		// 国籍下拉列表
		gjList = pu.getPropertiesList(
				mContext.getResources().openRawResource(R.raw.country), "ITEM", "MC");
		zzmmList = pu.getPropertiesList(mContext.getResources().openRawResource(R.raw.politics), "ITEM", "MC");
		mzList = pu.getPropertiesList(mContext.getResources().openRawResource(R.raw.nation), "ITEM", "MC");
		// 文化程度
		whcdList = pu.getPropertiesList(mContext.getResources().openRawResource(R.raw.culture), "ITEM", "MC");
		
		countries = pu.getPropertiesList(mContext.getResources().openRawResource(R.raw.country));
		politics = pu.getPropertiesList(mContext.getResources().openRawResource(R.raw.politics));
		nations = pu.getPropertiesList(mContext.getResources().openRawResource(R.raw.nation));
		cultures= pu.getPropertiesList(mContext.getResources().openRawResource(R.raw.culture));
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so only one toast shows. Name,
	 * nationality, political status, litigation status and address are always required; the others
	 * are required only when isbg is false.
	 */
	public boolean save() {
		if (isEmpty(name, "姓名不能为空！")) {
			return false;
		}
		if(!isbg){
		// A non-empty string from Util.isChinaIDCard means rejection; an empty result lets the
		// number through.
		if (Util.isChinaIDCard(sfzh.getText().toString()).length() != 0) {
			Toast.makeText(mContext, "身份证格式错误！", Toast.LENGTH_LONG).show();
			return false;
		}}
		if (!isbg && isEmpty(csrq, "出生日期不能为空！")) {
			return false;

		}
		if (!isbg && isEmpty(lxdh, "联系电话不能为空！")) {
			return false;

		}
		if (isEmpty(gj, "国籍不能为空！")) {
			return false;
		}
		if (isEmpty(zzmm, "政治面貌不能为空！")) {
			return false;
		}
		if (isEmpty(ssdw, "诉讼地位不能为空！")) {
			return false;
		}
		if (!isbg && isEmpty(mz, "民族不能为空！")) {
			return false;
		}
		if (!isbg && isEmpty(yzbm, "邮政编码不能为空！")) {
			return false;
		}
		if (!isbg && isEmpty(whcd, "文化程度不能为空！")) {
			return false;
		}
		if (isEmpty(dz, "地址不能为空！")) {
			return false;
		}

		// The gender text is taken from whichever radio button is checked.
		RadioButton xbcheck = (RadioButton) findViewById(xb
				.getCheckedRadioButtonId());

		// The arguments are positional, so their order must match Dsr's constructor. All text is
		// trimmed, and lx comes from the constructor, not from a view.
		Dsr dsr = new Dsr(lx, name.getText().toString().trim(), sfzh.getText()
				.toString().trim(), csrq.getText().toString().trim(), lxdh
				.getText().toString().trim(), xbcheck.getText().toString()
				.trim(), gj.getText().toString().trim(), zzmm.getText()
				.toString().trim(), ssdw.getText().toString().trim(), mz
				.getText().toString().trim(), yzbm.getText().toString().trim(),
				whcd.getText().toString().trim(), dz.getText().toString()
						.trim());

		// The listener receives the new Dsr before the save button handler dismisses the dialog.
		listener.refreshUI(dsr);
		return true;
	}

	/**
	 * Unlike isEmpty, this shows a long toast and moves focus to the empty field.
	 */
	private boolean checkNull(EditText editText, String msg) {
		boolean isNull = false;
		Editable editAble = editText.getText();
		if (editAble == null) {
			Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
			editText.requestFocus();
			isNull = true;
		} else if ("".equals(editAble.toString().trim())) {
			Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
			editText.requestFocus();
			isNull = true;
		}
		return isNull;
	}

	/**
	 * Text made only of whitespace counts as empty. Only a short toast is shown, and focus does
	 * not move.
	 */
	private boolean isEmpty(EditText editText, String conutent) {
		boolean flag = false;
		if (TextUtils.isEmpty((editText.getText().toString()).trim())) {
			Toast.makeText(mContext, conutent, Toast.LENGTH_SHORT).show();
			flag = true;
		}
		return flag;
	}

	/**
	 * Calls with an EditText resolve to the EditText overload because it is more specific, so csrq
	 * is the only view that reaches this one.
	 */
	private boolean isEmpty(TextView editText, String conutent) {
		boolean flag = false;
		if (TextUtils.isEmpty((editText.getText().toString()).trim())) {
			Toast.makeText(mContext, conutent, Toast.LENGTH_SHORT).show();
			flag = true;
		}
		return flag;
	}
	
	/**
	 * The chosen row's CODE becomes the field's tag and its MC the field's text. A null or empty
	 * list shows a toast instead of a dialog.
	 */
	public void showListViewDialog(final EditText parentView, final List<Map<String, String>> data) {
		if (data != null && !data.isEmpty()) {
			final SimpleAdapter adapter = new SimpleAdapter( mContext, data, R.layout.dialog_list_item, new String[] { "MC" },
					new int[] { R.id.itemName });
			AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View itemView,
						int position, long arg3) {
					Map<String, String> map = data.get(position);
					// The tag keeps the code next to the shown name, but save reads only the text.
					parentView.setTag(map.get("CODE"));
					parentView.setText(map.get("MC"));
					listViewDialog.dismiss();
				}
			};
			listViewDialog = new ListViewDialog(mContext,adapter,listener);
			listViewDialog.show();
		} else {
			Toast.makeText(mContext, "没有数据", Toast.LENGTH_LONG).show();
		}
	}

}
