/*
 * Shows a paged list of records fetched with DlcService.getClList: the first page loads on a
 * background thread when the activity is created, and later pages load when the user stops
 * scrolling with the footer as the last visible row. Background threads never touch views. They
 * post to mHandler with what codes: 3 shows the progress dialog, 2 carries the first page in
 * msg.obj, 0 carries an added page in a Bundle, 1 means an empty added page and 4 a null result.
 * The handler runs on the main thread and owns data, position and the adapter. Tapping a row asks
 * the hosting DlcActivity to open that row's lsh and xh.
 */
package com.lanbenex.lvshitong.myanjian;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.http.DlcService;
import com.lanbenex.lvshitong.util.CustomProgressDialog;
import com.lanbenex.lvshitong.util.SharedPreferencesService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("InflateParams")
public class DlcListFragment extends Fragment implements AbsListView.OnScrollListener {

	private SharedPreferencesService sps;
	private Context mContext;
	private ListView mListView;
	private DlcService dlcService;
	private CustomProgressDialog dialog;

	/**
	 * Page number sent to getClList, starting at 1. A non-empty page advances it, the first (case 2)
	 * as well as those from loadMoreData (case 0).
	 */
	private int position = 1;
	/**
	 * Number of rows loaded so far, set from the first page and raised on the loader thread before
	 * each added page is posted, so the next scroll check compares against the new total.
	 */
	private int currentNum;

	/**
	 * Adapter index of the last visible row, footer included. With 10 rows the footer sits at
	 * index 10, so lastItem equals currentNum exactly when the footer is on screen.
	 */
	private int lastItem;
	/** True while a loadMoreData request is in flight. */
	private volatile boolean loading;
	/**
	 * Replaced by the first page and extended by later pages; MyAdapter keeps this same list, so
	 * addAll followed by notifyDataSetChanged is enough to show new rows.
	 */
	private ArrayList<HashMap<String, String>> data; // 扩展List存放更多的数据

	private MyAdapter myAdapter;

