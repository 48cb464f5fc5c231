/*
 * An online consultation chat screen. It loads the user's message history from ChatMsgService into
 * a CustomListView through ChatMsgAdapter, and it sends new messages tagged with the court,
 * category and case number chosen in ZxsxActivity. Network calls run on plain threads and post to
 * handler: what=1 carries a history page, what=2 a send result, and what=3 calls loadData.
 * position is the page number passed to getMsgList, which onRefresh and the shade reset to 1. The
 * show flag, set in onStart and onResume and cleared in onStop and onDestroy, makes history
 * results be dropped while the screen is stopped.
 */
package com.lanbenex.lvshitong.new12368;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.http.ChatMsgService;
import com.lanbenex.lvshitong.util.CustomListView;
import com.lanbenex.lvshitong.util.CustomProgressDialog;
import com.lanbenex.lvshitong.util.NetworkUtils;
import com.lanbenex.lvshitong.util.SharedPreferencesService;
import com.lanbenex.lvshitong.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 在线咨询
 */
public class ChatonlineActivity extends Activity implements CustomListView.ILoadListener {
	/**
	 * 消息适配器
	 */
	private ChatMsgAdapter adapter;
	/**
	 * 消息列表
	 */
	private List<ChatMsg> listdata = new ArrayList<ChatMsg>();
	/**
	 * 页数
	 */
	private int position = 1;
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 消息列表控件
	 */
	private CustomListView listview;
	/**
	 * 加载、发送状态提示
	 */
	private TextView state_load;
	/**
	 * 加载时的透明阴影层
	 */
	private LinearLayout shade;
	/**
	 * 加载失败时的提示区域
	 */
	private LinearLayout tiparea;
	/**
	 * 是否允许刷新界面 true为显示 false为不允许显示
	 */
	private boolean show = true;
	/**
	 * 加载对话框
	 */
	private CustomProgressDialog dialog;
	/**
	 * 检查网络
	 */
	private NetworkUtils networkUtils;
	/**
	 * XML存取文件
	 */
	private SharedPreferencesService spfService;
	/**
	 * 返回按钮
	 */
	private ImageView goBack;
	/**
	 * 用户代码
	 */
	private String xyyhdm;
	/**
	 * 用户信息
	 */
	private String yhxm, zjhm, sjhm;
	/**
	 * 经办法院
	 */
	private String jbfyval ="";
	/**
	 * Holds the "code_text" string returned by ZxsxActivity; jbfyval keeps only the part before
	 * the underscore.
	 */
	private String jbfyvaltext ="";
	/**
	 * 咨询类别
	 */
	private String zxlbval="";
	/**
	 * Same "code_text" form for the category; zxlbval holds the code.
	 */
	private String zxlbvaltext="";
	/**
	 * Case number passed to and from ZxsxActivity unchanged.
	 */
	private String zxahval="";
	
	/**
	 * 请求内容
	 */
	private String sqnrval;
	/**
	 * 消息编辑编辑框
	 */
	private EditText msg_contentEt;
	/**
	 * 消息发送按钮
	 */
	private Button btn_send;
	/**
	 * 咨询事项
	 */
	private TextView tip_sxxz;
	
