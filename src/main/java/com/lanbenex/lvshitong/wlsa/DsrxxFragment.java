/*
 * Keeps two lists of parties (Dsr) for a filing form, one for the first side (yg) and one for the
 * second (bg), each shown in a LinearLayout whose children stay in the same order as the list.
 * onCreateView loads the party-type choices from a raw resource, onActivityCreated binds the views
 * and listeners, and onStart rebuilds both lists and layouts from DBManager. For DSR logins it
 * first adds the user's own profile to the first side. Dialogs add, edit and delete entries,
 * changing the list and the layout together. save() then rewrites all parties with sequential xh
 * values and points each stored Dlr at its party's new position.
 */
package com.lanbenex.lvshitong.wlsa;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.util.DBManager;
import com.lanbenex.lvshitong.util.ListViewDialog;
import com.lanbenex.lvshitong.util.PropertiesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class DsrxxFragment extends Fragment{
	
	private Context mContext;
	private LayoutInflater inflater;
	private LinearLayout ygLayout;	//当事人布局
	private LinearLayout bgLayout;
	private Button gyAdd;
	private Button byAdd;
	/**
	 * Entry order must match the order of ygLayout's children, because delete and update use
	 * layout.indexOfChild(view) as the list index.
	 */
	private ArrayList<Dsr> yglistData = new ArrayList<Dsr>();
	private ArrayList<Dsr> bglistData = new ArrayList<Dsr>();
	private TextView ygSsdw;
	private TextView bgSsdw;
	private EditText ygType;
	private EditText bgType;
	/**
	 * Type names from the MC field of each ITEM; entry 0 is the default text of both type fields.
	 */
	private ArrayList<String> dsrlxList;
	/**
	 * One CODE/MC map per type, built in getProperties and offered by showWindow.
	 */
	private List<Map<String, String>> dxrTypeList;
	private SharedPreferences preferences;
	/**
	 * Read from the "lasqtype" preference in createView to choose the side labels.
	 */
	private String type;
	private MyDialog myDialog;
	private DBManager dbManager;
	private ListViewDialog listViewDialog;
	PropertiesUtil pu = new PropertiesUtil();
	Map<String,String> dsrlxMap = new HashMap<String,String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The activity is kept as context, so getProperties below can open raw resources and later
		// dialogs and toasts have a context.
		mContext = this.getActivity();
		preferences = mContext
				.getSharedPreferences("wangshanglian", Context.MODE_PRIVATE);
        // Opened here and closed in onDestroy; every list load and save goes through it.
        dbManager = new DBManager(mContext);
        // Kept for addDsrZrrView and addDsrFrView, which inflate row views after onCreateView has
        // returned.
        this.inflater = inflater; 
		getProperties();	//读取资源文件
		return inflater.inflate(R.layout.fragment_wsla_dsrxx, container,
				false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// createView must run before setClick, since the listeners attach to the fields it
		// assigns; getView() is only available once onCreateView has returned.
		createView();
		setClick();
	}
	@Override
	public void onStart() {
		super.onStart();
		System.out.println("进入start");
		// Runs on every start, so both layouts are cleared and reloaded from the database, and
		// rows added since the last save() are dropped.
		initListView();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the DBManager created in onCreateView.
		dbManager.closeDB();
	}
	
	/*********************************读取res/raw里的资源文件***********************************/
	private void getProperties(){
		// The resource is opened fresh for each read.
		dsrlxMap = pu.getProperties(mContext.getResources().openRawResource(R.raw.dsrlx), "ITEM", new String[]{"MC","CODE"});
		dsrlxList = pu.getPropertiesList(mContext.getResources().openRawResource(R.raw.dsrlx), "ITEM", "MC");
		ArrayList<String> dsrlxCodeList = pu.getPropertiesList(mContext.getResources().openRawResource(R.raw.dsrlx), "ITEM", "CODE");
		// MC and CODE are read as separate lists and paired by index, so both must come back in
		// the same ITEM order with the same length.
		dxrTypeList = new ArrayList<Map<String,String>>();
		for(int i=0;i<dsrlxList.size();i++){
			Map<String,String> map = new HashMap<String,String>();
			map.put("CODE", dsrlxCodeList.get(i));
			map.put("MC", dsrlxList.get(i));
			dxrTypeList.add(map);
		}
	}
	/***********************************************************获取控件*************************************************************/
	private void createView(){

		ygLayout = (LinearLayout) getView().findViewById(R.id.dsrxx_yglayout);
		bgLayout = (LinearLayout) getView().findViewById(R.id.dsrxx_bglayout);
		gyAdd = (Button) getView().findViewById(R.id.dsrxx_yg_zj);
		byAdd = (Button) getView().findViewById(R.id.dsrxx_bg_zj);
		
		ygType = (EditText) getView().findViewById(R.id.dsrxx_yg);
		// Needs at least one type in the resource.
		ygType.setText(dsrlxList.get(0));
		bgType = (EditText) getView().findViewById(R.id.dsrxx_bg);
		bgType.setText(dsrlxList.get(0));
		
		// "21" sets the labels 原告/被告 and "51" sets 申请人/被执行人; any other value leaves the layout's
		// own text.
		type = preferences.getString("lasqtype", null);
		ygSsdw = (TextView) getView().findViewById(R.id.dsrxx_ssdw_1);
		bgSsdw = (TextView) getView().findViewById(R.id.dsrxx_ssdw_2);
		if(type.equals("21")){
			ygSsdw.setText("原告");
			bgSsdw.setText("被告");
		}else if(type.equals("51")){
			ygSsdw.setText("申请人");
			bgSsdw.setText("被执行人");
		}
	}
	/***********************************************************设置监听*************************************************************/
	private void setClick(){
		gyAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only the exact text "自然人" opens the natural-person dialog; any other type text
				// opens DsrxxFrDialog. The last argument is false here and true for the second
				// side.
				if(ygType.getText().toString().equals("自然人"))		//自然人
					showDsrZrrDialog(yglistData,ygLayout,ygSsdw,ygType, false);
				else			//法人
					showDsrFrDialog(yglistData,ygLayout,ygSsdw,ygType);
			}
		});
		byAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(bgType.getText().toString().equals("自然人"))		//自然人
					showDsrZrrDialog(bglistData,bgLayout,bgSsdw,bgType,true);
				else			//法人
					showDsrFrDialog(bglistData,bgLayout,bgSsdw,bgType);
			}
		});
		// Returning true consumes every touch, so the EditText's own touch handling does not run;
		// lifting the finger opens the type picker instead.
		ygType.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					showWindow(ygType, dxrTypeList);
				}
				return true;
			}
		});
		bgType.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() ==MotionEvent.ACTION_UP){
					showWindow(bgType,dxrTypeList);
				}
				return true;
			}
		});
	}
	/*********************************************************** 初始化当事人 ***********************************************************/
	private void initListView(){				

		// Clearing both layouts before reloading keeps each layout's child count equal to its
		// list's size.
		ygLayout.removeAllViews();
		bgLayout.removeAllViews();
		yglistData = dbManager.queryDsrYgAll();
		
		String lasf = preferences.getString("lasf", "");		//lasf为DSR时，将自己添加为首方当事人（原告或申请人）
		// For DSR logins with no saved plaintiffs yet, a record in the first side's role is built from the stored
		// profile and appended; after the first save it comes back from the database.
		if("DSR".equals(lasf) && yglistData.isEmpty()){
			Dsr dsr = new Dsr();
			String name = preferences.getString("name", "");
			dsr.setName(name);
			String sfzh = preferences.getString("sfzh", "");
			dsr.setSfzh(sfzh);
			String lxdh = preferences.getString("sjh", "");
			dsr.setLxdh(lxdh);
			dsr.setGj("中国（大陆）");
			dsr.setZzmm("群众");
			// The label set in createView becomes the party's side, so onActivityCreated must
			// already have run, which the lifecycle order before onStart gives.
			dsr.setSsdw(ygSsdw.getText().toString());
			dsr.setMz("汉族");
			
			String birth = getBirth(sfzh);
			dsr.setCsrq(birth);
			yglistData.add(dsr);
			// Setting lx after add still takes effect, because the list holds this same object,
			// and the loop below reads getLx.
			dsr.setLx("自然人");
		}
		if(yglistData!=null&&yglistData.size()>0){
			for(int i=0;i<yglistData.size();i++){
				Dsr dsr = yglistData.get(i);
				if(dsr.getLx().equals("自然人"))
					addDsrZrrView(yglistData,ygLayout,dsr);
				else
					addDsrFrView(yglistData,ygLayout,dsr);
			}
		}		
		
		bglistData = dbManager.queryDsrBgAll();
		// The second side is only loaded, never seeded.
		for(int i=0;i<bglistData.size();i++){					//添加当事人到LinearLayout
			Dsr dsr = bglistData.get(i);
			if(dsr.getLx().equals("自然人"))
				addDsrZrrView(bglistData,bgLayout,dsr);
			else
				addDsrFrView(bglistData,bgLayout,dsr);
		}
	}
	/*********************************************************** 根据身份证获取生日 ***********************************************************/
	private String getBirth(String sfzhm){
		String birth = "";
		if("" != sfzhm){
			// 15 digits: year from chars 6–7, month 8–9, day 10–11. "850312" there gives
			// "1985-03-12"; "050312" has year 05 < 10 and gives "2005-03-12".
			if(sfzhm.length() == 15){
				String date = sfzhm.substring(14);
				String year = String.valueOf(sfzhm.charAt(6)) + sfzhm.charAt(7);
				if(Integer.parseInt(year)<10){
					year = "20" + year;
				}else{
					year = "19" + year;
				}
				birth = year + "-" + sfzhm.charAt(8)+sfzhm.charAt(9) + "-" +sfzhm.charAt(10)+sfzhm.charAt(11);
			}else if(sfzhm.length() == 18){
				String sex = sfzhm.substring(16, 17);
				birth = String.valueOf(sfzhm.charAt(6)) + sfzhm.charAt(7) + sfzhm.charAt(8) + sfzhm.charAt(9) + "-" +sfzhm.charAt(10)+sfzhm.charAt(11) + "-"  +sfzhm.charAt(12)+sfzhm.charAt(13);
			}
		}
		return birth;
	}
	/*********************************************************** 检测当事人是否为空并保存 ***********************************************************/
	public boolean save(){
		boolean isFinish = false;
		// The first side is checked before the second, and the toast uses the current label, e.g.
		// "原告不能为空，请添加原告". The method returns false unless both lists are non-empty.
		if(yglistData.size()==0){ 
			Toast.makeText(mContext, ygSsdw.getText().toString()+"不能为空，请添加"+ygSsdw.getText().toString(), Toast.LENGTH_LONG).show();
		}else if(bglistData.size()==0){
			Toast.makeText(mContext, bgSsdw.getText().toString()+"不能为空，请添加"+bgSsdw.getText().toString(), Toast.LENGTH_LONG).show();
		}else{
			// Read before deleting: each stored Dlr's Dldsr is an index into this old name list.
			ArrayList<String> oldNames = dbManager.queryDsrNameAll();
			dbManager.deleteDsrAll();	//先对数据库当事人信息全部删除
			// xh is assigned before insert so the stored rows carry it, and yg rows are added
			// before bg rows.
			addXh();
			dbManager.addDsr(yglistData);		//添加到数据库
			dbManager.addDsr(bglistData);
			// Saved agents name their party by its index: follow each party to its new index by name,
			// and drop an agent whose party is gone.
			ArrayList<String> names = dbManager.queryDsrNameAll();
			ArrayList<Dlr> dlrList = dbManager.queryDlrAll();
			// Walks backward so that remove(i) never shifts an entry not yet visited. Example: old
			// names [A,B], new [B]; an agent with Dldsr "1" (B) becomes "0", and one with "0" (A)
			// is removed. With duplicate names indexOf takes the first match.
			for(int i=dlrList.size()-1;i>=0;i--){
				int index = names.indexOf(oldNames.get(Integer.parseInt(dlrList.get(i).getDldsr())));
				if(index<0) dlrList.remove(i); else dlrList.get(i).setDldsr(Integer.toString(index));
			}
			// All agents are replaced by the renumbered list.
			dbManager.deleteDlrAll();
			dbManager.addDlr(dlrList);
			isFinish = true;
		}		
		return isFinish;
	}
	/*********************************************************** 根据所属单位添加序号 ***********************************************************/
	private void addXh(){
		// One counter runs across both lists, so xh is unique overall: 2 yg and 3 bg parties get
		// 0,1 and 2,3,4.
		int xh = 0;
		for(Dsr dsr : yglistData){		
			dsr.setXh(Integer.toString(xh));
			xh++;
		}
		for(Dsr dsr : bglistData){
			dsr.setXh(Integer.toString(xh));
			xh++;
		}
	}
	/*********************************************************** 删除当事人对话框 ***********************************************************/
	private void showDeleteDialog(final View view,final LinearLayout layout,final ArrayList<Dsr> listData) {
		System.out.println("进入弹出删除对话框");
		myDialog = new MyDialog(mContext);
		myDialog.setContent("确认要删除该当事人吗？");
		myDialog.setBtn1("删除", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list entry must be removed before the view, because indexOfChild returns -1
				// once the view has left the layout.
				listData.remove(layout.indexOfChild(view));	//列表顺序与布局中控件顺序一致
				layout.removeView(view);
				myDialog.dismiss();
			}
		});
		myDialog.setBtn2("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		// The no-title feature is requested before show() is called.
		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);			//去掉dialog标题
		myDialog.show();
	}
	/*********************************************************** 弹出自然人当事人详细信息对话框 ***********************************************************/
	private void showDsrZrrDialog(final ArrayList<Dsr> listData,final LinearLayout layout,TextView ssdw,EditText type,final boolean isbg) {
		// The new Dsr is appended to the list and its row to the end of the layout, which keeps
		// both in the same order.
		DsrxxZrrDialog dialog = new DsrxxZrrDialog(mContext, new DialogListener() {

			@Override
			public void refreshUI(Object obj) {
				final Dsr dsrtemp = (Dsr) obj;
				listData.add(dsrtemp);
				addDsrZrrView(listData,layout,dsrtemp);
			}
		},ssdw.getText().toString(),type.getText().toString(),isbg);
		dialog.show();
	}
	/*********************************************************** 弹出法人当事人详细信息对话框 ***********************************************************/
	private void showDsrFrDialog(final ArrayList<Dsr> listData,final LinearLayout layout,TextView ssdw,EditText type) {
		DsrxxFrDialog dialog = new DsrxxFrDialog(mContext, new DialogListener() {

			@Override
			public void refreshUI(Object obj) {
				final Dsr dsrtemp = (Dsr) obj;
				listData.add(dsrtemp);
				addDsrFrView(listData,layout,dsrtemp);
			}
		},ssdw.getText().toString(),type.getText().toString());
		dialog.show();
	}
	/*********************************************************** 添加自然人当事人控件到view ***********************************************************/
	private void addDsrZrrView(final ArrayList<Dsr> listData,final LinearLayout layout,final Dsr dsrtemp) {
		// Inflated with no parent; it becomes the last child at the end of this method, matching
		// an entry at the end of listData.
		final View view = inflater.inflate(R.layout.fragment_wsla_dsr_item, null);
		final TextView name = (TextView) view.findViewById(R.id.dsr_name);
		final TextView sfzh = (TextView) view.findViewById(R.id.dsr_sfzh);
		final TextView lxdh = (TextView) view.findViewById(R.id.dsr_lxdh);
		final TextView xb = (TextView) view.findViewById(R.id.dsr_xb);
		final TextView gj = (TextView) view.findViewById(R.id.dsr_gj);
		final TextView dz = (TextView) view.findViewById(R.id.dsr_dz);
		Button delete = (Button) view.findViewById(R.id.dsr_delete);
		Button update = (Button) view.findViewById(R.id.dsr_update);
		view.setTag(dsrtemp);			//给view设置对应的当事人
		
		String nameStr = dsrtemp.getName();
		String sfzhStr = dsrtemp.getSfzh();
		String lxdhStr = dsrtemp.getLxdh();
		String xbStr = dsrtemp.getXb();
		String gjStr = dsrtemp.getGj();
		String dzStr = dsrtemp.getDz();
		
		name.setText(nameStr);
		sfzh.setText(sfzhStr);
		lxdh.setText(lxdhStr);
		gj.setText(gjStr);
		dz.setText(dzStr);
		xb.setText(xbStr);

		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDeleteDialog(view,layout,listData);
			}
		});

		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog gets the list entry at the view's current index rather than dsrtemp,
				// so it edits the latest saved-in-memory version after earlier updates.
				DsrxxZrrDialog dsrxxDialog = new DsrxxZrrDialog(mContext, new DialogListener() {

					@Override
					public void refreshUI(Object obj) {
						
						Dsr dsrChange = (Dsr) obj;
						String nameStr = dsrChange.getName();
						String sfzhStr = dsrChange.getSfzh();
						String lxdhStr = dsrChange.getLxdh();
						String xbStr = dsrChange.getXb();
						String gjStr = dsrChange.getGj();
						String dzStr = dsrChange.getDz();
						
						name.setText(nameStr);
						sfzh.setText(sfzhStr);
						lxdh.setText(lxdhStr);
						gj.setText(gjStr);
						dz.setText(dzStr);
						xb.setText(xbStr);
						
						// The index is looked up when the dialog returns, because deletions may
						// have moved this row since it was created.
						int num = layout.indexOfChild(view);
						listData.set(num, dsrChange);
					}
				},listData.get(layout.indexOfChild(view)));
				dsrxxDialog.show();
			}
		});
		layout.addView(view);
	}
	/*********************************************************** 添加法人当事人控件view到LinearLayout ***********************************************************/
	private void addDsrFrView(final ArrayList<Dsr> listData,final LinearLayout layout,final Dsr dsrtemp) {
		// A legal-person row shows only name, phone, address and fddbr.
		final View view = inflater.inflate(R.layout.fragment_wsla_dsrfr_item, null);
		final TextView name = (TextView) view.findViewById(R.id.dsr_name);
		final TextView lxdh = (TextView) view.findViewById(R.id.dsr_lxdh);
		final TextView dz = (TextView) view.findViewById(R.id.dsr_dz);
		final TextView fddbr = (TextView) view.findViewById(R.id.dsr_fddbr);
		Button delete = (Button) view.findViewById(R.id.dsr_delete);
		Button update = (Button) view.findViewById(R.id.dsr_update);
		view.setTag(dsrtemp);			//给view设置对应的当事人

		String nameStr = dsrtemp.getName();
		String lxdhStr = dsrtemp.getLxdh();
		String dzStr = dsrtemp.getDz();
		String fddbrStr = dsrtemp.getFddbr();
		
		name.setText(nameStr);
		lxdh.setText(lxdhStr);
		dz.setText(dzStr);
		fddbr.setText(fddbrStr);

		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDeleteDialog(view,layout,listData);
			}
		});

		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DsrxxFrDialog dsrxxDialog = new DsrxxFrDialog(mContext, new DialogListener() {

					@Override
					public void refreshUI(Object obj) {
						Dsr dsrChange = (Dsr) obj;
						String nameStr = dsrChange.getName();
						String lxdhStr = dsrChange.getLxdh();
						String dzStr = dsrChange.getDz();
						String fddbrStr = dsrChange.getFddbr();
						
						name.setText(nameStr);
						lxdh.setText(lxdhStr);
						dz.setText(dzStr);
						fddbr.setText(fddbrStr);
						
						int num = layout.indexOfChild(view);
						// The edited object replaces the entry at the row's current position,
						// keeping list and layout aligned.
						listData.set(num, dsrChange);
					}
				},listData.get(layout.indexOfChild(view)));
				dsrxxDialog.show();
			}
		});
		layout.addView(view);
	}
	/*********************************************************** 弹出列表框 ***********************************************************/
	public void showWindow(final EditText parentView,final List<Map<String, String>> data) {
		// With no type data, a toast is shown instead of the picker.
		if(data==null||data.isEmpty())
			Toast.makeText(mContext, "没有数据", Toast.LENGTH_LONG).show();
		else{
			SimpleAdapter adapter = new SimpleAdapter(mContext, data, R.layout.dialog_list_item,
					new String[] {"MC"}, new int[] { R.id.itemName });
			listViewDialog = new ListViewDialog(mContext, adapter, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Map<String, String> map = data.get(position);
					// The tag holds the CODE and the text holds the MC; the add buttons in
					// setClick compare only the text.
					parentView.setTag(map.get("CODE"));
					parentView.setText(map.get("MC"));
					listViewDialog.dismiss();
				}
			});
			listViewDialog.show();
		}
	}

}
