/*
 * A dialog offering eight case actions. A tap loads the related-case rows from the local database,
 * finds where this case's lsh sits among them, and opens the matching activity. initData turns
 * each row into a case-number map, a list of party names and a list of agent names, kept in three
 * parallel lists. onClick passes all three with lsh and position as Serializable extras and
 * dismisses the dialog before starting the activity.
 */
package com.lanbenex.lvshitong.myanjian;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.util.DBManager4Init;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 案件操作对话框
 */
public class AjDialog extends Dialog implements android.view.View.OnClickListener{

	private Context mContext;
	/**
	 * Serial number of the case the dialog was opened for; used to find position.
	 */
	private String lsh;
	private TextView tqss;
	private TextView yqkt;
	private TextView ssbq;
	private TextView sqdcl;
	private TextView fyflsybty;
	private TextView wszjjh;
	private TextView tjdlc;
	private TextView lsfg;
	/**
	 * Index in ahs of the row whose lsh equals this.lsh; stays 0 when none matches or lsh is
	 * empty.
	 */
	private int position;
	/**
	 * The three lists are parallel: index i of ahs, dsrs and dldsrs describes the same database
	 * row.
	 */
	private List<Map<String,String>> ahs = new ArrayList<Map<String,String>>();//案号
	private List<List<Map<String,String>>> dsrs =new ArrayList<List<Map<String,String>>>();//当事人
	private List<List<Map<String,String>>> dldsrs = new ArrayList<List<Map<String,String>>>();//代理当事人
	public AjDialog(Context context,String lsh) {
		super(context,R.style.MyDialog);
		this.lsh = lsh;
		this.mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All eight entries use this dialog as listener and are told apart by view id in onClick.
		setContentView(R.layout.dialog_aj);
		tqss = (TextView) findViewById(R.id.tqss);
		yqkt = (TextView) findViewById(R.id.yqkt);
		ssbq = (TextView) findViewById(R.id.ssbq);
		sqdcl = (TextView) findViewById(R.id.sqdcl);
		fyflsybty = (TextView) findViewById(R.id.fyflsybty);
		wszjjh = (TextView) findViewById(R.id.wszjjh);
		tjdlc = (TextView) findViewById(R.id.tjdlc);
		lsfg = (TextView) findViewById(R.id.lsfg);
		
		tqss.setOnClickListener(this);
		yqkt.setOnClickListener(this);
		ssbq.setOnClickListener(this);
		sqdcl.setOnClickListener(this);
		fyflsybty.setOnClickListener(this);
		wszjjh.setOnClickListener(this);
		tjdlc.setOnClickListener(this);
		lsfg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Data is loaded at tap time, not in onCreate, so the target activity gets the database
		// contents as of the click.
		initData();
		switch (v.getId()) {
		case R.id.tqss:
			Intent tqsstent = new Intent(mContext,TqssActivity.class);
			tqsstent.putExtra("lsh", lsh);
			tqsstent.putExtra("position", position);
			// The lists are ArrayLists of HashMaps, so the Serializable casts hold; every branch
			// sends the same five extras and differs only in target activity.
			tqsstent.putExtra("ah", (Serializable)ahs);
			tqsstent.putExtra("dsrs", (Serializable)dsrs);
			tqsstent.putExtra("dldsrs", (Serializable)dldsrs);
			dismiss();
			mContext.startActivity(tqsstent);
			break;
		case R.id.yqkt:
			Intent yqktintent = new Intent(mContext,YqktActivity.class);
			yqktintent.putExtra("lsh", lsh);
			yqktintent.putExtra("position", position);
			yqktintent.putExtra("ah", (Serializable)ahs);
			yqktintent.putExtra("dsrs", (Serializable)dsrs);
			yqktintent.putExtra("dldsrs", (Serializable)dldsrs);
			dismiss();
			mContext.startActivity(yqktintent);
			break;
		case R.id.ssbq:
			Intent ssbqintent = new Intent(mContext,SsbqActivity.class);
			ssbqintent.putExtra("lsh", lsh);
			ssbqintent.putExtra("position", position);
			ssbqintent.putExtra("ah", (Serializable)ahs);
			ssbqintent.putExtra("dsrs", (Serializable)dsrs);
			ssbqintent.putExtra("dldsrs", (Serializable)dldsrs);
			dismiss();
			mContext.startActivity(ssbqintent);
			break;
		case R.id.sqdcl:
			Intent sqdclintent = new Intent(mContext,SqdclActivity.class);
			sqdclintent.putExtra("lsh", lsh);
			sqdclintent.putExtra("position", position);
			sqdclintent.putExtra("ah", (Serializable)ahs);
			sqdclintent.putExtra("dsrs", (Serializable)dsrs);
			sqdclintent.putExtra("dldsrs", (Serializable)dldsrs);
			dismiss();
			mContext.startActivity(sqdclintent);
			break;
		case R.id.fyflsybty:
			Intent fyflsybtyintent = new Intent(mContext,SybtyActivity.class);
			fyflsybtyintent.putExtra("lsh", lsh);
			fyflsybtyintent.putExtra("position", position);
			fyflsybtyintent.putExtra("ah", (Serializable)ahs);
			fyflsybtyintent.putExtra("dsrs", (Serializable)dsrs);
			fyflsybtyintent.putExtra("dldsrs", (Serializable)dldsrs);
			dismiss();
			mContext.startActivity(fyflsybtyintent);
			break;
		case R.id.wszjjh:
			Intent wszjjhintent = new Intent(mContext,ZjjhActivity.class);
			wszjjhintent.putExtra("lsh", lsh);
			wszjjhintent.putExtra("position", position);
			wszjjhintent.putExtra("ah", (Serializable)ahs);
			wszjjhintent.putExtra("dsrs", (Serializable)dsrs);
			wszjjhintent.putExtra("dldsrs", (Serializable)dldsrs);
			dismiss();
			mContext.startActivity(wszjjhintent);
			break;
		case R.id.tjdlc:
			Intent tjdlcintent = new Intent(mContext,DlcActivity.class);
			tjdlcintent.putExtra("lsh", lsh);
			tjdlcintent.putExtra("position", position);
			tjdlcintent.putExtra("ah", (Serializable)ahs);
			tjdlcintent.putExtra("dsrs", (Serializable)dsrs);
			tjdlcintent.putExtra("dldsrs", (Serializable)dldsrs);
			dismiss();
			mContext.startActivity(tjdlcintent);
			break;
		case R.id.lsfg:
			Intent lsfgintent = new Intent(mContext,LxfgActivity.class);
			lsfgintent.putExtra("lsh", lsh);
			lsfgintent.putExtra("position", position);
			lsfgintent.putExtra("ah", (Serializable)ahs);
			lsfgintent.putExtra("dsrs", (Serializable)dsrs);
			lsfgintent.putExtra("dldsrs", (Serializable)dldsrs);
			dismiss();
			mContext.startActivity(lsfgintent);
			break;

		default:
			break;
		}
	}

