/*
 * Shows a centered popup holding a wheel-based date-and-time picker that starts from a TextView's
 * text and writes the chosen value back into it. The constructor inflates the shared dialog layout
 * and adds the timepicker view to its content area. It reads the text as yyyy-MM-dd HH:mm, falling
 * back to the current time, and wires both buttons. show() creates one PopupWindow on first use,
 * and later show() and dismiss() calls reuse it. It mirrors DatePickerDailog except for the
 * layout, the WheelMain flag, the pattern and the extra hour and minute.
 */
package com.lanbenex.lvshitong.util.datepicker;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbenex.lvshitong.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public  class TimePickerDailog {
	private RelativeLayout mRootLayout;
	private ViewGroup.LayoutParams mLayoutParams;
	private View parentView;
	private PopupWindow mPopupWindow;

 
	public TimePickerDailog(Context context,View view,TextView textView) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		parentView=view;
		mRootLayout = (RelativeLayout) mInflater.inflate(R.layout.datapickerdailog, null);
		LinearLayout ll=(LinearLayout) mRootLayout.findViewById(R.id.CustomDlgContentView);
		Calendar mCalendar = Calendar.getInstance();
		View timepickerview = mInflater.inflate(R.layout.timepicker, null);
		// The flag is true here, where the date dialog passes false. The context must be an
		// Activity because it is cast for ScreenInfo below; any other Context throws
		// ClassCastException.
		WheelMain wheelMain = new WheelMain(timepickerview,true);
		// screen height
		ScreenInfo screenInfo = new ScreenInfo((Activity) context);
		wheelMain.screenheight = screenInfo.getHeight();
		// Text holding only yyyy-MM-dd lacks the HH:mm part, so parse throws and date stays null.
		// The picker then opens at the current time instead of the stored date.
		if(textView.length()!=0){
			SimpleDateFormat   ft   =   new   SimpleDateFormat ("yyyy-MM-dd HH:mm");
			Date date = null;
			try {
				date = ft.parse(textView.getText().toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			mCalendar.setTime(date != null ? date : new Date());
		}else{
			mCalendar.setTime(new Date());
		}
		int year = mCalendar.get(Calendar.YEAR);
		int month = mCalendar.get(Calendar.MONTH);
		int day = mCalendar.get(Calendar.DATE);
		// HOUR_OF_DAY runs from 0 to 23, so 3 PM yields 15, matching HH in the pattern; MONTH
		// stays zero-based, so March gives 2.
		int h=mCalendar.get(Calendar.HOUR_OF_DAY);
		int m=mCalendar.get(Calendar.MINUTE);
		wheelMain.initDateTimePicker(year, month, day,h,m);
		ll.addView(timepickerview);
		setPositiveButto("取消", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		setNegativeButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The source field is replaced with the wheel's value. A later dialog on the same
				// field parses that text with the HH:mm pattern above.
				textView.setText(wheelMain.getTime());
				dismiss();
			}
		});
		mLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
	/**
	 *
	 * Sets the title text
	 *
	 * @param s
	 *
	 *            the title text
	 *
	 */
	public void setText(String s) {
		TextView title = (TextView) mRootLayout.findViewById(R.id.CustomDlgTitle);
		title.setText(s);
	}
 
	public void setPositiveButto(String s, final View.OnClickListener listener) {
		Button bt = (Button) mRootLayout.findViewById(R.id.CustomDlgButtonCancel);
		bt.setText(s);
		bt.setOnClickListener(listener);
	}
 
	public void setNegativeButton(String text, final View.OnClickListener listener) {
		Button bt = (Button) mRootLayout.findViewById(R.id.CustomDlgButtonOK);
		bt.setText(text);
		bt.setOnClickListener(listener);
	}
 
	/**
	 *
	 * Sets the stored layout params size
	 *
	 * @param width
	 *
	 *            the width
	 *
	 * @param height
	 *
	 *            the height
	 *
	 */
 
	public void setLayoutParams(int width, int height) {
		mLayoutParams.width = width;
 
		mLayoutParams.height = height;
 
	}
 
 
 
	/**
	 * Shows the dialog
	 */
 
	public void show() {
		// The popup is created once, sized to its content, and reused on every later show();
		// setFocusable lets it receive key input.
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(mRootLayout, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setFocusable(true);
		}
		mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
	}
 
	/**
	 *
	 * Dismiss the dialog
	 *
	 */
	public void dismiss() {
		// Calling dismiss before any show() finds no window and does nothing.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
 
		}
 
	}
	/**
	*
	* Sets the content view
	*
	 * @param layout content view
	*
	*/
	public void setContentView(View layout) {
		LinearLayout ll=(LinearLayout) mRootLayout.findViewById(R.id.CustomDlgContentView);
		// Views added here land after the picker already placed in the container by the
		// constructor.
		ll.addView(layout);
	}
}
