/*
 * Hosts three pages (a new request, a list and a detail view) in the single container
 * lxfg_fglayout and switches between them by integer code. The list page passes the chosen row's
 * keys to the detail page through xqlsh and xqxh. Back navigation pops the fragment back stack,
 * then closes the activity.
 */
package com.lanbenex.lvshitong.myanjian;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lanbenex.lvshitong.R;

import java.util.List;
import java.util.Map;

public class LxfgActivity extends Activity{
	
	//从Intent传入的案件列表
	public List<Map<String,String>> ahs;

	public String xqlsh = "";
	public String xqxh = "";
	
	static final int NEW = 1;
	static final int LIST = 2;
	static final int INFO = 3;
	
	//当前选中的案件（只针对list中的情况），新申请页面按它预选案号
	public int position ;
	
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lxfg);
		
		//装载后，首先展示newfragment
		//先从Intent获取列表信息ahs
		Intent intent  = getIntent();
		// Defaults to 0 when the Intent carries no position extra.
		position = intent.getIntExtra("position", 0);
		ahs = (List<Map<String,String>>)intent.getSerializableExtra("ah");
		changeFragment(LxfgActivity.NEW);
		
	}
	
	/**
	 * 根据标志切换要显示的fragment
	 * @param type
	 */
	public void changeFragment(int type){
		FragmentManager fm = getFragmentManager();
		// Each branch looks up its page by tag, so a page is created and pushed at most once.
		// Asking for an existing page only shows it and adds no back-stack entry.
		if(type == LxfgActivity.NEW){
			Fragment f = fm.findFragmentByTag("new");
			if(null == f){
				//不存在，创建一个放在栈顶
				f = new LxfgNewFragment();
				fm.beginTransaction().add(R.id.lxfg_fglayout,f, "new")
				.addToBackStack(null)
				.commit();
				
			}else{
				//已存在，展示
				fm.beginTransaction().show(f).commit();
			}
		}else if(type == LxfgActivity.LIST){
			Fragment f = fm.findFragmentByTag("list");
			if(null == f){
				//不存在，创建一个放在栈顶
				f = new LxfgListFragment();
				fm.beginTransaction().add(R.id.lxfg_fglayout,f, "list")
				.addToBackStack(null)
				.commit();
				
			}else{
				//已存在，展示
				fm.beginTransaction().show(f).commit();
			}
		}else if(type == LxfgActivity.INFO){
			Fragment f = fm.findFragmentByTag("info");
			if(null == f){
				//不存在，创建一个放在栈顶
				f = new LxfgInfoFragment();
				fm.beginTransaction().add(R.id.lxfg_fglayout,f, "info")
				.addToBackStack(null)
				.commit();
				
			}else{
				//已存在，展示
				fm.beginTransaction().show(f).commit();
			}
		}
	}

	/**
	 * 添加一个方法，用来回退
	 */
	public void back(){
		FragmentManager fm = getFragmentManager();
		// The page added in onCreate is itself a back-stack entry, so a count of 1 means only it
		// remains. For example, new, list and info give a count of 3, and one back returns to the
		// list.
		if(fm.getBackStackEntryCount() > 1){
			fm.popBackStack();
		}else{
			finish();
		}
	}
	
	//监听返回键，及所有按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so only back() decides between popping and finishing.
		// Other keys get default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			back();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
