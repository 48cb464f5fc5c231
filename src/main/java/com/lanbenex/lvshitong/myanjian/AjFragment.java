/*
 * Shows the user's cases in a filterable list and offers a case-binding form. Checking a radio tab
 * calls changeTab, which either shows the form or starts getData with that tab's type code.
 * getData's worker thread posts message 0 to show the progress dialog, then posts message 2 with
 * the service result, and mHandler applies both on the handler's thread. Pull-to-refresh reloads
 * the type saved in currentTab. A list row opens AjInfoActivity with that row's "lsh" value.
 */
package com.lanbenex.lvshitong.myanjian;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.lanbenex.lvshitong.HomeActivity;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.http.MyanjianService;
import com.lanbenex.lvshitong.new12368.ChatonlineActivity;
import com.lanbenex.lvshitong.util.CustomListView;
import com.lanbenex.lvshitong.util.CustomProgressDialog;
import com.lanbenex.lvshitong.util.SharedPreferencesService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AjFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,
		CustomListView.ILoadListener {

	private ImageView goback;

	private RadioGroup rg;
	private RadioButton all;
	private RadioButton wbj;
	private RadioButton ybj;
	private RadioButton cq;
	private RadioButton wbd;

	private LinearLayout wbdArea;
	private EditText bdbh;
	private EditText bdmm;
	private Button bd;

	private CustomListView list;
	/**
	 * Rows shown by the adapter; only mHandler's message 2 clears and refills it, and onItemClick
	 * reads from it.
	 */
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	private Context mContext;
	private SimpleAdapter adapter;

	private CustomProgressDialog dialog;

	/**
	 * Starts true and is reset in onDestroy, so only the first view built for this instance
	 * auto-selects the "all" tab and triggers a load.
	 */
	private boolean isnew = true;
	/**
	 * Type code of the last list tab, sent again by onRefresh; choosing the binding tab leaves it
	 * unchanged.
	 */
	private String currentTab = "";
	private SharedPreferencesService sps;

	public AjFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_aj, container, false);
		mContext = getActivity();
		sps = new SharedPreferencesService(mContext);
		createView(view);
		isnew = false;
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isnew = true;
	}

	private void createView(View view) {
		rg = (RadioGroup) view.findViewById(R.id.rg);

		// 标签
		all = (RadioButton) view.findViewById(R.id.all);
		wbj = (RadioButton) view.findViewById(R.id.wbj);
		ybj = (RadioButton) view.findViewById(R.id.ybj);
		cq = (RadioButton) view.findViewById(R.id.cq);
		wbd = (RadioButton) view.findViewById(R.id.wbd);

		wbdArea = (LinearLayout) view.findViewById(R.id.wbdArea);
		bdbh = (EditText) view.findViewById(R.id.bdbh);
		bdmm = (EditText) view.findViewById(R.id.bdmm);
		bd = (Button) view.findViewById(R.id.bd);
		list = (CustomListView) view.findViewById(R.id.list);
		list.setLoadListener(this);
		goback = (ImageView) view.findViewById(R.id.goback);

		// The listener is registered before rg.check so that the initial check fires
		// onCheckedChanged and loads the first list.
		rg.setOnCheckedChangeListener(this);
		// 切换TAB标签
		if (isnew) {
			rg.check(R.id.all);
		}
		goback.setOnClickListener(this);

		bd.setOnClickListener(this);

		// Each row map's "fy", "larq", "ah", "dsrc" and "ayms" values fill the matching item views
		// in that order.
		adapter = new SimpleAdapter(mContext, data, R.layout.aj_listitem,
				new String[]{"fy", "larq", "ah", "dsrc", "ayms"}, new int[]{
				R.id.jbfy, R.id.larq, R.id.ah, R.id.dsr, R.id.ay});
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		dialog = new CustomProgressDialog(mContext, "数据加载...");

	}

	/**
	 * ajlx is the type code passed to the service; an empty string is used for the "all" tab.
	 */
	private void getData(final String ajlx) {
		new Thread() {
			public void run() {
				// Polls every 100 ms on the worker thread until the host window has focus, before
				// asking for the dialog. Stops if the fragment is no longer attached.
				Activity activity;
				while ((activity = getActivity()) != null && !activity.hasWindowFocus()) {
					try {
						Thread.currentThread().sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// A null activity here means the fragment was detached while waiting, so nothing
				// is fetched or posted.
				if (activity == null) {
					return;
				}
				// Message 0 is queued before the blocking service call, so the dialog is shown
				// before message 2 arrives and message 2 finds it showing.
				mHandler.sendEmptyMessage(0);
				MyanjianService myanjianService = new MyanjianService(mContext);
				Message msg = new Message();
				msg.what = 2;
				msg.obj = myanjianService.getAnjianList(ajlx);
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Tab ids map to type codes "all"→"", "wbj"→"1", "ybj"→"2", "cq"→"3"; "wbd" fetches nothing
	 * and swaps the list for the binding form.
	 */
	private void changeTab(String tabID) {
		list.hideFooter();
		if ("all".equals(tabID)) {
			getData("");
			list.setVisibility(View.VISIBLE);
			wbdArea.setVisibility(View.GONE);
		}
		if ("wbj".equals(tabID)) {
			getData("1");
			list.setVisibility(View.VISIBLE);
			wbdArea.setVisibility(View.GONE);
		}
		if ("ybj".equals(tabID)) {
			getData("2");
			list.setVisibility(View.VISIBLE);
			wbdArea.setVisibility(View.GONE);
		}
		if ("cq".equals(tabID)) {
			getData("3");
			list.setVisibility(View.VISIBLE);
			wbdArea.setVisibility(View.GONE);
		}
		if ("wbd".equals(tabID)) {
			wbdArea.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
		}
	}

	/**
	 * Empty number or password is reported through messages 8 and 9 without any request; otherwise
	 * the worker posts the service's result as message 4.
	 */
	private void bdAj() {
		final String cxzh = bdbh.getText().toString();
		if ("".equals(cxzh)) {
			mHandler.sendEmptyMessage(8);
		} else {
			final String cxmm = bdmm.getText().toString();
			if ("".equals(cxmm)) {
				mHandler.sendEmptyMessage(9);
			} else {
				new Thread() {
					public void run() {
						// Blocks the worker in 100 ms steps until the host window has focus before
						// showing the dialog.
						while (!getActivity().hasWindowFocus()) {
							try {
								Thread.currentThread().sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						mHandler.sendEmptyMessage(0);
						MyanjianService myanjianService = new MyanjianService(
								mContext);
						Message msg = new Message();
						msg.what = 4;
						msg.obj = myanjianService.bdAnjian(cxzh, cxmm);
						mHandler.sendMessage(msg);
					}
				}.start();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.goback:
				((HomeActivity) getActivity()).backToZhuye();
				break;

			case R.id.all:
				changeTab("all");
				break;
			case R.id.wbj:
				changeTab("wbj");
				break;
			case R.id.ybj:
				changeTab("ybj");
				break;
			case R.id.cq:
				changeTab("cq");
				break;
			case R.id.wbd:
				changeTab("wbd");
				break;
			case R.id.bd:
				Intent intent = new Intent(mContext, ChatonlineActivity.class);
				// The prefilled chat text combines the stored name, ID number and licence number
				// read from SharedPreferencesService.
				intent.putExtra(
						"text",
						"法院系统申请代理案件绑定，代理人："
								+ sps.getYhxm()
								+ "：身份证："
								+ sps.getZjhm()
								+ "；执业证："
								+ sps.getZyzh()
								+ "；代理案号：【（2016）粤01*民初*号】，【原告张*】");
				startActivity(intent);
				break;
			default:
				break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// Row positions are offset by one relative to data, so position 1 reads data.get(0);
		// position 0 and anything past the adapter count are ignored.
		if (position > 0 && position <= adapter.getCount()) {
			Intent intent = new Intent(mContext, AjInfoActivity.class);
			intent.putExtra("lsh", data.get(position - 1).get("lsh"));
			startActivity(intent);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.all:
				// Saved here so onRefresh can repeat the same query; the "wbd" case deliberately
				// leaves it unchanged.
				currentTab = "";
				changeTab("all");
				break;
			case R.id.wbj:
				currentTab = "1";
				changeTab("wbj");
				break;
			case R.id.ybj:
				currentTab = "2";
				changeTab("ybj");
				break;
			case R.id.cq:
				currentTab = "3";
				changeTab("cq");
				break;
			case R.id.wbd:
				changeTab("wbd");
				break;
			default:
				break;
		}
	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the fragment, where the views are touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:// 启动对话框
					dialog.show();
					break;
				case 2:// 案件列表查询
					// A list result is applied only while the dialog is still showing; otherwise
					// it is dropped and the old rows stay.
					if (dialog.isShowing()) {
						dialog.dismiss();
						list.setOver(true);
						// Rows are cleared and the adapter notified first, so an empty or failed
						// result leaves the list empty with a message.
						data.clear();
						adapter.notifyDataSetChanged();
						@SuppressWarnings("unchecked")
						Map<String, Object> map = (Map<String, Object>) msg.obj;
						// Success needs both rtn equal to "success" and a non-empty ajList; an
						// empty list is shown as "no data" just like a failure.
						if ("success".equals(map.get("rtn"))
								&& ((List<Map<String, String>>) map.get("ajList"))
								.size() > 0) {
							list.reflashComplete();
							data.addAll((List<Map<String, String>>) map
									.get("ajList"));
							adapter.notifyDataSetChanged();
						} else {
							list.reflashComplete();
							list.setMsg("没有加载到数据", true);
						}
					}
					break;
				case 3:// 上拉加载完毕后
					// Pagination is not implemented: load-more always ends at once with a
					// "finished" footer.
					list.setOver(true);
					list.loadComplete();
					list.setMsg("数据加载完毕", true);
					break;
				case 4:
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					@SuppressWarnings("unchecked")
					Map<String, String> rst = (Map<String, String>) msg.obj;
					// Both outcomes toast the service's "msg"; only a "true" code clears the two
					// input fields.
					if ("true".equals(rst.get("code"))) {
						Toast.makeText(mContext, rst.get("msg"),
								Toast.LENGTH_SHORT).show();
						bdbh.setText("");
						bdmm.setText("");
					} else {
						Toast.makeText(mContext, rst.get("msg"),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 8:// 案件查询编号为空
					Toast.makeText(mContext, "案件查询编号不能为空！",
							Toast.LENGTH_SHORT).show();
					break;
				case 9:// 案件查询密码为空
					Toast.makeText(mContext, "案件查询密码不能为空！",
							Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	@Override
	public void onRefresh() {
		// Re-enables loading and resets the footer text before reloading the current tab from
		// scratch.
		list.setOver(false);
		list.setMsg("加载更多数据...", false);
		getData(currentTab);
	}

	@Override
	public void onLoadMore() {
		mHandler.sendEmptyMessage(3);
	}

}
