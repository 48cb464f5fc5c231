/*
 * Runs a personal-settings screen: the fragment inflates its layout, then, once the activity
 * exists, finds its row layouts and icons and registers itself as their single click listener.
 * onClick maps the clicked view's id to an action: it opens another activity, returns to the home
 * page, shows a toast, or asks for exit confirmation. Both the back and exit paths cast
 * getActivity() to HomeActivity, so this fragment relies on being hosted there. Views are looked
 * up only in onActivityCreated, so they are available from that point on.
 */
package com.lanbenex.lvshitong.geren;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lanbenex.lvshitong.HomeActivity;
import com.lanbenex.lvshitong.MyApplication;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.cpws.DownloadManagerActivity;
import com.lanbenex.lvshitong.yjjy.YjjyActivity;

public class GerenFragment extends Fragment implements OnClickListener {
	private ImageView goback;
	private RelativeLayout grxx_Layout;
	private RelativeLayout xgmm_Layout;
	private RelativeLayout quit_Layout;
	private RelativeLayout bzwd_layout;
	private RelativeLayout wjgl_layout;
	private RelativeLayout jstz_layout;
	private RelativeLayout yjjy_layout;
	private TextView grzx_yhxm;
	private TextView grzx_yhxb;
	private TextView grzx_sfzh;
	private TextView grzx_csrq;
	private TextView grzx_zyzh;
	private TextView grzx_yktck;
	private TextView grzx_yktsq;
	private TextView grzx_bb;
	private TextView grzx_update;
	private ToggleButton grzx_jsxxts;
	private ImageView grzx_gr_grxx;
	private ImageView grzx_gr_xgmm;
	private ImageView grzx_gr_wjgl;
	private ImageView grzx_xt_jstz;
	private ImageView grzx_xt_quit;
	private AlertDialog exitDialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself; attaching it here as well would insert it twice.
		View view = inflater.inflate(R.layout.fragment_geren, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() returns the view built in onCreateView, so each lookup below finds an inflated
		// child; an id missing from fragment_geren yields null and the matching setOnClickListener
		// call throws NullPointerException.
		View v=getView();
		goback = (ImageView) v.findViewById(R.id.grzx_goback);
		grzx_bb=(TextView)v.findViewById(R.id.grzx_bb);
		grzx_gr_grxx=(ImageView)v.findViewById(R.id.grzx_gr_grxx);
		grzx_gr_xgmm=(ImageView)v.findViewById(R.id.grzx_gr_xgmm);
		grzx_gr_wjgl=(ImageView)v.findViewById(R.id.grzx_gr_wjgl);
		grzx_xt_jstz=(ImageView)v.findViewById(R.id.grzx_xt_jstz);
		grzx_xt_quit=(ImageView)v.findViewById(R.id.grzx_xt_quit);
		grxx_Layout = (RelativeLayout) v
				.findViewById(R.id.grzx_grxx_layout);
		xgmm_Layout = (RelativeLayout) v
				.findViewById(R.id.grzx_xgmm_layout);
		quit_Layout = (RelativeLayout) v
				.findViewById(R.id.grzx_quit_layout);
		bzwd_layout=(RelativeLayout)v.findViewById(R.id.grzx_bzwd_layout);
		wjgl_layout=(RelativeLayout)v.findViewById(R.id.grzx_wjgl_layout);
		jstz_layout=(RelativeLayout)v.findViewById(R.id.grzx_jstz_layout);
		yjjy_layout=(RelativeLayout)v.findViewById(R.id.grzx_yjjy_layout);
		// Each row layout and its icon share this fragment as listener, so a tap on either reaches
		// the same case in onClick.
		grxx_Layout.setOnClickListener(this);
		xgmm_Layout.setOnClickListener(this);
		wjgl_layout.setOnClickListener(this);
		jstz_layout.setOnClickListener(this);
		quit_Layout.setOnClickListener(this);
		bzwd_layout.setOnClickListener(this);
		goback.setOnClickListener(this);
		grzx_gr_grxx.setOnClickListener(this);
		grzx_gr_xgmm.setOnClickListener(this);
		grzx_gr_wjgl.setOnClickListener(this);
		grzx_xt_jstz.setOnClickListener(this);
		grzx_xt_quit.setOnClickListener(this);
		yjjy_layout.setOnClickListener(this);
		// Prefixes the version with "V" through string concatenation, so a localVersion of 1.2 is
		// shown as "V1.2".
		grzx_bb.setText("V"+MyApplication.localVersion);
	}

