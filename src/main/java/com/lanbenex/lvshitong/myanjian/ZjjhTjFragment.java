/*
 * A fragment that submits attached files for a case chosen from a list in the host Activity's
 * intent, as an XML document whose values are Base64-encoded. onCreateView inflates the layout,
 * and createView wires the buttons and then reads the intent. The upload button opens an
 * UploadDialog whose callback starts a picker activity; a result code of 1 adds a removable row
 * through addCl. The submit button builds the XML on the UI thread with getPostXml, which reads
 * the rows back in getClString. A myThread then posts the XML through DlcService, and mHandler
 * shows the outcome as a toast.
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

public class ZjjhTjFragment extends Fragment implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener,
		UploadDialog.UploadInterface {

	/**
	 * Shows the chosen case's ah text, and its tag holds the matching lsh; getPostXml reads both.
	 */
	private TextView ah;
	private Button cancel, tj;
	private Button upload;
	/**
	 * Created on the first upload click that is allowed, then reused for later clicks.
	 */
	private UploadDialog dialog;
	private LinearLayout layout;
	private Context mContext;
	private DlcService dlcService;
	/**
	 * Kept from onCreateView so addCl can inflate rows long after creation.
	 */
	private LayoutInflater inflater;
	/**
	 * Counts rows added by addCl. Removing a row through its delete icon lowers it.
	 */
	private int limit = 0;
	public int position;
	/**
	 * Maps with keys ah and lsh taken from the intent; the same list is handed to AhPopWindow.
	 */
	private List<Map<String, String>> ahList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.fragment_dlc_tj, container, false);
		// This is the host Activity; getIntentData and the cancel button cast it to Activity.
		mContext = this.getActivity();
		dlcService = new DlcService(mContext);
		createView(view);
		return view;
	}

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
		// Runs after the views are found because it writes into ah.
		getIntentData();
	}

	@SuppressWarnings("unchecked")
	private void getIntentData() {
		// Reads the extras of the hosting Activity, not fragment arguments.
		Intent intent = ((Activity) mContext).getIntent();
		// Defaults to 0. It picks the case shown first, whose ah and lsh go into the TextView's
		// text and tag, so it must be within the list's range.
		position = intent.getIntExtra("position", 0);
		ahList = (List<Map<String, String>>) intent.getSerializableExtra("ah");
		// On a null or empty list ah keeps its layout text and a null tag, which getPostXml
		// encodes as an empty lsh.
		if (ahList != null && ahList.size() > 0) {
			ah.setText(ahList.get(position).get("ah"));
			ah.setTag(ahList.get(position).get("lsh"));
		}
	}

	/**
	 * Each row stores the file name as text and the file code as tag on cl_clm, which getClString
	 * reads back. The delete listener captures its own row, so it removes exactly that row and
	 * lowers limit, keeping limit equal to the number of rows.
	 */
	private void addCl(String fileCode, String fileName) {
		// Inflated with no root, so layout.addView supplies the layout params.
		final View view = this.inflater.inflate(R.layout.cl_add_item, null,
				false);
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
		clm.setTag(fileCode);
		layout.addView(view);
		limit++;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			FragmentManager fm = this.getActivity().getFragmentManager();
			// Reuses a ZhuYeFragment already registered under "home" if there is one; otherwise it
			// creates a new one.
			ZhuYeFragment newContent = (ZhuYeFragment) fm
					.findFragmentByTag("home");
			if (newContent == null)
				newContent = new ZhuYeFragment();
			fm.beginTransaction().add(newContent, "home").addToBackStack(null)
					.commit();
			break;
		case R.id.ah:
			AhPopWindow ahpop = new AhPopWindow(mContext, ah, ahList);
			ahpop.show();
			break;
		case R.id.cancel:
			((Activity) mContext).finish();
			break;
		// Both checks use limit, so once five rows exist the click does nothing. Example: after
		// five addCl calls limit is 5 and no dialog appears; deleting one row brings it to 4 and
		// the dialog shows again.
		case R.id.btn_upload:
			if (dialog == null && limit < 5) {
				dialog = new UploadDialog(mContext);
				dialog.setUploadInterface(this);
			}
			if (limit < 5)
				dialog.show();
			break;
		case R.id.tj:
			// The XML is built here on the UI thread because it reads views, and xml is set before
			// start() so the thread sees it.
			myThread my = new myThread();
			my.xml = getPostXml();
			my.start();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mContext, AjInfoActivity.class);
		this.startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode, so photo (request 2) and file (request 0)
		// results are handled alike.
		switch (resultCode) {
		case 1:
			Bundle bundle = data.getExtras();
			String fileCode = bundle.getString("fileCode");
			String fileName = bundle.getString("fileName");
			// 把选中的文件名字 和 code编码添加到布局当中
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

	private String getPostXml() {
		SharedPreferencesService sps = new SharedPreferencesService(mContext);
		String ahString = ah.getText().toString();
		// Formats the submit time in the device's local time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sdf.format(new Date());
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>").append("<data>");
		// Android's Base64.DEFAULT wraps lines and ends the output with a newline, so every
		// element's text ends with one.
		sb.append("<lsh>").append(Base64.encodeToString((ah.getTag() == null ? "" : (String) ah.getTag()).getBytes(),Base64.DEFAULT)).append("</lsh>");
		sb.append("<ah>").append(Base64.encodeToString(ahString.getBytes(),Base64.DEFAULT)).append("</ah>");
		sb.append("<tjrdm>").append(Base64.encodeToString(sps.getXyyhdm().getBytes(),Base64.DEFAULT)).append("</tjrdm>");
		sb.append("<tjrxm>").append(Base64.encodeToString(sps.getYhxm().getBytes(),Base64.DEFAULT)).append("</tjrxm>");
		sb.append("<tjrq>").append(Base64.encodeToString(date.getBytes(),Base64.DEFAULT)).append("</tjrq>");
		// Fixed values, sent the same on every submit.
		sb.append("<clzjlb>").append(Base64.encodeToString("03".getBytes(),Base64.DEFAULT)).append("</clzjlb>");
		sb.append("<czxx>").append(Base64.encodeToString("01".getBytes(),Base64.DEFAULT)).append("</czxx>");
		sb.append("<fjcl>").append(getClString());
		sb.append("</fjcl>");
		sb.append("</data>");
		return sb.toString();
	}

	/**
	 * Walks every child of layout in order and expects each one to have cl_clm with a String tag.
	 * With no rows it returns an empty string, leaving fjcl empty. Base64 output has no quote
	 * characters, so the single-quoted attributes stay intact.
	 */
	private String getClString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < layout.getChildCount(); i++) {
			View view = layout.getChildAt(i);
			TextView clm = (TextView) view.findViewById(R.id.cl_clm);
			String fileName = clm.getText().toString();
			String fileCode = (String) clm.getTag();
			sb.append("<cl id='").append(Base64.encodeToString(fileCode.getBytes(),Base64.DEFAULT)).append("'")
					.append(" text='").append(Base64.encodeToString(fileName.getBytes(),Base64.DEFAULT)).append("' />");
		}
		return sb.toString();
	}

	/**
	 * Sends what=3 first and then what=2 with the result; mHandler has no case for 3, so only the
	 * second message shows anything.
	 */
	public class myThread extends Thread {
		private String xml;

		public void run() {
			mHandler.sendEmptyMessage(3);
			Message msg = new Message();
			msg.what = 2;
			// Blocks this thread until DlcService returns a map, or null, which the handler
			// reports as a network error.
			msg.obj = dlcService.ClPost(xml);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Created during field initialization with the no-argument constructor, so it binds to the
	 * Looper of the thread that constructs the fragment.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Drops the result once the fragment is detached, because the toasts need
			// getActivity() as their context.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 4:
				Toast.makeText(ZjjhTjFragment.this.getActivity(), "网络连接错误，请稍后再次尝试。",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				if (map == null) {
					Toast.makeText(ZjjhTjFragment.this.getActivity(),
							"网络连接错误，请稍后再次尝试。", Toast.LENGTH_SHORT).show();
				} else {
					// The code value must be the string "true" for success; otherwise the server's
					// msg is shown.
					if (map.get("code").equals("true")) {
						Toast.makeText(ZjjhTjFragment.this.getActivity(),
								"提交成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ZjjhTjFragment.this.getActivity(),
								map.get("msg").toString(), Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			}
		}
	};
}
