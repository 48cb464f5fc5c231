/*
 * Fragment that lists the agents for a filing and persists them through DBManager.
 * onActivityCreated binds the add and skip buttons, then initListView loads party names and any
 * saved agents and adds a row view for each. For a user whose stored lasf is FLGZZ and who has no
 * saved agents, it adds one default agent built from stored profile values. dlrListData and the
 * children of dlrLayout are kept in the same order, so a row's child index is its list index, and
 * editing and deleting rely on that. save either stores the agents and sets sfydlr to true, or in
 * skip mode sets sfydlr to false.
 */
package com.lanbenex.lvshitong.wlsa;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.util.DBManager;

import java.util.ArrayList;

public class DlrxxFragment extends Fragment {

	/**
	 * Kept from onCreateView so addDlrView can inflate rows later.
	 */
	LayoutInflater inflater;
	private MyDialog myDialog;
	private Context mContext;
	private DBManager dbManager;
	private SharedPreferences preferences;
	private Button dlrAdd, dlrSkip;
	private LinearLayout dlrLayout;
	/**
	 * Party names indexed by each Dlr's dldsr value, used to show each row's party.
	 */
	private ArrayList<String> dsrNameList;

	static private int DLR = 0;
	static private int DLR_SKIP = 1;
	/**
	 * DLR means agents are checked and stored on save; DLR_SKIP means the step is skipped once.
	 */
	private int skip = DLR;

	/**
	 * Agents in display order, kept index-aligned with dlrLayout's child views.
	 */
	private ArrayList<Dlr> dlrListData = new ArrayList<Dlr>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		mContext = getActivity();
		dbManager = new DBManager(mContext);
		// The profile values read by initListView and the sfydlr flag written by save live in this
		// preferences file.
		preferences = mContext.getSharedPreferences("wangshanglian",
				Context.MODE_PRIVATE);
		return inflater.inflate(R.layout.fragment_wsla_dlrxx, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		createView();
		initListView();
		setClick();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreateView, which initListView and save both use.
		dbManager.closeDB();
	}

	private void createView() {
		dlrAdd = (Button) getView().findViewById(
				R.id.dlr_add);
		dlrSkip = (Button) getView().findViewById(
				R.id.dlr_skip);
		dlrLayout = (LinearLayout) getView().findViewById(
				R.id.dlrlayout);
	}

