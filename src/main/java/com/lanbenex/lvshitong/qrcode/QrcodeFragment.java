/*
 * Shows the current user's QR code: text fetched from QrcodeService on a worker thread comes back
 * through a Handler, is cleaned, cached in static fields and drawn as a bitmap by EncodingHandler.
 * Because codeInfo and codeOwner are static, the cache outlives each fragment instance, and
 * onCreateView redraws it only when it was fetched for the same xyyhdm. The progress dialog opened
 * by getQrcodeInfo is closed by the handler when the result message arrives.
 */
package com.lanbenex.lvshitong.qrcode;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.HomeActivity;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.http.QrcodeService;
import com.lanbenex.lvshitong.util.CustomProgressDialog;
import com.lanbenex.lvshitong.util.SharedPreferencesService;
import com.lanbenex.lvshitong.util.Util;

import java.util.Map;

@SuppressLint("HandlerLeak")
public class QrcodeFragment extends Fragment {
	private ImageView qr_image;
	private TextView generateTv;  // 生成按钮
	private CustomProgressDialog dialog;
	private ImageView goback;
	private Context mContext;
	/**
	 * Cleaned code text shared by every instance of this fragment; empty means nothing usable is
	 * cached.
	 */
	private static String codeInfo = "";
	/** The xyyhdm of the user the cached codeInfo was fetched for. */
	private static String codeOwner = "";
	private SharedPreferencesService sps;
	private String xyyhdm = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_qrcode, container, false);
		mContext = this.getActivity();
		sps = new SharedPreferencesService(mContext);
		xyyhdm = sps.getXyyhdm();
		dialog = new CustomProgressDialog(mContext, "远程获取二维码信息...");
		qr_image = (ImageView) view.findViewById(R.id.qr_image);
		generateTv = (TextView) view.findViewById(R.id.generate);
		goback = (ImageView) view.findViewById(R.id.goback);
		generateTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getQrcodeInfo();
			}
		});
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomeActivity)getActivity()).backToZhuye();
			}
		});
		// Only the first view creation for a user hits the network; later ones redraw the cached
		// code, and the generate button always refetches.
		if("".equals(codeInfo) || !TextUtils.equals(codeOwner, xyyhdm)){
			getQrcodeInfo();
		}else{
			generateQrcode(codeInfo);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	// Handler，用于异步处理
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before msg.what is checked, so the dialog opened in getQrcodeInfo closes
			// for any result, not only a successful one.
			dialog.dismiss();
			switch (msg.what) {
			// 业务信息提交成功
			case 1:
				Map<String, String> datamap = (Map<String, String>) msg.obj;
				String flag = Util.trimObj(datamap.get("code"));
				if("true".equals(flag)){
					codeInfo = Util.trimObj(datamap.get("ewm"));
					// Spaces and line breaks are stripped so the encoded text is one unbroken
					// string.
					codeInfo = codeInfo.replaceAll(" ","").replaceAll("\n", "").toString();
					// Storing the owner with the text lets onCreateView refetch when a different
					// user opens the screen.
					codeOwner = xyyhdm;
					generateQrcode(codeInfo);
					Toast.makeText(mContext, "二维码获取成功，一分钟后生效！", Toast.LENGTH_SHORT).show();
				}else {
					// On failure the server's msg (or jgsm when the request failed) is shown and
					// the previous code stays on screen.
					String msgval = Util.trimObj(datamap.get("msg"));
					Toast.makeText(mContext, "".equals(msgval) ? Util.trimObj(datamap.get("jgsm")) : msgval, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows the dialog, then makes the network call off the main thread; the result comes back as
	 * message 1 to handler, which runs on the looper of the thread that built this fragment.
	 */
	public void getQrcodeInfo(){
		dialog.show();
		new Thread(){
			public void run() {
				// xyyhdm and dialog are set in onCreateView, so this must only run after the view
				// is created.
				Map<String, String> map = QrcodeService.getCodeInfo(xyyhdm, "440100", "其他");
				Message m = new Message();
				m.what = 1;
				m.obj = map;
				handler.sendMessage(m);
			};
		}.start();
	}
	
	public void generateQrcode(String codeInfo){
		try {
			DisplayMetrics metric = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
	        float density  = metric.density;
	        // Keeps the code 230 density-independent pixels wide: at a density of 2.0, wh is 460
	        // pixels. Any exception is printed and the image is left unchanged.
	        int wh = (int) (230 * density);
			Bitmap qrCodeBitmap = EncodingHandler.createQRCode(codeInfo, wh);
			qr_image.setImageBitmap(qrCodeBitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
