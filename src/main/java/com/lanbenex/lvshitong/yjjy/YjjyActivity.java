/*
 * Hosts three fragments in R.id.fglayout and switches between them when they call changeFragment
 * with a string id. In onCreate it loads the "xzqh" config list from the local database once.
 * convertFydm uses that list to turn court codes into names. The record chosen for the detail
 * screen is kept in xq and read back through getXq.
 */
package com.lanbenex.lvshitong.yjjy;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.util.DBManager4Init;

import java.util.List;
import java.util.Map;

/**
 * 意见建议体察主页面Activity
 * 
 */
public class YjjyActivity extends Activity {

	private Context mContext;
	/**
	 * Each fragment is created on first request and then reused for later switches.
	 */
	private YjjySqFragment sqFragment;
	private YjjyLsFragment lsFragment;
	private YjjyXqFragment xqFragment;
	private List<Map<String, String>> fydmlist;
	private Map<String, String> xq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_yjfk);
		DBManager4Init dbm = new DBManager4Init(mContext);
		SQLiteDatabase db = dbm.getRDb();
		fydmlist = dbm.queryConfigdata("xzqh", db);
		dbm.closeDB(db);
		changeFragment("sq", null);
	}

	/**
	 * "back" finishes the activity, and an unknown id returns without committing. Only "xq" goes
	 * on the back stack, so Back returns to the previous fragment; that id requires a non-null
	 * map.
	 */
	public void changeFragment(String id,Map<String, String> xq) {
		FragmentTransaction fg = getFragmentManager().beginTransaction();
		if ("back".equals(id)) {
			finish();
		} else if ("ls".equals(id)) {
			if (lsFragment == null) {
				lsFragment = new YjjyLsFragment();
			}
			fg.replace(R.id.fglayout, lsFragment);
		} else if ("sq".equals(id)) {
			if (sqFragment == null) {
				sqFragment = new YjjySqFragment();
			}
			fg.replace(R.id.fglayout, sqFragment);
		} else if ("xq".equals(id)) {
			if (xqFragment == null) {
				xqFragment = new YjjyXqFragment();
			}
			// Overwrites fydm in the caller's own map with the display name before storing it, so
			// getXq returns the name, not the code.
			xq.put("fydm", convertFydm(xq.get("fydm")));
			this.xq = xq;
			fg.replace(R.id.fglayout, xqFragment);
			fg.addToBackStack(null); 
		} else {
			return;
		}
		fg.commit();
	}

	public List<Map<String, String>> getFydmList() {
		return fydmlist;
	}

	/**
	 * Searches the list in order and returns the "mc" of the first entry whose "value" equals
	 * fydm. It returns "" for a null or empty code, an empty list, or no match.
	 */
	public String convertFydm(String fydm) {
		if (fydm == null || "".equals(fydm)) {
			return "";
		}
		if(fydmlist==null||fydmlist.size()<1){
			return "";
		}
		for (Map<String, String> map : fydmlist) {
			if(fydm.equals(map.get("value"))){
				return map.get("mc");
			}
		}
		return "";
	}

	public Map<String, String> getXq() {
		return xq;
	}

}
