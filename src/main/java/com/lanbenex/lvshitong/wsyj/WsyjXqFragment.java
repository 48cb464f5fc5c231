/*
 * Shows the details of one objection record, named by the lsh and xh fragment arguments, and lets
 * the user withdraw it while it is still pending. loadData fetches the record on a worker thread
 * and hands the result to the handler, which fills the views on the main thread. The handler also
 * stores ah and sqrdm in fields so that a later repeal request can send them back. Each attachment
 * in the result becomes a clickable row that opens a download for that item. Both requests show
 * the same progress dialog, and the handler only applies a reply while that dialog is still
 * showing.
 */
package com.lanbenex.lvshitong.wsyj;

import com.lanbenex.lvshitong.http.Constants;

import android.app.Fragment;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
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
import com.lanbenex.lvshitong.http.WsyjService;
import com.lanbenex.lvshitong.util.CustomProgressDialog;
import com.lanbenex.lvshitong.util.DBManager4Init;
import com.lanbenex.lvshitong.util.DownloadManager;
import com.lanbenex.lvshitong.util.Util;

import java.util.List;
import java.util.Map;

/**
 * 文书异议详情界面
 * 
 */
public class WsyjXqFragment extends Fragment {

	private Context mContext;
	private CustomProgressDialog dialog;
	private ImageView back;
	private Button repeal;
	private TextView ahTV; // 案号
	private TextView fymcTV; // 法院名称
	private TextView cbrTV; // 承办人
	private TextView ztTV; // 状态
	private TextView sqnrTV; // 申请内容
	private TextView mudeTV; // 目的
	private TextView scrqTV; // 申请时间
	private TextView sqrxmTV;
	private String lsh;// 案件流水号
	private String xh;// 文书序号
	/**
	 * Filled from the loaded detail in the handler and sent with the repeal request, so it stays
	 * null until the first load has been applied.
	 */
	private String sqrdm;
	private String ah;
	private LayoutInflater inflater;
	/**
	 * Container that addCl appends one inflated row to for each attachment.
	 */
	private LinearLayout jz_layout;
	/**
	 * Replaced with a new manager on every attachment click.
	 */
	private DownloadManager download;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wsyj_xq, container,
				false);
		mContext = getActivity();
		// Kept because addCl inflates its rows later, when the load reply arrives.
		this.inflater = inflater;
		// lsh and xh identify the record for the detail request, the repeal request and every
		// download URL.
		Bundle bundle = getArguments();
		lsh = bundle.getString("lsh");
		xh = bundle.getString("xh");
		dialog = new CustomProgressDialog(mContext, "数据加载...");
		back = (ImageView) view.findViewById(R.id.goback);
		ahTV = (TextView) view.findViewById(R.id.ah);
		fymcTV = (TextView) view.findViewById(R.id.fymc);
		cbrTV = (TextView) view.findViewById(R.id.cbr);
		sqnrTV = (TextView) view.findViewById(R.id.sqnr);
		mudeTV = (TextView) view.findViewById(R.id.mude);
		sqrxmTV = (TextView) view.findViewById(R.id.sqrxm);
		ztTV = (TextView) view.findViewById(R.id.zt);
		scrqTV = (TextView) view.findViewById(R.id.scrq);
		repeal = (Button) view.findViewById(R.id.repeal);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handler also triggers this after a successful repeal, through
				// back.performClick().
				getActivity().getFragmentManager().popBackStack();
			}
		});
		repeal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the field values as they are at click time; the handler makes this button
				// visible only when the loaded status is "1".
				tjCx(ah, lsh, xh, sqrdm);
			}
		});
		jz_layout = (LinearLayout) view.findViewById(R.id.layout_jz);
		loadData();
		return view;
	}

	/**
	 * 程序页面初始化方法
	 */
	private void loadData() {
		// The dialog stays open until the handler consumes the reply, and the handler uses it as
		// its sign that a request is still outstanding.
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				// The network call runs off the main thread, and the map goes to the handler as
				// what 0 so that views are only touched in handleMessage.
				Map<String, Object> rtn = WsyjService.getWsjyXq(lsh, xh);

				Message msg = new Message();
				msg.what = 0;
				msg.obj = rtn;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 提交撤销
	 */
	private void tjCx(final String ah, final String lsh, final String xh,final String sqrdm) {
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				// Reuses the submission call, filling the unused fields with empty strings and
				// passing the fixed code "03"; the reply arrives as what 1.
				Map<String, String> rtn = WsyjService.wsyjSq(ah, lsh, "", xh,
						"", "", sqrdm, "", "03");

				Message msg = new Message();
				msg.what = 1;
				msg.obj = rtn;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Handles what 0 (detail loaded) and what 1 (repeal reply); any other code is ignored.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			String code, msgstr;
			switch (msg.what) {
			case 0:
				// If the dialog is no longer showing, the reply is dropped entirely and no view is
				// updated.
				if (dialog.isShowing()) {
					dialog.dismiss();
					Map<String, Object> result = (Map<String, Object>) msg.obj;

					msgstr = Util.trimObj(result.get("msg"));
					// An empty msg means success; a non-empty one is shown as a toast and leaves
					// every field unfilled.
					if ("".equals(msgstr)) {
						List<Map<String, String>> clList = (List<Map<String, String>>) result.get("clList");
						ah = Util.trimObj(result.get("ah"));
						ahTV.setText(ah);
						String fydm = Util.trimObj(result.get("fydm"));
						// Looks up the court's display name for fydm in the local database,
						// closing the database right after the single query.
						DBManager4Init dbm = new DBManager4Init(mContext);
						SQLiteDatabase db = dbm.getRDb();
						String fydc = dbm.getFydcByFydm(fydm, db);
						dbm.closeDB(db);
						fymcTV.setText(fydc);
						cbrTV.setText(Util.trimObj(result.get("cbr")));
						sqnrTV.setText(Util.trimObj(result.get("sqnr")));
						sqrdm = Util.trimObj(result.get("sqrdm"));
						mudeTV.setText(Util.trimObj(result.get("mude")));
						sqrxmTV.setText(Util.trimObj(result.get("sqrxm")));
						String zt = Util.trimObj(result.get("zt"));
						// Only "1" counts as pending and reveals the repeal button; any other
						// value, including an empty one, is shown as processed.
						if ("1".equals(zt)) {
							ztTV.setText("待处理");
							repeal.setVisibility(View.VISIBLE);
						} else {
							ztTV.setText("已处理");
						}
						scrqTV.setText(Util.trimObj(result.get("scrq")));
						// Rows are appended to jz_layout, not replacing any rows already there.
						addCl(clList);
					} else {
						Toast.makeText(mContext, msgstr, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 1:
				if (dialog.isShowing()) {
					dialog.dismiss();
					Map<String, Object> result = (Map<String, Object>) msg.obj;
					code = Util.trimObj(result.get("code"));
					// Only the literal "true" counts as success; any other code shows the server's
					// msg and keeps the screen open.
					if ("true".equals(code)) {
						Toast.makeText(mContext, "撤销成功", Toast.LENGTH_LONG)
								.show();
						back.performClick();
					} else {
						Toast.makeText(mContext, Util.trimObj(result.get("msg")), Toast.LENGTH_LONG).show();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * For each attachment map, shows its "text" and downloads by its "id" when tapped; an empty
	 * list adds no rows.
	 */
	private void addCl(List<Map<String, String>> clList) {
		for (Map<String, String> map : clList) {
			// Copied into final locals so the click listener created below can read them.
			final String id = Util.trim(map.get("id"));
			final String text = Util.trim(map.get("text"));
			View view = inflater.inflate(R.layout.fragment_wsyj_xq_cl_item,null, false);
			TextView clm = (TextView) view.findViewById(R.id.clm);
			clm.setText(text);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The URL is built at click time. For example, lsh "A1" and id "5" give
					// SERVICE_URL + "GetWs?LSH=A1&XH=5".
					String url = Constants.SERVICE_URL + "GetWs?LSH=" + lsh + "&XH=" + id;
					download = new DownloadManager(mContext, url,text);
					download.showDownloadDialog();
				}
			});
			jz_layout.addView(view);
		}
	}
}
