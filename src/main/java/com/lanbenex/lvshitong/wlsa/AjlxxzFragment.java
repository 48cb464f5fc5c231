/*
 * Offers two case-type buttons. Each one clears "sqay", stores a type code under "lasqtype" in the
 * "wangshanglian" preferences and then clicks the activity's forward view to advance. save()
 * reports whether a type has been stored and shows a toast when none has.
 */
package com.lanbenex.lvshitong.wlsa;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;

public class AjlxxzFragment extends Fragment {
	private Button mssysButton,zxajButton;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private TextView fxtss;
	private SharedPreferences preferences;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		fragmentManager = getActivity().getFragmentManager();// 获得fragmentManage
		preferences = getActivity().getSharedPreferences("wangshanglian",
				Activity.MODE_PRIVATE);
		View view = inflater.inflate(R.layout.fragment_wsla_ajlxxz, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		
		// Views are looked up here rather than in onCreateView because getView() returns the
		// inflated view only after onCreateView has returned.
		createView();

		setClick();
	}
	
	private void createView() {
		
		mssysButton = (Button) getView().findViewById(R.id.wsla_mssys);

		zxajButton = (Button) getView().findViewById(R.id.wsla_zxaj);

		fxtss = (TextView) getView().findViewById(R.id.ajlxxz_fxtts);
	}

	private void setClick() {
		
		mssysButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("sqay", "");
				editor.putString("lasqtype", "21");
				// commit() returns once the change is stored, so the new type is already readable
				// when the forward click runs.
				editor.commit();
				changeFragment();
			}
		});

		zxajButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("sqay", "");
				// Same as the other button except for the type code: "51" here, "21" there.
				editor.putString("lasqtype", "51");
				editor.commit();
				changeFragment();
			}
		});

		fxtss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				
			}
		});

	}
	
	private void changeFragment(){
		
		TextView forward = (TextView) getActivity().findViewById(
				R.id.wsla_forward);

		// The click is simulated on the activity's view, so whatever listener that view has does
		// the navigation.
		forward.performClick();

	}
	
	
	public boolean save() {
		
		// A missing key reads as "" through the default, so "never chosen" and "cleared" both fail
		// the check.
		if (preferences.getString("lasqtype", "").equals("")) {
			
			Toast.makeText(getActivity(), "请选择一种案件类型！", Toast.LENGTH_LONG).show();
			
			return false;
		}
		return true;
	}

}
