/*
 * Runs a seven-step filing wizard that swaps one fragment per step into a single frame, using the
 * title text as the record of the current step. The back and forward listeners find the current
 * position by matching the title against fragmentList. Forward calls save on the page being left
 * before moving, and replaceFragment shows the next page. getFragment caches one instance per step
 * in fragmentMap, so revisited pages keep their state and save can find the current page. The
 * stored "lasqtype" value decides whether step 4 or step 5 lies on the path.
 */
package com.lanbenex.lvshitong.wlsa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.util.DataChangeToXml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 网上立案：分步填写并提交立案申请
 */
public class WangshangLiAnActivity extends Activity {

    private TextView title, back, forward;// 标题 、上一步、下一步
    private ImageView home;// 等同上一步
    private Button history;
    private FragmentManager fragmentManager;// fragment 管理者
    private FragmentTransaction fragmentTransaction;// 添加事务/替换事务
    /**
     * Step names in wizard order; positions 0 to 6 are hard-coded in both listeners, getFragment
     * and save, so reordering or inserting an entry means updating all those indices.
     */
    private ArrayList<String> fragmentList = new ArrayList<String>();
    /**
     * Filled lazily from step name to its fragment; it is created in initFragment, which must run
     * before any replaceFragment call.
     */
    private Map<String, Fragment> fragmentMap;
    /**
     * Same preference file that WslalbActivity writes "lasqtype" into before starting this
     * activity.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wsla);
        fragmentManager = getFragmentManager();
        preferences = getSharedPreferences("wangshanglian", Context.MODE_PRIVATE);
        // Views must be looked up before listeners are attached, and initFragment runs last
        // because replaceFragment writes to title and reads fragmentMap.
        creatView();
        setClick();
        initFragment();
    }

    // 初始化Fragment
    private void initFragment() {
        fragmentMap = new HashMap<String, Fragment>();
        fragmentList.add("受理法院及案由");
        fragmentList.add("立案申请");
        fragmentList.add("当事人信息");
        fragmentList.add("代理人信息");
        fragmentList.add("诉讼材料");
        fragmentList.add("执行依据");
        fragmentList.add("立案提交");
        String name = "受理法院及案由";
        replaceFragment(name);
    }

    // 初始化及创建View
    private void creatView() {
        title = (TextView) findViewById(R.id.title);
        title.setText("受理法院及案由");
        back = (TextView) findViewById(R.id.wsla_back);
        forward = (TextView) findViewById(R.id.wsla_forward);
        home = (ImageView) findViewById(R.id.wsla_home);
        history = (Button) findViewById(R.id.history);
    }

    // 设置监听事件
    private void setClick() {
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title is the only record of which step is showing, so it must always equal
                // an entry in fragmentList.
                String name = title.getText().toString();
                for (int i = 0; i < fragmentList.size(); i++) {
                    if (name.equals(fragmentList.get(i))) {
                        int index = i - 1;
                        if (index >= 0) {
                            forward.setText("下一步");
                            // Step 5 is reached only from step 3, so going back from it skips step
                            // 4; for example the "51" path 3 → 5 → 6 returns as 6 → 5 → 3.
                            if (i == 5) {
                                String target = fragmentList.get(3);
                                replaceFragment(target);
                            } else if (i == 6) {
                                // Step 6 was entered from either step 4 or step 5, so the same
                                // "lasqtype" choice that forward used picks which one to return
                                // to; any other value leaves the page unchanged.
                                String lasqtype = preferences.getString("lasqtype", null);
                                if (lasqtype.equals("21")) {
                                    replaceFragment(fragmentList.get(4));
                                } else if (lasqtype.equals("51")) {
                                    replaceFragment(fragmentList.get(5));
                                }
                            } else {
                                String target = fragmentList.get(index);
                                replaceFragment(target);
                            }
                        } else {
                            // Going back from the first step offers to discard all entries and
                            // leave.
                            showDialog();
                        }
                        // Step names are unique, so the loop stops at the first match.
                        break;
                    }
                }
            }
        });

        forward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String name = title.getText().toString();
                for (int i = 0; i < fragmentList.size(); i++) {
                    if (name.equals(fragmentList.get(i))) {
                        int index = i + 1;
                        // Indices 1 to 6 move to another page; index 7 means the last page was
                        // showing, so forward acts as submit.
                        if (index < 7) {
                            String temp = fragmentList.get(index);
                            if (index == 4) {
                                // 进入诉讼材料或执行依据界面之前，保存当前界面信息，并根据立案类型选择进入哪个页面
                                if (save(name)) {
                                    // With "21" the next page is step 4, with "51" step 5; a false
                                    // save keeps the user on step 3.
                                    String lasqtype = preferences.getString("lasqtype", null);
                                    if (lasqtype.equals("21")) {
                                        System.out.println("进入sscl");
                                        replaceFragment(fragmentList.get(4));
                                    } else if (lasqtype.equals("51")) {
                                        System.out.println("进入zxyj");
                                        replaceFragment(fragmentList.get(5));
                                    }
                                }
                            } else if (index == 5) {
                                // Leaving step 4 on the "21" path jumps straight to the last step,
                                // and the label becomes 提交 because the next press submits.
                                if (save(name)) {
                                    forward.setText("提交");
                                    replaceFragment(fragmentList.get(6));
                                }
                            } else if (index == 6) {
                                // Leaving step 5 also lands on step 6, so both branches meet at
                                // the submit page.
                                if (save(name)) {
                                    forward.setText("提交");
                                    replaceFragment(fragmentList.get(6));
                                }
                            } else {
                                // For steps 0 to 2, a false result from save keeps the user on the
                                // current page.
                                if (save(name)) {
                                    replaceFragment(temp);
                                }
                            }
                        } else if (index == 7) {
                            // On the submit page forward saves the submit fragment and stays on
                            // it; the result is not checked.
                            String latj = fragmentList.get(6);
                            save(latj);
                        }
                        break;
                    }
                }
            }
        });

        home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Home behaves exactly like the back text, including the discard dialog on the
                // first step.
                back.performClick();

            }
        });
        history.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog();

            }
        });
    }

    /**
     * 进行页面fragemrnt的替换
     */
    private void replaceFragment(String name) {
        // The title is set before the swap because both navigation listeners read it as the
        // current step.
        title.setText(name);
        Fragment fragment = getFragment(name);
        fragmentTransaction = fragmentManager.beginTransaction();
        // The step name doubles as the fragment tag; replace without addToBackStack keeps no
        // history, which is why the back key is routed through the back listener.
        fragmentTransaction.replace(R.id.myframe, fragment, name);
        fragmentTransaction.commit();
    }

