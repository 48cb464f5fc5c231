/*
 * Shows a strip of seven day buttons starting at the date in the "datestr" argument and reports
 * the chosen day, as a yyyyMMdd string, to an IRefreshListener. initDays labels each button with
 * its day of month and stores its full date in the tag; onClick reads the tag back. Because
 * initDays clicks one button itself, the listener must be set through setmIRefreshListener before
 * the view is created.
 */
package com.lanbenex.lvshitong.taili;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GzapFragment extends Fragment implements View.OnClickListener{
	IRefreshListener mIRefreshListener;
	private RadioButton day1;
	private RadioButton day2;
	private RadioButton day3;
	private RadioButton day4;
	private RadioButton day5;
	private RadioButton day6;
	private RadioButton day7;
	
	public void setmIRefreshListener(IRefreshListener listener){
		mIRefreshListener = listener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_taili_gzap, container, false);
		day1 = (RadioButton) view.findViewById(R.id.day1);
		day2 = (RadioButton) view.findViewById(R.id.day2);
		day3 = (RadioButton) view.findViewById(R.id.day3);
		day4 = (RadioButton) view.findViewById(R.id.day4);
		day5 = (RadioButton) view.findViewById(R.id.day5);
		day6 = (RadioButton) view.findViewById(R.id.day6);
		day7 = (RadioButton) view.findViewById(R.id.day7);
		
		day1.setOnClickListener(this);
		day2.setOnClickListener(this);
		day3.setOnClickListener(this);
		day4.setOnClickListener(this);
		day5.setOnClickListener(this);
		day6.setOnClickListener(this);
		day7.setOnClickListener(this);
		
		// Arguments holding a "datestr" entry must be supplied with this fragment.
		String datestr = getArguments().getString("datestr");  // yyyyMMdd
		initDays(datestr);
		return view;
	}
	
	public void initDays(String datestr){
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// today is formatted before cal is moved to datestr, so it keeps the current date.
		String today = sdf.format(cal.getTime());
		try {
			Date date = sdf.parse(datestr);
			cal.setTime(date);
		} catch (Exception e) {
			// If datestr does not parse, cal stays on today, so the buttons count from today while
			// day1's tag still holds the raw datestr.
			Log.e("date format error", datestr);
		}
		boolean flag = false;
		day1.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
		day1.setTag(datestr);
		if(today.equals(datestr)){
			day1.performClick();
			flag = true;
		}
		RadioButton[] arr_days = new RadioButton[]{day2, day3, day4, day5, day6, day7};
		for (RadioButton cur : arr_days) {
			// Calendar rolls over month ends: after the 30th of a 30-day month the next buttons
			// read 1, 2, 3 and their tags carry the following month.
			cal.add(Calendar.DAY_OF_MONTH, 1);
			cur.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
			String tempstr = sdf.format(cal.getTime());
			cur.setTag(tempstr);
            if(today.equals(tempstr)){
            	cur.performClick();
            	flag = true;
    		}
        }
		// When today is not among the seven days, day1 is selected, so the listener is called
		// exactly once during setup.
		if(!flag){
			day1.performClick();
		}
	}

	@Override
	public void onClick(View v) {
		// Stays empty for any view id not listed, and that empty string is still passed to the
		// listener.
		String paramval = "";
		switch(v.getId()){
			case R.id.day1:
				paramval = Util.trimObj(day1.getTag());
				break;
			case R.id.day2:
				paramval = Util.trimObj(day2.getTag());
				break;
			case R.id.day3:
				paramval = Util.trimObj(day3.getTag());
				break;
			case R.id.day4:
				paramval = Util.trimObj(day4.getTag());
				break;
			case R.id.day5:
				paramval = Util.trimObj(day5.getTag());
				break;
			case R.id.day6:
				paramval = Util.trimObj(day6.getTag());
				break;
			case R.id.day7:
				paramval = Util.trimObj(day7.getTag());
				break;
		}
		mIRefreshListener.onRefresh(paramval);
	}
	
	// 内部接口
	public interface IRefreshListener{
		public void onRefresh(String datestr);
	}
	
}
