/*
 * Shows the details of one Ssxx record identified by lsh and xh from the fragment arguments.
 * onActivityCreated calls loadData, which fetches the record on a single-thread executor and posts
 * message 272 to mHandler. The handler shows the message area when the record is null, or fills
 * the content area through setValue. A result that arrives while the fragment is not visible is
 * dropped and the reload flag makes onStart fetch again. Each attachment becomes a clickable row
 * that opens a DownloadManager dialog for the download URL with the file code as its ID.
 */
package com.lanbenex.lvshitong.myanjian;

import com.lanbenex.lvshitong.http.Constants;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.entity.Fjcl;
import com.lanbenex.lvshitong.entity.Ssxx;
import com.lanbenex.lvshitong.http.TqssService;
import com.lanbenex.lvshitong.util.CustomProgressDialog;
import com.lanbenex.lvshitong.util.DBManager4Init;
import com.lanbenex.lvshitong.util.DownloadManager;
import com.lanbenex.lvshitong.util.NetworkUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TqssInfoFragment extends Fragment {

	private String TAG = TqssInfoFragment.class.getSimpleName();

	private Context mContext;
	private ImageView back;// 返回按钮
	// 任务管理器
	private ExecutorService executor;
	private CustomProgressDialog dialog;
	private boolean visible;
	/**
	 * Set when a result arrived while hidden; onStart clears it and repeats the fetch.
	 */
	private boolean reload;
	private NetworkUtils networkUtils;
	private LayoutInflater inflater;
	private LinearLayout cl_layout;

	private DownloadManager downloadManager;

	private Button btn;

	private View contentArea;
	private View msgArea;

	private String lsh;
	private String xh;

	private DBManager4Init dbHelper;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 272:
				// Dismissed whether or not the result is used, so the dialog never outlives the
				// request.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (visible) {
					Ssxx ssxx = (Ssxx) msg.obj;
					if (ssxx == null) {
						msgArea.setVisibility(View.VISIBLE);
						contentArea.setVisibility(View.GONE);
					} else {
						contentArea.setVisibility(View.VISIBLE);
						msgArea.setVisibility(View.GONE);
						setValue(ssxx);
					}
				} else {
					reload = true;
				}
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		visible = true;
		dbHelper = new DBManager4Init(getActivity());
		mContext = getActivity();
		// Arguments must exist; a null or empty lsh is caught later in loadData, while xh may be
		// absent.
		lsh = getArguments().getString("lsh");
		xh = getArguments().getString("xh");

		this.inflater = inflater;

		dialog = new CustomProgressDialog(mContext, "加载中...");
		executor = Executors.newSingleThreadExecutor();
		networkUtils = new NetworkUtils(mContext);
		View view = inflater.inflate(R.layout.fragment_tqss_info, container, false);

		contentArea = view.findViewById(R.id.content_area);
		// Both areas stay hidden until the first reply decides which one appears.
		contentArea.setVisibility(View.INVISIBLE);
		msgArea = view.findViewById(R.id.msg_area);
		msgArea.setVisibility(View.INVISIBLE);

		cl_layout = (LinearLayout) view.findViewById(R.id.cl_layout);

		back = (ImageView) view.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((TqssDetailActivity) mContext).back();
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData();
	}

	/**
	 * 控件赋值
	 */
	private void setValue(Ssxx ssxx) {
		// Views are found through getView each time, so this only works after onCreateView has
		// returned its view.
		TextView ahTextView = (TextView) this.getView().findViewById(R.id.ah);
		ahTextView.setText(ssxx.getAh());
		TextView jbfyTextView = (TextView) this.getView().findViewById(R.id.jbfy);
		String fydm = ssxx.getFydm();
		if (fydm != null) {
			// The code is mapped to a name from the local database; if no name is found the text
			// keeps its layout value, and the read handle is closed after each lookup.
			String fymc = dbHelper.getFydcByFydm(fydm, dbHelper.getRDb());
			if (fymc != null) {
				jbfyTextView.setText(fymc);
			}
			dbHelper.closeDB(dbHelper.getRDb());
		}
		TextView ssrTextView = (TextView) this.getView().findViewById(R.id.ssr);
		ssrTextView.setText(ssxx.getSsr());
		TextView larqTextView = (TextView) this.getView().findViewById(R.id.larq);
		larqTextView.setText(ssxx.getTqssrq());
		List<Fjcl> list = ssxx.getClList();
		if (list != null && list.size() > 0) {
			for (Fjcl cl : list) {
				addCl(cl.getName(), cl.getId());
			}
		}

		String clyj = ssxx.getClyj();
		String clr = ssxx.getClr();
		String clsj = ssxx.getClsj();
		// A null or whitespace-only clyj shows the placeholder and hides the reply block;
		// otherwise the reply text, handler and time are filled.
		if (clyj == null || "".equals(clyj.trim())) {
			this.getView().findViewById(R.id.nothing).setVisibility(View.VISIBLE);
			this.getView().findViewById(R.id.hfxx).setVisibility(View.GONE);
		} else {
			this.getView().findViewById(R.id.nothing).setVisibility(View.GONE);
			this.getView().findViewById(R.id.hfxx).setVisibility(View.VISIBLE);
			TextView clyjTextView = (TextView) this.getView().findViewById(R.id.clyj);
			clyjTextView.setText(clyj);

			TextView clrTextView = (TextView) this.getView().findViewById(R.id.clr);
			clrTextView.setText(clr);

			TextView clsjTextView = (TextView) this.getView().findViewById(R.id.clsj);
			clsjTextView.setText(clsj);
		}
	}

	/** 生成附件控件并赋值 */
	private void addCl(final String fileName, final String fileCode) {
		View view = inflater.inflate(R.layout.sq_xq_cl_item_small, null, false);
		TextView clm = (TextView) view.findViewById(R.id.clm);
		clm.setText(fileName);
		// The tag keeps the file code on the view, while the click handler uses the captured
		// fileCode.
		clm.setTag(fileCode);
		clm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Example: file code 12 gives SERVICE_URL + "Download?ID=12". Each click replaces
				// the downloadManager field.
				downloadManager = new DownloadManager(mContext, URL + "?ID=" + fileCode, fileName);
				downloadManager.showDownloadDialog();
			}
		});
		cl_layout.addView(view);
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		if (networkUtils.isNetworkConnected()) {
			// With no lsh only a toast is shown, no request is made and the areas stay hidden.
			if (lsh == null||"".equals(lsh)) {
				Toast.makeText(mContext, "流水号为空，无法查看详细信息", Toast.LENGTH_SHORT).show();
			} else {
				if (visible) {
					dialog.show();
					executor.execute(new Runnable() {
						@Override
						public void run() {
							Ssxx data = TqssService.getSsxxInfo(lsh,xh);
							// A null result is posted as well, so the handler can switch to the
							// message area.
							mHandler.obtainMessage(272, data).sendToTarget();
						}
					});
				}
			}
		} else {
			networkUtils.openNetwork();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		visible = true;
		// Refetches only when a result was dropped while hidden, not on every start.
		if (reload) {
			reload = false;
			loadData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		visible = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		visible = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		visible = false;
		if (executor != null) {
			executor.shutdown();
		}
	}

	// 附件下载地址
	private final String URL = Constants.SERVICE_URL + "Download";

}
