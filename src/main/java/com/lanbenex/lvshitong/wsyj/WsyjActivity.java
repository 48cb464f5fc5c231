/*
 * Hosts the request screens and swaps fragments inside R.id.fglayout by a string id. The history
 * list is shown when the activity is created.
 */
package com.lanbenex.lvshitong.wsyj;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;

import com.lanbenex.lvshitong.R;

import java.util.Map;

/**
 * 网上阅卷
 */
public class WsyjActivity extends Activity{
	
	private Context mContext;
	private WsyjLsFragment lsFragment;
	private WsyjSqFragment sqFragment;
	private WsyjXqFragment xqFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_wsyj);

		changeFragment("ls",null);
	}
	
	/**
	 * A fresh list fragment is made on every call, while the "sq" and "xq" fragments are reused
	 * once built. Only "xq" is added to the back stack, and it needs params holding "lsh" and
	 * "xh". "back" finishes the activity and still commits an empty transaction. Unknown ids
	 * return without committing.
	 */
	public void changeFragment(String id,Map<String,String> params){
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if("back".equals(id)){
			finish();
		}else if("ls".equals(id)){
			lsFragment = new WsyjLsFragment();
			transaction.replace(R.id.fglayout, lsFragment);
		}else if("sq".equals(id)){
			if(sqFragment==null){
				sqFragment = new WsyjSqFragment();
			}
			transaction.replace(R.id.fglayout, sqFragment);
		}else if("xq".equals(id)){
			if(xqFragment==null){
				xqFragment = new WsyjXqFragment();
			}
			Bundle bundle = new Bundle();
			bundle.putString("lsh", params.get("lsh"));
			bundle.putString("xh", params.get("xh"));	
			xqFragment.setArguments(bundle);
			transaction.replace(R.id.fglayout, xqFragment);
			transaction.addToBackStack(null);
		}else{
			return;
		}
		transaction.commit();
	}
}
