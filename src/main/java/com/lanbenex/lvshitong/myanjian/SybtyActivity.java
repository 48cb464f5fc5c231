/*
 * Hosts three fragments in one container and switches between them from the title bar, tracking
 * the visible one in lastFrg as "tj", "list" or "info". It opens on tj, and btn_right toggles
 * between tj and list. changeToInfo pushes the info fragment onto the back stack and hides
 * btn_right. Back, from the title bar or the device key, pops info back to list and finishes the
 * activity from any other state.
 */
package com.lanbenex.lvshitong.myanjian;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbenex.lvshitong.R;

public class SybtyActivity extends Activity {
	private Button btn_right;
	private ImageView goback;
	private TextView title;

	private SybtyListFragment listFragment;
	private SybtyInfoFragment infoFragment;
	private SybtyTjFragment tjFragment;

	private Context mContext;
	/**
	 * Compared with equals in both listeners, so it must be set before any click; changeToTj in
	 * onCreate does that.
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

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		goback = (ImageView) findViewById(R.id.back);

		btn_right = (Button) findViewById(R.id.btn_right);
		setClick();
	}

	private void setClick() {
		goback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only info is added to the back stack, so popping it reveals list; title, state
				// and button are restored by hand because the pop does not go through
				// changeToList.
				if (lastFrg.equals("info")) {
					getFragmentManager().popBackStack();
					title.setText("法律适用不统一列表");
					lastFrg = "list";
					btn_right.setVisibility(View.VISIBLE);
				} else {
					finish();
				}
			}
		});

		btn_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label is set for the screen just shown: showing list sets the applicaiton
				// string, and showing tj sets the history string. In info state the button is gone
				// and neither branch matches.
				if (lastFrg.equals("tj")) {
					changeToList();
					btn_right.setText(R.string.applicaiton);
				} else if (lastFrg.equals("list")) {
					changeToTj();
					btn_right.setText(R.string.history);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The device back key follows the same path as the title back button.
		goback.performClick();
	}

	public void changeToTj() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// Each fragment is created once and reused; replace without addToBackStack keeps tj and
		// list from stacking on each other.
		if (tjFragment == null) {
			tjFragment = new SybtyTjFragment();
		}
		transaction.replace(R.id.fglayout, tjFragment);
		transaction.commit();

		btn_right.setVisibility(View.VISIBLE);
		lastFrg = "tj";
		title.setText("反映法律适用不统一");
	}

	public void changeToList() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if (listFragment == null) {
			listFragment = new SybtyListFragment();
		}
		transaction.replace(R.id.fglayout, listFragment);
		transaction.commit();

		btn_right.setVisibility(View.VISIBLE);
		lastFrg = "list";
		title.setText("法律适用不统一列表");
	}

	/**
	 * The lsh and xh arguments are read by SybtyInfoFragment in onActivityCreated. This is the
	 * only transaction put on the back stack, which the back listener relies on.
	 */
	public void changeToInfo(String lsh, String xh) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if (infoFragment == null) {
			infoFragment = new SybtyInfoFragment();
		}
		Bundle bundle = new Bundle();
		bundle.putString("lsh", lsh);
		bundle.putString("xh", xh);
		infoFragment.setArguments(bundle);

		transaction.replace(R.id.fglayout, infoFragment);
		transaction.addToBackStack(null);
		transaction.commit();

		btn_right.setVisibility(View.GONE);
		lastFrg = "info";
		title.setText("法律适用不统一详细");
	}

}
