/*
 * Shows a day planner. The header carries today's date, the located city and that city's weather.
 * A GzapFragment hosted in R.id.fgzap shows one week starting on Sunday, and the list holds 24
 * hourly work entries read from the database for the chosen day. Horizontal flings, fed through
 * onTouchEvent into the GestureDetector, call setFragment, which shifts the shared calendar by a
 * week and swaps in a new GzapFragment. The picked day arrives through onRefresh, the callback
 * registered on each GzapFragment; it stores the day, refetches weather on a worker thread when it
 * is within four days of today, and reloads the list.
 */
package com.lanbenex.lvshitong.taili;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lanbenex.lvshitong.HomeActivity;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.util.DBManager4Init;
import com.lanbenex.lvshitong.util.weatherlocal.LocationUtils;
import com.lanbenex.lvshitong.util.weatherlocal.Weather;
import com.lanbenex.lvshitong.util.weatherlocal.WeatherUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaiLiFragment extends Fragment implements GestureDetector.OnGestureListener, GzapFragment.IRefreshListener {

	private Context mContext;
	private ImageView goback;
	private GestureDetector gestureDetector = null;
	private ImageView newwork;
	private TextView addr;
	private TextView temp;
	private TextView weather;
	private TextView date;
	private ListView worklistView;
	private String curId;

	private FragmentManager mFragmentManager = null;
	private GzapFragment gzap;

	/**
	 * Backing rows for myAdapter, each holding "hour" and "workcontent"; getListData only appends,
	 * so every reload clears this list first.
	 */
	private List<Map<String, String>> listdata = new ArrayList<Map<String, String>>();
	private SimpleAdapter myAdapter;

	private String cityname;
	/**
	 * Week anchor shared by every setFragment call: it moves to Sunday once, then by whole weeks;
	 * the local calendar in onCreateView is a different object.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * True until the first setFragment commits; it picks add over replace and the Sunday
	 * alignment, so a recreated view skips both, and the initial weather fetch too.
	 */
	private boolean isFirst = true;

	/**
	 * Day picked in the week view as yyyyMMdd; null until onRefresh first runs, and it keys both
	 * the list query and the NewworkActivity extra.
	 */
	private String checkedDay;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_taili, container, false);
		mContext = getActivity();

		date = (TextView) view.findViewById(R.id.date);
		addr = (TextView) view.findViewById(R.id.addr);
		weather = (TextView) view.findViewById(R.id.weather);
		temp = (TextView) view.findViewById(R.id.temp);

		newwork = (ImageView) view.findViewById(R.id.newWork);
		goback = (ImageView) view.findViewById(R.id.goback);

		worklistView = (ListView) view.findViewById(R.id.worklist);
		myAdapter = new SimpleAdapter(getActivity(), listdata,
				R.layout.taili_listitem, new String[] { "hour", "workcontent" },
				new int[] { R.id.hour, R.id.workcontent });
		worklistView.setAdapter(myAdapter);

		gestureDetector = new GestureDetector(mContext, this);

		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);

		// Calendar months are zero-based, hence the +1; the numbers are not padded, unlike the
		// label onRefresh builds.
		String dateinfo = month + 1 + "月" + day + "日";
		date.setText(dateinfo);

		// 获取定位信息
		LocationUtils.getCNBylocation(mContext);
		cityname = LocationUtils.cityName;
		// An empty city name from LocationUtils means no location, so weather is not requested.
		if ("".equals(cityname)) {
			addr.setText("无法获取位置信息");
		} else {
			if (isFirst) {
				initInfo(0);
			}
		}
		// Direction 3 is neither forward nor back, so only the first-call Sunday alignment
		// applies.
		setFragment(3);
		setLinstener();
		return view;
	}

	/**
	 * Fetches weather for cityname, day days after today, on a new thread and posts the list to
	 * handler as what 0, so views are touched only in handleMessage; does nothing without a city.
	 */
	private void initInfo(final int day) {

		if (!"".equals(cityname)) {
			addr.setText(cityname);
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					List<Weather> weathers = WeatherUtil.getWeathers(cityname,
							day);
					Message msg = new Message();
					msg.what = 0;
					msg.obj = weathers;
					handler.sendMessage(msg);
				}
			});
			t.start();
		}

	}

	/**
	 * Created with the looper of the thread that constructs the fragment; shows only the first
	 * Weather entry, the range written as temperature2 then temperature1, such as 12°C-20°C.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				List<Weather> weatherList = (List<Weather>) msg.obj;
				if (weatherList.size() > 0) {
					Weather wth = weatherList.get(0);
					String status1 = wth.status1;
					String tempinfo = wth.temperature2 + "°C-"
							+ wth.temperature1 + "°C";
					weather.setText(status1);
					temp.setText(tempinfo);
				} else {
					weather.setText("无法获取天气信息");
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Direction 1 moves a week forward, 2 a week back, and any other value keeps the week; the
	 * animations slide in from the right for 1 and from the left otherwise.
	 */
	public void setFragment(int direction) {
		mFragmentManager = getFragmentManager();
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		if (direction == 1) {
			transaction.setCustomAnimations(
					R.anim.slide_fragment_horizontal_right_in,
					R.anim.slide_fragment_horizontal_left_out,
					R.anim.slide_fragment_horizontal_left_in,
					R.anim.slide_fragment_horizontal_right_out);
		} else {
			transaction.setCustomAnimations(
					R.anim.slide_fragment_horizontal_left_in,
					R.anim.slide_fragment_horizontal_right_out,
					R.anim.slide_fragment_horizontal_right_in,
					R.anim.slide_fragment_horizontal_left_out);
		}
		if (isFirst) {
			// DAY_OF_WEEK counts Sunday as 1, so adding 1 - weekval lands on Sunday; a Wednesday
			// (4) moves back 3 days.
			int weekval = calendar.get(Calendar.DAY_OF_WEEK);
			calendar.add(Calendar.DATE, 1 - weekval);
		} else {
			if (direction == 2) {
				calendar.add(Calendar.DATE, -7);
			} else if (direction == 1) {
				calendar.add(Calendar.DATE, 7);
			}
		}

		Bundle bundle = new Bundle();
		Date date = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String datestr = sdf.format(date);
		// The week's first day reaches GzapFragment as its "datestr" argument in yyyyMMdd form.
		bundle.putString("datestr", datestr);

		gzap = new GzapFragment();
		gzap.setmIRefreshListener(this);
		gzap.setArguments(bundle);
		// Only the first commit adds into R.id.fgzap; later ones replace the shown week.
		if (isFirst) {
			transaction.add(R.id.fgzap, gzap);
		} else {
			transaction.replace(R.id.fgzap, gzap);
		}

		// Each swap is recorded on the back stack, so popping it restores the previous week's
		// fragment.
		transaction.addToBackStack(null);

		transaction.commit();
		isFirst = false;
	}

	private void setLinstener() {
		newwork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, NewworkActivity.class);
				// Null here until a day has been picked in the week view.
				intent.putExtra("checkedDay", checkedDay);
				// Request code 0; onActivityResult reloads only on result code 1.
				startActivityForResult(intent, 0);
			}
		});

		// The host activity must be a HomeActivity, or the cast throws.
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomeActivity) getActivity()).backToZhuye();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 reloads the list for checkedDay; the request code is not checked.
		switch (resultCode) {
		case 1:
			listdata.clear();
			myAdapter.notifyDataSetChanged();
			getListData();
			myAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	/**
	 * Fragment has no touch callback of its own, so events reach the GestureDetector only when
	 * something calls this method.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		// Horizontal travel must exceed 30 pixels: x going from 100 to 140 is a drag right and
		// shows the previous week (2), a drag left shows the next (1); vertical motion and
		// velocity are ignored.
		final int FLING_MIN_DISTANCE = 30;

		if (e2.getX() > e1.getX() + FLING_MIN_DISTANCE) {
			setFragment(2);
		} else if (e1.getX() > e2.getX() + FLING_MIN_DISTANCE) {
			setFragment(1);
		}

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Builds 24 rows, hours 8 through 23 then 0 through 7, so the list starts at 8 o'clock; each
	 * row's text is the "content" value getTaili returns for checkedDay and that hour.
	 */
	private void getListData() {
		DBManager4Init dbm = new DBManager4Init(mContext);
		SQLiteDatabase db = dbm.getRDb();
		dbm.queryConfigdata("fydm", db);
		for (int i = 8; i <= 23; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("hour", String.valueOf(i));
			Map<?, ?> loadComment = dbm.getTaili(checkedDay,
					String.valueOf(i), db);
			map.put("workcontent", (String) loadComment.get("content"));
			listdata.add(map);
		}
		for (int i = 0; i <= 7; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("hour", String.valueOf(i));
			Map<?, ?> loadComment = dbm.getTaili(checkedDay,
					String.valueOf(i), db);
			map.put("workcontent", (String) loadComment.get("content"));
			listdata.add(map);
		}
		dbm.closeDB(db);
	}

	@Override
	public void onRefresh(String datestr) {
		// datestr is yyyyMMdd; characters 4 and 5 give the month and the rest the day, keeping
		// leading zeros.
		checkedDay = datestr;

		String dateinfo = datestr.substring(4, 6) + "月" + datestr.substring(6)
				+ "日";
		date.setText(dateinfo);

		Calendar cur = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String daystr0 = sdf.format(cur.getTime());
		cur.add(Calendar.DATE, 1);
		String daystr1 = sdf.format(cur.getTime());
		cur.add(Calendar.DATE, 1);
		String daystr2 = sdf.format(cur.getTime());
		cur.add(Calendar.DATE, 1);
		String daystr3 = sdf.format(cur.getTime());
		cur.add(Calendar.DATE, 1);
		String daystr4 = sdf.format(cur.getTime());

		// Matches today through today plus four and passes that offset to initInfo; any other day
		// blanks weather and temperature.
		if (datestr.equals(daystr0)) {
			initInfo(0);
		} else if (datestr.equals(daystr1)) {
			initInfo(1);
		} else if (datestr.equals(daystr2)) {
			initInfo(2);
		} else if (datestr.equals(daystr3)) {
			initInfo(3);
		} else if (datestr.equals(daystr4)) {
			initInfo(4);
		} else {
			weather.setText("");
			temp.setText("");
		}

		listdata.clear();
		myAdapter.notifyDataSetChanged();
		getListData();
		myAdapter.notifyDataSetChanged();

	}

}