	/**
	 * 默认信息模版
	 */
	private String text="";
	/**
	 * 消息管理器
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			
			// Every message clears the status text, including send results.
			state_load.setText("");
			switch (msg.what) {
			case 1:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// When show is false the page is discarded, though the dialog has already been
				// dismissed above.
				if (show) {
					Map<String, Object> data = (Map<String, Object>) msg.obj;
					List<ChatMsg> msgdata = (List<ChatMsg>) data.get("msgList");
					
					if ("true".equals(Util.trimObj(data.get("code")))) {
						shade.setVisibility(View.GONE);
						// Later pages are inserted at index 0 so older messages sit above. Fewer
						// than 20 items marks the end. Example: on page 2, 15 items are prepended,
						// the list is marked over and position stays 2, while 20 items move
						// position to 3.
						if (position > 1) {// 正常的加载下一页
							if (data == null || msgdata.size() < 20) {
								if (msgdata != null) {
									listdata.addAll(0, msgdata);
								}
								listview.setOver(true);
								listview.reflashComplete();
								listview.setMsg("消息加载完毕", true);
							} else {
								position++;
								listview.reflashComplete();
								listdata.addAll(0, msgdata);
							}
						} else {// 第一次加载
							if (msgdata == null) {
								listview.reflashComplete();
								listview.setOver(true);
								listview.setMsg("消息获失败", true);
							} else {
								position++;
								listdata.clear();
								listdata.addAll(0, msgdata);
								listview.reflashComplete();
								ChatMsg msgFrom=new ChatMsg();
								msgFrom.setType("from");
								SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								msgFrom.setSendtime(sdf.format(new Date()));
								msgFrom.setContent("系统消息：首次发起诉求或变更诉求时，请填写【咨询事项选择】后，再填写咨询内容。");
								listdata.add(msgFrom);
								// A non-empty template passed through the intent pre-fills the
								// input box.
								if(!"".equals(text)){
									msg_contentEt.setText(text);
									Toast.makeText(mContext, "已经为您填写好信息模版，请修改信息并选择咨询事项后发送消息", Toast.LENGTH_LONG).show();
								}
							}
						}
						adapter.notifyDataSetChanged();// 通知适配器
					} else {
						listview.reflashComplete();
						tiparea.setVisibility(View.VISIBLE);
						if (!"".equals(Util.trimObj(data.get("msg")))) {
							Toast.makeText(mContext,
									Util.trimObj(data.get("msg")),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext,
									Util.trimObj(data.get("jgsm")),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			case 2:// 发送消息的返回结果
				// The input is cleared when the reply arrives, whether or not sending succeeded.
				msg_contentEt.setText("");
				Map<String, String> rtn = (Map<String, String>) msg.obj;
				// On success the sent message is appended locally with the current time instead of
				// reloading from the server.
				if ("true".equals(Util.trimObj(rtn.get("code")))) {// 更新发送消息列表
					ChatMsg msgTo = new ChatMsg();
					msgTo.setType("to");
					
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					msgTo.setSendtime(sdf.format(new Date()));
					
					// Shows the content that was read when send was pressed for this message.
					msgTo.setContent(msg.getData().getString("sqnr"));
					listdata.add(msgTo);
					adapter.notifyDataSetChanged();// 通知适配器
				} else {
					String msgval = Util.trimObj(rtn.get("msg"));
					Toast.makeText(mContext,
							"".equals(msgval) ? Util.trimObj(rtn.get("jgsm"))
									: msgval, Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:// 触发加载
				loadData();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatonline);
		mContext = this;
		// show must be true before initData so the first page is not discarded.
		show = true;
		networkUtils = new NetworkUtils(mContext);
		// A template passed as "text" is trimmed and later placed in the input box after the first
		// load.
		String temp = this.getIntent().getStringExtra("text");
		if(temp!=null){
			text=temp.trim();
		}
		shade = (LinearLayout) findViewById(R.id.shade);
		tiparea = (LinearLayout) findViewById(R.id.tiparea);
		shade.setOnClickListener(new View.OnClickListener() {// 刷新显示区域
					public void onClick(View v) {
						position = 1;
						loadData();
					}
				});
		listview = (CustomListView) findViewById(R.id.msgList);
		listview.setLoadListener(this);
		
		spfService = new SharedPreferencesService(mContext);
		xyyhdm = spfService.getXyyhdm();
		yhxm = spfService.getYhxm();
		zjhm = spfService.getZjhm();
		sjhm = spfService.getYhsjh();
		// Created before initData because loadData shows it on the first page.
		dialog = new CustomProgressDialog(mContext, "正在建立连接...");
		tip_sxxz = (TextView) findViewById(R.id.tip_sxxz);
		tip_sxxz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, ZxsxActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("jbfy", jbfyvaltext);
				bundle.putString("zxlb", zxlbvaltext);
				bundle.putString("zxah", zxahval);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});
		msg_contentEt = (EditText) findViewById(R.id.msg_content);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// Sending is refused until ZxsxActivity has returned a court value with exactly
				// one underscore.
				if("".equals(jbfyval)){
					Toast.makeText(mContext, "经办法院不能为空,请点击【咨询事项选择】", Toast.LENGTH_SHORT).show();
				}else{
					sqnrval = msg_contentEt.getText().toString();
					if ("".equals(sqnrval)) {
						Toast.makeText(mContext, "消息内容不能为空.", Toast.LENGTH_SHORT)
								.show();
					} else {
						state_load.setText("正在发送...");
						// Copied into a final local so the thread and the what=2 reply use the
						// text read at this press, even if sqnrval changes later.
						final String sqnr = sqnrval;
						new Thread() {
							public void run() {
								Map<String, String> map = ChatMsgService
										.sendChatMsg(xyyhdm, yhxm, zjhm, sjhm,
												jbfyval, zxlbval, zxahval, sqnr);
								// 更新UI
								Message message = new Message();
								message.what = 2;
								message.obj = map;
								Bundle sendData = new Bundle();
								sendData.putString("sqnr", sqnr);
								message.setData(sendData);
								handler.sendMessage(message);
							}
						}.start();
					}
				}
			}
		});
		// Bound before initData, because the handler's first line writes to it.
		state_load = (TextView) findViewById(R.id.state_load);
		goBack = (ImageView) findViewById(R.id.goback);
		goBack.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Runs last, since loading uses listview, dialog, shade, tiparea and the stored user
		// values.
		initData();
	}

	/**
	 * 初始化消息列表
	 */
	private void initData() {
		if (listdata == null) {
			listdata = new ArrayList<ChatMsg>();
		}
		listdata.clear();
		// The adapter shares listdata, so the handler's additions appear after
		// notifyDataSetChanged.
		adapter = new ChatMsgAdapter(mContext, listdata);
		listview.setAdapter(adapter);
		onRefresh();
	}

