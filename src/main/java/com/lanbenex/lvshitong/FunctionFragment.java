/*
 * Shows a grid of sixteen function tiles and opens the matching screen when one is tapped.
 * initdata builds one map of image resource and label per tile, and initView binds them to the
 * grid with a SimpleAdapter. onCreateView must call initdata before initView, because the adapter
 * reads gridviewdata. setListener first loads the related cases from the local database through
 * initAjData, then attaches the grid listener. Indexes 10 to 15 pass those cases to the activity
 * they start. The back icon asks the hosting HomeActivity to show its home fragment again.
 */
package com.lanbenex.lvshitong;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.lanbenex.lvshitong.ajcx.AjcxActivity;
import com.lanbenex.lvshitong.cpws.WenShuActivity;
import com.lanbenex.lvshitong.fyjs.FyjsActivity;
import com.lanbenex.lvshitong.myanjian.DlcActivity;
import com.lanbenex.lvshitong.myanjian.SqdclActivity;
import com.lanbenex.lvshitong.myanjian.SsbqActivity;
import com.lanbenex.lvshitong.myanjian.SybtyActivity;
import com.lanbenex.lvshitong.myanjian.TqssActivity;
import com.lanbenex.lvshitong.myanjian.YqktActivity;
import com.lanbenex.lvshitong.new12368.New12368Activity;
import com.lanbenex.lvshitong.util.DBManager4Init;
import com.lanbenex.lvshitong.wlsa.WslalbActivity;
import com.lanbenex.lvshitong.wsyj.WsyjActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunctionFragment extends Fragment {
	/**
	 * One map per tile; its position in this list is the index the click listener switches on.
	 */
	private ArrayList<Map<String,Object>> gridviewdata;
	private GridView gridview;
	private ImageView goback;
	private Context mContext;
	/**
	 * Case number used to pick position in initAjData; it is also passed as the "lsh" extra by
	 * tiles 10 to 15.
	 */
	private String lsh="";
	/**
	 * Each entry holds the "lsh" and "ah" of one case; dsrs and dldsrs are parallel lists, so
	 * index i of each belongs to entry i here.
	 */
	private List<Map<String, String>> ahs = new ArrayList<Map<String, String>>();
	private List<List<Map<String, String>>> dsrs = new ArrayList<List<Map<String, String>>>();
	private List<List<Map<String, String>>> dldsrs = new ArrayList<List<Map<String, String>>>();
	/**
	 * Index in ahs of the first entry whose "lsh" equals lsh; it stays 0 when nothing matches.
	 */
	private int position;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The views are looked up before initView and setListener run, because both dereference
		// gridview and goback.
		View view=inflater.inflate(R.layout.fragment_function,container,false);
        mContext = getActivity();
		gridview=(GridView) view.findViewById(R.id.gridview);
		goback=(ImageView) view.findViewById(R.id.goback);
		initdata();
		initView();
		setListener();
		return view;
	}

	private void initView() {
		// The keys ItemImage and ItemText are matched by position to the ImageView and TextView
		// ids in grid_item.
		SimpleAdapter gridviewitems=new SimpleAdapter(mContext, gridviewdata, 
				R.layout.grid_item, 
				new String[]{"ItemImage","ItemText"}, 
				new int[]{R.id.ItemImage,R.id.ItemText});
		gridview.setAdapter(gridviewitems);
	}

	private void setListener() {
		// Tapping the back icon hands navigation to the hosting activity rather than popping the
		// fragment back stack.
		goback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cast holds only while this fragment is attached to a HomeActivity; any other
				// host throws ClassCastException.
				HomeActivity home=(HomeActivity) getActivity();
				home.backToZhuye();
			}
		});
		/**
		 * 初始化相关案件
		 */
		initAjData();
		//九宫格点击事件
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int index,
					long id) {
				// The index is the tile's place in gridviewdata. For example, the tenth tile added
				// (index 9) opens WebViewActivity with "from" set to "email".
				switch (index) {
				case 0:
					startActivity(new Intent(mContext,WslalbActivity.class));
					break;
				case 1:
					Intent intentwsyj=new Intent(mContext,WsyjActivity.class);
					startActivity(intentwsyj);
					break;
				case 2:
					Intent intentajcx=new Intent(mContext, AjcxActivity.class);
					startActivity(intentajcx);
					break;
				case 3:
					Intent intentws=new Intent(mContext, WenShuActivity.class);
					startActivity(intentws);
					break;
				case 4:
					Intent intentzxcx=new Intent(mContext, AjcxActivity.class);
					startActivity(intentzxcx);
					break;
				case 5:
					Intent intentfyjs=new Intent(mContext, FyjsActivity.class);
					startActivity(intentfyjs);
					break;
				case 6:

					Intent intent1 = new Intent(mContext, WebViewActivity.class);
					Bundle bundle1 = new Bundle();
					// WebViewActivity receives "gzgd" under the key "from"; tile 9 uses the same
					// key with "email".
					bundle1.putString("from","gzgd");
					intent1.putExtras(bundle1);
					startActivity(intent1);
					
					break;
				case 7:	
					// An implicit VIEW intent, so whichever installed app handles the URL opens
					// it, not an activity of this app.
					Intent it2 = new Intent("android.intent.action.VIEW", Uri.parse("http://gz.xinshiyun.com/"));
					startActivity(it2);					
				break;
				case 8:
					Intent intent12368=new Intent(mContext, New12368Activity.class);
					startActivity(intent12368);
					break;
				case 9:
					Intent intent3 = new Intent(mContext, WebViewActivity.class);
					Bundle bundle3 = new Bundle();
					bundle3.putString("from","email");
					intent3.putExtras(bundle3);
					startActivity(intent3);
					break;
				case 10:
					// Cases 10 to 15 send the same five extras. The lists are cast to Serializable
					// so the Serializable overload of putExtra is chosen; ArrayList and HashMap
					// are both serializable, so the nested lists travel inside the intent.
					Intent intent = new Intent(mContext,TqssActivity.class);
					intent.putExtra("lsh", lsh);
					intent.putExtra("position", position);
					intent.putExtra("ah",(Serializable) ahs);
					intent.putExtra("dsrs",(Serializable) dsrs);
					intent.putExtra("dldsrs",(Serializable) dldsrs);
					mContext.startActivity(intent);
					break;
				case 11:
					Intent intentyqkt= new Intent(mContext,YqktActivity.class);
					intentyqkt.putExtra("lsh", lsh);
					intentyqkt.putExtra("position", position);
					intentyqkt.putExtra("ah",(Serializable) ahs);
					intentyqkt.putExtra("dsrs",(Serializable) dsrs);
					intentyqkt.putExtra("dldsrs",(Serializable) dldsrs);
					mContext.startActivity(intentyqkt);
					break;
				case 12:
					Intent intent2= new Intent(mContext,SsbqActivity.class);
					intent2.putExtra("lsh", lsh);
					intent2.putExtra("position", position);
					intent2.putExtra("ah",(Serializable) ahs);
					intent2.putExtra("dsrs",(Serializable) dsrs);
					intent2.putExtra("dldsrs",(Serializable) dldsrs);
					mContext.startActivity(intent2);
					break;
				case 13:
					Intent intentsqdcl= new Intent(mContext,SqdclActivity.class);
					intentsqdcl.putExtra("lsh", lsh);
					intentsqdcl.putExtra("position", position);
					intentsqdcl.putExtra("ah",(Serializable) ahs);
					intentsqdcl.putExtra("dsrs",(Serializable) dsrs);
					intentsqdcl.putExtra("dldsrs",(Serializable) dldsrs);
					mContext.startActivity(intentsqdcl);
					break;
				case 14:

					Intent intent11= new Intent(mContext,SybtyActivity.class);
					intent11.putExtra("lsh", lsh);
					intent11.putExtra("position", position);
					intent11.putExtra("ah",(Serializable) ahs);
					intent11.putExtra("dsrs",(Serializable) dsrs);
					intent11.putExtra("dldsrs",(Serializable) dldsrs);
					mContext.startActivity(intent11);
					
					break;
					
				case 15:
					
					Intent intent22= new Intent(mContext,DlcActivity.class);
					intent22.putExtra("lsh", lsh);
					intent22.putExtra("position", position);
					intent22.putExtra("ah",(Serializable) ahs);
					intent22.putExtra("dsrs",(Serializable) dsrs);
					intent22.putExtra("dldsrs",(Serializable) dldsrs);
					mContext.startActivity(intent22);
					
					break;
					
				default:
					Toast.makeText(mContext, "啥也没点", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
	}
	/**
	 * Reads the related cases into ahs, dsrs and dldsrs, which are cleared first.
	 */
	private void initAjData() {
		// Clearing first keeps a second call from appending the same cases again and breaking the
		// index pairing of the three lists.
		ahs.clear();
		dsrs.clear();
		dldsrs.clear();
		DBManager4Init dbm = new DBManager4Init(mContext);
		SQLiteDatabase db = dbm.getRDb();
		// Each returned row is read for the keys lsh, ah, dsrc and dldsrc.
		List<Map<String, String>> list = dbm.queryXgajh(db);
		if(list!=null && list.size()>0){
			for(Map<String,String> map:list){
				Map<String, String> ah = new HashMap<String, String>();
				List<Map<String,String>> dsr = new ArrayList<Map<String,String>>();
				List<Map<String,String>> dldsr = new ArrayList<Map<String,String>>();
				ah.put("lsh", map.get("lsh"));
				ah.put("ah", map.get("ah"));
				// dsrc is split into parties on ";" and each party on ":", keeping the part after
				// the first colon. For example "1:A;2:B" gives "A" and "B", while a segment
				// without a colon gives "".
				String[] ss = map.get("dsrc").split(";");
				for(String s:ss){
					String[] temp= s.split(":");
					Map<String,String> d = new HashMap<String,String>();
					d.put("dsr", temp.length>1?temp[1]:"");
					dsr.add(d);
				}
				// dldsrc is split on "," and each piece is kept whole. An empty string still
				// yields one entry with value "", because String.split returns a one-element array
				// for it.
				for(String str:map.get("dldsrc").split(",")){
					Map<String,String> d = new HashMap<String,String>();
					d.put("dldsr", str);
					dldsr.add(d);
				}
				
				// The three adds happen together, so the lists stay the same length.
				ahs.add(ah);
				dsrs.add(dsr);
				dldsrs.add(dldsr);
				// The search runs again after every added case, so position ends as the first
				// index whose lsh matches among all cases loaded.
				if(lsh!=null && !"".equals(lsh)){
					for(int i=0;i<ahs.size();i++){
						if(lsh.equals(ahs.get(i).get("lsh"))){
							this.position = i;
							break;
						}
					}
				}
			}
		}
		// The handle from getRDb is closed here after every row has been copied into memory.
		dbm.closeDB(db);
	}
	/**
	 * 九宫格数据
	 */
	private void initdata(){
		// The order of adds sets the click index. For example, "12368" is the ninth tile added, so
		// it is index 8 and opens New12368Activity.
		gridviewdata=new ArrayList<Map<String,Object>>();
		Map<String,Object> map = new HashMap<String, Object>();
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.selector_func_2);
		map.put("ItemText", "网上立案");
		gridviewdata.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.selector_func_3);
		map.put("ItemText", "网上阅卷");
		gridviewdata.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.selector_func_4);
		map.put("ItemText", "案件查询");
		gridviewdata.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.selector_func_5);
		map.put("ItemText", "裁判文书");
		gridviewdata.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.selector_func_6);
		map.put("ItemText", "执行查询");
		gridviewdata.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.selector_func_7);
		map.put("ItemText", "费用计算");
		gridviewdata.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.selector_func_8);
		map.put("ItemText", "规则规定");
		gridviewdata.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.selector_func_9);
		map.put("ItemText", "庭审直播");
		gridviewdata.add(map);

		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.selector_func_10);
		map.put("ItemText", "12368");
		gridviewdata.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.selector_func_11);
		map.put("ItemText", "电子送达");
		gridviewdata.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.selector_func_12);
		map.put("ItemText", "提起上诉");
		gridviewdata.add(map);
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.selector_func_13);
		map.put("ItemText", "延期开庭");
		gridviewdata.add(map);
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.selector_func_14);
		map.put("ItemText", "诉讼保全");
		gridviewdata.add(map);
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.selector_func_15);
		map.put("ItemText", "申请调查令");
		gridviewdata.add(map);
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.selector_func_16);
		map.put("ItemText", "反映法律适用不统一");
		gridviewdata.add(map);
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.selector_func_17);
		map.put("ItemText", "提交代理词");
		gridviewdata.add(map);
	}

}
