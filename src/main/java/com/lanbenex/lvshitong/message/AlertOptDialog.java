/*
 * Shows a dialog that lists one tappable row per option map and reports the chosen option to a
 * listener. Each map supplies an "optdm" code and an "opttext" label, and the rows are built in
 * onCreate. Tapping a row passes its code and the Notification given at construction to
 * IOptListener.onOptClick. The dialog does not dismiss itself, so closing it is left to the
 * listener.
 */
package com.lanbenex.lvshitong.message;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbenex.lvshitong.R;

import java.util.List;
import java.util.Map;

/**
 * 警告选项框
 * 
 * 
 */
public class AlertOptDialog extends Dialog{
	private Context mContext;
	private List<Map<String, String>> optlist;
	private LinearLayout opt_layout;
	private IOptListener optlistener;
	private Notification msg;
	
	public AlertOptDialog(Context context,
			List<Map<String, String>> optlist, Notification msg,
			IOptListener optlistener) {
		super(context, R.style.OptDialog);
		this.mContext = context;
		this.optlist = optlist;
		this.msg = msg;
		this.optlistener = optlistener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_alert_opt);
		opt_layout = (LinearLayout) findViewById(R.id.opt_layout);

		// Rows are added in list order, so the first map is the top row; an empty list leaves the
		// layout without rows.
		for (int i = 0; i < optlist.size(); i++) {
			Map<String, String> temp = optlist.get(i);
			// Final so each click listener keeps its own row's code.
			final String optdm = temp.get("optdm");
			String opttext = temp.get("opttext");
			TextView tv = new TextView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			if (i < (optlist.size() - 1))
				params.setMargins(0, 0, 0, 0);
			// These values are pixels, not dp, so the padding's on-screen size varies with screen
			// density.
			tv.setPadding(100, 10, 100, 10);
			tv.setLayoutParams(params);
			tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			tv.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			tv.setTextColor(mContext.getResources().getColor(R.color.Text1));
			tv.setText(opttext);
			tv.setTag(optdm);
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					optlistener.onOptClick(optdm, msg);
				}
			});
			
			opt_layout.addView(tv);
		}
	}
	
	
	public interface IOptListener {
		public void onOptClick(String optCode, Notification msg);
	}
	
}
