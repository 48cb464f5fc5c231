/*
 * Shows a paged list of Ssxx records fetched from TqssService for the user whose code and name
 * come from SharedPreferencesService. onRefresh resets the cursor and increments loadSeq, then
 * loadMsg runs the fetch on a single-thread executor and tags the reply message with the sequence
 * current at submission. mHandler discards replies with an outdated sequence, then either replaces
 * the list (first page) or appends to it (later pages) and advances position by the count
 * received. mList is the same list object held by MyAdapter, so each change is followed by
 * notifyDataSetChanged. The visible flag, set by lifecycle callbacks, gates both starting a load
 * and applying its result.
 */
package com.lanbenex.lvshitong.myanjian;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.entity.Ssxx;
import com.lanbenex.lvshitong.http.TqssService;
import com.lanbenex.lvshitong.util.CustomListView;
import com.lanbenex.lvshitong.util.CustomProgressDialog;
import com.lanbenex.lvshitong.util.NetworkUtils;
import com.lanbenex.lvshitong.util.SharedPreferencesService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("InflateParams")
public class TqssHistoryFragment extends Fragment implements CustomListView.ILoadListener {

	private Context mContext;
	// 标题区域组件
	private ImageView back;
	private Button newApl;
	// 列表区域组件
	private CustomListView mListView;

	/**
	 * Created in initData and handed to MyAdapter, so clearing or adding here changes what the
	 * list shows.
	 */
	private List<Ssxx> mList;
	private MyAdapter myAdapter;
	private CustomProgressDialog dialog;
	private NetworkUtils networkUtils;
	/**
	 * True from onCreateView/onStart until onPause/onStop; while false, loadMsg starts nothing and
	 * arriving pages are dropped.
	 */
	private boolean visible;
	private ExecutorService executor;
	private SharedPreferencesService sharedPreferencesService;
	private String djr;
	private String djrxm;

	// 分页
	private int position = 0;
	// 请求序号,每次刷新时递增
	private int loadSeq = 0;
	// 申请日期范围
	private String sqrqfw = "";

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 272:
				// Example: a refresh during a load-more at position 20 raises loadSeq from 1 to 2,
				// so the old reply arrives with arg1 1 and only ends the footer; its items never
				// reach the freshly cleared list.
				if (msg.arg1 != loadSeq) {// 刷新之前发出的请求
					mListView.loadComplete();
					break;
				}
				// The dialog is dismissed before the visibility check so it cannot stay up when
				// the page is dropped.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				List<Ssxx> ssxxList = (List<Ssxx>) msg.obj;
				if (visible) {
					// The field, not the requested cursor, decides the branch: above zero means a
					// load-more reply, zero means the first page after onRefresh.
					if (position > 0) {
						// On later pages null and empty both mean no more data, while on the first
						// page null is reported as a failure and empty as no data.
						if (ssxxList == null||ssxxList.size()<1) {
							mListView.setOver(true);
							mListView.loadComplete();
							mListView.setMsg("数据加载完毕", true);
						} else {
							// Example: a first page of 10 items moves position from 0 to 10, which
							// becomes the cursor of the next onLoadMore.
							position = position + ssxxList.size();
							mListView.loadComplete();
							mList.addAll(ssxxList);
						}

					} else {
						if (ssxxList == null) {
							mListView.reflashComplete();
							mListView.setMsg("数据获失败", true);
						} else {
							if (ssxxList.size() < 1) {
								mListView.setOver(true);
								mListView.reflashComplete();
								mListView.setMsg("没有获取到数据", true);
							} else {
								position = position + ssxxList.size();
								mList.clear();
								mList.addAll(ssxxList);
								mListView.reflashComplete();
							}
						}
					}
					// Also runs in the no-data branches, so the list emptied by onRefresh is
					// redrawn.
					myAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tqss_history, container, false);
		visible = true;
		mContext = getActivity();
		sharedPreferencesService = new SharedPreferencesService(mContext);
		djr = sharedPreferencesService.getXyyhdm();
		djrxm = sharedPreferencesService.getYhxm();
		dialog = new CustomProgressDialog(mContext, "加载中...");
		// One worker thread, so requests run one at a time in submission order.
		executor = Executors.newSingleThreadExecutor();
		networkUtils = new NetworkUtils(mContext);

		mListView = (CustomListView) view.findViewById(R.id.listView);
		mListView.setLoadListener(this);

