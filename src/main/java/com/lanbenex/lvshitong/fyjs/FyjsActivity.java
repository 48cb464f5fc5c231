/*
 * Hosts two pages in the container fglayout and swaps them on request. onCreate shows "flList",
 * and each fragment calls changeFragment to move to the other page.
 */
package com.lanbenex.lvshitong.fyjs;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.lanbenex.lvshitong.R;

/**
 * 费用计算Activity
 * @ClassName: FyjsActivity
 */
public class FyjsActivity extends Activity{
	
	private FlListFragment flListFragment;
	private SsfjsFragment ssfjsFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fyjs);
		changeFragment("flList");
	}

	/**
	 * 根据标记来标记切换显示的页面
	 * @param f
	 */
	public void changeFragment(String f){
		FragmentTransaction fTransaction = getFragmentManager().beginTransaction();
		if("flList".equals(f)){
			// Each fragment is created once and cached, so later switches put the same instance
			// back.
			if(flListFragment == null){
				flListFragment = new FlListFragment();
			}
			fTransaction.replace(R.id.fglayout, flListFragment);
		}else if("ssfjs".equals(f)){
			if(ssfjsFragment == null){
				ssfjsFragment = new SsfjsFragment();
			}
			fTransaction.replace(R.id.fglayout, ssfjsFragment);
		}else{
			// An unknown tag returns before commit, so the transaction is dropped and the current
			// page stays.
			return;
		}
		fTransaction.commit();
	}
}
