/*
 * Binds the year, month and day wheels (and hour and minute when hasTime is true) from a picker
 * layout, seeds them from a start date, and formats the selection back into a string. The caller
 * sets screenheight, then calls initDateTimePicker, and only then getTime, because getTime reads
 * wheel fields that initialization fills. Year items are offsets from START_YEAR, while month and
 * day items are zero-based. A shared listener on the year and month wheels keeps the day wheel's
 * range equal to the chosen month's length.
 */
package com.lanbenex.lvshitong.util.datepicker;

import android.view.View;

import com.lanbenex.lvshitong.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 年月日（及时分）滚轮。pickerView 为 datepicker 或 timepicker 布局，
 * 其中的滚轮 id 为 year、month、day（以及 hour、min）。
 */
public class WheelMain {

	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;

	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	private boolean hasTime;
	/**
	 * 屏幕高度（像素），用来定滚轮字号
	 */
	public int screenheight;

	public WheelMain(View view, boolean hasTime) {
		this.view = view;
		this.hasTime = hasTime;
	}

	/**
	 * 只选日期，month 从 0 开始（Calendar.MONTH）
	 */
	public void initDateTimePicker(int year, int month, int day) {
		initDateTimePicker(year, month, day, 0, 0);
	}

	/**
	 * 选日期和时间，month 从 0 开始，h 为 0-23
	 */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		// Integer division runs first, so a screenheight of 1920 gives 19 * 3 = 57 px, and
		// screenheight must be set before this call.
		int textSize = (screenheight / 100) * 3;

		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setCyclic(false);
		wv_year.setLabel("年");
		// The item index is the year minus 1900, so 2024 becomes 124. A year outside 1900-2100 is
		// ignored, because this wheel is not cyclic.
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		// The zero-based Calendar month is used directly as the item index, and the wheel shows it
		// as month + 1.
		wv_month.setCurrentItem(month);

		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setCyclic(true);
		wv_day.setAdapter(new NumericWheelAdapter(1, daysOf(year, month)));
		wv_day.setLabel("日");
		// Day 31 in a 30-day month gives index 30, which the cyclic wheel wraps to 0, showing day
		// 1.
		wv_day.setCurrentItem(day - 1);

		// 年或月变了，日的范围随之变（如2月只有28或29天）
		OnWheelChangedListener dateListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The listener reads both wheels rather than the one that changed, so one listener
				// serves year and month. Moving to February 2023 gives 28 days, and a selected day
				// 31 (index 30) is lowered to index 27 before the shorter adapter is set.
				int days = daysOf(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem());
				if (wv_day.getCurrentItem() > days - 1) {
					wv_day.setCurrentItem(days - 1);
				}
				wv_day.setAdapter(new NumericWheelAdapter(1, days));
			}
		};
		// The listener is added after the initial setCurrentItem calls, so seeding the wheels does
		// not trigger it.
		wv_year.addChangingListener(dateListener);
		wv_month.addChangingListener(dateListener);

		wv_year.setTextSize(textSize);
		wv_month.setTextSize(textSize);
		wv_day.setTextSize(textSize);

		if (hasTime) {
			wv_hours = (WheelView) view.findViewById(R.id.hour);
			wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
			wv_hours.setCyclic(true);
			wv_hours.setLabel("时");
			wv_hours.setCurrentItem(h);
			wv_hours.setTextSize(textSize);

			wv_mins = (WheelView) view.findViewById(R.id.min);
			wv_mins.setAdapter(new NumericWheelAdapter(0, 59));
			wv_mins.setCyclic(true);
			wv_mins.setLabel("分");
			wv_mins.setCurrentItem(m);
			wv_mins.setTextSize(textSize);
		}
	}

	/**
	 * GregorianCalendar takes a zero-based month and handles leap years: daysOf(2024, 1) is 29 and
	 * daysOf(2023, 1) is 28.
	 */
	private static int daysOf(int year, int month) {
		return new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 选中的时间。只选日期时为 yyyy-MM-dd（补零）；带时间时各项不补零，如 2024-3-5 8:0，
	 * 与工作安排默认的开始时间同一写法（小时按不补零的文本存、按不补零的文本查）。
	 */
	public String getTime() {
		// Item indexes convert back to values here: year index 124 is 2024, and month index 2 is
		// 3.
		int year = wv_year.getCurrentItem() + START_YEAR;
		int month = wv_month.getCurrentItem() + 1;
		int day = wv_day.getCurrentItem() + 1;
		if (!hasTime) {
			return year + "-" + (month < 10 ? "0" : "") + month + "-" + (day < 10 ? "0" : "") + day;
		}
		return year + "-" + month + "-" + day + " " + wv_hours.getCurrentItem() + ":" + wv_mins.getCurrentItem();
	}
}