    /**
     * 获取fragment
     */
    private Fragment getFragment(String name) {
        // Returning the cached fragment keeps the fields a user filled in when they come back to a
        // step.
        Fragment fragment = fragmentMap.get(name);
        if (fragment == null) {
            if (name.equals(fragmentList.get(0))) {
                fragment = new SlfyjayFragment();
            } else if (name.equals(fragmentList.get(1))) {
                fragment = new LasqFragment();
            } else if (name.equals(fragmentList.get(2))) {
                fragment = new DsrxxFragment();
            } else if (name.equals(fragmentList.get(3))) {
                fragment = new DlrxxFragment();
            } else if (name.equals(fragmentList.get(4))) {
                fragment = new SsclFragment();
            } else if (name.equals(fragmentList.get(5))) {
                fragment = new ZxyjFragment();
            } else if (name.equals(fragmentList.get(6))) {
                fragment = new LatjFragment();
            }
            System.out.println(name);
            // Each step is constructed at most once per activity instance.
            fragmentMap.put(name, fragment);
        }
        return fragment;
    }

    /**
     * 保存当前界面的数据
     */
    private boolean save(String name) {
        // The fragment for name must already be in fragmentMap; that holds for the current title
        // because replaceFragment always goes through getFragment.
        boolean isSave = true;
        if (name.equals(fragmentList.get(0))) {
            SlfyjayFragment slfyjay = (SlfyjayFragment) fragmentMap.get(name);
            isSave = slfyjay.save();
        } else if (name.equals(fragmentList.get(1))) {
            LasqFragment lasq = (LasqFragment) fragmentMap.get(name);
            isSave = lasq.save();
        } else if (name.equals(fragmentList.get(2))) {
            DsrxxFragment dsrxx = (DsrxxFragment) fragmentMap.get(name);
            isSave = dsrxx.save();
        } else if (name.equals(fragmentList.get(3))) {
            DlrxxFragment dlrxx = (DlrxxFragment) fragmentMap.get(name);
            isSave = dlrxx.save();
        } else if (name.equals(fragmentList.get(4))) {// 诉讼材料
            SsclFragment scl = (SsclFragment) fragmentMap.get(name);
            isSave = scl.save();
        } else if (name.equals(fragmentList.get(5))) {// 执行依据
            ZxyjFragment zxyj = (ZxyjFragment) fragmentMap.get(name);
            isSave = zxyj.save();
        } else if (name.equals(fragmentList.get(6))) {
            LatjFragment latj = (LatjFragment) fragmentMap.get(name);
            // The result of this save is not used, so this branch returns true.
            latj.save();
        }else {
            // A name outside fragmentList counts as a failed save.
            isSave = false;
        }
        return isSave;
    }

    /**
     * 返回提示对话框
     * 提示:点击返回，将清除当前已填写的所有数据，是否继续？
     */
    private void showDialog() {
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setIcon(R.drawable.ic_launcher).setTitle("提示")
                .setMessage("返回会清空所有填写项数据，确定要返回吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 清空所有数据
                        DataChangeToXml dctx = new DataChangeToXml(WangshangLiAnActivity.this);
                        // getDataResource is called before deleteData, and both run before finish
                        // closes the wizard.
                        dctx.getDataResource();
                        dctx.deleteData();
                        dialog.dismiss();
                        WangshangLiAnActivity.this.finish();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and treated like the back text, so it walks back one step
        // instead of closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back.performClick();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
