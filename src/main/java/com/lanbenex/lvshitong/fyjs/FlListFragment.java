/*
 * Inflates a menu page with a back image and one button, and routes both clicks to the host
 * activity: back finishes it, and the button switches it to the "ssfjs" page.
 */
package com.lanbenex.lvshitong.fyjs;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lanbenex.lvshitong.R;

public class FlListFragment extends Fragment implements View.OnClickListener {

	private Context mContext;
	private ImageView goback;
	private Button ssfjs;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_fyjs_fllist, container, false);
		mContext=getActivity();
		goback=(ImageView) view.findViewById(R.id.goback);
		ssfjs=(Button) view.findViewById(R.id.ssfjs);
		goback.setOnClickListener(this);
		ssfjs.setOnClickListener(this);
		return view;
	}
	@Override
	public void onClick(View v) {
		// Both cases cast the context taken from getActivity(), so this fragment works only when
		// hosted by FyjsActivity.
		switch (v.getId()) {
		case R.id.goback:
			((FyjsActivity) mContext).finish();
			break;
		case R.id.ssfjs:
			((FyjsActivity) mContext).changeFragment("ssfjs");
			break;
		}
	}
}