		back = (ImageView) view.findViewById(R.id.back);
		newApl = (Button) view.findViewById(R.id.newApl);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((TqssActivity) mContext).back();
			}

		});

		// 在新申请页面的回退按钮
		newApl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((TqssActivity) mContext).back();
			}

		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// The list position is taken as one more than the adapter index, so getItem
				// receives position - 1.
				if (position <= myAdapter.getCount()) {
					Ssxx ssxx = (Ssxx) myAdapter.getItem(position - 1);
					if (ssxx != null) {
						String lsh = ssxx.getLsh();
						String xh = ssxx.getXh();
						// Only records with a non-empty lsh open the detail screen; xh is passed
						// through even if null.
						if (lsh == null || "".equals(lsh)) {
							Toast.makeText(mContext, "流水号为空，无法查看详细信息", Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(mContext, TqssDetailActivity.class);
							intent.putExtra("lsh", lsh);
							intent.putExtra("xh", xh);
							startActivity(intent);
						}
					}
				}
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	/**
	 * Builds the list and adapter on first use and reuses them afterwards, then starts a
	 * first-page load through onRefresh.
	 */
	public void initData() {
		if (mList == null) {
			mList = new ArrayList<Ssxx>();
		}
		mList.clear();
		if (myAdapter == null) {
			myAdapter = new MyAdapter(mContext, mList);
			mListView.setAdapter(myAdapter);
		}
		this.onRefresh();
	}

	/**
	 * 加载数据
	 * 
	 * @param position
	 *            分页游标
	 */
	private void loadMsg(final int position) {
		// Offline, the network prompt is opened and both refresh and load-more indicators are
		// ended so the list does not stay in a loading state.
		if (networkUtils.isNetworkConnected()) {
			if (visible) {
				// The blocking dialog is only for the first page; later pages rely on the list
				// footer.
				if (position < 1) {
					dialog.show();
				}
				// Captured now so the reply can be compared with loadSeq when it is delivered.
				final int seq = loadSeq;
				executor.execute(new Runnable() {

					@Override
					public void run() {
						String ah = "";
						List<Ssxx> data = TqssService.getSsxxList(position, djr,djrxm,ah, sqrqfw);
						// Message 272 carries the sequence in arg1 and the possibly null list in
						// obj, and is handled on mHandler's looper thread.
						mHandler.obtainMessage(272, seq, 0, data).sendToTarget();
					}
				});
			}
		} else {
			networkUtils.openNetwork();
			mListView.reflashComplete();
			mListView.loadComplete();
		}
	}

	@Override
	public void onRefresh() {
		// Resetting the cursor and raising loadSeq before loadMsg makes the new reply count as a
		// first page and makes older replies outdated.
		position = 0;
		loadSeq++;
		mList.clear();
		mListView.setOver(false);
		mListView.setMsg("加载更多数据...", false);
		myAdapter.notifyDataSetChanged();
		loadMsg(position);
	}

	@Override
	public void onLoadMore() {
		// position grows only when a page arrives, so a second load-more before the reply requests
		// the same cursor.
		loadMsg(position);
	}

	@Override
	public void onStart() {
		super.onStart();
		visible = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		visible = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		visible = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		visible = false;
		if (executor != null) {
			// shutdown lets a queued fetch finish; its reply then reaches the handler with visible
			// false and is ignored.
			executor.shutdown();
		}
	}

	// 定义适配器
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private Context context;
		private List<Ssxx> list;

		public MyAdapter(Context context, List<Ssxx> list) {
			this.context = context;
			this.list = list;
			layoutInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			if (list == null) {
				return 0;
			}
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			if (list == null) {
				return null;
			}
			// No bounds check here, so an index outside the list throws IndexOutOfBoundsException.
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void update(List<Ssxx> data) {
			if (list == null) {
				list = new ArrayList<Ssxx>();
			}
			// Appends to the list shared with the fragment, so mList grows too.
			list.addAll(data);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Ssxx ssxx = list.get(position);
			ViewHolder viewholder;
			// A row's TextViews are looked up once and cached in its tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				viewholder = new ViewHolder();
				// Inflating with a null parent is what the class-level InflateParams suppression
				// covers.
				convertView = layoutInflater.inflate(R.layout.history_item, null);
				viewholder.ah = (TextView) convertView.findViewById(R.id.ah);
				viewholder.time = (TextView) convertView.findViewById(R.id.time);
				viewholder.state = (TextView) convertView.findViewById(R.id.state);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			viewholder.ah.setText("案号:" + ssxx.getAh());
			viewholder.time.setText("申请时间:" + ssxx.getTqssrq());
			viewholder.state.setText(ssxx.getZt());

			return convertView;
		}

		class ViewHolder {
			TextView ah;
			TextView time;
			TextView state;
		}
	}
}
