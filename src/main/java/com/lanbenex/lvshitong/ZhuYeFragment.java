/*
 * Builds the home screen: it inflates the layout, shows the user name stored in
 * SharedPreferencesService and sends each button's clicks to onClick. onClick opens the matching
 * activity, the external site, or the host's gotoFunc for "more". Every listener is the fragment
 * itself, except the personal-info row, whose anonymous listener opens InfoEditActivity.
 */
package com.lanbenex.lvshitong;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.ajcx.AjcxActivity;
import com.lanbenex.lvshitong.cpws.WenShuActivity;
import com.lanbenex.lvshitong.fygg.FyggActivity;
import com.lanbenex.lvshitong.fygg.FyggActivity_new;
import com.lanbenex.lvshitong.fyjs.FyjsActivity;
import com.lanbenex.lvshitong.geren.InfoEditActivity;
import com.lanbenex.lvshitong.myanjian.YqktActivity;
import com.lanbenex.lvshitong.new12368.New12368Activity;
import com.lanbenex.lvshitong.util.SharedPreferencesService;
import com.lanbenex.lvshitong.wlsa.WslalbActivity;
import com.lanbenex.lvshitong.wsyj.WsyjActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZhuYeFragment extends Fragment implements OnClickListener {
	private LinearLayout link_grxx;
	private TextView username;

	private Button fygg;
	private Button wsla;
	private Button wsyj;
	private Button ajcx;
	private Button cpws;
	private Button zxcx;

	private Button fyjs;
	private Button gzgd;
	private Button tszb;
	private Button new12368;
	private Button email;
	private Button yqkt;
	private Button more;

	private TextView test;
	/**
	 * position, lsh, ahs, dsrs and dldsrs keep their initial values in this class and are passed
	 * to YqktActivity as extras: 0, an empty string and empty lists.
	 */
	private int position;
	private String lsh = "";
	private List<Map<String, String>> ahs = new ArrayList<Map<String, String>>();
	private List<List<Map<String, String>>> dsrs = new ArrayList<List<Map<String, String>>>();
	private List<List<Map<String, String>>> dldsrs = new ArrayList<List<Map<String, String>>>();
	private Context mContext;

	private SharedPreferencesService spfService;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_zy, container, false);
		// The host activity serves as the Context for intents, toasts and the preferences service,
		// so it is set before that service is built.
		mContext = this.getActivity();

		spfService = new SharedPreferencesService(mContext);
		link_grxx = (LinearLayout) view.findViewById(R.id.link_grxx);
		link_grxx.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent gereninfointent = new Intent(getActivity(),
						InfoEditActivity.class);
				startActivity(gereninfointent);
			}
		});
		username = (TextView) view.findViewById(R.id.username);
		// Read once when the view is created, so a name changed elsewhere shows only after the
		// view is rebuilt.
		username.setText(spfService.getYhxm());

		fygg = (Button) view.findViewById(R.id.fygg);
		wsla = (Button) view.findViewById(R.id.wsla);
		wsyj = (Button) view.findViewById(R.id.wsyj);
		ajcx = (Button) view.findViewById(R.id.ajcx);
		cpws = (Button) view.findViewById(R.id.cpws);
		zxcx = (Button) view.findViewById(R.id.zxcx);

		fyjs = (Button) view.findViewById(R.id.fyjs);
		gzgd = (Button) view.findViewById(R.id.gzgd);
		tszb = (Button) view.findViewById(R.id.tszb);
		new12368 = (Button) view.findViewById(R.id.new12368);
		email = (Button) view.findViewById(R.id.email);
		yqkt = (Button) view.findViewById(R.id.yqkt);
		more = (Button) view.findViewById(R.id.more);

		test = (TextView) view.findViewById(R.id.test);

		fygg.setOnClickListener(this);
		// The test label shares the fragment's listener and gets its own case in onClick.
		test.setOnClickListener(this);
		wsla.setOnClickListener(this);
		wsyj.setOnClickListener(this);
		ajcx.setOnClickListener(this);
		cpws.setOnClickListener(this);
		zxcx.setOnClickListener(this);
		fyjs.setOnClickListener(this);
		gzgd.setOnClickListener(this);
		tszb.setOnClickListener(this);
		new12368.setOnClickListener(this);
		email.setOnClickListener(this);
		yqkt.setOnClickListener(this);
		more.setOnClickListener(this);

		return view;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fygg:
			// fygg and test lead to two different activities, FyggActivity and FyggActivity_new.
			startActivity(new Intent(mContext, FyggActivity.class));
			break;
		case R.id.test:
			Intent intentfygg = new Intent(mContext,
					FyggActivity_new.class);
			startActivity(intentfygg);
			break;
		case R.id.wsla:
			Intent itwsla = new Intent(mContext, WslalbActivity.class);
			startActivity(itwsla);
			break;
		case R.id.wsyj:
			Intent intentwsyj = new Intent(mContext, WsyjActivity.class);
			startActivity(intentwsyj);
			break;
		case R.id.ajcx:
			Intent intentajcx = new Intent(mContext, AjcxActivity.class);
			startActivity(intentajcx);
			break;
		case R.id.cpws:
			Intent intentws = new Intent(mContext, WenShuActivity.class);
			startActivity(intentws);
			break;
		// zxcx opens the same AjcxActivity as ajcx, with no extras to tell them apart.
		case R.id.zxcx:
			Intent intentzxcx = new Intent(mContext, AjcxActivity.class);
			startActivity(intentzxcx);
			break;

		case R.id.fyjs:
			Intent intentfyjs = new Intent(mContext, FyjsActivity.class);
			startActivity(intentfyjs);
			break;

		case R.id.gzgd:
			// gzgd and email both open WebViewActivity, differing only in the "from" extra.
			Intent intent1 = new Intent(mContext, WebViewActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putString("from", "gzgd");
			intent1.putExtras(bundle1);

			startActivity(intent1);
			break;
		case R.id.tszb:
			// An implicit ACTION_VIEW intent, so whichever installed app handles web links opens
			// the page.
			Intent it2 = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://gz.xinshiyun.com/"));
			startActivity(it2);
			break;
		case R.id.new12368:
			Intent intent12368 = new Intent(mContext, New12368Activity.class);
			startActivity(intent12368);
			break;

		case R.id.email:
			Intent intent3 = new Intent(mContext, WebViewActivity.class);
			Bundle bundle3 = new Bundle();
			bundle3.putString("from", "email");
			intent3.putExtras(bundle3);
			startActivity(intent3);
			break;
		case R.id.more:
			// Assumes the fragment is hosted by HomeActivity; any other host throws
			// ClassCastException here.
			HomeActivity home = (HomeActivity) getActivity();
			home.gotoFunc();
			break;
		case R.id.yqkt:
			Intent it4 = new Intent(mContext, YqktActivity.class);
			it4.putExtra("lsh", lsh);
			it4.putExtra("position", position);
			// The casts succeed because the fields are ArrayLists, which implement Serializable.
			it4.putExtra("ah", (Serializable) ahs);
			it4.putExtra("dsrs", (Serializable) dsrs);
			it4.putExtra("dldsrs", (Serializable) dldsrs);
			startActivity(it4);
			break;
		default:
			// Reached only for a view id with no case above.
			Toast.makeText(mContext, "啥也没点", Toast.LENGTH_SHORT).show();
			break;
		}
	}

}
