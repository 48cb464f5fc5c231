/*
 * Shows the user's evidence-exchange history as a paged list and opens an entry's detail through
 * ZjjhActivity.changeToInfo. The first page is fetched by myThread once the activity is created
 * and arrives as message 2. Later pages are fetched by loadMoreData when scrolling stops with the
 * footer last on screen, and arrive as message 0, 1 or 4. Both paths call DlcService.getClList off
 * the main thread with the page number in position, and they hand results to mHandler, which
 * updates data, position, currentNum and loading.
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

/**
 * 我的案件 网上证据交换历史列表
 */
@SuppressLint("InflateParams")
public class ZjjhListFragment extends Fragment implements AbsListView.OnScrollListener {

	private View moreView; // 底部显示加载更多
	private int lastItem; // 最后一个显示的列表项id号
	private ListView mListView; // 列表对象
	private ArrayList<HashMap<String, String>> data; // 案件信息列表
	private Context mContext;
	/**
	 * Page number sent to getClList. It starts at 1 and advances when a non-empty page arrives,
	 * the first or a further one.
	 */
	private int position = 1;
	/**
	 * Row count of data, compared with lastItem to tell when the footer is the last visible item.
	 */
	private int currentNum;
	// True while a loadMoreData request has not yet reported back.
	private boolean loading;
	private MyAdapter myAdapter;
	private SharedPreferencesService sps;
	private DlcService dlcService;
	private CustomProgressDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragment = inflater.inflate(R.layout.dlc_listfragment,
				container, false);
		mContext = getActivity();
		sps = new SharedPreferencesService(mContext);
		dlcService = new DlcService(mContext);
		mListView = (ListView) fragment.findViewById(R.id.listView);
		moreView = inflater.inflate(R.layout.load, null);
		// The footer sits after the data rows, so its list index equals the row count.
		mListView.addFooterView(moreView);
		mListView.setOnScrollListener(this);
		dialog = new CustomProgressDialog(mContext, "正在获取数据");
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		position = 1; // a view made anew (back from a detail) loads from the first page
		myThread my = new myThread();
		my.start();
	}

	public class myThread extends Thread {
		@Override
		public void run() {
			// The dialog message is posted before the blocking request, so it is handled first.
			mHandler.sendEmptyMessage(3);
			Message msg = new Message();
			msg.what = 2;
			msg.obj = dlcService
					.getClList(
							"",
							"03",
							sps.getXyyhdm(),
							Integer.toString(position));
			mHandler.sendMessage(msg);
		}
	}

	@SuppressWarnings("unchecked")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A failed or empty further page leaves position as it is, so that page is
				// requested again.
				position++;
				// Message 0 carries the rows in a Bundle under "listDataAdd". They are appended to
				// data, which the adapter holds by reference, so notifyDataSetChanged is enough.
				// For example, 10 rows plus 10 more gives currentNum 20 and position 3.
				data.addAll((ArrayList<HashMap<String, String>>) msg.getData()
						.get("listDataAdd"));
				currentNum = data.size();
				loading = false;
				myAdapter.notifyDataSetChanged();
				moreView.setVisibility(View.GONE);
				break;
			case 1:
				// An empty further page ends the loading state and shows the no-data text in the
				// footer, below the rows already listed.
				loading = false;
				getNoData();
				break;
			case 2:
				dialog.dismiss();
				ArrayList<HashMap<String, String>> temp = (ArrayList<HashMap<String, String>>) msg.obj;
				// null means the request failed. An empty list gets an empty adapter, so that the
				// footer shows the no-data text.
				if (temp == null) {
					Toast.makeText(getActivity(), "程序出错，未获取到数据",
							Toast.LENGTH_SHORT).show();
				} else {
					dialog.dismiss();
					if (temp.size() == 0) {
						// data is replaced rather than merged, and a new adapter is built, so a
						// first page always starts the list afresh.
						data = temp;
						initData();
						getNoData();
					} else {
						data = temp;
						currentNum = data.size();
						// A non-empty first page moves position from 1 to 2, the next page
						// loadMoreData will ask for.
						position++;
						initData();
					}
				}
				break;
			case 3:
				if (!dialog.isShowing()) {
					View view = getView();
					if (view != null) {
						dialog.show();
					}
				}
				break;
			case 4:
				// A null further page clears loading, so the next idle scroll on the footer tries
				// the same page again.
				loading = false;
				Toast.makeText(getActivity(), "网络连接错误，请稍后再次尝试。",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};

	// 加载更多数据
	private void loadMoreData() {
		new Thread() {
			@Override
			public void run() {
				ArrayList<HashMap<String, String>> listDataAdd = new ArrayList<HashMap<String, String>>();
				listDataAdd = dlcService.getClList(
						"",
						"03", sps.getXyyhdm(),
						Integer.toString(position));
				// A null result is a failure (message 4), an empty one is the end of the data
				// (message 1), and anything else is a page of rows (message 0).
				if (listDataAdd == null) {
					mHandler.sendEmptyMessage(4);
				} else {
					if (listDataAdd.size() == 0) {
						mHandler.sendEmptyMessage(1);
					} else if (listDataAdd.size() != 0) {
						Message msg = new Message();
						Bundle b = new Bundle();
						msg.what = 0;
						b.putSerializable("listDataAdd", listDataAdd);
						msg.setData(b);
						mHandler.sendMessage(msg);
					}
				}

			}
		}.start();
	}

	// 初始化列表
	public void initData() {
		myAdapter = new MyAdapter(mContext, data);
		mListView.setAdapter(myAdapter);
	}

	private void getNoData() {
		// The footer is reused: its text becomes the no-data notice and its progress bar is
		// hidden.
		TextView loadMoreText2 = (TextView) moreView
				.findViewById(R.id.loadmore_text);
		ProgressBar progressBar2 = (ProgressBar) moreView
				.findViewById(R.id.progressBar2);
		loadMoreText2.setText("没有查询到数据！");
		loadMoreText2.setGravity(Gravity.CENTER_HORIZONTAL);
		progressBar2.setVisibility(View.GONE);
		moreView.setVisibility(View.VISIBLE);
	}

	// 内部类实现Adapter的实例类
	class MyAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater; // 获取动态界面
		private Context context; // 上下文对象
		private ArrayList<HashMap<String, String>> list; // 承接数据的列表

		public MyAdapter(Context context, ArrayList<HashMap<String, String>> list) {
			this.context = context;
			this.list = list;
			this.layoutInflater = LayoutInflater.from(this.context);
		}

		/**
		 * 获取数据的个数
		 */
		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * 获取指定位置的数据
		 */
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * 获取指定位置数据的id
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 获取界面
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> map = list.get(position);
			ViewHolder viewholder;
			if (convertView == null) {
				viewholder = new ViewHolder();
				// 获取xml界面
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
			// 向界面填充数据
			viewholder.ah.setText("案号:" + map.get("ah"));
			viewholder.time.setText("申请时间:" + map.get("tjrq"));
			viewholder.state.setText(map.get("zt"));
			// 绑定带位置的监听器
			viewholder.layout.setOnClickListener(new lvButtonListener(position));
			return convertView;
		}

		/*
		 * 存放控件
		 */
		class ViewHolder {
			RelativeLayout layout;
			TextView ah;
			TextView time;
			TextView state;
		}

		/**
		 * 按钮监听器
		 * */
		class lvButtonListener implements View.OnClickListener {
			private int position;

			lvButtonListener(int pos) {
				position = pos;
			}

			/**
			 * Reads lsh and xh from the row and asks the host, cast to ZjjhActivity, to show the
			 * detail, so this fragment must be hosted by that activity.
			 */
			@Override
			public void onClick(View v) {
				// 打开对应条目的详情
				HashMap<String, String> map = list.get(position);
				((ZjjhActivity) mContext).changeToInfo(map.get("lsh"),
						map.get("xh"));		
			}
		}
	}

	// 当移动滚动条的时候执行的操作.
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// lastItem is the adapter index of the last visible item, footer included. For example, a
		// first visible item of 5 with 6 items visible gives 10, which is the footer when data has
		// 10 rows.
		lastItem = firstVisibleItem + visibleItemCount - 1; // 获取当前最后一个列表项的id号
	}

	/**
	 * 当滑动状态改变时有效，也就是滑动时执行的操作
	 * */
	@Override
	public void onScrollStateChanged(AbsListView list, int state) {
		// 如果滑动到最后一个可见列表项的时候
		if (!loading && lastItem == currentNum && state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// More rows load only when scrolling is idle, lastItem equals currentNum and no
			// request is pending.
			loading = true;
			// The footer is shown again, since a successful page hides it.
			moreView.setVisibility(View.VISIBLE); // 设置加载更多界面可见
			loadMoreData(); // 加载更多信息
		}
	}

}
