/*
 * Shows a list of entries, each a map read by "name" and "value", and writes the tapped entry back
 * into a field the caller owns. The constructor only stores the context, field and list. The
 * adapter is built in onCreate, so the list is read when the dialog is first shown rather than
 * when it is constructed.
 */
package com.lanbenex.lvshitong.fyjs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lanbenex.lvshitong.R;

import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class AjlxDialog extends Dialog {

	private Context mContext;
	private ListView listview;
	private android.widget.TextView edittext;
	private List<Map<String, String>> ajlxList;

	public AjlxDialog(Context context, android.widget.EditText edittext,
			List<Map<String, String>> ajlxList) {
		super(context, R.style.TailiDialog);
		mContext = context;
		this.edittext = edittext;
		this.ajlxList = ajlxList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_ssfjs_ajlx);
		listview = (ListView) this.findViewById(R.id.ajlxlist);

		SimpleAdapter adapter = new SimpleAdapter(
				mContext,
				ajlxList,
				R.layout.dialog_ssfjs_ajlx_listitem,
				new String[] { "name", "value"},
				new int[] { R.id.item_text, R.id.item_hidden});
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The pair is read back from the tapped row's two views, so it is whatever the
				// adapter bound there. item_hidden exists only to carry the value, which goes into
				// the field's tag while the name becomes its text.
				String content = ((TextView) view
						.findViewById(R.id.item_text)).getText().toString();
				String value = ((TextView) view
						.findViewById(R.id.item_hidden)).getText().toString();
				edittext.setText(content);
				edittext.setTag(value);
				AjlxDialog.this.dismiss();
			}
		});
	}
}
