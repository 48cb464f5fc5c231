/*
 * Displays the Yqxx record passed in the arguments under "detail" as read-only fields. Both the
 * content area and the message area start hidden, and setValue reveals the fields when a record is
 * present or the message area when it is null.
 */
package com.lanbenex.lvshitong.myanjian;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.entity.Yqxx;

public class YqktInfoFragment extends Fragment{
	
	private ImageView back;
	private Context mContext;
	private View view;
	private View contentArea;
	private TextView msgArea;
	private Yqxx yqxx;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		yqxx = (Yqxx) getArguments().getSerializable("detail");
		
		view = inflater.inflate(R.layout.fragment_yqkt_info, container,false);
		contentArea = view.findViewById(R.id.content_area);
		// Both areas are hidden first so that setValue makes exactly one of them visible.
		contentArea.setVisibility(View.INVISIBLE);
		msgArea = (TextView) view.findViewById(R.id.msg_area);
		msgArea.setVisibility(View.INVISIBLE);
		back = (ImageView) view.findViewById(R.id.back);
		
		// The cast requires the hosting activity to be a YqktActivity.
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((YqktActivity)mContext).back();
			}
		});
		setValue(yqxx);
		
		return view;
	}    
	
	/**
	 * Looks up each field in the view inflated in onCreateView, so it must run after inflation; ah
	 * and sqrxm also keep their related codes (ahdm, sqr) as view tags.
	 */
	private void setValue(Yqxx yqxx){
		if(yqxx!=null){
			contentArea.setVisibility(View.VISIBLE);
			TextView ahTextView = (TextView) view.findViewById(R.id.ah);
			ahTextView.setText(yqxx.getAh());
			ahTextView.setTag(yqxx.getAhdm());
			TextView ktrqTextView = (TextView) view.findViewById(R.id.ktrq);
			ktrqTextView.setText(yqxx.getKtrq());
			TextView kssjTextView = (TextView) view.findViewById(R.id.kssj);
			kssjTextView.setText(yqxx.getKssj());
			TextView jssjTextView = (TextView) view.findViewById(R.id.jssj);
			jssjTextView.setText(yqxx.getJssj());
			TextView sqbgyyTextView = (TextView) view.findViewById(R.id.sqbgyy);
			sqbgyyTextView.setText(yqxx.getSqbgyy());
			TextView ztTextView = (TextView) view.findViewById(R.id.zt);
			ztTextView.setText(yqxx.getZt());
			TextView sqrxmTextView = (TextView) view.findViewById(R.id.sqrxm);
			sqrxmTextView.setText(yqxx.getSqrxm());
			sqrxmTextView.setTag(yqxx.getSqr());
			TextView sqrqTextView = (TextView) view.findViewById(R.id.sqrq);
			sqrqTextView.setText(yqxx.getSqrq());
		} else{
			msgArea.setVisibility(View.VISIBLE);
			msgArea.setText("没有获取到数据详细信息");
		}
	}
}
