/*
 * Builds the screen for writing a suggestion and submitting it to a chosen court. The court field
 * opens a drop-down filled from the hosting YjjyActivity's list, and picking an entry copies its
 * "mc" text into the field and its "value" into _fydm, which is the code that gets submitted.
 * Confirm checks both inputs, then tjSq shows the progress dialog and calls YjjyService.yjjySq on
 * a background thread with the user details held by SharedPreferencesService. The reply returns as
 * a Message to handler, which reports the outcome and switches to the history fragment on success.
 * Every navigation call casts the context to YjjyActivity, so the fragment must be hosted by one.
 */
package com.lanbenex.lvshitong.yjjy;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.http.YjjyService;
import com.lanbenex.lvshitong.util.CustomProgressDialog;
import com.lanbenex.lvshitong.util.DropDownWindow;
import com.lanbenex.lvshitong.util.SharedPreferencesService;
import com.lanbenex.lvshitong.util.Util;

import java.util.List;
import java.util.Map;

public class YjjySqFragment extends Fragment {

    private Context mContext;
    private ImageView back; // 后退按钮
    private Button history; // 历史申请按钮
    private Button cancel; // 取消意见建议按钮
    private Button confirm; // 确认意见建议按钮
    private EditText fydm; // 法院名称输入框
    private EditText yjjy;  // 意见建议输入框
    private DropDownWindow fydmWindow; // 法院输入弹出框
    /**
     * Each map is one court entry: "mc" is the text shown in the list and the field, and "value"
     * is the code stored in _fydm.
     */
    private List<Map<String, String>> fydmlist;
    private SimpleAdapter fydmAdapter;
    // 数据服务
    private SharedPreferencesService spfService;
    // 当前法院代码
    private String _fydm = "";

    // 提交意见建议时的加载动画
    CustomProgressDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        // The host activity is kept as the context and later cast to YjjyActivity for the court
        // list and navigation, and to Activity for finish.
        mContext = this.getActivity();
        View view = inflater.inflate(R.layout.fragment_yjjy_sq,container, false);

        // 初始化界面元素
        // 初始化组件
        back = (ImageView) view.findViewById(R.id.back);
        history = (Button) view.findViewById(R.id.history);
        cancel = (Button) view.findViewById(R.id.cancel);
        confirm = (Button) view.findViewById(R.id.confirm);
        fydm = (EditText) view.findViewById(R.id.fydm);
        yjjy = (EditText) view.findViewById(R.id.yjjy);

        // The default text and code are set together, so the field and the submitted code agree
        // even if the drop-down is never opened.
        fydm.setText("广州市");
        _fydm = "440100";

        spfService = new SharedPreferencesService(mContext);
        // One dialog is created here and reused for every submission, and handler reads its state
        // to decide whether to act on a reply.
        dialog = new CustomProgressDialog(mContext, "正在提交...");

        // 初始化法院列表
        initFydmList();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ((YjjyActivity) mContext).changeFragment("back", null);
            }
        });

        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ((YjjyActivity) mContext).changeFragment("ls", null);
            }
        });

        fydm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showFydmPopWindow();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ((Activity)mContext).finish();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Trimming makes whitespace-only input count as empty; the court is checked first,
                // so each click shows at most one toast.
                final String _yjjy = Util.trim(yjjy.getText().toString());

                if ("".equals(_fydm)) {
                    Toast.makeText(mContext, "提交的法院不能为空！", Toast.LENGTH_SHORT).show();
                } else if ("".equals(_yjjy)) {
                    Toast.makeText(mContext, "意见建议不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    tjSq(_yjjy);
                }
            }
        });

        return view;
    }

    /**
     * The dialog is shown before the thread starts, and the network call stays off the UI thread;
     * _fydm is read when the thread runs, not when confirm was clicked.
     */
    private void tjSq(final String yjjy) {

        dialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> rtn = YjjyService.yjjySq(
                        spfService.getXyyhdm(),
                        spfService.getYhxm(),
                        spfService.getZjhm(),
                        spfService.getYhsjh(),
                        _fydm, yjjy,
                        "01");

                Message msg = new Message();
                // 0 is the only code handler acts on.
                msg.what = 0;
                msg.obj = rtn;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment, so
     * handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A reply is used only while the dialog is still showing; if it was dismissed
                    // before the reply arrived, the result is dropped.
                    if (dialog.isShowing()) {
                        dialog.dismiss();

                        Map<String, String> rtn = (Map<String, String>) msg.obj;
                        String msgstr = Util.trim(rtn.get("msg"));
                        String code = Util.trim(rtn.get("code"));

                        // Success needs both an empty trimmed "msg" and code "true"; for example
                        // code "true" with msg "busy" counts as failure and shows "busy".
                        if ("".equals(msgstr) && "true".equals(code)) {
                            Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
                            ((YjjyActivity) mContext).changeFragment("ls", null);
                        } else {
                            Toast.makeText(mContext, msgstr, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化法院列表
     */
    private void initFydmList() {

        // 初始化法院数据模型
        fydmlist = ((YjjyActivity) mContext).getFydmList();

        // 声明法院数据模型Adapter
        fydmAdapter = new SimpleAdapter(
                mContext, fydmlist, R.layout.dropdown_item, new String[] { "mc" },
                new int[] { R.id.itemName });
    }

    /**
     *  法院输入弹出框
     */
    public void showFydmPopWindow() {
        // The list is fetched again if it was null at creation, which also rebuilds fydmAdapter on
        // the new list.
        if (fydmlist == null) {
            initFydmList();
        }

        // The window and its click listener are built once and reused on later clicks.
        if (fydmWindow == null) {
            fydmWindow = new DropDownWindow(mContext, fydm);
            fydmWindow.setAdapter(fydmAdapter);
            fydmWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // The position indexes fydmlist, the same list the adapter was built on, so
                    // the row and the map match.
                    Map<String, String> map = fydmlist.get(position);
                    fydm.setText(map.get("mc"));
                    _fydm = map.get("value");

                    fydmWindow.dismiss();
                }

            });
        }

        fydmWindow.showAsDropDown(fydm);
    }
}
