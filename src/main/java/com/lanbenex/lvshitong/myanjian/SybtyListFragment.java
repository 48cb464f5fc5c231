/*
 * Shows a paged list of case records fetched for the stored user and adds further pages when the
 * user scrolls to the end. onActivityCreated starts myThread, which requests page position through
 * DlcService.getClList and posts the result to mHandler as message 2; the handler then installs
 * the rows in a new MyAdapter. When scrolling stops with the footer in view, onScrollStateChanged
 * sets loading and loadMoreData fetches the next page, reporting back as message 0 (rows), 1
 * (empty page) or 4 (null result). The fields data, currentNum, position and loading are written
 * only in the handler or in UI callbacks, while the worker threads only read position and sps.
 * Tapping a row hands its "lsh" and "xh" values to the hosting SybtyActivity.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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
 * 依据用户信息获取相应案卷
 */
@SuppressLint("InflateParams")
public class SybtyListFragment extends Fragment implements OnScrollListener {
    private Context mContext;

    private MyAdapter myAdapter;

    // 服务类
    private DlcService dlcService;

    private ListView mListView;

    /**
     * Index of the last visible row, including the footer. The footer sits at index data.size(),
     * so lastItem == currentNum means the footer is on screen; with 10 rows the footer is index
     * 10.
     */
    private int lastItem;
    /**
     * Number of rows loaded so far. It is set from the first page, and the handler raises it on
     * the UI thread when a further page of rows arrives.
     */
    private int currentNum;

    // True while a loadMoreData request has not yet reported back.
    private boolean loading;

    // 第一页数据
    private ArrayList<HashMap<String, String>> data;

    private View moreView;
    /**
     * Page number passed to getClList. It starts at 1, and a non-empty page (case 2 or 0) advances it.
     */
    private int position = 1;

    private CustomProgressDialog dialog;
    private SharedPreferencesService sps;