	/**
	 * 加载消息列表
	 */
	private void loadData() {
		// Without a network connection it only calls openNetwork and loads nothing.
		if (networkUtils.isNetworkConnected()) {
			if (position < 2) {
				dialog.show();
			}
			shade.setVisibility(View.VISIBLE);
			tiparea.setVisibility(View.GONE);
			new Thread() {
				public void run() {
					// position is read when the thread runs, not when loadData is called.
					Map<String, Object> map = ChatMsgService.getMsgList(xyyhdm,String.valueOf(position));
					Message message = new Message();// 更新UI
					message.what = 1;
					message.obj = map;
					handler.sendMessage(message);
				}
			}.start();
		} else {
			networkUtils.openNetwork();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 updates the selection. Each text must split into exactly two parts on
		// "_". Example: "A_B" sets the code to "A", while "A_B_C" updates the text but keeps the
		// previous code.
		switch (resultCode) {
		case 1:
			Bundle bundle = data.getExtras();
			jbfyvaltext=bundle.getString("jbfy");
			zxlbvaltext=bundle.getString("zxlb");
			String zxah=bundle.getString("zxah");
			if(!"".equals(jbfyvaltext)){
				if(jbfyvaltext.split("_").length==2){
					jbfyval=jbfyvaltext.split("_")[0];
				}
			}
			if(!"".equals(zxlbvaltext)){
				if(zxlbvaltext.split("_").length==2){
					zxlbval=zxlbvaltext.split("_")[0];
				}
			}
			zxahval=zxah;
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Starts again from page 1 and clears the list's end marker, so a successful load replaces
		// the list.
		position = 1;
		listview.setOver(false);
		listview.setMsg("加载更多消息...", false);
		loadData();
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onStart() {
		super.onStart();
		show = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		show = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Later history results are dropped until onStart or onResume sets the flag again; send
		// results are still applied.
		show = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		show = false;
	}
}
