/*
 * Shows a paged list of Yqxx records for the registrant code read from SharedPreferencesService,
 * and opens a YqktInfoFragment for a tapped row. onActivityCreated calls initData, which sets up
 * the shared list and adapter and then calls onRefresh. Both onRefresh and the list view's
 * load-more callback go through loadMsg, which runs YqktService.getYqsqList on a single-thread
 * executor and posts the result as message 272 to mHandler. The handler treats position as the
 * offset of the next page, and uses loadSeq to drop replies to requests sent before the latest
 * refresh.
 */
package com.lanbenex.lvshitong.myanjian;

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
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.entity.Yqxx;
import com.lanbenex.lvshitong.http.YqktService;
import com.lanbenex.lvshitong.util.CustomListView;
import com.lanbenex.lvshitong.util.CustomProgressDialog;
import com.lanbenex.lvshitong.util.NetworkUtils;
import com.lanbenex.lvshitong.util.SharedPreferencesService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class YqktListFragment extends Fragment implements CustomListView.ILoadListener {
	
	private Context mContext;
	private CustomListView mListView;
	private List<Yqxx> mList;
	private MyAdapter myAdapter;
	/**
	 * Set true in onCreateView and onStart, false in onStop and onDestroy; a reply that arrives
	 * while false still dismisses the dialog but leaves the list unchanged.
	 */
	private boolean visible;//是否可见,通过Fragment的生命周期来改变该值
    private String djr;
    
    private ExecutorService executor;	//job线程池对象,定义过后应关闭
    private CustomProgressDialog dialog;	//加载对话框
    private NetworkUtils networkUtils;	//网络工具对象
    
    private ImageView back;	//返回按钮
    private Button newApl;	//新的申请按钮
    
    private String ktrqfw="";//开庭查询范围
    private String sqrqfw="";//申请查询范围
 
    /**
     * 当前加载记录数标识
     */
    private int position=0;

    /**
     * 请求序号,每次刷新时递增
     */
    private int loadSeq=0;

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 272:
            	// Example: a load-more is sent with seq 3, then a refresh raises loadSeq to 4; the
            	// seq-3 page is dropped so it cannot append to the fresh list, and only the footer
            	// is released.
            	if(msg.arg1!=loadSeq){//刷新之前发出的请求
            		mListView.loadComplete();
            		break;
            	}
            	if(dialog.isShowing()){
        			dialog.dismiss();
        		}
            	@SuppressWarnings("unchecked")
				List<Yqxx> data=(List<Yqxx>)msg.obj;//获取数据
            	if(visible){//当Fragment可见时
	            	// position above 0 means this reply answers a load-more, because a refresh
	            	// resets it to 0.
	            	if(position>0){//加载数据
	            		// An empty or null page ends paging via setOver(true).
	            		if(data==null || data.size()<1){
	            			mListView.setOver(true);
	            			mListView.loadComplete();
	            			mListView.setMsg("数据加载完毕", true);
	            		}else{
	            			position+=data.size();//当前记录数增加
	            			mListView.loadComplete();
	                		mList.addAll(data);
	            		}
	                }else{//重新加载数据
	                	// On the first page a null result counts as failure, while an empty list
	                	// means no records.
	                	if(data==null){//数据获取失败
	        				mListView.setOver(true);
	        				mListView.reflashComplete();
	        				mListView.setMsg("数据获失败", true);
	        				myAdapter.notifyDataSetChanged();;
		    			}else if(data.size()<1){//没有数据
		    				mListView.setOver(true);
		    				mListView.reflashComplete();
	        				mListView.setMsg("没有获取到数据", true);
		    			}else{//获取到数据
		    				// position was 0 here, so it becomes the size of the first page.
		    				position+=data.size();//当前记录数增加
		    				mList.clear();
		    				mList.addAll(data);
		    				mListView.reflashComplete();
		    			}
	                }
	            	myAdapter.notifyDataSetChanged();
            	}
            	break;
            }
        }
    };
    
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_yqkt_list, container, false);
		visible=true;
		mContext = getActivity();
		//获取登记人
		djr=new SharedPreferencesService(mContext).getXyyhdm();
		mListView = (CustomListView)view.findViewById(R.id.listView);
		mListView.setLoadListener(this);
		dialog=new CustomProgressDialog(mContext, "加载中...");//设置加载对话框
		executor=Executors.newSingleThreadExecutor();//获取单一线程池对象
		networkUtils=new NetworkUtils(mContext);
		
		back=(ImageView)view.findViewById(R.id.back);
		newApl=(Button)view.findViewById(R.id.newApl);
		
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((YqktActivity)mContext).back();
			}
		});
		
		newApl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((YqktActivity)mContext).back();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are offset by one from the data, so row 1 maps to mList index 0; rows past
				// getCount(), such as the footer, are ignored.
				if(position<=myAdapter.getCount()){//不可点击脚部
					Yqxx yqxx = (Yqxx)myAdapter.getItem(position-1);
					if(yqxx!=null){
						Bundle bundle = new Bundle();
						bundle.putSerializable("detail", yqxx);
						Fragment f=new YqktInfoFragment();
						f.setArguments(bundle);
						// Added with a back stack entry, so pressing back returns to this list,
						// which stays underneath.
						getActivity().getFragmentManager().beginTransaction().add(R.id.fglayout, f,"info").addToBackStack(null).commit();
					}
				}
			}
		});
		return view;
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}
	
	/**
	 * 初始化数据
	 */
	public void initData(){
    	// Reuses the list and adapter if they already exist, so the adapter keeps reading the same
    	// mList instance.
    	if(mList==null){
    		mList = new ArrayList<Yqxx>();
    	}
    	mList.clear();
    	if(myAdapter==null){
    		myAdapter = new MyAdapter(mContext,mList);
			mListView.setAdapter(myAdapter);
    	}
    	onRefresh();
    }

	/**
	 * 刷新数据
	 */
	public void onRefresh() {
		// Resetting to 0 also makes loadMsg show the dialog and tells the handler the reply is a
		// first page.
		position=0;//记录数变量初始化
		// Invalidates any request still in flight; see the check in mHandler.
		loadSeq++;
		mList.clear();
		mListView.setOver(false);
		mListView.setMsg("加载更多数据...", false);
		myAdapter.notifyDataSetChanged();
		loadMsg(position);
	}

	/**
	 * 加载更多数据
	 */
	public void onLoadMore() {
		// Does not change loadSeq, so the reply is accepted unless a refresh happens first.
		loadMsg(position);
	}

	/**
	 * 线程获取数据
	 */
	private void loadMsg(final int position) {
		// Returns without calling loadComplete or reflashComplete.
		if(djr==null || "".equals(djr.trim())){
			Toast.makeText(mContext, "登记人为空,无法获取数据", Toast.LENGTH_SHORT).show();
			return;
		}
		if(networkUtils.isNetworkConnected()){
			if(visible){
				// Only the first page shows the dialog; later pages rely on the list footer.
				if(position<1){//第一次加载时
					dialog.show();
				}
				// Captured on the main thread before the task runs, so the reply carries the
				// sequence that was current when it was sent.
				final int seq=loadSeq;
				executor.execute(new Runnable() {
					public void run() {
						// ktrqfw and sqrqfw are never reassigned in this class, so both are sent
						// as empty strings.
						List<Yqxx> data = YqktService.getYqsqList(djr,ktrqfw,sqrqfw,position);
						mHandler.obtainMessage(272, seq, 0, data).sendToTarget();
					}
				});
			}
		}else{
			// No request is made, so both list spinners are stopped here.
			networkUtils.openNetwork();
			mListView.reflashComplete();
			mListView.loadComplete();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		visible=true;
	}

	@Override
	public void onStop() {
		super.onStop();
		visible=false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		visible=false;
		if(executor!=null){
			// shutdown lets a running task finish, and its message is still posted to mHandler.
			executor.shutdown();
		}
	}
	
	/**
	 * Holds the same list object as mList, so changes made by the handler appear after
	 * notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter{
		private Context context;
		private List<Yqxx> list;
		private LayoutInflater layoutInflater;
		
		//自定义构造函数
		public MyAdapter(Context context,List<Yqxx> list){
			this.context=context;
			this.list=list;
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
		
		/**
		 * Appends to the shared backing list rather than replacing it.
		 */
		public void update(List<Yqxx> data){
			if(list==null){
				list=new ArrayList<Yqxx>();
			}
			list.addAll(data);
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position,View convertView,ViewGroup parent) {
			Yqxx yqxx=list.get(position);
			ViewHolder viewholder=null;
			// Inflates a row only when no recycled view is given, and keeps its text views in a
			// ViewHolder tag so they are not looked up again.
			if(convertView==null){
				viewholder=new ViewHolder();
				convertView=layoutInflater.inflate(R.layout.history_item, null);
				viewholder.ah=(TextView)convertView.findViewById(R.id.ah);
				viewholder.time=(TextView)convertView.findViewById(R.id.time);
				viewholder.state=(TextView)convertView.findViewById(R.id.state);
				convertView.setTag(viewholder);
			}else{
				viewholder=(ViewHolder)convertView.getTag();
			}
			viewholder.ah.setText("案号:"+yqxx.getAh());
			viewholder.time.setText("申请时间:"+yqxx.getSqrq());
			viewholder.state.setText(yqxx.getZt());
			return convertView;
		}
		
		class ViewHolder{
			TextView ah;
			TextView time;
			TextView state;
		}
	}

}
