/*
 * Computes a fee from a type picked through AjlxDialog, an entered amount and a halving box, and
 * shows it in the result field. onCreateView loads the type list before the layout exists.
 * onActivityCreated then looks up the views, presets the type field and wires the handlers, so
 * create must run before setListener. The chosen type travels as the type field's tag, which the
 * dialog and reset overwrite and the compute button parses into the code that picks a formula.
 */
package com.lanbenex.lvshitong.fyjs;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.util.PropertiesUtil;
import com.lanbenex.lvshitong.util.Util;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * 诉讼费计算Fragment
 * 
 * @ClassName: SsfjsFragment
 */
@SuppressWarnings("rawtypes")
public class SsfjsFragment extends Fragment {

	private EditText ajlx, bde, result1;
	private List<Map<String, String>> ajlxList;
	private AjlxDialog ajlxdialog;
	// 返回，计算，减半，重置
	private ImageView goback;
	private CheckBox isChecked;
	private Button submit, reset;
	private Context mContext;
	PropertiesUtil pu = new PropertiesUtil();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		initData();
		return inflater
				.inflate(R.layout.fragment_fyjs_ssfjs, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		create();
		setListener();
	}

	/**
	 * 初始化控件
	 */
	public void create() {
		goback = (ImageView) getView().findViewById(R.id.goback);
		ajlx = (EditText) getView().findViewById(R.id.sszn_jsgj_ajlx);
		// This assumes the list is non-empty; entry 0 is the starting choice and the one reset
		// returns to.
		ajlx.setText(ajlxList.get(0).get("name"));
		ajlx.setTag(ajlxList.get(0).get("value"));
		bde = (EditText) getView().findViewById(R.id.sszn_jsgj_bde);
		result1 = (EditText) getView().findViewById(R.id.sszn_jsgj_result);
		isChecked = (CheckBox) getView().findViewById(R.id.isChecked);
		submit = (Button) getView().findViewById(R.id.jsgj_submit);
		reset = (Button) getView().findViewById(R.id.jsgj_reset);
	}

