/*
 * Shows a list of filings in a fragment and starts new ones: a chooser dialog offers two kinds,
 * and the pick is stored as "lasqtype" before WangshangLiAnActivity is launched. The back key goes
 * through back(), which first closes a view flagged by isxq, then pops fragments, and finishes
 * only when the list alone remains.
 */
package com.lanbenex.lvshitong.wlsa;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbenex.lvshitong.R;

public class WslalbActivity extends Activity implements ChooserInterface {
	private ImageView imageView;

	/**
	 * While true, back() asks the list fragment to go back instead of leaving, and resets the
	 * flag.
	 */
	public boolean isxq = false;

	private AjlxChooserDialog ajxlChooserDialog;
	private Button newApl;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ajlb);

		imageView = (ImageView) findViewById(R.id.wsla_home);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WslalbActivity.this.finish();
			}
		});

		newApl = (Button) findViewById(R.id.newApl);
		newApl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ajxlChooserDialog.show();
			}
		});

		// Built within onCreate, so it exists before any click on newApl can show it.
		ajxlChooserDialog = new AjlxChooserDialog(this);
		ajxlChooserDialog.setChooserInterface(this);
		preferences = getSharedPreferences("wangshanglian",
				Context.MODE_PRIVATE);
		// After recreation the fragment manager restores the list itself, so adding it again would
		// stack a duplicate.
		if (savedInstanceState == null) {
			initFragment();
		}

	}

	public void initFragment() {
		FragmentManager fragmentManager = getFragmentManager();
		// The list goes on the back stack, so the count is 1 when it alone shows; back() pops only
		// above that.
		fragmentManager.beginTransaction()
				.add(R.id.myframe, new AjlbFragment(), "list")
				.addToBackStack(null).commit();
	}

	public void back() {
		FragmentManager fragmentManager = getFragmentManager();
		if (isxq) {
			isxq = !isxq;
			AjlbFragment ajlbFragment = (AjlbFragment) fragmentManager
					.findFragmentByTag("list");
			// Relies on the fragment added under the "list" tag in initFragment.
			ajlbFragment.back();
		} else if (fragmentManager.getBackStackEntryCount() > 1) {
			fragmentManager.popBackStack();
		} else {
			WslalbActivity.this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	public class AjlxChooserDialog extends Dialog implements View.OnClickListener {

		private ChooserInterface chooserInterface;

		public AjlxChooserDialog(Context context) {
			super(context, R.style.MyDialog);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_ajlx);
			TextView photo = (TextView) findViewById(R.id.ms);
			TextView local = (TextView) findViewById(R.id.xs);

			photo.setOnClickListener(this);
			local.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {
			// R.id.ms maps to 1 and R.id.xs to 2; setChooserInterface must have run before any
			// click, which onCreate of the activity ensures.
			switch (v.getId()) {
			case R.id.ms:
				chooserInterface.onItemSelected(1);
				break;
			case R.id.xs:
				chooserInterface.onItemSelected(2);
				break;
			default:
				break;
			}
		}

		public void setChooserInterface(ChooserInterface chooserInterface) {
			this.chooserInterface = chooserInterface;
		}
	}

	@Override
	public void onItemSelected(int id) {
		// Choice 1 stores "lasqtype" as "21" and choice 2 as "51"; "sqay" is reset to empty for
		// both.
		if (id == 1) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("sqay", "");
			editor.putString("lasqtype", "21");
			// Committed before the wizard starts, since its navigation reads "lasqtype" from the
			// same file.
			editor.commit();
			ajxlChooserDialog.dismiss();
			Intent intent = new Intent(WslalbActivity.this,
					WangshangLiAnActivity.class);
			startActivity(intent);

		}else if (id == 2) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("sqay", "");
			editor.putString("lasqtype", "51");
			editor.commit();
			ajxlChooserDialog.dismiss();
			Intent intent = new Intent(WslalbActivity.this,
					WangshangLiAnActivity.class);
			startActivity(intent);

		}

	}
}
