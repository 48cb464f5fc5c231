/*
 * Shows the details of one evidence-exchange entry, chosen by the lsh and xh arguments that
 * ZjjhActivity.changeToInfo sets. After the view is built, onActivityCreated starts a background
 * thread that calls DlcService.getClXq and posts the result to mHandler. mHandler runs on the
 * thread that created the fragment and fills the text views there. If the reply carries an
 * attachment, its content is written under the external storage directory and a row that opens it
 * is added to cl_layout.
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

public class ZjjhInfoFragment extends Fragment {
	private String lsh = null;
	private String xh = null;
	private DlcService dlcService;
	private Context mContext;
	private final FileUtils fileUtils = new FileUtils();
	private CustomProgressDialog dialog;
	private TextView ah;
	private TextView tjrq;
	private TextView zt;
	private TextView jsr;
	private TextView jsrq;
	private LinearLayout cl_layout;
	private LayoutInflater inflater;
	private View cover;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		this.mContext = getActivity();
		dlcService = new DlcService(mContext);
		View fragment = inflater.inflate(
				R.layout.fragment_dlc_info, container, false);
		dialog = new CustomProgressDialog(mContext, "正在获取数据...");
		initView(fragment);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// A missing key leaves lsh or xh null, which the worker thread reports as message 3
		// instead of making a request.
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

	public class myThread extends Thread {

		public myThread() {

		}

		@Override
		public void run() {
			// Message 1 shows the progress dialog before the blocking network call, and the result
			// is sent afterwards, so the handler always sees 1 before 0 or 3.
			mHandler.sendEmptyMessage(1);
			Message msg = new Message();
			if (lsh == null || xh == null) {
				msg.what = 3;
			} else {
				msg.what = 0;
				msg.obj = dlcService.getClXq(lsh, xh);
			}
			mHandler.sendMessage(msg);
		}

	}

	@SuppressWarnings("unchecked")
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dialog.dismiss();
				cover.setVisibility(View.GONE);
				HashMap<String, String> temp = (HashMap<String, String>) msg.obj;
				if (temp == null) {
					Toast.makeText(mContext, "程序异常，无法获取相关数据",
							Toast.LENGTH_LONG).show();
				} else {
					// A map with no "code" key is treated as a result. When "code" equals "false"
					// the server's "msg" is shown, and any other code value shows nothing.
					if (temp.get("code") == null) {
						setValue(temp.get("ah"), temp.get("tjrq"),
								temp.get("zt"), temp.get("jsr"),
								temp.get("jsrq"), temp.get("clmc"),
								temp.get("clgs"), temp.get("clnr"));
					} else if (temp.get("code").equals("false")) {
						Toast.makeText(mContext, temp.get("msg"),
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			case 1:
				if (!dialog.isShowing()) {
					View view = getView();
					if (view != null) {
						dialog.show();
					}
				}
				break;
			case 2:
				Toast.makeText(getActivity(), "网络连接错误，请稍后再次尝试。",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				dialog.dismiss();
				cover.setVisibility(View.GONE);
				Toast.makeText(getActivity(), "流程号，序号获取不完整无法显示详情",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};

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
		// Server status codes 10, 20, 25, 30 and 90 are turned into labels, and any other value is
		// shown as received.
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
		// An attachment is saved only when both the name (clmc) and the extension (clgs) are
		// non-blank. The file name is built as clmc + "." + clgs, so "a" and "pdf" give "a.pdf".
		if (clmcStr != null && clmcStr.trim().length() != 0 && clgsStr != null && clgsStr.trim().length() != 0) {
			String path = Environment.getExternalStorageDirectory() + "/tdh/";
			try {
				if (!isInsideDir(path, clmcStr + "." + clgsStr)) {
					throw new IllegalArgumentException("文件名无效: " + clmcStr + "." + clgsStr);
				}
				fileUtils.write2SDFromInput(path,
						clmcStr + "." + clgsStr,
						new ByteArrayInputStream(clnr.getBytes("ISO-8859-1")));
				addCl(clmcStr + "." + clgsStr);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, "附件保存失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Both paths are made canonical, which resolves ".." and symbolic links, before the prefix
	 * test, so a name such as "../x" resolves to the parent of dir and returns false. Appending
	 * the separator keeps a sibling such as "/tdh2" from matching "/tdh".
	 */
	private boolean isInsideDir(String dirPath, String fileName) throws IOException {
		File dir = new File(dirPath).getCanonicalFile();
		File target = new File(dir, fileName).getCanonicalFile();
		return target.getPath().startsWith(dir.getPath() + File.separator);
	}

	private void addCl(final String clmc) {
		final View view = inflater.inflate(R.layout.sq_xq_cl_item, null,
				false);
		final TextView clm = (TextView) view.findViewById(R.id.clm);
		clm.setText(clmc);
		ImageView download = (ImageView) view.findViewById(R.id.download);
		download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = FileUtils.openFile(clmc);
				mContext.startActivity(intent);
			}
		});
		cl_layout.addView(view);
	}
}
