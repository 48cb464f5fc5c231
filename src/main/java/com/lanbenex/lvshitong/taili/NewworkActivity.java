/*
 * Screen for adding a work entry: the user types content, picks a start time into the starttime
 * text and a reminder choice through the remind view, and confirm stores the entry through
 * DBManager4Init. Unless the reminder choice is "0", confirm also sets an RTC_WAKEUP alarm that
 * broadcasts the content to AlarmReceiver, moved earlier by the chosen lead time. It then returns
 * result code 1 and finishes.
 */
package com.lanbenex.lvshitong.taili;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.util.DBManager4Init;
import com.lanbenex.lvshitong.util.Util;
import com.lanbenex.lvshitong.util.datepicker.TimePickerDailog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NewworkActivity extends Activity{
	private ImageView goback;
	private Button confirm;
	private EditText contentET;
	private Context mContext;
	private RelativeLayout btn_timechosen;
	private RelativeLayout btn_remind;
	private TextView starttime,remind;
	private TimePickerDailog timeks;
	private TimeDialog timedialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taili_newwork);
		mContext = this;
		goback = (ImageView) findViewById(R.id.goback);
		confirm = (Button) findViewById(R.id.confirm);
		contentET = (EditText) findViewById(R.id.content);
		btn_timechosen = (RelativeLayout) findViewById(R.id.layout_timechosen);
		btn_remind = (RelativeLayout) findViewById(R.id.layout_remind);
		starttime = (TextView) findViewById(R.id.starttime);
		remind = (TextView) findViewById(R.id.remind);
		
		
		//  设置默认开始时间
		String checkedDay = Util.trim(getIntent().getExtras().getString("checkedDay"));  // yyyyMMdd
		// Only an 8-character yyyyMMdd value sets a default; month and day go through parseInt, so
		// a month part of 03 is written as 3, and the time starts at 8:0 with unpadded hour and
		// minute.
		if(checkedDay.length()==8){
			String startStr = checkedDay.substring(0, 4)+"-"+Integer.parseInt(checkedDay.substring(4, 6))+"-"+
								Integer.parseInt(checkedDay.substring(6))+" 8:0";
			starttime.setText(startStr);
		}
		
		setLintener();
	}
	
	private void setLintener() {
		confirm.setOnClickListener(new View.OnClickListener() {  // 保存按钮
			@Override
			public void onClick(View v) {
				String content = contentET.getText().toString();
				String time = starttime.getText().toString();

				// Expects starttime to read "year-month-day hour:minute", the form written in
				// onCreate; str_arr1[0] is the date part and str_arr1[1] the time part.
				String[] str_arr1 = time.split(" ");
				String[] str_arr2 = str_arr1[0].split("-");
				String yearVal = str_arr2[0];
				String monthVal = str_arr2[1];
				String dayVal = str_arr2[2];
				int index = str_arr1[1].indexOf(":");
				String hour = str_arr1[1].substring(0, index);
				String minute = str_arr1[1].substring(index+1);

				StringBuilder sb = new StringBuilder();
				sb.append(yearVal);
				// Month and day are padded back to two digits to rebuild yyyyMMdd, so month 3
				// becomes 03; hour and minute are stored unpadded.
				if(Integer.parseInt(monthVal)<10){
					sb.append("0").append(monthVal);
				}else{
					sb.append(monthVal);
				}
				if(Integer.parseInt(dayVal)<10){
					sb.append("0").append(dayVal);
				}else{
					sb.append(dayVal);
				}
				String date = sb.toString();
				
				//  提醒时间
				String sftx = Util.trimObj(remind.getTag());
				
				// 存入数据库
				DBManager4Init dbm = new DBManager4Init(mContext);
				// The writable database is closed right after the insert, before any alarm is set.
				SQLiteDatabase db = dbm.getWDb();
				dbm.addTaili(content, date, hour, minute, "", sftx, db);
				dbm.closeDB(db);
				
				// 报警提醒
				if(!"0".equals(sftx)){
					DecimalFormat df = new DecimalFormat("00");
					// Hour and minute are padded so the string matches HH:mm:ss; a start time of
					// 8:0 becomes 08:00:00.
					String txsj = str_arr1[0] + " " + df.format(Integer.parseInt(hour)) + ":" + df.format(Integer.parseInt(minute)) + ":00";
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						Date d = sdf.parse(txsj);
						
						Calendar cal = Calendar.getInstance();
						cal.setTime(d);
						// Codes 2 to 9 move the alarm earlier by 5, 10, 15 or 30 minutes, 1 hour,
						// or 1, 2 or 7 days; any other number, such as 1, fires at the start time
						// itself. A non-numeric tag such as an empty string makes parseInt throw
						// here, so no alarm is set.
						switch(Integer.parseInt(sftx)){
						case 2:
							cal.add(Calendar.MINUTE, -5);
							break;
						case 3:
							cal.add(Calendar.MINUTE, -10);
							break;
						case 4:
							cal.add(Calendar.MINUTE, -15);
							break;
						case 5:
							cal.add(Calendar.MINUTE, -30);
							break;
						case 6:
							cal.add(Calendar.HOUR, -1);
							break;
						case 7:
							cal.add(Calendar.DAY_OF_MONTH, -1);
							break;
						case 8:
							cal.add(Calendar.DAY_OF_MONTH, -2);
							break;
						case 9:
							cal.add(Calendar.DAY_OF_MONTH, -7);
							break;
						}
						Intent intent = new Intent(mContext,AlarmReceiver.class);
						intent.putExtra("nr", content);
						// Each reminder has its own request code, from the date and hour under which
						// addTaili keeps it, so it keeps its own alarm and text.
						PendingIntent sender = PendingIntent.getBroadcast(mContext, Integer.parseInt(date) * 100 + Integer.parseInt(hour),
								intent, PendingIntent.FLAG_UPDATE_CURRENT);
						AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
						// If the computed time has already passed, AlarmManager delivers the
						// broadcast right away.
						manager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// 返回并刷新
				Intent intent = new Intent();
				// goback finishes without setting a result, so only a save returns code 1.
				setResult(1, intent);

				finish();
			}
		});

		
		// 开始安排时间
		btn_timechosen.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// The time picker is built once and reused, so later opens keep writing into the
				// same starttime view.
				if(timeks==null){
					timeks = new TimePickerDailog(mContext, findViewById(R.id.container), starttime);
				}
				timeks.show();
			}
		});
		
		// 提醒时间
		btn_remind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the time picker, a new TimeDialog is made on every click.
				timedialog = new TimeDialog(mContext, remind);
				timedialog.setCancelable(true);
				timedialog.setCanceledOnTouchOutside(true);
				timedialog.show();
			}
		});
		
		// 返回
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
