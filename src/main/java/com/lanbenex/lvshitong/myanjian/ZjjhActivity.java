/*
 * Hosts the online evidence-exchange screens in one container, R.id.fglayout, and swaps a submit
 * fragment, a history list and a detail fragment in and out of it. It keeps the title text and the
 * right-hand button in step with whichever fragment is showing. The string lastFrg records that
 * fragment as "tj", "list" or "info", and both title-bar listeners branch on it. Only the detail
 * is pushed on the back stack, so back from the detail returns to the list, and back from any
 * other screen closes the activity. Each fragment instance is created once and reused.
 */
package com.lanbenex.lvshitong.myanjian;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbenex.lvshitong.R;

/**
 * 网上证据交换
 */
public class ZjjhActivity extends Activity {
	private TextView title;
	private Context mContext;
	private Button btn_right;
	private ImageView goback;
	private ZjjhTjFragment tjFragment;
	private ZjjhListFragment listFragment;
	private ZjjhInfoFragment infoFragment;
	private String lastFrg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_dlc);
		initView();
		// Starts on the submit fragment, which sets lastFrg before any click can read it.
		changeToTj();
	}

	@Override
	public void onBackPressed() {
		// The device back key follows the same path as the title back button.
		goback.performClick();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		goback = (ImageView) findViewById(R.id.back);
		btn_right = (Button) findViewById(R.id.btn_right);
		setClick();
	}

	private void setClick() {
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The detail was shown with addToBackStack, so popping restores the list fragment.
				// The title, lastFrg and the hidden right button are restored by hand, because
				// popBackStack does not run changeToList.
				if (lastFrg.equals("info")) {
					getFragmentManager().popBackStack();
					title.setText("网上证据交换列表");
					lastFrg = "list";
					btn_right.setVisibility(View.VISIBLE);
				} else {
					finish();
				}
			}
		});
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The right button toggles between submit and history, and its label is set to the
				// action the next press will take.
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

	public void changeToTj() {
		android.app.FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		if (tjFragment == null) {
			tjFragment = new ZjjhTjFragment();
		}
		transaction.replace(R.id.fglayout, tjFragment);
		transaction.commit();

		btn_right.setVisibility(View.VISIBLE);
		lastFrg = "tj";
		title.setText("网上证据交换");
	}

	public void changeToList() {
		android.app.FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		if (listFragment == null) {
			listFragment = new ZjjhListFragment();
		}
		transaction.replace(R.id.fglayout, listFragment);
		transaction.commit();
		btn_right.setVisibility(View.VISIBLE);
		lastFrg = "list";
		title.setText("网上证据交换列表");
	}

	public void changeToInfo(String lsh, String xh) {
		android.app.FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		if (infoFragment == null) {
			infoFragment = new ZjjhInfoFragment();
		}
		Bundle bundle = new Bundle();
		bundle.putString("lsh", lsh);
		bundle.putString("xh", xh);
		// The one cached detail instance gets fresh arguments for each entry opened.
		infoFragment.setArguments(bundle);
		transaction.replace(R.id.fglayout, infoFragment);
		transaction.addToBackStack(null);
		transaction.commit();
		btn_right.setVisibility(View.GONE);
		lastFrg = "info";
		title.setText("网上证据交换详细");
	}

}
