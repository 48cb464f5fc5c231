/*
 * Shows the details of one suggestion record, taken from the map that the hosting YjjyActivity
 * returns from getXq, with each key written into its own TextView. The back button pops the
 * fragment back stack to leave the screen.
 */
package com.lanbenex.lvshitong.yjjy;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbenex.lvshitong.R;

import java.util.Map;

public class YjjyXqFragment extends Fragment {
	
	private Context mContext;
	private ImageView back;
	private TextView lshTV;
	private TextView tjfyTV;
	private TextView sfzhmTV;
	private TextView lxfsTV;
	private TextView cbrTV;
	private TextView yjjyTV;
	private TextView ztTV;
	private TextView hfnrTV;
	private TextView hfrqTV;
	
	private Map<String, String> data;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_yjjy_xq, container, false);
		
		mContext = this.getActivity();
		// The record is read once when the view is created, so later changes on the activity side
		// are not shown until the view is rebuilt.
		data = ((YjjyActivity) mContext).getXq();
		
		// 初始化组件
		back = (ImageView) view.findViewById(R.id.goback);
		
		lshTV = (TextView) view.findViewById(R.id.lsh);
		tjfyTV = (TextView) view.findViewById(R.id.tjfy);
		sfzhmTV = (TextView) view.findViewById(R.id.sfzhm);
		lxfsTV = (TextView) view.findViewById(R.id.lxfs);
		cbrTV = (TextView) view.findViewById(R.id.cbr);
		yjjyTV = (TextView) view.findViewById(R.id.yjjy);
		ztTV = (TextView) view.findViewById(R.id.zt);
		hfnrTV = (TextView) view.findViewById(R.id.hfnr);
		hfrqTV = (TextView) view.findViewById(R.id.hfrq);
		
		lshTV.setText(data.get("lsh"));
		// The raw "fydm" value is shown as it stands, with no lookup to a court name.
		tjfyTV.setText(data.get("fydm"));
		sfzhmTV.setText(data.get("sfzhm"));
		lxfsTV.setText(data.get("lxfs"));
		cbrTV.setText(data.get("cbrxm"));
		yjjyTV.setText(data.get("nr"));
		String zt = data.get("zt");
		// Only "1" means replied; any other value, including a missing key, shows as pending.
		if("1".equals(zt)){
			ztTV.setText("已回复");
		}else{
			ztTV.setText("待回复");
		}
		hfnrTV.setText(data.get("hfnr"));
		hfrqTV.setText(data.get("hfrq"));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// getActivity is called at click time, and popping returns to whatever fragment
				// transaction was added to the back stack before this one.
				getActivity().getFragmentManager().popBackStack();
			}
		});
		
		return view;
	}
}
