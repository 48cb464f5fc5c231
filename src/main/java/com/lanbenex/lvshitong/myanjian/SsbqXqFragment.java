/*
 * Shows one detail record, fetched by the lsh and xh argument strings, and lists downloadable
 * attachment rows beneath it. onCreateView reads the arguments, binds the views and starts a
 * worker thread. That thread waits until the host window has focus, posts message 0 to show the
 * progress dialog, calls MyanjianService.getSsbqDetial, and posts the result as message 2. The
 * main-thread handler then dismisses the dialog and either fills the views through setData or
 * toasts the returned rtn value. Each attachment row opens a DownloadManager for its own id.
 */
package com.lanbenex.lvshitong.myanjian;

import com.lanbenex.lvshitong.http.Constants;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.http.MyanjianService;
import com.lanbenex.lvshitong.util.CustomProgressDialog;
import com.lanbenex.lvshitong.util.DownloadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SsbqXqFragment extends Fragment implements OnClickListener {
	private String lsh;
	private String xh;
	private CustomProgressDialog dialog;
	private Context mContext;
	/**
	 * Kept from onCreateView so that setData, which runs later in the handler, can inflate
	 * attachment rows.
	 */
	private LayoutInflater inflater;

	private ImageView goback;
	private Button cx;

	private TextView sqr;
	private TextView bsqr;
	private TextView bqlx;
	private TextView cclb;
	private TextView sqje;
	private TextView sqsx;
	private TextView sqcc;
	private TextView djrxm;
	private TextView sqrq;
	private TextView clyj;
	private TextView clr;
	private TextView clrq;
	private TextView ah;
	private LinearLayout wsxx;
	private LinearLayout wstitle;
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	private DownloadManager downloadManager;
	/**
	 * Base address for downloads; each row appends ?ID= and its id, so id 42 gives
	 * Constants.SERVICE_URL + "Download?ID=42".
	 */
	private final String URL = Constants.SERVICE_URL + "Download";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ssbq_xq, container,
				false);
		mContext = getActivity();
		dialog = new CustomProgressDialog(mContext, "数据加载...");
		// getArguments() must be non-null; a missing key makes getString return null, and that
		// null is passed on to the service call.
		lsh = getArguments().getString("lsh");
		xh = getArguments().getString("xh");
		this.inflater = inflater;
		// initView runs before getData so every view field is bound before any handler message can
		// touch it.
		initView(view);
		getData();
		return view;
	}

	private void initView(View view) {
		goback = (ImageView) view.findViewById(R.id.goback);
		goback.setOnClickListener(this);
		cx = (Button) view.findViewById(R.id.cx);
		cx.setOnClickListener(this);

		sqr = (TextView) view.findViewById(R.id.sqr);
		bsqr = (TextView) view.findViewById(R.id.bsqr);
		bqlx = (TextView) view.findViewById(R.id.bqlx);
		cclb = (TextView) view.findViewById(R.id.cclb);
		sqje = (TextView) view.findViewById(R.id.sqje);
		sqsx = (TextView) view.findViewById(R.id.sqsx);
		sqcc = (TextView) view.findViewById(R.id.sqcc);
		djrxm = (TextView) view.findViewById(R.id.djrxm);
		sqrq = (TextView) view.findViewById(R.id.sqrq);
		clyj = (TextView) view.findViewById(R.id.clyj);
		clr = (TextView) view.findViewById(R.id.clr);
		clrq = (TextView) view.findViewById(R.id.clrq);
		ah = (TextView) view.findViewById(R.id.ah);
		wsxx = (LinearLayout) view.findViewById(R.id.wsxx);
		wstitle = (LinearLayout) view.findViewById(R.id.wstitle);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			getActivity().getFragmentManager().popBackStack();
			break;
		case R.id.cx:
			// revocation is currently not allowed, only a notice is shown
			mHandler.sendEmptyMessage(8);
			break;
		}
	}

	private void getData() {
		Thread getData = new Thread() {
			@Override
			public void run() {
				// Polls every 100 ms until the activity window has focus, so the dialog and
				// request start only once the screen is in front; if the fragment loses its
				// activity meanwhile, the thread returns without requesting anything.
				while (!((Activity) mContext).hasWindowFocus()) {
					if (getActivity() == null) {
						return;
					}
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
				// The blocking service call runs on this worker thread; its map result travels to
				// the main thread as msg.obj.
				msg.obj = myanjianService.getSsbqDetial(lsh, xh);
				mHandler.sendMessage(msg);
			}
		};
		getData.start();
	}

	private void doCx() {
		Thread cxThread = new Thread() {

			public void run() {

				while (!((Activity) mContext).hasWindowFocus()) {
					try {
						Thread.currentThread().sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				mHandler.sendEmptyMessage(0);
				MyanjianService myanjianService = new MyanjianService(mContext);
				Message msg = new Message();
				msg.what = 3;
				msg.obj = myanjianService.submitSsbq("unnecessary", lsh, xh, "",
						"", "", "", "", "unnecessary", "", "", "",
						"unnecessary", "", "03");
				mHandler.sendMessage(msg);
			}
		};
		cxThread.start();
	}

	/**
	 * Bound to the looper of the thread that creates the fragment, so dialog and view updates run
	 * there: 0 shows the dialog, 2 handles the detail result, and 8 shows the not-allowed notice.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0: {
				// loading started
				dialog.show();
				break;
			}
			case 2: {
				// detail result arrived
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Map<String, Object> rst = (Map<String, Object>) msg.obj;
				// Only the exact string "success" in rtn counts as success; any other rtn value
				// becomes the toast text.
				if ("success".equals(rst.get("rtn"))) {
					setData(rst);
				} else {
					Toast.makeText(mContext, rst.get("rtn").toString(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case 8: {
				Toast.makeText(mContext, "暂不允许撤销操作", Toast.LENGTH_SHORT).show();
				break;
			}
			}
		}
	};

	private void setData(Map<String, Object> rst) {
		// bqxx holds the flat text fields, and each key is copied into the TextView of the same
		// name.
		Map<String, String> bqxx = (Map<String, String>) rst.get("bqxx");
		ah.setText(bqxx.get("ah"));
		sqr.setText(bqxx.get("sqr"));
		bsqr.setText(bqxx.get("bsqr"));
		bqlx.setText(bqxx.get("bqlx"));
		cclb.setText(bqxx.get("cclb"));
		sqje.setText(bqxx.get("sqje"));
		sqsx.setText(bqxx.get("sqsx"));
		sqcc.setText(bqxx.get("sqcc"));
		djrxm.setText(bqxx.get("djrxm"));
		sqrq.setText(bqxx.get("sqrq"));
		clyj.setText(bqxx.get("clyj"));
		clr.setText(bqxx.get("clr"));
		clrq.setText(bqxx.get("clrq"));
		
		Map<String, String> sqs = (Map<String, String>) rst.get("sqs");

		// The application-document row is added only when sqs exists and carries an id; id and
		// text are captured as finals for the click listener, and id is also stored as the text
		// view's tag.
		if (sqs != null && sqs.get("id") != null) {
			View view = inflater.inflate(R.layout.ssbq_add_ws, null);
			final String id = sqs.get("id");
			final String text = sqs.get("text");
			((TextView) view.findViewById(R.id.wslx)).setText("申请书：");
			((TextView) view.findViewById(R.id.wstext)).setText(text);
			((TextView) view.findViewById(R.id.wstext)).setTag(id);
			ImageView download = (ImageView) view.findViewById(R.id.download);
			download.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Toast.makeText(mContext, "下载了", Toast.LENGTH_SHORT).show();
					// Each click builds a new DownloadManager for this row's id and stores it in
					// the shared field, replacing any earlier one; the row text is the third
					// argument.
					downloadManager = new DownloadManager(
							mContext, URL + "?ID="
									+ id, text);
					downloadManager.showDownloadDialog();
				}
			});

			wsxx.addView(view);
			wsxx.setVisibility(View.VISIBLE);
			wstitle.setVisibility(View.VISIBLE);
		}

		// Evidence rows come from key "zjclcl" as a list of maps with id and text; with two
		// entries, two rows are added, and each listener captures its own id.
		List<Map<String, String>> zjcl = (List<Map<String, String>>) rst
				.get("zjclcl");

		if (zjcl != null && zjcl.size() > 0) {
			for (Map<String, String> map : zjcl) {
				final String id = map.get("id");
				final String text = map.get("text");
				final View view = inflater.inflate(R.layout.ssbq_add_ws, null);
				((TextView) view.findViewById(R.id.wslx)).setText("证据材料：");
				((TextView) view.findViewById(R.id.wstext)).setText(text);

				((TextView) view.findViewById(R.id.wstext)).setTag(id);
				ImageView download = (ImageView) view.findViewById(R.id.download);
				download.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Toast.makeText(mContext, "下载了", Toast.LENGTH_SHORT)
								.show();
						downloadManager = new DownloadManager(
								mContext, URL + "?ID="
										+ id, text);
						downloadManager.showDownloadDialog();
					}
				});

				wsxx.addView(view);
			}
			// The section and its title become visible only when a row was added, either here or
			// for the application document above.
			wsxx.setVisibility(View.VISIBLE);
			wstitle.setVisibility(View.VISIBLE);
		}
	}
}
