/*
 * Shows the detail of one record named by the lsh and xh arguments, plus an optional attachment
 * saved to external storage. onActivityCreated reads the arguments and starts myThread. That
 * thread posts message 1 to show the progress dialog, then either fetches the detail map through
 * DlcService.getClXq as message 0 or, if a key is missing, posts message 3. The handler fills the
 * views via setValue, which turns status codes into labels, writes the attachment under the tdh
 * folder and adds a row that opens it. The cover view is hidden once message 0 or 3 arrives.
 */
package com.lanbenex.lvshitong.myanjian;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.http.DlcService;
import com.lanbenex.lvshitong.util.CustomProgressDialog;
import com.lanbenex.lvshitong.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class SybtyInfoFragment extends Fragment {
	private CustomProgressDialog dialog;
	private Context mContext;

	private DlcService dlcService;

	/**
	 * These stay null unless the arguments hold the key, and myThread checks both before
	 * requesting.
	 */
	private String lsh = null;
	private String xh = null;
	private FileUtils fileUtils = new FileUtils();

	private LayoutInflater inflater;

	// 上头是变量的定义

	// 上部分界面要显示的组件定义
	private TextView ah;
	private TextView tjrq;
	private TextView zt;
	private TextView jsr;
	private TextView jsrq;
	private View cover;
	// 附件
	private LinearLayout cl_layout;

	// 线程要使用到的相关函数及方法
	public class myThread extends Thread {
		/**
		 * Runs off the main thread so the blocking getClXq call happens here; each run posts
		 * message 1 and then one result message.
		 */
		public void run() {
			mHandler.sendEmptyMessage(1);
			Message msg = new Message();
			if (lsh != null && xh != null) {
				msg.what = 0;
				msg.obj = dlcService.getClXq(lsh, xh);
			} else {
				msg.what = 3;
			}
			mHandler.sendMessage(msg);
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0: {
				// detail result arrived
				dialog.dismiss();
				cover.setVisibility(View.GONE);
				HashMap<String, String> temp = (HashMap<String, String>) msg.obj;
				// Three outcomes: a null result toasts an error; a map without code fills the
				// screen; a map with code toasts msg only when code is "false", and any other code
				// leaves the fields empty.
				if (temp == null) {
					Toast.makeText(mContext, "程序异常，无法获取相关数据", Toast.LENGTH_LONG).show();
				} else if (temp.get("code") == null) {
					setValue(temp.get("ah"), temp.get("tjrq"), temp.get("zt"),
							temp.get("jsr"), temp.get("jsrq"),
							temp.get("clmc"), temp.get("clgs"),
							temp.get("clnr"));
				} else {
					String code = temp.get("code");
					if (code.equals("false")) {
						String error = temp.get("msg");
						Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
			case 1: {
				// loading started
				if (!dialog.isShowing()) {
					// 在onviewcreate之后
					View currentView = getView();
					if (currentView != null) {
						dialog.show();
					}
				}
				break;
			}
			case 2: {
				Toast.makeText(getActivity(), "网络连接错误，请稍后再次尝试。",
						Toast.LENGTH_SHORT).show();
				break;
			}
			case 3: {
				// lsh or xh missing
				dialog.dismiss();
				cover.setVisibility(View.GONE);
				Toast.makeText(getActivity(), "流程号，序号获取不完整无法显示详情",
						Toast.LENGTH_SHORT).show();
				break;
			}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		mContext = getActivity();
		dlcService = new DlcService(mContext);

		View view = inflater.inflate(R.layout.fragment_dlc_info, container,
				false);
		dialog = new CustomProgressDialog(mContext, "正在获取数据...");

		initView(view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Arguments are read here, after onCreateView, and the fetch starts only now so the
		// handler always finds bound views.
		if (getArguments().containsKey("lsh")) {
			lsh = getArguments().getString("lsh");
		}
		if (getArguments().containsKey("xh")) {
			xh = getArguments().getString("xh");
		}
		myThread my = new myThread();
		my.start();
		super.onActivityCreated(savedInstanceState);
	}

	private void initView(View view) {
		ah = (TextView) view.findViewById(R.id.tj_xq_ah);
		tjrq = (TextView) view.findViewById(R.id.tj_xq_tjrq);
		zt = (TextView) view.findViewById(R.id.tj_xq_zt);
		jsr = (TextView) view.findViewById(R.id.tj_xq_jsr);
		jsrq = (TextView) view.findViewById(R.id.tj_xq_jsrq);
		cl_layout = (LinearLayout) view.findViewById(R.id.cl_layout);
		cover = view.findViewById(R.id.cover);
	}

	private void setValue(String ahStr, String tjrqStr, String ztStr,
			String jsrStr, String jsrqStr, String clmcStr, String clgsStr,
			String clnr) {
		ah.setText(ahStr);
		tjrq.setText(tjrqStr);
		// Status codes 10, 20, 25, 30 and 90 are replaced by labels; any other value is shown as
		// received, so "40" stays "40".
		if (ztStr.equals("10")) {
			ztStr = "登记";
		} else if (ztStr.equals("20")) {
			ztStr = "待收";
		} else if (ztStr.equals("25")) {
			ztStr = "已阅读";
		} else if (ztStr.equals("30")) {
			ztStr = "已收";
		} else if (ztStr.equals("90")) {
			ztStr = "回退";
		}
		zt.setText(ztStr);
		jsr.setText(jsrStr);
		jsrq.setText(jsrqStr);
		// 附件的处理
		if (clmcStr == null || clmcStr.trim().length() == 0
				|| clgsStr == null || clgsStr.trim().length() == 0) {

		} else {
			// Files go into tdh under external storage, so name "report" with format "pdf" becomes
			// tdh/report.pdf there.
			String path = Environment.getExternalStorageDirectory() + "/tdh/";
			try {
				String fileName = clmcStr + "." + clgsStr;
				// The file is written and listed only when its canonical path stays inside the
				// folder; a name that resolves outside, such as one starting with "../", is
				// skipped with no row and no toast.
				if (isInsideFolder(path, fileName)) {
					fileUtils.write2SDFromInput(path, fileName,
							new ByteArrayInputStream(clnr.getBytes("ISO-8859-1")));
					addCl(fileName);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, "附件保存失败", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Canonical forms resolve ".." and links before the comparison, and the trailing separator
	 * keeps a sibling folder such as tdh2 from passing as inside tdh.
	 */
	private static boolean isInsideFolder(String folder, String name)
			throws IOException {
		File base = new File(folder).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		return target.getPath().startsWith(base.getPath() + File.separator);
	}

	/**
	 * The row click asks FileUtils.openFile for an Intent by the bare name.extension, not the full
	 * path, and starts it.
	 */
	private void addCl(final String clmc) {
		View view = inflater
				.inflate(R.layout.sq_xq_cl_item, null, false);
		TextView clm = (TextView) view.findViewById(R.id.clm);
		clm.setText(clmc);
		ImageView download = (ImageView) view.findViewById(R.id.download);
		download.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = FileUtils.openFile(clmc);
				mContext.startActivity(intent);
			}
		});
		cl_layout.addView(view);
	}
}