	private void initData() {
		DBManager4Init dbm = new DBManager4Init(mContext);
		SQLiteDatabase db = dbm.getRDb();
		// Each row is read for lsh, ah, dsrc and dldsrc; dsrc and dldsrc are split directly, so
		// they must be non-null.
		List<Map<String, String>> list = dbm.queryXgajh(db);
		if(list!=null&&list.size()>0){
			for (Map<String, String> map : list) {
				Map<String, String> ah = new HashMap<String, String>();
				List<Map<String, String>> dsr = new ArrayList<Map<String, String>>();
				List<Map<String, String>> dldsr = new ArrayList<Map<String, String>>();
				ah.put("lsh", map.get("lsh"));
				ah.put("ah", map.get("ah"));
				// dsrc holds ';'-separated items and each keeps only its second ':' field:
				// "A:x;B:y" gives x and y, and "z" with no colon gives an empty name.
				String[] ss = map.get("dsrc").split(";");
				for (String s : ss) {
					String[] temp =s.split(":");
					Map<String, String> d = new HashMap<String, String>();
					d.put("dsr", temp.length>1?temp[1]:"");
					dsr.add(d);
				}
				// dldsrc is split on commas and each piece kept whole: "p,q" gives two maps, and
				// an empty string gives one empty name.
				for (String str : map.get("dldsrc").split(",")) {
					Map<String, String> d = new HashMap<String, String>();
					d.put("dldsr", str);
					dldsr.add(d);
				}
				ahs.add(ah);
				dsrs.add(dsr);
				dldsrs.add(dldsr);
				
				//查找与传入lsh相同的记录，记录其位置
				if(lsh!=null && !"".equals(lsh)){
					for(int i=0;i<ahs.size();i++){
						if(lsh.equals(ahs.get(i).get("lsh"))){
							position = i;
							break;
						}
					}
				}
			}
		}
		// The database handle is closed here; only the lists built above remain.
		dbm.closeDB(db);
	}
}