	private View moreView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dlc_listfragment, container,
				false);
		mContext = getActivity();
		sps = new SharedPreferencesService(mContext);
		dlcService = new DlcService(mContext);
		mListView = (ListView) view.findViewById(R.id.listView);
		moreView = inflater.inflate(R.layout.load, null);// 底部加载视图
		// Added before initData sets any adapter, which older ListView versions require for
		// footers.
		mListView.addFooterView(moreView);
		mListView.setOnScrollListener(this);

		// Shown by message 3 and dismissed by message 2.
		dialog = new CustomProgressDialog(mContext, "正在获取数据");
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		position = 1; // a view made anew (back from a detail) loads from the first page
		myThread my = new myThread();
		my.start();
	}

	/**
	 * Requests the page numbered position on a new thread. On a null or empty result it clears
	 * loading itself. For a non-empty page, loading is cleared and position advanced in handler
	 * case 0, so a second load cannot start until that page is merged.
	 */
	private void loadMoreData() {
		new Thread() {
			@Override
			public void run() {
				ArrayList<HashMap<String, String>> listDataAdd = new ArrayList<HashMap<String, String>>();
				listDataAdd = dlcService.getClList("", "01", sps.getXyyhdm(),
						Integer.toString(position));
				if (listDataAdd == null) {
					loading = false;
					mHandler.sendEmptyMessage(4);
				} else if (listDataAdd.size() == 0) {
					loading = false;
					mHandler.sendEmptyMessage(1);
				} else if (listDataAdd.size() != 0) {
					Message msg = new Message();
					Bundle b = new Bundle();
					msg.what = 0;
					b.putSerializable("listDataAdd", listDataAdd);
					msg.setData(b);

					currentNum += listDataAdd.size();
					mHandler.sendMessage(msg);
				}

			}
		}.start();
	}

	public void initData() {
		myAdapter = new MyAdapter(mContext, data);
		mListView.setAdapter(myAdapter);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				position += 1;// 加一页，作为下次加载的连接参数id
				loading = false;
				data.addAll((ArrayList<HashMap<String, String>>) msg.getData()
						.get("listDataAdd"));
				myAdapter.notifyDataSetChanged();// 更新列表
				// Hides the footer again after rows are appended; onScrollStateChanged shows it on
				// the next load.
				moreView.setVisibility(View.GONE);
				break;
			case 1:
				getNoData();
				break;
			case 2:
				// Dismissed first so the dialog closes on success and on a null result alike.
				dialog.dismiss();
				ArrayList<HashMap<String, String>> temp = (ArrayList<HashMap<String, String>>) msg.obj;
				if (temp == null) {
					Toast.makeText(getActivity(), "程序出错，未获取到数据",
							Toast.LENGTH_SHORT).show();
				} else {
					dialog.dismiss();
					if (temp.size() != 0) {
						data = temp;
						// Page 1 is consumed, so position becomes 2 and the first loadMoreData
						// asks for page 2.
						currentNum = data.size();
						position += 1;
						initData();
					} else {
						// The footer shows only once the list has an adapter.
						data = temp;
						initData();
						getNoData();
					}
				}
				break;
			case 3:
				// Shows the dialog only if it is not already up and the fragment still has a view.
				if (!dialog.isShowing()) {
					View view = getView();
					if (view != null) {
						dialog.show();
					}
				}
				break;
			case 4:
				Toast.makeText(getActivity(), "网络连接错误，请稍后再次尝试。",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	/**
	 * Turns the footer into a no-data notice: fixed text centered, spinner hidden, footer visible.
	 * Because position is not advanced on an empty page, another idle scroll at the footer
	 * requests the same page again.
	 */
	private void getNoData() {
		TextView loadMoreText2 = (TextView) moreView
				.findViewById(R.id.loadmore_text);
		ProgressBar progressBar2 = (ProgressBar) moreView
				.findViewById(R.id.progressBar2);
		loadMoreText2.setText("没有查询到数据！");
		loadMoreText2.setGravity(Gravity.CENTER_HORIZONTAL);
		progressBar2.setVisibility(View.GONE);
		moreView.setVisibility(View.VISIBLE);

	}

	/**
	 * Loads the first page. Message 3 is posted before the blocking request so the dialog is up
	 * while it runs; the result, possibly null, goes out as message 2 in msg.obj.
	 */
	public class myThread extends Thread {

		@Override
		public void run() {
			mHandler.sendEmptyMessage(3);
			Message msg = new Message();
			msg.what = 2;
			msg.obj = dlcService.getClList("", "01", sps.getXyyhdm(),
					Integer.toString(position));
			mHandler.sendMessage(msg);
		}
	}

	class MyAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<HashMap<String, String>> list;
		private LayoutInflater layoutInflater;

		public MyAdapter(Context context, ArrayList<HashMap<String, String>> list) {
			this.context = context;
			this.list = list;
			layoutInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> map = list.get(position);
			ViewHolder viewholder;
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = layoutInflater
						.inflate(R.layout.history_item, null);
				viewholder.layout = (RelativeLayout) convertView
						.findViewById(R.id.layout);
				viewholder.ah = (TextView) convertView.findViewById(R.id.ah);
				viewholder.time = (TextView) convertView
						.findViewById(R.id.time);
				viewholder.state = (TextView) convertView
						.findViewById(R.id.state);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			viewholder.ah.setText("案号:" + map.get("ah"));
			viewholder.time.setText("申请时间:" + map.get("tjrq"));
			viewholder.state.setText(map.get("zt"));
			// A new listener is made on every bind so a recycled row view opens the row it now
			// shows, not the one it was created for.
			viewholder.layout.setOnClickListener(new lvButtonListener(position));
			return convertView;
		}

		class lvButtonListener implements View.OnClickListener {
			private int position;

			lvButtonListener(int pos) {
				position = pos;
			}

			@Override
			public void onClick(View v) {
				// mContext is cast to DlcActivity, so this fragment only works hosted by that
				// activity.
				HashMap<String, String> map = list.get(position);
				((DlcActivity) mContext).changeToInfo(map.get("lsh"),map.get("xh"));
			}
		}

		class ViewHolder {
			RelativeLayout layout;
			TextView ah;
			TextView time;
			TextView state;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastItem = firstVisibleItem + visibleItemCount - 1;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when scrolling has stopped and lastItem equals currentNum.
		if (lastItem == currentNum && scrollState == SCROLL_STATE_IDLE) {
			// The footer is shown even while a load is running; the loading flag alone keeps a
			// second request from starting.
			moreView.setVisibility(View.VISIBLE);
			if (!loading) {
				loading = true;
				loadMoreData();
			}
		}

	}

}
