/*
 * Hosts the message list: onCreate puts a MsgFragment into the activity_msg container as a
 * back-stack entry, and the back key is routed through back(). Because that first fragment is
 * itself on the back stack, back() pops only when more than one entry exists and otherwise
 * finishes the activity.
 */
package com.lanbenex.lvshitong.message;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lanbenex.lvshitong.MyApplication;
import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.WelcomeActivity;
import com.tencent.android.tpush.XGPushConfig;

/**
* 消息主页
* 
*/
public class MsgActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		XGPushConfig.enableDebug(this, true);
		super.onCreate(savedInstanceState);
		// WelcomeActivity is started on top when isLogin equals "1", but this activity still
		// builds its own content.
		if("1".equals(MyApplication.isLogin)){
			Intent intent = new Intent(MsgActivity.this, WelcomeActivity.class);
			startActivity(intent);
		}
		setContentView(R.layout.activity_msg);
		FragmentManager fm = getFragmentManager();
		Fragment f = new MsgFragment();
		fm.beginTransaction().add(R.id.activity_msg, f, "info").addToBackStack(null).commit();
		
	}
	public void back(){
		FragmentManager fm = getFragmentManager();
		if(fm.getBackStackEntryCount() > 1){
			fm.popBackStack();
		}else{
			finish();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Returning true consumes the key so default back handling does not also run.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			back();
			ret = true;
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	@Override
	protected void onStop() {
		
		super.onStop();
	}
}
