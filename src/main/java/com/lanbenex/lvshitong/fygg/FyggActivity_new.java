/*
 * Shows five notice categories as text links. Tapping one hands a fixed web address to
 * ACTION_VIEW, so another app opens that category's page. onCreate inflates the layout, createView
 * finds the five views, and setClick makes the activity their single click listener.
 */
package com.lanbenex.lvshitong.fygg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanbenex.lvshitong.R;

public class FyggActivity_new extends Activity implements View.OnClickListener {
	private Context mContext;	
	private TextView ktgg,sdgg,pmbggg,jxjsgg,qtzjgg;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fygg_new);	
		mContext = this;
		createView();
	}
	
	private void createView(){
		ktgg = (TextView)findViewById(R.id.ktgg);
		sdgg = (TextView)findViewById(R.id.sdgg);
		pmbggg = (TextView)findViewById(R.id.pmbggg);
		jxjsgg = (TextView)findViewById(R.id.jxjsgg);
		qtzjgg = (TextView)findViewById(R.id.qtzjgg);		
		setClick();
	}
	
	private void setClick(){
		
		ktgg.setOnClickListener(this);
		sdgg.setOnClickListener(this);
		pmbggg.setOnClickListener(this);
		jxjsgg.setOnClickListener(this);
		qtzjgg.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		// Each id maps to its own page. Ids other than the five registered views fall through and
		// do nothing.
		switch(view.getId()){
			case R.id.ktgg: 
				intent= new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.notices.example/fygg/ktgg/index.html"));
				startActivity(intent);
				break;
			case R.id.sdgg: 
				intent= new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.notices.example/fygg/sdgg/index.html"));
				startActivity(intent);
				break;
			case R.id.pmbggg: 
				intent= new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.notices.example/fygg/pmgg/index.html"));
				startActivity(intent);
				break;
			case R.id.jxjsgg: 
				intent= new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.notices.example/fygg/jsajgs/index.html"));
				startActivity(intent);
				break;
			case R.id.qtzjgg: 
				intent= new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.notices.example/fygg/ck11/index.html"));
				startActivity(intent);
				break;			
		}
	}
	
}
