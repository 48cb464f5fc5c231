/*
 * Fetches the full content of a pushed message by id on one background thread, then on the main
 * thread stores it, may schedule a reminder, and broadcasts it to the message screen.
 * onStartCommand queues the read and hands the result to mHandler with code 272 and the start id,
 * or posts 273 when the id or receiver is missing. The handler checks the receive-messages
 * preference, fills a Notification from the result, and for function KTGG also records a reminder
 * and may set an alarm. Each start ends with stopSelf, and onDestroy stops the worker thread.
 */
package com.lanbenex.lvshitong.message;

import com.lanbenex.lvshitong.http.Constants;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.lanbenex.lvshitong.taili.AlarmReceiver;
import com.lanbenex.lvshitong.util.Base64Helper;
import com.lanbenex.lvshitong.util.DBManager4Init;
import com.lanbenex.lvshitong.util.DBManager4Msg;
import com.lanbenex.lvshitong.util.SharedPreferencesService;
import com.lanbenex.lvshitong.util.Util;
import com.lanbenex.mobile.mutil.android.msg.MMsg;
import com.lanbenex.mobile.mutil.android.msg.ReadMsg;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 读取消息内容
 *
 */
public class MsgService extends Service {
	
	private static final String TAG="MsgService";
	/**
	 * Single worker made in onCreate, so reads run one at a time in the order starts arrive.
	 */
	private ExecutorService executorService;
	//发送广播
	private Intent intent = new Intent("com.lanbenex.lvshitong.message.MsgFragment");
	
	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound; null refuses binding.
		return null;
	}
	
	@Override
	public void onCreate() {
		executorService = Executors.newSingleThreadExecutor();
		super.onCreate();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restart by the system brings no intent, and so no message to read.
		String msgid = intent == null ? null : intent.getStringExtra("msgid");
		final String receiver = intent == null ? null : intent.getStringExtra("receiver");
		// Both extras must be non-null and non-empty, otherwise 273 tells the service to stop.
		if(msgid!=null&&receiver!=null&&!"".equals(msgid)&&!"".equals(receiver)){
			final String finalmsgid = msgid;
			// The start id travels in arg1 so the handler can stop just this start.
			final int finalStartId = startId;
			executorService.execute(new Runnable() {
				@Override
				public void run() {
					// The network read runs off the main thread; mHandler was built with the
					// service on the main thread, so the result is handled there.
					MMsg obj = ReadMsg.readMsg(Constants.SERVICE_IP + "/mmp",
							finalmsgid, receiver);
					mHandler.obtainMessage(272, finalStartId, 0, obj).sendToTarget();
				}
			});
		}else{
			mHandler.obtainMessage(273).sendToTarget();;
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 272:
				MMsg obj = (MMsg) msg.obj;
				// A failed read only shows a short toast with the failure text from the result.
				if (obj.getResult()) {
					//判断是否接收此消息
					SharedPreferencesService sps = new SharedPreferencesService(getApplicationContext());
					if(sps.isReceiveMsg()){
						Notification msgsave = new Notification();
						msgsave.setTitle(obj.getTitle());
						msgsave.setReceiver(obj.getReceiver());
						msgsave.setContent(obj.getContent());
						// An empty id is replaced by the current time in milliseconds so the
						// message still has a key; a null id is kept, and the check below then
						// drops the message.
						if(!"".equals(obj.getId())){
							msgsave.setMsgId(obj.getId());
						}else{
							msgsave.setMsgId(String.valueOf(System
									.currentTimeMillis()));
						}
						msgsave.setSender(obj.getSender());
						if(!"".equals(obj.getSendtime())){
							msgsave.setSendTime(obj.getSendtime());
						}else{
							// A missing send time falls back to now, in the same pattern the
							// reminder code parses.
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							msgsave.setSendTime(sdf.format(new Date()));
						}
						msgsave.setApp(obj.getApp());
						msgsave.setMsgType(obj.getType());
						msgsave.setFunction(obj.getFunction());
						msgsave.setParms(obj.getParams());
						// Only messages with a non-null, non-empty id and title are saved and
						// broadcast.
						if(msgsave.getMsgId()!=null&&msgsave.getTitle()!=null&&
								!"".equals(msgsave.getTitle())&&
								!"".equals(msgsave.getMsgId())){
							if("KTGG".equals(msgsave.getFunction())){
								try {
									JSONObject params = new JSONObject(msgsave.getParms());
									String sftx = Util.trimObj(params.get("SFTX"));//是否提醒，0不提示，1提示
									String txsj = Util.trimObj(params.get("TXSJ"));//提醒时间
									String nr = Base64Helper.decode(Util.trimObj(params.get("NR")));//正文
									// Only a full "yyyy-MM-dd HH:mm:ss" value (19 characters) is
									// handled; anything else stores no reminder.
									if(txsj.length()==19){
										String minute = txsj.split(" ")[1].split(":")[1];//分钟
										String second = txsj.split(" ")[1].split(":")[2];//秒
										//1.存入数据库（提醒时间的后一小时，23点的落到次日0点）
										Calendar at = Calendar.getInstance();
										at.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(txsj));
										// Example: 23:30:15 becomes 00:30:15 of the next day, so
										// date and hour come from the shifted time while minute
										// and second come from the original text.
										at.add(Calendar.HOUR_OF_DAY, 1);
										String date = new SimpleDateFormat("yyyyMMdd").format(at.getTime());
										DBManager4Init dbm = new DBManager4Init(getApplicationContext());
										SQLiteDatabase db = dbm.getWDb();
										dbm.addTaili(nr, date,
												String.valueOf(at.get(Calendar.HOUR_OF_DAY)), minute,
												second,sftx, db);
										dbm.closeDB(db);
										//2.需要提醒时，设置定时提醒
										if("1".equals(sftx)){
											//设置定时器
											Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
											// The request code is date*100+hour, so a stored date
											// D at hour 9 gives D followed by 09.
											intent.putExtra("nr", nr);
											//每条提醒有自己的请求码（提醒所存的日期和小时）
											PendingIntent sender=PendingIntent.getBroadcast(getApplicationContext(),
													Integer.parseInt(date) * 100 + at.get(Calendar.HOUR_OF_DAY),
													intent, PendingIntent.FLAG_UPDATE_CURRENT);
							                //开始时间  
						                	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
						                    // The alarm fires two minutes after TXSJ itself, not
						                    // at the stored hour: 08:15:00 fires at 08:17:00.
						                    Date d = sdf.parse(txsj);  
						                    Calendar cal = Calendar.getInstance();  
						                    cal.setTime(d);  
						                    cal.add(Calendar.MINUTE,2);
						                    //设置定时器
						                    AlarmManager am;   
						                    am=(AlarmManager)getApplicationContext().getSystemService(ALARM_SERVICE);  
						                    // A second reminder with the same date and hour reuses
						                    // the request code, so FLAG_UPDATE_CURRENT swaps in
						                    // its text and this set replaces the earlier alarm.
						                    am.set(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(),sender);  
										}
									}
								} catch (Exception e) {
									// Any parse or decode failure skips only the reminder; the
									// message is still saved and broadcast below.
									e.printStackTrace();
								}
							}
							DBManager4Msg.getInstance(getApplicationContext()).saveMsg(msgsave);
							//发送消息，显示消息界面
							intent.putExtra("notice", msgsave);
							// This is the field intent; the local intent above exists only inside
							// the alarm block.
							getApplicationContext().sendBroadcast(intent);
						}
					}
				} else {
					Toast.makeText(MsgService.this, "\u83b7\u53d6\u6d88\u606f\u5185\u5bb9\u5931\u8d25:" + obj.getFail_msg(),
							Toast.LENGTH_SHORT).show();
				}
				// stopSelf with the start id ends the service only if no newer start has arrived
				// since.
				MsgService.this.stopSelf(msg.arg1);
				break;
			case 273:
				// With no id, the service stops regardless of earlier starts.
				MsgService.this.stopSelf();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		// shutdownNow interrupts a running read and drops queued ones.
		executorService.shutdownNow();
		super.onDestroy();
	}
}
