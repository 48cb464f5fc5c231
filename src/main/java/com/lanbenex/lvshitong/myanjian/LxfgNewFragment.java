/*
 * Shows a form for a request tied to one case: a case number picked from a drop-down built from
 * the host activity's list, a date from a date picker, and free text. Submitting checks the three
 * fields. A worker thread then waits for the activity window to have focus, posts a message that
 * shows the progress dialog, calls LxfgService.submitLxfgNew and posts its result map back to
 * mHandler, which dismisses the dialog and reports the outcome. The selected case's "lsh" value
 * travels in the case field's view tag from selection to submission. The host must be an
 * LxfgActivity, because its ahs, position, back and changeFragment are used directly.
 */
package com.lanbenex.lvshitong.myanjian;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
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
import com.lanbenex.lvshitong.http.LxfgService;
import com.lanbenex.lvshitong.util.CustomProgressDialog;
import com.lanbenex.lvshitong.util.DropDownWindow;
import com.lanbenex.lvshitong.util.datepicker.DatePickerDailog;

import java.util.List;
import java.util.Map;

public class LxfgNewFragment extends Fragment implements View.OnClickListener {

	private View lxfgview;
	private Context mContext;
	private List<Map<String, String>> ahList;
	private TextView submit;
	private TextView cancel;
	private int y;
	private int m;
	private int d;
	private CustomProgressDialog dialog;
	private SimpleAdapter ahadapter;
	private DropDownWindow ahDropDownWindow;
	/**
	 * Created without a looper, so it handles messages on the thread that constructs the fragment;
	 * the worker in submitLxfg only posts here and leaves all dialog and view work to this
	 * handler.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// What 0 only shows the progress dialog, and returning here skips the super call
			// below.
			case 0:
				dialog.show();
				return;
			case 2:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// What 2 carries the map returned by LxfgService, read through its "code" and
				// "msg" keys.
				Map<String, String> result = (Map<String, String>) msg.obj;
				String code = result.get("code");
				if ("true".equals(code)) {
					Toast.makeText(mContext, "提交成功，正在跳转...",
							Toast.LENGTH_SHORT).show();
				} else if ("false".equals(code)) {
					String rtn = result.get("msg");
					// A "false" code whose msg is exactly "NullPointerException" is reported to
					// the user as a successful submission and the form is cleared; any other msg
					// is shown as the failure reason.
					if ("NullPointerException".equals(rtn)) {
						lxfg_ah.setText("");
						lxfg_rq.setText("");
						lxfg_neirong.setText("");
						Toast.makeText(mContext, "提交成功，请跳转查询...",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, "提交失败，原因为" + rtn,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// A code that is neither "true" nor "false", including a missing one, is only
					// logged: the form is kept and no toast appears.
					Log.e("lxfg_sq错误", "code!=false+true unknown");
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	private ImageView lxfg_sq_goback;
	private Button lxfg_sq_list;
	private EditText lxfg_ah;
	private TextView lxfg_rq;
	private EditText lxfg_neirong;
	private DatePickerDailog datepick;
	private DatePickerDailog datepick2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		lxfgview = inflater.inflate(R.layout.lxfg_sq_fragment, container, false);
		// mContext must be set before initAhList runs below, since that method casts it to
		// LxfgActivity to read the case list.
		mContext = getActivity();
		dialog = new CustomProgressDialog(mContext, "联系法官申请提交中...");
		/** 初始化案号-经办人数据 */
		initAhList();
		inflater.inflate(R.layout.lxfg_sq_fragment, container, false);
		/** 主页面控件 */
		lxfg_sq_goback = (ImageView) lxfgview.findViewById(R.id.lxfg_sq_back);
		lxfg_sq_list = (Button) lxfgview.findViewById(R.id.lxfg_sq_list);
		lxfg_sq_goback.setOnClickListener(this);
		lxfg_sq_list.setOnClickListener(this);
		/** 申请内容相关控件 */
		lxfg_ah = (EditText) lxfgview.findViewById(R.id.lxfg_ah);
		lxfg_rq = (TextView) lxfgview.findViewById(R.id.lxfg_rq);
		lxfg_neirong = (EditText) lxfgview.findViewById(R.id.lxfg_neirong);
		submit = (TextView) lxfgview.findViewById(R.id.lxfg_submit);
		cancel = (TextView) lxfgview.findViewById(R.id.lxfg_cancel);
		lxfg_rq.setOnClickListener(this);
		lxfg_neirong.setOnClickListener(this);
		submit.setOnClickListener(this);
		cancel.setOnClickListener(this);
		/** 案号不可直接编辑，点击时弹出选择窗口 */
		lxfg_ah.setInputType(InputType.TYPE_NULL);
		// 预选传入位置的案件（没有相关案件时不预选）
		if (ahList.size() > 0) {
			// Preselects the entry at the activity's position, which must be a valid index into
			// ahList whenever the list is non-empty; the text shows "ah" and the tag keeps "lsh"
			// for submission.
			Map<String, String> map = ahList.get(((LxfgActivity) mContext).position);
			lxfg_ah.setTag(map.get("lsh"));
			lxfg_ah.setText(map.get("ah"));
		}
		// The popup opens on ACTION_UP only, so once per tap, and returning false lets the field
		// still handle the touch itself.
		lxfg_ah.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showAhPopWindow();
				}
				return false;
			}
		});
		return lxfgview;
	}

	/** 用于选择多个可选项 */
	public void showAhPopWindow() {
		// The window is built once, on first use, with the adapter present at that time; later
		// calls only show it again below the case field.
		if (ahList == null) {
			initAhList();
		}
		if (ahDropDownWindow == null) {
			ahDropDownWindow = new DropDownWindow(mContext,
					(View) lxfg_ah);
			ahDropDownWindow.setAdapter(ahadapter);
			ahDropDownWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The clicked position indexes ahList directly, so the adapter and ahList must
					// hold the same list in the same order, as initAhList sets up.
					Map<String, String> map = ahList.get(position);
					// 设置tag为lsh
					lxfg_ah.setTag(map.get("lsh"));
					lxfg_ah.setText(map.get("ah"));
					ahDropDownWindow.dismiss();
				}
			});
		}
		ahDropDownWindow.showAsDropDown((View) lxfg_ah);
	}

	private void initAhList() {
		// Holds a reference to the activity's list, so the adapter and the activity share one
		// list; each map needs "ah" for display and "lsh" for submission.
		ahList = ((LxfgActivity) mContext).ahs;

		ahadapter = new SimpleAdapter(mContext, ahList,// 数据源
				R.layout.dropdown_item,
				// ListItem的XML实现
				new String[] { "ah"},
				// ListItem的XML文件里面的TextView ID
				new int[] { R.id.itemName });
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lxfg_sq_back:
			Toast.makeText(mContext, "联系法官-sq-back", Toast.LENGTH_SHORT).show();
			((LxfgActivity) mContext).back();
			break;
		case R.id.lxfg_sq_list:
			Toast.makeText(mContext, "联系法官-sq-his", Toast.LENGTH_SHORT).show();
			((LxfgActivity) mContext).changeFragment(LxfgActivity.LIST);
			break;
		case R.id.lxfg_rq:// 预约日期
			Log.e("lxfg_rq", "click");
			// The picker is built once and given lxfg_rq as its target view, whose text the submit
			// check later reads as the date.
			if (datepick2 == null) {
				datepick2 = new DatePickerDailog(mContext,
						lxfgview.findViewById(R.id.lxfg_parentcontainer),
						lxfg_rq);
			}
			datepick2.show();
			break;
		case R.id.lxfg_neirong:
			Toast.makeText(getActivity(), "联系法官-内容编辑", Toast.LENGTH_SHORT).show();
			break;
		case R.id.lxfg_cancel:
			Toast.makeText(getActivity(), "联系法官-cancel", Toast.LENGTH_SHORT)
					.show();
			((LxfgActivity) mContext).back();
			break;
		case R.id.lxfg_submit:
			// Checks run in the order case number, date, content; the first empty one shows its
			// prompt and stops, so at most one toast appears.
			String ah = lxfg_ah.getText().toString().trim();
			String rq = lxfg_rq.getText().toString().trim();
			String neir = lxfg_neirong.getText().toString().trim();
			if ("".equals(ah)) {
				Toast.makeText(mContext, "请选择案号", Toast.LENGTH_SHORT).show();
				break;
			}
			if ("".equals(rq)) {
				Toast.makeText(mContext, "请选择预约日期", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if ("".equals(neir)) {
				Toast.makeText(mContext, "请填写约见内容", Toast.LENGTH_SHORT).show();
				break;
			}
			// The tag is the "lsh" of the chosen case, set together with the text both at
			// preselection and in the drop-down.
			String lsh = (String) lxfg_ah.getTag();
			// The last two arguments are fixed literals passed as czxx and xh.
			submitLxfg(ah, rq, neir, lsh, "01", "xh");
			break;
		default:
			Toast.makeText(getActivity(), "联系法官-sq-1", Toast.LENGTH_SHORT)
					.show();
			break;
		}
	}

	private void submitLxfg(final String ah, final String rq,
			final String neir, final String lsh, final String czxx,
			final String xh) {
		Thread thread = new Thread() {

			@Override
			public void run() {
				// 等待界面获得焦点后再显示进度框
				Activity activity;
				// Polls every 100 ms until the activity window has focus; an interruption is only
				// printed and the loop goes on.
				while ((activity = getActivity()) != null && !activity.isFinishing() && !activity.hasWindowFocus()) {
					try {
						Thread.currentThread().sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Gives up without showing anything if the fragment lost its activity, or the
				// activity started finishing, while waiting.
				if (activity == null || activity.isFinishing()) {
					return;
				}
				// The dialog is shown through the handler before the blocking service call, which
				// runs on this worker thread; the result map then goes back as what 2.
				mHandler.sendEmptyMessage(0);
				LxfgService lxfgService = new LxfgService(
						mContext);
				Message msg = new Message();
				msg.what = 2;
				Map<String, String> rtnlist = lxfgService.submitLxfgNew(ah, rq,
						neir, lsh, czxx, xh);
				msg.obj = rtnlist;
				mHandler.sendMessage(msg);
			}

		};
		thread.start();
	}

}
