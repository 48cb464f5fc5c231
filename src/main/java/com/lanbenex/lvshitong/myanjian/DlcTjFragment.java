/*
 * Form for submitting materials against a case. The case number comes from the launching intent's
 * list and can be changed with AhPopWindow. Each attachment comes back from a photo or file
 * browser activity started through UploadDialog and is added as a row in cl_layout, with its file
 * code stored as the row TextView's tag. On submit, getPostXml reads the case and the rows back
 * into a Base64-valued XML document, and myThread posts it with DlcService.ClPost. The result
 * returns to mHandler as message 2. New uploads are offered only while fewer than five rows exist.
 */
package com.lanbenex.lvshitong.myanjian;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.ZhuYeFragment;
import com.lanbenex.lvshitong.http.DlcService;
import com.lanbenex.lvshitong.util.AhPopWindow;
import com.lanbenex.lvshitong.util.FileBrowserActivity;
import com.lanbenex.lvshitong.util.SharedPreferencesService;
import com.lanbenex.lvshitong.util.UploadDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DlcTjFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, UploadDialog.UploadInterface {
	private Context mContext;
	private LinearLayout layout;
	private TextView ah;
	private Button cancel;
	private Button tj;
	private LayoutInflater inflater;
	private UploadDialog dialog;
	private Button upload;
	/**
	 * Index into ahList taken from the intent extra "position"; it selects which case is filled
	 * in.
	 */
	public int position;
	private List<Map<String, String>> ahList;
	private DlcService dlcService;
	/**
	 * Incremented by addCl and lowered when a row is removed with its delete icon.
	 */
	private int limit = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so addCl can inflate attachment rows after onCreateView returns.
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.fragment_dlc_tj, container, false);
		mContext = getActivity();
		dlcService = new DlcService(mContext);
		createView(view);
		return view;
	}

	// 绑定控件并设置监听
	private void createView(View view) {
		ah = (TextView) view.findViewById(R.id.ah);
		cancel = (Button) view.findViewById(R.id.cancel);
		tj = (Button) view.findViewById(R.id.tj);
		upload = (Button) view.findViewById(R.id.btn_upload);
		layout = (LinearLayout) view.findViewById(R.id.cl_layout);
		ah.setOnClickListener(this);
		upload.setOnClickListener(this);
		cancel.setOnClickListener(this);
		tj.setOnClickListener(this);
		// Runs after ah is bound, since it writes the case number and lsh tag into that TextView.
		getIntentData();
	}

	/**
	 * position picks the entry in ahList and defaults to 0. The case number is filled in only when
	 * the list is non-empty, with its lsh as the TextView's tag (AhPopWindow replaces both).
	 */
	private void getIntentData() {
		Intent intent = ((Activity) mContext).getIntent();
		position = intent.getIntExtra("position", 0);
		ahList = (List<Map<String, String>>) intent.getSerializableExtra("ah");
		if (ahList != null && ahList.size() > 0) {
			ah.setText(ahList.get(position).get("ah"));
			ah.setTag(ahList.get(position).get("lsh"));
		}
	}

	// 添加一条已上传的材料
	private void addCl(String fileCode, String fileName) {

		// Each row is inflated without a parent and then added. The delete listener captures this
		// exact view, so it removes its own row whatever position it has reached.
		final View view = inflater.inflate(R.layout.cl_add_item, null, false);
		ImageView delete = (ImageView) view.findViewById(R.id.cl_delete);
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				layout.removeView(view);
				limit--;
			}
		});
		TextView clm = (TextView) view.findViewById(R.id.cl_clm);
		clm.setText(fileName);
		// The file code travels as the tag of the name TextView; getClString reads it from there.
		clm.setTag(fileCode);
		layout.addView(view);

		limit++;
	}

	// 监听器
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Reuses the fragment already registered under the tag "home" or creates one, then adds it
		// with a back-stack entry.
		case R.id.goback:
			FragmentManager fm = getActivity().getFragmentManager();
			ZhuYeFragment fragment = (ZhuYeFragment) fm
					.findFragmentByTag("home");
			if (fragment == null) {
				fragment = new ZhuYeFragment();
			}
			fm.beginTransaction().add(fragment, "home").addToBackStack(null)
					.commit();
			break;

		case R.id.ah:
			// Gets the ah TextView itself so it can replace the shown case number and its lsh tag.
			AhPopWindow ahpop = new AhPopWindow(mContext, ah, ahList);
			ahpop.show();
			break;

		case R.id.cancel:
			((Activity) mContext).finish();
			break;
		case R.id.btn_upload:
			// An UploadDialog is created only if none exists and fewer than 5 materials are
			// attached. Later clicks reuse the same dialog, shown only below the limit.
			if (dialog == null && limit < 5) {
				dialog = new UploadDialog(mContext);
				dialog.setUploadInterface(this);
			}
			if (limit < 5) {
				dialog.show();
			}
			break;

		case R.id.tj:
			// Counts rows in the layout rather than limit; both reflect added and removed rows.
			if(layout.getChildCount()<1){
				Toast.makeText(mContext,"未上传材料不能提交", Toast.LENGTH_SHORT).show();
			}else{
				myThread my = new myThread();
				my.xml = getPostXml();
				my.start();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * xml must be assigned before start(); run() reads it on the new thread.
	 */
	public class myThread extends Thread {
		private String xml;

		@Override
		public void run() {
			mHandler.sendEmptyMessage(3);
			Message msg = new Message();
			msg.what = 2;
			// ClPost runs off the main thread. Its map, or null, is read in handler case 2.
			msg.obj = dlcService.ClPost(xml);
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mContext, AjInfoActivity.class);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only resultCode 1 is handled, for both the photo request (2) and the file request (0);
		// the extras fileCode and fileName become a new row. Any other result adds nothing.
		switch (resultCode) {
		case 1:
			Bundle b = data.getExtras();
			String fileCode = b.getString("fileCode");
			String fileName = b.getString("fileName");
			addCl(fileCode, fileName);
			break;

		default:
			break;
		}
	}

	@Override
	public void upload(int type) {
		if (type == 1) {
			Intent intent = new Intent(mContext, PhotoUploadActivity.class);
			startActivityForResult(intent, 2);
		} else if (type == 2) {
			Intent intent = new Intent(mContext, FileBrowserActivity.class);
			startActivityForResult(intent, 0);
			Toast.makeText(mContext, "浏览文件", Toast.LENGTH_SHORT).show();

		}
		dialog.dismiss();

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops messages that arrive after the fragment has left its activity, since the
			// toasts need getActivity().
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 2:
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				if (map == null) {
					Toast.makeText(getActivity(), "网络连接错误，请稍后再次尝试。",
							Toast.LENGTH_SHORT).show();
				} else {
					// Success means the code value is the string "true"; otherwise the server's
					// msg text is shown.
					if(map.get("code").equals("true")){
					Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT)
							.show();
					}else {
						Toast.makeText(getActivity(), map.get("msg").toString(),
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 4:
				Toast.makeText(getActivity(), "网络连接错误，请稍后再次尝试。",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Every value is Base64-encoded with Base64.DEFAULT, which wraps long output and ends it with
	 * a newline, so each element's text includes that line break. getBytes uses the platform
	 * default charset.
	 */
	private String getPostXml() {
		SharedPreferencesService sps = new SharedPreferencesService(mContext);
		String ahString = ah.getText().toString();// 案号
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		// Submission time in the device's local time zone, e.g. 2015-09-01 10:10:10.
		String date = sdf.format(new Date());
		StringBuilder xml = new StringBuilder(
				"<?xml version=\"1.0\" encoding=\"UTF-8\" ?><data>");
		// lsh and ah both come from the case shown in the TextView: its tag and its text.
		xml.append("<lsh>"
				+ Base64.encodeToString((ah.getTag() == null ? "" : (String) ah.getTag()).getBytes(), Base64.DEFAULT)
				+ "</lsh>");
		xml.append("<ah>" + Base64.encodeToString(ahString.getBytes(), Base64.DEFAULT)
				+ "</ah>");
		xml.append("<tjrdm>"
				+ Base64.encodeToString(sps.getXyyhdm().getBytes(), Base64.DEFAULT)
				+ "</tjrdm>");
		xml.append("<tjrxm>"
				+ Base64.encodeToString(sps.getYhxm().getBytes(), Base64.DEFAULT)
				+ "</tjrxm>");
		xml.append("<tjrq>"
				+ Base64.encodeToString(date.getBytes(), Base64.DEFAULT)
				+ "</tjrq>");
		// Both clzjlb and czxx always carry the fixed value "01".
		xml.append("<clzjlb>"
				+ Base64.encodeToString(("01").getBytes(), Base64.DEFAULT)
				+ "</clzjlb>");
		xml.append("<czxx>" + Base64.encodeToString(("01").getBytes(), Base64.DEFAULT)+"</czxx>");
		xml.append("<fjcl>");
		xml.append(getClString());
		xml.append("</fjcl>");
		xml.append("</data>");
		return xml.toString();
	}

	/**
	 * Emits one self-closing cl element per row, in display order, with the Base64 file code as id
	 * and the Base64 file name as text. Base64 output has no quote characters, so the
	 * single-quoted attributes need no escaping.
	 */
	private String getClString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < layout.getChildCount(); i++) {
			
			TextView clm = (TextView) layout.getChildAt(i).findViewById(
					R.id.cl_clm);
			String fileName = clm.getText().toString();
			String fileCode = (String) clm.getTag();
			sb.append("<cl id='" +  Base64.encodeToString(fileCode.getBytes(), Base64.DEFAULT) + "'" + " text='"
					+ Base64.encodeToString(fileName.getBytes(), Base64.DEFAULT) + "' />");
		}
		return sb.toString();
	}
}
