/*
 * Collects and checks the filer's details for an online case application and keeps them in the
 * "wangshanglian" preferences. Fragment callbacks fix the order: onCreateView opens the
 * preferences, onActivityCreated binds the widgets through createView, and onStart refills them
 * through init, which also reads the application type into type. The host calls save, which checks
 * the fields with checkNull and other rules, writes them back and reports whether it did;
 * LatjFragment later reads some of the same keys. The execution-basis field is filled from a
 * picker opened by showWindow rather than by typing.
 */
package com.lanbenex.lvshitong.wlsa;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.util.ListViewDialog;
import com.lanbenex.lvshitong.util.PropertiesUtil;
import com.lanbenex.lvshitong.util.SharedPreferencesService;
import com.lanbenex.lvshitong.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LasqFragment extends Fragment {
    /**
     * Application type read from "lasqtype" by init. "51" shows and requires the three
     * execution-basis fields, and "21" clears them on save. It stays null until onStart has run,
     * so save needs init to have run first.
     */
    private String type;
    private LinearLayout zxyjLayout;
    private LinearLayout zxyjwhLayout;
    private LinearLayout zxyjdwLayout;
    private EditText name;
    private EditText sfzh;
    private EditText sjh;
    private EditText ayms;
    private EditText lacxmm;
    private EditText qrmm;
    private EditText ssbdje;
    private EditText email;
    private EditText qtlxfs;
    private EditText zxyj;
    private EditText zxyjwh;
    private EditText zxyjdw;
    private Context mContext;
    /**
     * Raw "wangshanglian" preferences, whose keys are shared with LatjFragment. Name and ID number
     * are instead prefilled from sharedPreferences.
     */
    private SharedPreferences preferences;
    SharedPreferencesService sharedPreferences;
    private RadioGroup lasf;
    private RadioGroup sfsw;  
    private PropertiesUtil pu = new PropertiesUtil();
    private ArrayList<String> zxyjList;
    /**
     * Picker rows for the execution-basis field. showWindow displays each map's "MC" value and
     * stores its "CODE" value as the field's tag.
     */
    private List<Map<String,String>> zxyjs;
    /**
     * Kept in a field so the item click listener can dismiss the dialog it belongs to.
     */
    private ListViewDialog listViewDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContext = getActivity();
        // Preferences and the service are opened before any view exists, so createView and init
        // can use them later.
        preferences = mContext.getSharedPreferences("wangshanglian", Context.MODE_PRIVATE);
        sharedPreferences = new SharedPreferencesService(mContext);
        return inflater.inflate(R.layout.fragment_wsla_lasq, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the layout is inflated, so getView is non-null inside createView. Every
        // widget field is assigned here before onStart calls init.
        createView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refills the form each time the fragment starts, so values written by save reappear when
        // the user returns to this step.
        init();
    }

    /**
     * 创建页面
     */
    private void createView() {
        zxyjLayout = (LinearLayout) getView().findViewById(R.id.lasq_zxyj_layout); // 执行依据
        zxyjwhLayout = (LinearLayout) getView().findViewById(R.id.lasq_zxyjwh_layout); // 执行依据文号
        zxyjdwLayout = (LinearLayout) getView().findViewById(R.id.lasq_zxyjdw_layout); // 执行依据单位
        name = (EditText) getView().findViewById(R.id.lasq_name); // 姓名
        sfzh = (EditText) getView().findViewById(R.id.lasq_sfzh); // 身份证号
        sjh = (EditText) getView().findViewById(R.id.lasq_sjh); // 手机号
        ayms = (EditText) getView().findViewById(R.id.lasq_ayms); // 案由描述
        lacxmm = (EditText) getView().findViewById(R.id.lasq_lacxmm); // 立案查询密码
        qrmm = (EditText) getView().findViewById(R.id.lasq_qrmm); // 确认密码
        ssbdje = (EditText) getView().findViewById(R.id.lasq_ssbdje); // 诉讼标的金额
        email = (EditText) getView().findViewById(R.id.lasq_email); // email
        email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        qtlxfs = (EditText) getView().findViewById(R.id.lasq_qtlxfs); // 其它联系方式
        zxyj = (EditText) getView().findViewById(R.id.lasq_zxyj); // 执行依据
        zxyjwh = (EditText) getView().findViewById(R.id.lasq_zxyjwh); // 执行依据文号
        zxyjdw = (EditText) getView().findViewById(R.id.lasq_zxyjdw); // 执行依据单位

        lasf = (RadioGroup) getView().findViewById(R.id.lasq_lasf);
        sfsw = (RadioGroup) getView().findViewById(R.id.lasq_sfsw);
        
        // Each call opens its own stream over the same raw resource, because a stream can be read
        // only once.
        zxyjList = pu.getPropertiesList(mContext.getResources().openRawResource(R.raw.zxyj),"ITEM","MC");
        zxyjs = pu.getPropertiesList(mContext.getResources().openRawResource(R.raw.zxyj));
        // Returning true consumes every touch event, so the EditText's own touch handling is
        // skipped. Only the final ACTION_UP opens the picker, not each move event.
        zxyj.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_UP){
                    showWindow(zxyj,zxyjs);
                }
                return true;
            }
        });
    }
    //验证邮箱格式
    public boolean checkEMailFormat(String email) {
        boolean tag = true;
        final String pattern1 = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        final Pattern pattern = Pattern.compile(pattern1);
        final Matcher mat = pattern.matcher(email);
        if (!mat.matches()) {
            tag = false;
            Toast.makeText(mContext, "邮箱格式不合法！", Toast.LENGTH_LONG).show();
        }
        return tag;
    }

    /**
     * 用已保存的数据填充页面
     */
    private void init() {
        // Name and ID number come from SharedPreferencesService, not from the "name" and "sfzh"
        // keys that save writes.
        name.setText(sharedPreferences.getYhxm());
        sfzh.setText(sharedPreferences.getZjhm());
        sjh.setText(preferences.getString("sjh", ""));
        // The saved "ayms" wins when it is non-empty. Otherwise the description falls back to "sqay".
        if(preferences.getString("ayms", "").equals("")){
            ayms.setText(preferences.getString("sqay", ""));
        }else{
            ayms.setText(preferences.getString("ayms", ""));
        }
        ssbdje.setText(preferences.getString("ssbdje", ""));
        // 邮箱、其它联系方式自动填充
        email.setText(preferences.getString("email", ""));
        qtlxfs.setText(preferences.getString("qtlxfs", ""));
        zxyj.setText(preferences.getString("zxyj", ""));
        zxyjwh.setText(preferences.getString("zxyjwh", ""));
        zxyjdw.setText(preferences.getString("zxyjdw", ""));
        // The stored value is the label text save took from the checked button. Any other value
        // leaves the group unchanged.
        String sfswstr = preferences.getString("sfsw", "");
        if (sfswstr.equals("是")) {
            sfsw.check(R.id.lasq_sfsw_yes);
        } else if (sfswstr.equals("否")) {
            sfsw.check(R.id.lasq_sfsw_no);
        }
        // An empty value, as on a first visit, selects the second button, the same as "FLGZZ".
        // Unknown values leave the group as the layout sets it.
        String lasfstr = preferences.getString("lasf", "");
        if (lasfstr.equals("DSR")) {
            lasf.check(R.id.lasq_lasf_1);
        } else if (lasfstr.equals("FLGZZ") || "".equals(lasfstr)) {
            lasf.check(R.id.lasq_lasf_2);
        } else if (lasfstr.equals("DSRQT")) {
            lasf.check(R.id.lasq_lasf_3);
        }

        type = preferences.getString("lasqtype", "");
        // Type "21" and any other value leave the three execution-basis layouts as the layout file
        // defines them; only "51" makes them visible.
        if (type.equals("21")) {
            
        } else if (type.equals("51")) {
            zxyjLayout.setVisibility(View.VISIBLE); // 执行依据
            zxyjwhLayout.setVisibility(View.VISIBLE); // 执行依据文号
            zxyjdwLayout.setVisibility(View.VISIBLE); // 执行依据单位
        }
    }

    /**
     * 保存立案申请数据
     * 
     * @return 保存成功则返回true,否则false
     */
    public boolean save() {
        // Each failing check shows its own toast and ends the method. Nothing is put into the
        // editor until every check passes, so a failed save leaves stored data untouched.
        boolean b = false;
        SharedPreferences.Editor edit = preferences.edit();
        if (!checkNull(name, "姓名不能为空！")) {// 姓名
            // isChinaIDCard returns a message string, and any non-empty result counts as an
            // invalid ID number. In the following && chain, checkNull stops at the first empty
            // field, so only one toast and one focus change happen.
            if (Util.isChinaIDCard(sfzh.getText().toString()).length() != 0) {
                Toast.makeText(getActivity(), "身份证格式错误！", Toast.LENGTH_LONG).show();
            } else if (!checkNull(sjh, "手机号不能为空！")// 手机号
                    && !checkNull(ayms, "案由描述不能为空")// 案由描述
                    && !checkNull(lacxmm, "立案查询密码不能为空！")// 立案查询密码
                    && !checkNull(qrmm, "再次确认密码不能为空！")// 确认密码
                    && !checkNull(ssbdje, "诉讼标的金额不能为空！")) {// 诉讼标的金额
                // num counts the characters from the decimal point to the end, point included. For
                // "12.345" that is 6-2=4, which is over 3, so it is rejected; "12.34" gives 3 and
                // passes. Without a point indexOf is -1, so num becomes length+1 and the num <
                // length test lets whole numbers through.
                int num = ssbdje.length()-ssbdje.getText().toString().indexOf(".");
                if (num < ssbdje.length() && num > 3) {//金额最多两位小数
                    Toast.makeText(mContext, "请不要输入超过两位小数的金额!", Toast.LENGTH_LONG).show();
                } else if (type.equals("21") || !type.equals("51")
                        || (!checkNull(zxyj, "执行依据不能为空！")// 执行依据
                        && !checkNull(zxyjwh, "执行依据文号不能为空！")// 执行依据文号
                        && !checkNull(zxyjdw, "执行依据单位不能为空！"))) {// 执行依据单位
                    // Reached when the type is not "51", or when it is "51" and all three
                    // execution-basis fields are filled. For other types, short-circuiting skips
                    // those checkNull calls, so no toast appears for hidden fields.
                    if (!lacxmm.getText().toString()
                            .equals(qrmm.getText().toString())) {
                        Toast.makeText(mContext, "两次密码不一致，请重新输入", Toast.LENGTH_SHORT)
                                .show();
                        // Focus moves to the confirmation field so the user can retype it; nothing
                        // is saved.
                        qrmm.requestFocus();
                    } else {
                        // Values are trimmed before storing. LatjFragment displays the saved name,
                        // ID number and phone number.
                        edit.putString("name", name.getText().toString().trim());
                        edit.putString("sfzh", sfzh.getText().toString().trim());
                        edit.putString("ayms", ayms.getText().toString().trim());
                        edit.putString("sjh", sjh.getText().toString().trim());
                        edit.putString("lacxmm", lacxmm.getText().toString()
                                .trim());
                        edit.putString("ssbdje", ssbdje.getText().toString()
                                .trim());
                        edit.putString("email", email.getText().toString()
                                .trim());
                        edit.putString("qtlxfs", qtlxfs.getText().toString()
                                .trim());
                        // Type "21" clears the execution-basis keys. For types other than "21" and
                        // "51", whatever was stored before is kept.
                        if (type.equals("21")) {
                            edit.putString("zxyj","");
                            edit.putString("zxyjwh", "");
                            edit.putString("zxyjdw", "");
                        } else if (type.equals("51")) {
                            edit.putString("zxyj", zxyj.getText().toString().trim());
                            edit.putString("zxyjwh", zxyjwh.getText()
                                    .toString().trim());
                            edit.putString("zxyjdw", zxyjdw.getText()
                                    .toString().trim());
                        }
                        // Starts as "DSR", so it stays "DSR" when no button in the group is
                        // checked.
                        String lafs = "DSR";
                        int lasfID = lasf.getCheckedRadioButtonId();// 立案身份
                        if (lasfID == R.id.lasq_lasf_1) {
                            lafs = "DSR";
                        } else if (lasfID == R.id.lasq_lasf_2) {
                            lafs = "FLGZZ";
                        } else if (lasfID == R.id.lasq_lasf_3) {
                            lafs = "DSRQT";
                        }
                        edit.putString("lasf", lafs);
                        // The saved value is the checked button's label text, which init later
                        // compares with the two labels to restore the choice.
                        RadioButton rb = (RadioButton) getView().findViewById(
                                sfsw.getCheckedRadioButtonId());
                        edit.putString("sfsw", rb.getText().toString().trim());
                        // commit writes synchronously, so LatjFragment, which reads these keys in
                        // its own init, sees the new values.
                        edit.commit();
                        b = true;
                    }
                }
            }
        }
        // Stays false on every path where a check failed.
        return b;
    }

    /**
     * 判断text是否为空
     * 
     * @param editText
     * @param defaultMessage
     *            报错时提示性信息
     * @return text为空时返回true,否则false
     */
    private boolean checkNull(EditText editText, String defaultMessage) {
        // Starts true (empty) and turns false only for non-blank text. A null Editable and
        // whitespace-only text both count as empty; in both cases the toast is shown and focus
        // moves to the field.
        boolean b = true;
        Editable editAble = editText.getText();
        if (editAble == null) {
            Toast.makeText(mContext, defaultMessage, Toast.LENGTH_LONG)
                    .show();
            editText.requestFocus();
        } else if (!(editAble == null)) {
            if (editAble.toString().trim().equals("")) {
                Toast.makeText(mContext, defaultMessage, Toast.LENGTH_LONG)
                        .show();
                editText.requestFocus();
            } else {
                b = false;
            }
        }
        return b;
    }
    
    public void showWindow(final EditText parentView,final List<Map<String,String>> data){
        // A null or empty list shows a toast and no dialog.
        if(data!=null&&!data.isEmpty()){
            listViewDialog = new ListViewDialog(mContext,
                    new SimpleAdapter(mContext, data, R.layout.dialog_list_item, new String[]{"MC"}, new int[]{R.id.itemName}),
                    new AdapterView.OnItemClickListener(){
                        @Override
                        public void onItemClick(AdapterView<?> parent,View view,int position,long id){
                            // position indexes data directly, because the SimpleAdapter shows the
                            // rows in list order.
                            Map<String,String> map = data.get(position);
                            // The code is kept as the view's tag while the visible text is the
                            // name; save stores only the text.
                            parentView.setTag(map.get("CODE"));
                            parentView.setText(map.get("MC"));
                            listViewDialog.dismiss();
                        }
                    }
            );
            listViewDialog.show();
        }else{
            Toast.makeText(mContext, "没有数据", Toast.LENGTH_LONG).show();
        }
    }
    

}
