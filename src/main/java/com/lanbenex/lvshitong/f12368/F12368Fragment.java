/*
 * Shows a menu of image buttons inside a fragment. onCreateView inflates the layout, then
 * onActivityCreated finds the eight image views and makes the fragment their click listener.
 * onClick branches on the clicked view's id: the back button pops the host activity's fragment
 * back stack, and each of the other seven only shows a short toast naming its entry.
 */
package com.lanbenex.lvshitong.f12368;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;

public class F12368Fragment extends Fragment implements View.OnClickListener{

	private ImageView goback,ssfw_zxkf,sszn_sslc,sszn_ssxz,sszn_wsmb,lswk_flfgw,lswk_flwkw,lswk_cpwsw;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState){
    	// attachToRoot is false because the fragment manager adds the returned view to container
    	// itself.
    	View view = inflater.inflate(R.layout.fragment_12368, container,false);
        return view;
    }
    
    @Override  
    public void onActivityCreated(Bundle savedInstanceState) {  
        // getView() is non-null only after onCreateView has returned, which holds by
        // onActivityCreated, so the lookups here find the inflated buttons.
        initImageView();  
        super.onActivityCreated(savedInstanceState);  
    }  
    
    /** 
     * 初始化View控件 
     */  
    private void initImageView() {  
        View view = getView();  
        goback =(ImageView)view.findViewById(R.id.f123_goback);
        ssfw_zxkf =(ImageView)view.findViewById(R.id.ssfw_zxkf);
        sszn_sslc =(ImageView)view.findViewById(R.id.sszn_sslc);
        sszn_ssxz =(ImageView)view.findViewById(R.id.sszn_ssxz);
        sszn_wsmb =(ImageView)view.findViewById(R.id.sszn_wsmb);
        lswk_flfgw =(ImageView)view.findViewById(R.id.lswk_flfgw);
        lswk_flwkw =(ImageView)view.findViewById(R.id.lswk_flwkw);
        lswk_cpwsw =(ImageView)view.findViewById(R.id.lswk_cpwsw);
        
        goback.setOnClickListener(this);
        ssfw_zxkf.setOnClickListener(this);
        sszn_sslc.setOnClickListener(this);
        sszn_ssxz.setOnClickListener(this);
        sszn_wsmb.setOnClickListener(this);
        lswk_flfgw.setOnClickListener(this);
        lswk_flwkw.setOnClickListener(this);
        lswk_cpwsw.setOnClickListener(this);
        
    }

	@Override
	public void onClick(View view) {
		int i = view.getId();

		switch(i){
			case R.id.f123_goback:
				// Popping undoes the last transaction on the activity's back stack. With an empty
				// stack nothing changes and the fragment stays shown.
				FragmentManager fm = getActivity().getFragmentManager();
				fm.popBackStack();
				break;
			case R.id.ssfw_zxkf:
				Toast.makeText(getActivity(), "12368在线客服", Toast.LENGTH_SHORT).show();
				break;
			case R.id.sszn_sslc:
				Toast.makeText(getActivity(), "诉讼指南-诉讼流程", Toast.LENGTH_SHORT).show();
				break;
			case R.id.sszn_ssxz:
				Toast.makeText(getActivity(), "诉讼指南-诉讼须知", Toast.LENGTH_SHORT).show();
				break;
			case R.id.sszn_wsmb:
				Toast.makeText(getActivity(), "诉讼指南-文书模板", Toast.LENGTH_SHORT).show();
				break;
			case R.id.lswk_flwkw:
				Toast.makeText(getActivity(), "律师文库-法律文库网", Toast.LENGTH_SHORT).show();
				break;
			case R.id.lswk_flfgw:
				Toast.makeText(getActivity(), "律师文库-法律法规网", Toast.LENGTH_SHORT).show();
				break;
			case R.id.lswk_cpwsw:
				Toast.makeText(getActivity(), "律师文库-裁判文书网", Toast.LENGTH_SHORT).show();
				break;
			// Reached only if this listener gets a view other than the eight registered in
			// initImageView.
			default:
				Toast.makeText(getActivity(), "12368出错1", Toast.LENGTH_SHORT).show();
		}
		
	}
  
}