	public void setListener() {
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((FyjsActivity) mContext).changeFragment("flList");
			}
		});
		// A new dialog is built on each press. Returning true consumes every touch, so the field's
		// own touch handling never runs and its text changes only through the dialog or reset.
		ajlx.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ajlxdialog = new AjlxDialog(mContext, ajlx, ajlxList);
					ajlxdialog.setCancelable(true);
					ajlxdialog.setCanceledOnTouchOutside(true);
					ajlxdialog.show();
				}
				return true;
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String ajlxText = ajlx.getText().toString();
				String ajlxValue = Util.trimObj(ajlx.getTag());
				boolean t = isChecked.isChecked();
				// A code of 0 stops with a prompt. A code the switch does not list falls to
				// default and shows 0.0.
				int ajlxCode = Integer.parseInt(ajlxValue);
				if (ajlxCode == 0) {
					Toast.makeText(mContext, "请选择案件类型", Toast.LENGTH_LONG).show();
				} else if ("".equals(bde.getText().toString())) {
					Toast.makeText(mContext, "输入标的金额", Toast.LENGTH_LONG).show();
				} else {
					double b;
					try {
						b = Double.parseDouble(bde.getText().toString());
					} catch (NumberFormatException e) {
						Toast.makeText(mContext, "输入标的金额", Toast.LENGTH_LONG).show();
						return;
					}
					double result = 0;
					switch (ajlxCode) {
					// 按标的额分段计算
					case 10:
						// Each band meets the next at its boundary. At 10000, 10000*0.025-200 =
						// 50; at 100000, both 2300. An amount of 50000 gives 1050, or 525 with the
						// box ticked. Codes 16, 18, 21 and 33 repeat this table.
						if (b < 10000) {
							result = 50;
						} else if (b < 100000) {
							result = b * 0.025 - 200;
						} else if (b < 200000) {
							result = b * 0.02 + 300;
						} else if (b < 500000) {
							result = b * 0.015 + 1300;
						} else if (b < 1000000) {
							result = b * 0.01 + 3800;
						} else if (b < 2000000) {
							result = b * 0.009 + 4800;
						} else if (b < 5000000) {
							result = b * 0.008 + 6800;
						} else if (b < 10000000) {
							result = b * 0.007 + 11800;
						} else if (b < 20000000) {
							result = b * 0.006 + 21800;
						} else {
							result = b * 0.005 + 41800;
						}
						if (t) {
							result = result / 2;
						}
						break;
					case 12:
						// Only the part above 200000 is charged, at 0.005, on top of 240. For
						// example, 300000 gives 500+240 = 740.
						if (b > 200000) {
							result = (b - 200000) * 0.005;
						} else {
							result = 0;
						}
						result += 240;
						if (t) {
							result = result / 2;
						}
						break;
					case 17:
						result = 10;
						if (t) {
							result = result / 2;
						}
						break;
					case 18:
						if (b < 10000) {
							result = 50;
						} else if (b < 100000) {
							result = b * 0.025 - 200;
						} else if (b < 200000) {
							result = b * 0.02 + 300;
						} else if (b < 500000) {
							result = b * 0.015 + 1300;
						} else if (b < 1000000) {
							result = b * 0.01 + 3800;
						} else if (b < 2000000) {
							result = b * 0.009 + 4800;
						} else if (b < 5000000) {
							result = b * 0.008 + 6800;
						} else if (b < 10000000) {
							result = b * 0.007 + 11800;
						} else if (b < 20000000) {
							result = b * 0.006 + 21800;
						} else {
							result = b * 0.005 + 41800;
						}
						// This code is always halved, whatever the box, and then capped at 300000.
						result = result / 2;
						if (result > 300000) {
							result = 300000;
						}
						break;
					case 50:
						// A zero amount gets a flat 500, while any other amount below 10000 gets
						// 50. For example, 100000 gives 1500-100 = 1400.
						if (b == 0) {
							result = 500;
						} else {
							if (b < 10000) {
								result = 50;
							} else if (b < 500000) {
								result = b * 0.015 - 100;
							} else if (b < 5000000) {
								result = b * 0.01 + 2400;
							} else if (b < 10000000) {
								result = b * 0.005 + 27400;
							} else {
								result = b * 0.001 + 67400;
							}
						}
						break;
					// Codes 19, 20, 31, 32, 50 and 60 never read the halving box.
					case 19:
						result = 100;
						break;
					case 20:
						result = 100;
						break;
					case 14:
						result = 80;
						if (t) {
							result = result / 2;
						}
						break;
					case 15:
						result = 900;
						if (t) {
							result = result / 2;
						}
						break;
					case 13:
						// The fee is 400 up to 50000, then 1% of the excess: 80000 gives 400+300 =
						// 700. At 100000 it reaches 900, where the 0.5% band starts.
						if (b < 50000) {
							result = 400;
						} else if (b < 100000) {
							result = 400 + ((b - 50000) * 0.01);
						} else {
							result = 900 + ((b - 100000) * 0.005);
						}
						if (t) {
							result = result / 2;
						}
						break;
					case 16:
						if (b < 10000) {
							result = 50;
						} else if (b < 100000) {
							result = b * 0.025 - 200;
						} else if (b < 200000) {
							result = b * 0.02 + 300;
						} else if (b < 500000) {
							result = b * 0.015 + 1300;
						} else if (b < 1000000) {
							result = b * 0.01 + 3800;
						} else if (b < 2000000) {
							result = b * 0.009 + 4800;
						} else if (b < 5000000) {
							result = b * 0.008 + 6800;
						} else if (b < 10000000) {
							result = b * 0.007 + 11800;
						} else if (b < 20000000) {
							result = b * 0.006 + 21800;
						} else {
							result = b * 0.005 + 41800;
						}
						if (t) {
							result = result / 2;
						}
						break;
					case 21:
						if (b < 10000) {
							result = 50;
						} else if (b < 100000) {
							result = b * 0.025 - 200;
						} else if (b < 200000) {
							result = b * 0.02 + 300;
						} else if (b < 500000) {
							result = b * 0.015 + 1300;
						} else if (b < 1000000) {
							result = b * 0.01 + 3800;
						} else if (b < 2000000) {
							result = b * 0.009 + 4800;
						} else if (b < 5000000) {
							result = b * 0.008 + 6800;
						} else if (b < 10000000) {
							result = b * 0.007 + 11800;
						} else if (b < 20000000) {
							result = b * 0.006 + 21800;
						} else {
							result = b * 0.005 + 41800;
						}
						// This code takes a third of the banded fee and ignores the box.
						result = result / 3;
						break;
					case 31:
						result = 100;
						break;
					case 32:
						result = 50;
						break;
					case 33:
						if (b < 10000) {
							result = 50;
						} else if (b < 100000) {
							result = b * 0.025 - 200;
						} else if (b < 200000) {
							result = b * 0.02 + 300;
						} else if (b < 500000) {
							result = b * 0.015 + 1300;
						} else if (b < 1000000) {
							result = b * 0.01 + 3800;
						} else if (b < 2000000) {
							result = b * 0.009 + 4800;
						} else if (b < 5000000) {
							result = b * 0.008 + 6800;
						} else if (b < 10000000) {
							result = b * 0.007 + 11800;
						} else if (b < 20000000) {
							result = b * 0.006 + 21800;
						} else {
							result = b * 0.005 + 41800;
						}
						if (t) {
							result = result / 2;
						}
						break;
					case 34:
						result = 400;
						if (t) {
							result = result / 2;
						}
						break;
					case 60:
						// The result is capped at 5000: 1000000 gives 5000+520 = 5520, which is
						// shown as 5000, while 50000 gives 520.
						if (b < 1000) {
							result = 30;
						} else if (b < 100000) {
							result = b * 0.01 + 20;
						} else {
							result = b * 0.005 + 520;
						}
						if (result > 5000) {
							result = 5000;
						}
						break;
					default:
						break;
					}
					// String.valueOf prints the raw double without rounding, so 1050 shows as
					// "1050.0".
					result1.setText(String.valueOf(result));
				}
			}
		});
		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reset restores the same first-entry default as create and clears the amount, the
				// box and the result.
				ajlx.setText(ajlxList.get(0).get("name"));
				ajlx.setTag(ajlxList.get(0).get("value"));
				bde.setText("");
				isChecked.setChecked(false);
				result1.setText("");
			}
		});
	}

	private void initData() {
		// This runs in onCreateView because create reads the list. The cast requires FyjsActivity
		// as the host.
		InputStream is = ((FyjsActivity) mContext).getResources()
				.openRawResource(R.raw.ajlx_ssf);
		ajlxList = pu.getPropertiesList(is);
	}
}
