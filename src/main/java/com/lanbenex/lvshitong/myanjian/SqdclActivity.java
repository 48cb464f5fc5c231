package com.lanbenex.lvshitong.myanjian;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;

import com.lanbenex.lvshitong.R;

/**
 * 申请调查令主页面
 */

public class SqdclActivity extends Activity {

	private SqdclSqFragment sqdclSqFragment;
	private SqdclLsFragment sqdclLsFragment;
	private SqdclXqFragment sqdclXqFragment;
	
	// Context
	private Context mContext;
	/**
	 * Set from the intent extra "lsh"; the form preselects the case with this lsh.
	 */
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
			sqdclSqFragment = new SqdclSqFragment();
			Bundle bundle = new Bundle();
			bundle.putString("lsh", lsh);
			sqdclSqFragment.setArguments(bundle);
			transaction.replace(R.id.fragment, sqdclSqFragment);
		}
		// 详情
		else if ("xq".equals(id)) {
			if (sqdclXqFragment == null) {
				sqdclXqFragment = new SqdclXqFragment();
			}
			Bundle bundle = new Bundle();
			bundle.putString("lsh", lsh);
			bundle.putString("xh", xh);
			sqdclXqFragment.setArguments(bundle);
			transaction.replace(R.id.fragment, sqdclXqFragment);
			// The detail's goback pops the back stack, so it returns to the history list.
			transaction.addToBackStack(null);
		}
		// 历史记录
		else if ("ls".equals(id)) {
			if (sqdclLsFragment == null) {
				sqdclLsFragment = new SqdclLsFragment();
			}
			transaction.replace(R.id.fragment, sqdclLsFragment);
		} 

		// 返回按钮
		else if ("back".equals(id)) {
			finish();
		}
		// 未知标识不提交
		else {
			return;
		}
		// 提交此事务，异步操作
		transaction.commit();
	}

}