	private void setClick() {

		dlrAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDlrDialog(dlrListData, dlrLayout);
			}
		});

		dlrSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before the activity's forward control is clicked; save() resets it to DLR.
				skip = DLR_SKIP;
				TextView forward = (TextView) getActivity().findViewById(
						R.id.wsla_forward);
				forward.performClick();
			}
		});

	}

	/**
	 * 初始化增加过的代理人信息
	 */
	private void initListView() {
		// Must be loaded before any addDlrView call, which looks party names up in this list.
		dsrNameList = dbManager.queryDsrNameAll();
		dlrListData = dbManager.queryDlrAll();
		if (dlrListData != null && dlrListData.size() > 0) {
			for (int i = 0; i < dlrListData.size(); i++) {
				Dlr dlr = dlrListData.get(i);
				addDlrView(dlrListData, dlrLayout, dlrListData.get(i));
			}
		} else {
			// 法律工作者立案时默认以本人作为代理人
			String lasf = preferences.getString("lasf", "");
			if ("FLGZZ".equals(lasf)) {
				Dlr dlr = new Dlr();

				String name = preferences.getString("name", "");
				dlr.setSsdlrxm(name);

				String sfzh = preferences.getString("sfzh", "");
				dlr.setZjzl("中华人民共和国居民身份证");
				dlr.setZjhm(sfzh);

				// Index "0" ties the default agent to the first party name, so at least one party
				// must exist.
				dlr.setDldsr("0");

				String lxdh = preferences.getString("sjh", "");
				dlr.setLxdh(lxdh);

				// Unit name and address are left empty, so checkDlr rejects this default agent
				// until it is edited.
				dlr.setDwmc("");
				dlr.setDz("");
				dlr.setId(0);
				dlr.setLx("法律工作者");
				dlr.setXh("0");

				dlrListData.add(dlr);
				addDlrView(dlrListData, dlrLayout, dlr);
			}
		}
	}

	/**
	 * 提交
	 * 
	 * @return
	 */
	public boolean save() {
		if (skip == DLR) {
			// An empty list is refused in normal mode; only skip mode saves with no agents.
			if (dlrListData.size() <= 0) {
				Toast.makeText(mContext, "请添加代理人", Toast.LENGTH_SHORT).show();
				return false;
			}
			if (checkDlr()) {
				// Renumbering runs just before storing, so the values run "0", "1", "2" in list
				// order even after deletions.
				addXh();
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("sfydlr", "true");
				editor.commit();

				// Stored agents are replaced as a whole, deleted and then re-added from the list,
				// so removed rows also leave the database.
				dbManager.deleteDlrAll();
				dbManager.addDlr(dlrListData);
			} else {
				Toast.makeText(mContext, "请完善代理人相关信息", Toast.LENGTH_SHORT)
						.show();
				return false;
			}
		} else if (skip == DLR_SKIP) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("sfydlr", "false");
			editor.commit();
			skip = DLR;
		}
		return true;
	}

	/**
	 * 增加序号
	 */
	private void addXh() {
		int i = 0;
		for (Dlr dlr : dlrListData) {
			dlr.setXh(Integer.toString(i));
			i++;
		}
	}

	/**
	 * 检查代理人信息的完整性
	 * 
	 * @return 完整返回true
	 */
	private boolean checkDlr() {
		// Every checked field must be non-null and non-empty; lxdh is not checked. An empty list
		// passes here, but save tests the size first.
		boolean flag = true;
		if (dlrListData.size() > 0) {
			for (Dlr dlr : dlrListData) {
				String dsr = dlr.getDldsr();
				String dwmc = dlr.getDwmc();
				String lx = dlr.getLx();
				String xm = dlr.getSsdlrxm();
				String zjhm = dlr.getZjhm();
				String zjzl = dlr.getZjzl();
				String dz = dlr.getDz();
				if (dsr == null || "".equals(dsr) || dwmc == null
						|| "".equals(dwmc) || lx == null || "".equals(lx)
						|| xm == null || "".equals(xm) || zjhm == null
						|| "".equals(zjhm) || zjzl == null || "".equals(zjzl)
						|| dz == null || "".equals(dz)) {
					flag = false;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * 弹出对话框 新增代理人
	 */
	private void showDlrDialog(final ArrayList<Dlr> listData,
			final LinearLayout layout) {

		// The two-argument constructor opens an empty dialog; its result is appended to both the
		// list and the layout, keeping them aligned.
		DlrxxDialog dialog = new DlrxxDialog(mContext,
				new DlrxxDialog.DialogListener() {

					@Override
					public void refreshUI(Object obj) {
						final Dlr dlrtemp = (Dlr) obj;

						listData.add(dlrtemp);
						addDlrView(listData, layout, dlrtemp);
					}

				});

		dialog.show();
	}

	/**
	 * 增加view到父视图
	 * 
	 * @param listData
	 * @param layout
	 * @param dlrtemp
	 */
	private void addDlrView(final ArrayList<Dlr> listData,
			final LinearLayout layout, final Dlr dlrtemp) {

		// Inflated without a parent, so the item root's XML layout params are not applied; addView
		// at the end attaches it with the layout's defaults.
		final View view = inflater.inflate(R.layout.fragment_wsla_dlr_item, null);

		final TextView lx = (TextView) view.findViewById(R.id.dlr_lx);
		final TextView dldsr = (TextView) view.findViewById(R.id.dlr_dldsr);
		final TextView ssdlrxm = (TextView) view.findViewById(R.id.dlr_ssdlrxm);
		final TextView dwmc = (TextView) view.findViewById(R.id.dlr_dwmc);
		final TextView lxdh = (TextView) view.findViewById(R.id.dlr_lxdh);
		final TextView zjzl = (TextView) view.findViewById(R.id.dlr_zjzl);
		final TextView zjhm = (TextView) view.findViewById(R.id.dlr_zjhm);
		final TextView dz = (TextView) view.findViewById(R.id.dlr_dz);

		Button delete = (Button) view.findViewById(R.id.dlr_delete);
		Button update = (Button) view.findViewById(R.id.dlr_update);

		view.setTag(dlrtemp);

		String lxStr = dlrtemp.getLx();
		String dldsrStr = dlrtemp.getDldsr();
		String ssdlrxmStr = dlrtemp.getSsdlrxm();
		String dwmcStr = dlrtemp.getDwmc();
		String lxdhStr = dlrtemp.getLxdh();
		String zjzlStr = dlrtemp.getZjzl();
		String zjhmStr = dlrtemp.getZjhm();
		String dzStr = dlrtemp.getDz();

		lx.setText(lxStr);
		// The party is shown by index lookup; for example, dldsr "2" shows the third name in
		// dsrNameList.
		dldsr.setText(dsrNameList.get(Integer.parseInt(dldsrStr)));
		ssdlrxm.setText(ssdlrxmStr);
		dwmc.setText(dwmcStr);
		lxdh.setText(lxdhStr);
		zjzl.setText(zjzlStr);
		zjhm.setText(zjhmStr);
		dz.setText(dzStr);

		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog(view, layout, listData);
			}
		});

		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The edit dialog is seeded with the list entry at this row's current position,
				// looked up on each click so deletions above it are accounted for.
				DlrxxDialog dsrxxDialog = new DlrxxDialog(mContext,
						new DlrxxDialog.DialogListener() {

							@Override
							public void refreshUI(Object obj) {
								Dlr dlrChange = (Dlr) obj;
								String lxStr = dlrChange.getLx();
								String dldsrStr = dlrChange.getDldsr();
								String ssdlrxmStr = dlrChange.getSsdlrxm();
								String dwmcStr = dlrChange.getDwmc();
								String lxdhStr = dlrChange.getLxdh();
								String zjzlStr = dlrChange.getZjzl();
								String zjhmStr = dlrChange.getZjhm();
								String dzStr = dlrChange.getDz();
								lx.setText(lxStr);
								dldsr.setText(dsrNameList.get(Integer
										.parseInt(dldsrStr)));
								ssdlrxm.setText(ssdlrxmStr);
								dwmc.setText(dwmcStr);
								lxdh.setText(lxdhStr);
								zjzl.setText(zjzlStr);
								zjhm.setText(zjhmStr);
								dz.setText(dzStr);
								// The position is looked up again when the edit comes back, and
								// the list entry is replaced so save stores the new values; the
								// row's text views were already updated above.
								int num = layout.indexOfChild(view);
								listData.set(num, dlrChange);

							}
						}, listData.get(layout.indexOfChild(view)));
				dsrxxDialog.show();

			}
		});
		// Appended last, so its child index matches the list index of the agent just added.
		layout.addView(view);
	}

	/**
	 * my dialog 删除代理人
	 * 
	 * @param view
	 * @param layout
	 * @param listData
	 */
	private void showDeleteDialog(final View view, final LinearLayout layout, final ArrayList<Dlr> listData) {
		System.out.println("进入弹出删除对话框");
		myDialog = new MyDialog(mContext);
		myDialog.setContent("确认要删除该代理人吗？");
		myDialog.setBtn1("删除", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entry at the row's position is removed, so an edited agent goes too.
				listData.remove(layout.indexOfChild(view));
				// The list entry is removed before the view, because indexOfChild returns -1 once
				// the view is gone.
				layout.removeView(view);
				myDialog.dismiss();
			}
		});
		myDialog.setBtn2("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();

			}
		});
		// The no-title feature is requested before show(), since window features must be set
		// before the dialog's content is created.
		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialog.show();
	}

}
