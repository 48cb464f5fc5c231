/*
 * Hosts the litigation preservation screens in one container and switches between them through
 * changeFragment. It starts on the application fragment with the lsh from the launching intent.
 * The detail fragment is pushed onto the back stack, while the application and history fragments
 * replace the container without it.
 */
package com.lanbenex.lvshitong.myanjian;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;

import com.lanbenex.lvshitong.R;

/**
 * 诉讼保全主页面
 */

public class SsbqActivity extends Activity {

	private SsbqSqFragment ssbqSqFragment;
	private SsbqLsFragment ssbqLsFragment;
	private SsbqXqFragment ssbqXqFragment;
	
	// Context
	private Context mContext;
	public String lsh = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_aj_template);
		lsh = getIntent().getStringExtra("lsh");
		changeFragment("sq", lsh, null);
		
	}

	/**
	 * fragment跳转方法
	 * 
	 * @param id : fragment标识（sq、xq、ls、back）
	 * @param lsh ： new fragment arguments
	 * @param xh ： new fragment arguments
	 */
	public void changeFragment(String id, String lsh, String xh) {

		// 获取Fragment管理器对象
		FragmentTransaction transaction = getFragmentManager().beginTransaction();

		// 申请
		if ("sq".equals(id)) {
			// A new instance is created each time so the form starts empty, with lsh passed as its
			// argument.
			ssbqSqFragment = new SsbqSqFragment();
			Bundle bundle = new Bundle();
			bundle.putString("lsh", lsh);
			ssbqSqFragment.setArguments(bundle);
			transaction.replace(R.id.fragment, ssbqSqFragment);
		}
		// 详情
		else if ("xq".equals(id)) {
			// The detail and history instances are reused; the detail fragment gets fresh lsh and
			// xh arguments on each call.
			if (ssbqXqFragment == null) {
				ssbqXqFragment = new SsbqXqFragment();
			}
			Bundle bundle = new Bundle();
			bundle.putString("lsh", lsh);
			bundle.putString("xh", xh);
			ssbqXqFragment.setArguments(bundle);
			transaction.replace(R.id.fragment, ssbqXqFragment);
			transaction.addToBackStack(null);
		}
		// 历史记录
		else if ("ls".equals(id)) {
			if (ssbqLsFragment == null) {
				ssbqLsFragment = new SsbqLsFragment();
			}
			transaction.replace(R.id.fragment, ssbqLsFragment);
		} 

		// 返回按钮
		else if ("back".equals(id)) {
			// "back" finishes the activity; the empty transaction is still committed afterwards.
			finish();
		}
		// 未知标识不提交
		else {
			// An unknown id returns without committing the transaction.
			return;
		}
		// 提交此事务，异步操作
		transaction.commit();
	}

}
