/*
 * Shows 34 province labels in a dialog and reports the one tapped to the PriorityListener passed
 * to the constructor. The tapped view's id is looked up in sfidshuzu. Its index picks the province
 * name from sfstr, and the dialog shows it in a toast. The dialog then dismisses itself and passes
 * the index to the listener. sfidshuzu, sfstr and sftextviewshuzu are parallel arrays, so index i
 * in each must refer to the same province.
 */
package com.lanbenex.lvshitong.geren;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;

public class SfDialog extends Dialog implements View.OnClickListener{

	private TextView sf1;
	private TextView sf2;
	private TextView sf3;
	private TextView sf4;
	private TextView sf5;
	private TextView sf6;
	private TextView sf7;
	private TextView sf8;
	private TextView sf9;
	private TextView sf10;
	private TextView sf11;
	private TextView sf12;
	private TextView sf13;
	private TextView sf14;
	private TextView sf15;
	private TextView sf16;
	private TextView sf17;
	private TextView sf18;
	private TextView sf19;
	private TextView sf20;
	private TextView sf21;
	private TextView sf22;
	private TextView sf23;
	private TextView sf24;
	private TextView sf25;
	private TextView sf26;
	private TextView sf27;
	private TextView sf28;
	private TextView sf29;
	private TextView sf30;
	private TextView sf32;
	private TextView sf33;
	private TextView sf331  ;
	private TextView sf34;
	private int[] sfidshuzu={R.id.sf1,R.id.sf2,R.id.sf3,R.id.sf4,R.id.sf5,R.id.sf6,
						R.id.sf7,R.id.sf8,R.id.sf9,R.id.sf10,R.id.sf11,R.id.sf12,
						R.id.sf13,R.id.sf14,R.id.sf15,R.id.sf16,R.id.sf17,R.id.sf18,
						R.id.sf19,R.id.sf20,R.id.sf21,R.id.sf22,R.id.sf23,R.id.sf24,
						R.id.sf25,R.id.sf26,R.id.sf27,R.id.sf28,R.id.sf29,R.id.sf30,
						R.id.sf31,R.id.sf32,R.id.sf33,R.id.sf34};
	private String[] sfstr={"北京市","天津市","重庆市","上海市","河南省","河北省",
							"江苏省","江西省","湖南省","湖北省","安徽省","西藏自治区",
							"山东省","山西省","陕西省","内蒙古自治区","贵州省","云南省",
							"四川省","广西壮族自治区","广东省","辽宁省","吉林省","宁夏回族自治区",
							"台湾省","青海省","甘肃省","澳门特别行政区","浙江省","福建省","海南省",
							"香港特别行政区","黑龙江省","新疆维吾尔自治区"};
	private Context mContext;
	//点击项的序号
	private int choseId=99;
	//点击的对应的str值
	private String choseStr;
		
	/**
	 * The fields are still null when this array is built; onCreate fills each slot with the real
	 * view.
	 */
	private TextView[]	sftextviewshuzu={sf1,sf2,sf3,sf4,sf5,sf6,
										sf7,sf8,sf9,sf10,sf11,sf12,
										sf13,sf14,sf15,sf16,sf17,sf18,
										sf19,sf20,sf21,sf22,sf23,sf24,
										sf25,sf26,sf27,sf28,sf29,sf30,
										sf331,sf32,sf33,sf34};
		
	public SfDialog(Context context,PriorityListener listener) { 
		super(context); 
		mContext=context;
		this.listener=listener;
	}
			
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_shengfen); 
		// Every id in sfidshuzu must exist in dialog_shengfen, since each looked-up view
		// immediately gets this dialog as its click listener.
		for(int i=0;i<sftextviewshuzu.length;i++){ 
			sftextviewshuzu[i]=(TextView)findViewById(sfidshuzu[i]); 
			sftextviewshuzu[i].setOnClickListener(this); 
		}
	}

//响应点击事件获取选中的省份，并且回调
	@Override
	public void onClick(View v) {
		int viewId=v.getId();
		// Stops at the first matching id; e.g. tapping R.id.sf5 gives index 4 and "河南省".
		for(int i=0;i<sftextviewshuzu.length;i++){
			if(viewId==sfidshuzu[i]){
				choseId=i;
				choseStr=sfstr[i];
				break;
			}
		}	
		Toast.makeText(mContext, "你选择了"+choseStr, Toast.LENGTH_SHORT).show();
		this.dismiss();
		// Called after dismiss with the index, not the name, so the receiver must map it back
		// using the same order as sfstr.
		listener.refreshPriorityUI(choseId);
	}
	private PriorityListener listener;
	public  interface PriorityListener{
			public void refreshPriorityUI(int priority);
	}
}
