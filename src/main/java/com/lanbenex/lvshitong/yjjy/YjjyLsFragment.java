/*
 * Shows a paged list of the user's submitted suggestions, using user codes taken from shared
 * preferences. position is both the offset of the next page to request and the count of rows
 * loaded so far. onRefresh resets it to 0 and loadData fetches the page at that offset on a worker
 * thread. The handler appends or replaces rows and advances position. The show flag follows the
 * lifecycle, so replies that arrive after onStop or onDestroy are dropped. Tapping a row, Back,
 * and New all go through the hosting activity's changeFragment.
 */
package com.lanbenex.lvshitong.yjjy;

import android.app.Fragment;
import android.content.Context;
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

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.http.YjjyService;
import com.lanbenex.lvshitong.util.CustomListView;
import com.lanbenex.lvshitong.util.CustomProgressDialog;
import com.lanbenex.lvshitong.util.NetworkUtils;
import com.lanbenex.lvshitong.util.SharedPreferencesService;
import com.lanbenex.lvshitong.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 历史意见建议反馈界面
 * 
 */
public class YjjyLsFragment extends Fragment implements CustomListView.ILoadListener {

	private Context mContext;
	private CustomListView mListView;
	private ImageView back;
	private Button newApl;
	private MyAdapter myAdapter;
	/**
	 * The adapter holds this same list instance, so clear or addAll followed by
	 * notifyDataSetChanged updates the view.
	 */
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	private CustomProgressDialog dialog;
	/**
	 * Offset sent with the next request and number of rows loaded so far; 0 means the next reply
	 * is a first page.
	 */
	private int position = 0;
	/**
	 * True from view creation, onStart and onResume until onStop or onDestroy; while it is false,
	 * the handler discards replies.
	 */
	private boolean show = true;
	private SharedPreferencesService spfService;
	private String xyyhdm;
	private NetworkUtils networkUtils;
	private String yhxm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_yjjy_ls, container, false);
		mContext = this.getActivity();
		// Set here too, because the first load starts inside onCreateView.
		show = true;
		networkUtils = new NetworkUtils(mContext);
		mListView = (CustomListView) view.findViewById(R.id.listView);
		mListView.setLoadListener(this);
		back = (ImageView) view.findViewById(R.id.back);
		newApl = (Button) view.findViewById(R.id.newApl);
		spfService = new SharedPreferencesService(mContext);
		// Read once per view creation and sent with every page request.
		xyyhdm = spfService.getXyyhdm();
		yhxm = spfService.getYhxm();
		dialog = new CustomProgressDialog(mContext, "数据加载...");
		initData();

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((YjjyActivity) mContext).changeFragment("back", null);
			}
		});
		newApl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((YjjyActivity) mContext).changeFragment("sq", null);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((YjjyActivity) mContext).changeFragment("xq", data.get(position-1));
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Builds a fresh adapter over the existing list, then starts the first page through
		// onRefresh.
		if (data == null)
			data = new ArrayList<Map<String, String>>();
		data.clear();
		myAdapter = new MyAdapter(mContext, data);
		mListView.setAdapter(myAdapter);
		onRefresh();
	}

	public void loadData() {
		// With no connection, calls openNetwork and ends both the refresh and load-more indicators
		// so the list does not stay busy.
		if (!networkUtils.isNetworkConnected()) {
			networkUtils.openNetwork();
			mListView.reflashComplete();
			mListView.loadComplete();
		} else {
			// The blocking dialog appears only for the first page; later pages rely on the list's
			// own loading state.
			if(position<1){
				dialog.show();
			}
			// Captured so the reply carries, in arg1, the offset it was requested at, which the
			// handler compares with position.
			final int offset = position;
			new Thread(new Runnable() {
				public void run() {
					Map<String, Object> rtn = YjjyService.getYjjyLs(xyyhdm,
							yhxm, String.valueOf(offset));

					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = offset;
					msg.obj = rtn;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	@Override
	public void onRefresh() {
		// For example, if a load-more at offset 20 is still in flight, this resets position to 0,
		// so its reply (arg1 20) is later discarded.
		position = 0;
		data.clear();
		myAdapter.notifyDataSetChanged();
		mListView.setOver(false);
		mListView.setMsg("加载更多数据...", false);
		loadData();
	}

	@Override
	public void onLoadMore() {
		loadData();
	}

	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Dismissed before the show check, so the dialog never outlives a reply that is
				// then dropped.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (!show) {
					return;
				}
				// A page requested at an offset that no longer matches predates a refresh and is
				// dropped; the load-more it may have started still ends.
				if (msg.arg1 != position) {
					mListView.loadComplete();
					break;
				}
				Map<String, Object> rtnmap = (Map<String, Object>) msg.obj;
				List<Map<String, String>> ajList = (List<Map<String, String>>) rtnmap
						.get("ajList");
				// A load-more reply: null or empty marks the end, while a page is appended and
				// advances position by its size. For example, 10 loaded plus 10 more gives 20.
				if (position > 0) {
					if (ajList == null || ajList.size() < 1) {
						mListView.setOver(true);
						mListView.loadComplete();
						mListView.setMsg("数据加载完毕", true);
					} else {
						position += ajList.size();
						mListView.loadComplete();
						data.addAll(ajList);
					}
				} else {
					// A first-page reply: null is reported as a failure and empty as no data, and
					// both mark the list as over.
					if (ajList == null) {
						mListView.reflashComplete();
						mListView.setOver(true);
						mListView.setMsg("数据获失败", true);
					} else {
						if (ajList.size() < 1) {
							mListView.setOver(true);
							mListView.reflashComplete();
							mListView.setMsg("没有获取到数据", true);
						} else {
							position += ajList.size();
							// Cleared again so that nothing added before this reply mixes with the
							// fresh first page.
							data.clear();
							data.addAll(ajList);
							mListView.reflashComplete();
						}
					}
				}
				// Runs after every accepted reply, including the end, empty and failure cases.
				myAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 自定义适配器
	 * 
	 */
	class MyAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, String>> list;
		private LayoutInflater layoutInflater;

		public MyAdapter(Context context, List<Map<String, String>> list) {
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
			// Inflates and caches the three TextViews only for a new row; recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.history_item,
						null);
				viewholder.ah = (TextView) convertView.findViewById(R.id.ah);
				viewholder.time = (TextView) convertView
						.findViewById(R.id.time);
				viewholder.state = (TextView) convertView
						.findViewById(R.id.state);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			viewholder.ah.setText("意见建议:"+Util.trim(map.get("nr")));
			// The court name comes from the activity's convertFydm and is blank when the code is
			// unknown.
			viewholder.time.setText("提交法院:"+((YjjyActivity)mContext).convertFydm(map.get("fydm")));
			// "1" shows as replied; any other status, including an empty one, shows as awaiting a
			// reply.
			if ("1".equals(Util.trim(map.get("zt")))) {
				viewholder.state.setText("已回复");
			} else {
				viewholder.state.setText("待回复");
			}
			return convertView;
		}

		class ViewHolder {
			TextView ah;
			TextView state;
			TextView time;
		}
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
		// Replies that arrive while the fragment is stopped are discarded and are not applied
		// later.
		show = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		show = false;
	}

}
