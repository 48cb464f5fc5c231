/*
 * Hosts three fragments in the fglayout container: the submission form ("tj"), the submission list
 * ("list") and one item's details ("info"). lastFrg records which one is shown and drives both the
 * title back button and the right button. Only the details view goes on the back stack, so going
 * back from it returns to the list. Fragments are created lazily and kept in fields for reuse.
 */
package com.lanbenex.lvshitong.myanjian;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbenex.lvshitong.R;

public class DlcActivity extends Activity {

	private Context mContext;
	private TextView title;
	private ImageView goback;
	private Button btn_right;
	
	private DlcTjFragment tjFragment;
	private DlcListFragment listFragment;
	private DlcInfoFragment infoFragment;
	/**
	 * Name of the fragment currently shown: "tj", "list" or "info". onCreate calls changeToTj, so
	 * it is set before any click can read it.
	 */
	private String lastFrg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_dlc);
		initView();
		changeToTj();
	}

	@Override
	public void onBackPressed() {
		// The device back key follows the same path as the title back button.
		goback.performClick();
	}

	private void initView() {
		title = (TextView)findViewById(R.id.title);
		goback = (ImageView)findViewById(R.id.back);
		btn_right = (Button)findViewById(R.id.btn_right);
		setClick();
	}

	private void setClick() {
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Popping the back stack restores the list, but changeToList is not run, so title,
				// lastFrg and the right button are reset by hand here; from the form or the list
				// the activity closes.
				if(lastFrg.equals("info")){
					getFragmentManager().popBackStack();
					title.setText("提交代理词列表");
					lastFrg = "list";
					btn_right.setVisibility(View.VISIBLE);
				}else{
					finish();
				}
			}
		});
		
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The right button toggles between form and list; in "info" it is hidden and
				// neither branch applies.
				if(lastFrg.equals("tj")){
					changeToList();
					btn_right.setText(R.string.applicaiton);
				}else if(lastFrg.equals("list")){
					changeToTj();
					btn_right.setText(R.string.history);
				}
			}
		});
	}
	
	public void changeToTj(){
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Each fragment is created on first use and reused on later switches.
		if(tjFragment == null){
			tjFragment = new DlcTjFragment();
		}
		transaction.replace(R.id.fglayout, tjFragment);
		transaction.commit();
		btn_right.setVisibility(View.VISIBLE);
		lastFrg = "tj";
		title.setText("提交代理词");
	}
	
	public void changeToList(){
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if(listFragment == null){
			listFragment = new DlcListFragment();
		}
		transaction.replace(R.id.fglayout, listFragment);
		transaction.commit();
		btn_right.setVisibility(View.VISIBLE);
		lastFrg = "list";
		title.setText("提交代理词列表");
	}
	
	public void changeToInfo(String lsh,String xh){
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if(infoFragment == null){
			infoFragment = new DlcInfoFragment();
		}
		Bundle bundle = new Bundle();
		bundle.putString("lsh", lsh);
		bundle.putString("xh", xh);
		infoFragment.setArguments(bundle);
		transaction.replace(R.id.fglayout, infoFragment);
		// Only the details view is added to the back stack; form and list replace each other
		// without history.
		transaction.addToBackStack(null);
		transaction.commit();
		btn_right.setVisibility(View.GONE);
		lastFrg = "info";
		title.setText("提交代理词详细");
	}
}