    /**
     * Worker threads post here so that all list and view changes happen on the handler's looper
     * thread; msg.what selects the case.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // position advances so the next request asks for the following page, and
                // currentNum is reset so the footer test in onScrollStateChanged matches the new
                // footer index.
                case 0:// 加载更多数据
                    position++;
                    // The rows come in the Bundle under "listDataAdd", as loadMoreData puts them.
                    // data is the same list the adapter holds, so notifyDataSetChanged is enough
                    // to show them.
                    data.addAll((ArrayList<HashMap<String, String>>) msg.getData().get("listDataAdd"));
                    currentNum = data.size();
                    loading = false;
                    myAdapter.notifyDataSetChanged();
                    moreView.setVisibility(View.GONE);
                    break;
                // An empty further page leaves position and currentNum as they were, so scrolling
                // to the footer again asks for the same page.
                case 1:
                    loading = false;
                    getNoData();
                    break;
                // First-page result from myThread; null means getClList returned nothing usable,
                // and no adapter is set in that case.
                case 2:
                    dialog.dismiss();
                    ArrayList<HashMap<String, String>> temp = (ArrayList<HashMap<String, String>>) msg.obj;// 第一页数据返回
                    if (temp == null) {
                        Toast.makeText(getActivity(), "程序出错，未获取到数据", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    dialog.dismiss();
                    // A non-empty first page moves position from 1 to 2, so the first loadMoreData
                    // asks for page 2.
                    if (temp.size() != 0) {
                        data = temp;
                        currentNum = data.size();
                        position++;
                        initData();
                    } else {
                        // The footer shows only once the list has an adapter.
                        data = temp;
                        initData();
                        getNoData();
                    }
                    break;
                // Sent by myThread before its request; the dialog is shown only while the fragment
                // still has a view.
                case 3:
                    if (!dialog.isShowing()) {// 显示之前，需要判断根视图是不是为null
                        View rootView = getView();
                        if (rootView != null) {
                            dialog.show();
                        }
                    }
                    break;
                // loadMoreData got null; clearing loading lets a later idle scroll retry the same
                // page.
                case 4:
                    loading = false;
                    Toast.makeText(getActivity(), "网络连接错误，请稍后再次尝试。", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dlc_listfragment, container, false);
        mContext = getActivity();
        sps = new SharedPreferencesService(mContext);

        dlcService = new DlcService(mContext);
        mListView = (ListView) view.findViewById(R.id.listView);
        // The footer is added here, before initData sets any adapter, and it serves both as the
        // loading indicator and as the no-data message.
        moreView = inflater.inflate(R.layout.load, null);
        mListView.addFooterView(moreView);
        mListView.setOnScrollListener(this);

        // 进度条
        dialog = new CustomProgressDialog(mContext, "正在获取数据");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        position = 1; // a view made anew (back from a detail) loads from the first page
        // The first-page request runs off the UI thread, and its result returns as message 2.
        myThread my = new myThread();
        my.start();
    }

    /**
     * 添加后续数据
     */
    private void loadMoreData() {
        new Thread() {
            public void run() {
                ArrayList<HashMap<String, String>> listDataAdd = new ArrayList<HashMap<String, String>>();
                // position is read when the thread runs; the result is reported as 4 for null, 1
                // for empty and 0 with the rows.
                listDataAdd = dlcService.getClList("", "02", sps.getXyyhdm(), Integer.toString(position));
                if (listDataAdd == null) {
                    mHandler.sendEmptyMessage(4);
                } else if (listDataAdd.size() == 0) {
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
        }.start();
    }

    /**
     * 初始化内容
     */
    public void initData() {
        // Each call builds a new adapter around data itself, so later additions to data show
        // through notifyDataSetChanged.
        myAdapter = new MyAdapter(mContext, data);
        mListView.setAdapter(myAdapter);
    }

    public class myThread extends Thread {
        public void run() {
            mHandler.sendEmptyMessage(3);
            Message msg = new Message();
            msg.what = 2;
            // Same query as loadMoreData; position is 1 here on each new view.
            msg.obj = dlcService.getClList("", "02", sps.getXyyhdm(), Integer.toString(position));// 第一页数据获取
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 没有查询到数据时的提示
     */
    private void getNoData() {
        // Reuses the footer as a message: the progress bar is hidden and the text replaced, and
        // the footer is made visible.
        TextView loadMoreText = (TextView) moreView.findViewById(R.id.loadmore_text);
        ProgressBar progressBar = (ProgressBar) moreView.findViewById(R.id.progressBar2);
        loadMoreText.setText("没有查询到数据！");
        loadMoreText.setGravity(Gravity.CENTER_HORIZONTAL);
        progressBar.setVisibility(View.GONE);
        moreView.setVisibility(View.VISIBLE);
    }

    // 适配器
    class MyAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;
        private ArrayList<HashMap<String, String>> list;
        private Context context;

        public MyAdapter(Context context, ArrayList<HashMap<String, String>> list) {
            this.context = context;
            this.list = list;
            this.layoutInflater = LayoutInflater.from(this.context);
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
            // A row view is inflated only when none is recycled; its ViewHolder is kept in the tag
            // so rebinding skips findViewById.
            Map<String, String> map = list.get(position);
            ViewHolder viewholder = null;
            if (convertView == null) {
                viewholder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.history_item, null);
                viewholder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
                viewholder.ah = (TextView) convertView.findViewById(R.id.ah);
                viewholder.time = (TextView) convertView.findViewById(R.id.time);
                viewholder.state = (TextView) convertView.findViewById(R.id.state);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }
            viewholder.ah.setText("案号:" + map.get("ah"));
            viewholder.time.setText("申请时间:" + map.get("tjrq"));
            viewholder.state.setText(map.get("zt"));

            // A new listener per bind captures the current index, so a recycled view opens the row
            // it now shows.
            viewholder.layout.setOnClickListener(new lvButtonListener(position));
            return convertView;
        }

        class ViewHolder {
            RelativeLayout layout;
            TextView ah;
            TextView time;
            TextView state;
        }

        /**
         * 监听listview中的按钮点击
         *
         */
        class lvButtonListener implements OnClickListener {
            private int position;

            lvButtonListener(int pos) {
                position = pos;
            }

            @Override
            public void onClick(View v) {
                // The row is looked up at click time. mContext must be a SybtyActivity, or the
                // cast throws ClassCastException.
                HashMap<String, String> map = list.get(position);
                ((SybtyActivity) mContext).changeToInfo(map.get("lsh"), map.get("xh"));
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, firstVisibleItem 3 with 8 visible gives lastItem 10.
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 判断滚动到底部
        if (!loading && lastItem == currentNum && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // loading is set before the thread starts, so further idle events do not start a
            // second request for the same page.
            loading = true;
            moreView.setVisibility(View.VISIBLE);
            loadMoreData();
        }
    }
}