	@Override
	public void onClick(View view) {
		// The switch is keyed on getId() alone, so a view only needs to be registered above and
		// have a matching case here to get an action.
		int id = view.getId();
		// Only the row layouts, their icons and the back button have cases; any other id is logged and ignored.
		switch (id) {
		/*
		 * 返回按钮 
		 */
		case R.id.grzx_goback:
			((HomeActivity) getActivity()).backToZhuye();
			break;
		/*
		 * 修改密码按钮
		 */
		case R.id.grzx_xgmm_layout:
		// Stacked cases fall through, so the row and its icon both start XgmmActivity.
		case R.id.grzx_gr_xgmm:
			Intent xgmmintent = new Intent(getActivity(),
					XgmmActivity.class);
			startActivity(xgmmintent);
			break;
		/*
		 * 个人信息按钮
		 */
		case R.id.grzx_grxx_layout:
		case R.id.grzx_gr_grxx:
			Intent gereninfointent = new Intent(getActivity(),
					InfoEditActivity.class);
			startActivity(gereninfointent);
			break;
		/**
		 * 文件管理按钮 
		 */
		case R.id.grzx_wjgl_layout:
		case R.id.grzx_gr_wjgl:
			Intent intent_wjgl = new Intent(getActivity(), DownloadManagerActivity.class);
			startActivity(intent_wjgl);
			break;
		case R.id.grzx_jstz_layout:
		case R.id.grzx_xt_jstz:
			// Only shows a short hint about where notification reception is set; no setting is
			// read or changed here.
			Toast.makeText(getActivity(), "设置-系统设置-接收通知", Toast.LENGTH_SHORT).show();
			break;
		/**
		 * 帮助文档
		 */
		case R.id.grzx_bzwd_layout:
			// The help row and the feedback row below have no icon case, so only the layout itself
			// responds to taps.
			Intent intent_help = new Intent(getActivity(), HelpActivity.class);
			startActivity(intent_help);
			break;
		/**
		 * 意见建议
		 */
		case R.id.grzx_yjjy_layout:
			Intent intent_yjjy = new Intent(getActivity(), YjjyActivity.class);
			startActivity(intent_yjjy);
			break;
		/*
		 * 退出按钮。
		 */
		case R.id.grzx_quit_layout:
		case R.id.grzx_xt_quit:
			// Exit goes through a confirmation dialog rather than finishing at once.
			showExitDialog2();
			break;
		default:
			Log.e("gerenFra", "你点啥了?");
			break;
		}

	}
	/**
	 * 使用AlertDialog.Builder实现弹出提示框
	 */
	private void showExitDialog2() {
		// The dialog uses the holo light theme and is built in one chain. The positive button
		// finishes HomeActivity, which also removes this fragment. The negative button only logs,
		// and the dialog closes when either button is pressed.
		Dialog alertDialog = new AlertDialog.Builder(this
				.getActivity(), AlertDialog.THEME_HOLO_LIGHT).setTitle("提示")
				.setMessage("确定要退出？")
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton("退出",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								((HomeActivity) getActivity())
										.finish();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Log.e("grzx", "quit-cancel");
					}
				}).create(); // 创建对话框
		// The dialog is only held in this local variable, so nothing else in the class can dismiss
		// it once it is shown.
		alertDialog.show();
	}
	/**
	 * 使用AlertDialog.Builder实现弹出提示框
	 */
	private void showExitDialog() {
		exitDialog = new AlertDialog.Builder(this.getActivity()).create();
		exitDialog.show();
		Window win = exitDialog.getWindow();
		win.setContentView(R.layout.exit_dialog);
		TextView ok = (TextView) win.findViewById(R.id.exit_confirm);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.e("exit", "ok");
				((HomeActivity) getActivity())
						.finish();
			}
		});
		TextView cancel = (TextView) win.findViewById(R.id.exit_cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.e("exit", "cancel");
				exitDialog.cancel();
			}
		});
	}
}
