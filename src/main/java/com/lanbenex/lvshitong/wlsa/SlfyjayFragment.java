/*
 * Lets the user pick a court and a case cause, prefilled from the "wangshanglian" preferences, and
 * writes the choices back in save(). onCreateView loads the court list from the config database.
 * onActivityCreated then finds the two fields, fills them and attaches touch handlers. The court
 * field keeps the display name as text and the court code as its tag. Tapping the court opens a
 * list picker. Tapping the cause loads a raw resource chosen by "lasqtype" and the court code,
 * then opens AySpinnerDialog.
 */
package com.lanbenex.lvshitong.wlsa;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.util.DBManager4Init;
import com.lanbenex.lvshitong.util.ListViewDialog;
import com.lanbenex.lvshitong.util.PropertiesUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SlfyjayFragment extends Fragment {

    private EditText textViewtjfy;
    private EditText textViewsjay;

    private SharedPreferences preferences;
    /**
     * Stays null until the court picker is first opened; save() checks this.
     */
    private ListViewDialog listViewDialog;
    private AySpinnerDialog aySpinnerDialog;
    private DBManager4Init dbHelper;
    /**
     * Court rows with keys "mc" (shown name) and "value" (code), loaded once in onCreateView.
     */
    private List<Map<String, String>> fyData;
    private Context mContext;
    private String TAG = "SlfyjayFragment";
    /**
     * Replaced on each cause tap by changeAy and handed to the new AySpinnerDialog.
     */
    private ArrayList<HashMap<String, String>> ayList;

    PropertiesUtil pu = new PropertiesUtil();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        dbHelper = new DBManager4Init(mContext);
        // Runs after dbHelper is built, so the court list exists before initData reads it.
        getPropreties();
        preferences = getActivity().getSharedPreferences("wangshanglian", Context.MODE_PRIVATE);
        return inflater.inflate(R.layout.fragment_wsla_slfyjay, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be found first, because initData and setClick both use them.
        createView();
        initData();
        setClick();
    }

    private void createView() {
        textViewtjfy = (EditText) getView().findViewById(R.id.textview_tjfy);
        textViewsjay = (EditText) getView().findViewById(R.id.textview_sjay);
    }

    /**
     * 初始化页面
     */
    private void initData() {
        // save() writes the court name under "fyid" and its code under "slfyid", so both come back
        // here. For example, with no saved name and an empty court list, the field shows "南京中院"
        // with tag "320100".
        String fyid = preferences.getString("fyid", null);
        String slfyid = preferences.getString("slfyid", null);
        String sqay = preferences.getString("sqay", null);
        // An empty saved name counts as no saved value.
        if (fyid == null || fyid.equals("")) {
            System.out.println("slfyjayj进入fyid=null");
            if (null == fyData || fyData.isEmpty()) {
                textViewtjfy.setText("南京中院");
                textViewtjfy.setTag("320100");
            } else {
                textViewtjfy.setText(fyData.get(0).get("mc"));
                textViewtjfy.setTag(fyData.get(0).get("value"));
            }
        } else {
            textViewtjfy.setText(fyid);
            textViewtjfy.setTag(slfyid);
        }
        if (sqay == null) {
            textViewsjay.setText("");
        } else {
            textViewsjay.setText(sqay);
        }
    }

    private void setClick() {

        // Returning true consumes every touch, so the field never gets its own focus or cursor
        // handling. Only the finger-up event opens the picker.
        textViewtjfy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showWindow(textViewtjfy, fyData);
                }
                return true;
            }
        });

        textViewsjay.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    String fymc_temp = textViewtjfy.getText().toString();
                    String type = preferences.getString("lasqtype", null);
                    String fydm_temp = (String) textViewtjfy.getTag();
                    // A missing or empty tag falls back to "320100".
                    if (fydm_temp == null || "".equals(fydm_temp)) {
                        fydm_temp = "320100";
                    }

                    // "21" picks between two cause lists by court code, and "51" loads zxay. For
                    // any other type, ayList keeps its value from an earlier tap, or null.
                    if (type.equals("21")) {
                        // For example, tag "320114" is in this set and loads msay_hzscq, while
                        // "320111" is not and loads msay_bhzscq. Both use item "9000".
                        if (fydm_temp.equals("320100") || fydm_temp.equals("320121")
                                || fydm_temp.equals("320102") || fydm_temp.equals("320106")
                                || fydm_temp.equals("320105") || fydm_temp.equals("320123")
                                || fydm_temp.equals("320114") || fydm_temp.equals("320120")
                                || fydm_temp.equals("320113")) {
                            changeAy(R.raw.msay_hzscq, "9000");
                        } else {
                            System.out.println("进入changeay");
                            changeAy(R.raw.msay_bhzscq, "9000");
                        }
                    } else if (type.equals("51")) {
                        changeAy(R.raw.zxay, "3100");
                    }

                    // A new dialog is built on each tap, with the cause field passed as its target
                    // view.
                    aySpinnerDialog = new AySpinnerDialog(mContext, ayList, textViewsjay, R.style.MyDialog);
                    aySpinnerDialog.show();

                }

                return true;
            }
        });
    }

    private void getPropreties() {
        // Reads the "fydm" config rows through the read handle, then closes that handle.
        fyData = dbHelper.queryConfigdata("fydm", dbHelper.getRDb());
        dbHelper.closeDB(dbHelper.getRDb());
    }

    private void changeAy(int resource, String item) {
        // Parses the rows listed under the given item key from the raw resource stream.
        InputStream is = getResources().openRawResource(resource);
        ayList = pu.getAyPropertiesList(is, item);
    }

    /**
     * Returns false with a toast when no cause is entered. Otherwise it commits four keys at once
     * and returns true; commit writes synchronously.
     */
    public boolean save() {
        String fymc = textViewtjfy.getText().toString();
        String slfyid = textViewtjfy.getTag().toString();
        String lxmc = textViewsjay.getText().toString();
        boolean result = false;
        if (("").equals(lxmc)) {
            Toast.makeText(mContext, "请选择案由！", Toast.LENGTH_LONG).show();
            result = false;
        } else {
            SharedPreferences.Editor edit = preferences.edit();
            // The chosen code counts only once the court picker has been opened.
            edit.putString("fy_fydm_temp", listViewDialog == null ? "320100" : (String) textViewtjfy.getTag());
            edit.putString("fyid", fymc);
            edit.putString("slfyid", slfyid);
            edit.putString("sqay", lxmc);
            edit.commit();
            result = true;
        }
        return result;
    }

    public void showWindow(final EditText parentView, final List<Map<String, String>> data) {
        // With no rows, only a toast shows and no dialog is created.
        if (data == null || data.isEmpty()) {
            Toast.makeText(mContext, "没有数据", Toast.LENGTH_LONG).show();
            return;
        }
        SimpleAdapter adapter = new SimpleAdapter(mContext, data, R.layout.dialog_list_item,
                new String[]{"mc"}, new int[]{R.id.itemName});
        listViewDialog = new ListViewDialog(mContext, adapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> value = data.get(position);
                // The code goes into the tag and the name into the text, matching what initData
                // and save() expect.
                parentView.setTag(value.get("value"));
                parentView.setText(value.get("mc"));
                // Reads the field at click time, which is the dialog built in this call.
                listViewDialog.dismiss();
            }
        });
        listViewDialog.show();
    }
}
