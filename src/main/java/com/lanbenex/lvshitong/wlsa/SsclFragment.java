/*
 * Collects, for the application type in "lasqtype", a required text, three required files and
 * optional extra material rows. Each file field holds the file name as text and a file code as
 * tag. A select button records the target field and row index, then opens UploadDialog. upload()
 * starts the photo or file-browser activity, and onActivityResult writes the returned name and
 * code back. save() validates the input, then replaces every stored row for the type and the text
 * in preferences.
 */
package com.lanbenex.lvshitong.wlsa;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.myanjian.PhotoUploadActivity;
import com.lanbenex.lvshitong.util.DBManager;
import com.lanbenex.lvshitong.util.FileBrowserActivity;
import com.lanbenex.lvshitong.util.ListViewDialog;
import com.lanbenex.lvshitong.util.PropertiesUtil;
import com.lanbenex.lvshitong.util.UploadDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SsclFragment extends Fragment implements UploadDialog.UploadInterface {

    public static final String TAG = SsclFragment.class.getSimpleName();
    private Context mContext;
    private SharedPreferences preferences;
    private LinearLayout ssclLayout;
    private ListViewDialog listViewDialog;
    private LayoutInflater inflater;
    private Button add;
    /**
     * Required text, restored from and saved to the "ssyly" preference.
     */
    private EditText mainEditText;
    private Button selectQsz;
    private Button selectDsrsfzm;
    private Button selectzjcl;
    private EditText qszFileName;
    private EditText dsrsfzmFileName;
    private EditText zjclFileName;
    private EditText qszLx;
    private EditText dsrsfzmLx;
    private EditText zjclLx;
    /**
     * Target field for the next upload result; each select button sets it before opening the
     * upload dialog.
     */
    private EditText fileNameEditText;

    private DBManager dbManager;
    /**
     * One map per optional row with keys "wjlx", "wjmc" and "wjmm". addView appends a child
     * whenever a map is appended, and delete removes both at one index, so ssclLayout's child
     * index is used as the list index.
     */
    private ArrayList<HashMap<String, Object>> listViewData = new ArrayList<>();
    /**
     * Rows with keys "MC" and "CODE" from R.raw.material, shown by the row type picker.
     */
    private List<Map<String, String>> materials;
    private UploadDialog dialog;

    Map<String, String> cllxMap = new HashMap<String, String>();

    PropertiesUtil pu = new PropertiesUtil();
    /**
     * Index of the optional row that opened the upload dialog; -1 for a required file.
     */
    private int position = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        dbManager = new DBManager(mContext);
        preferences = mContext.getSharedPreferences("wangshanglian", Context.MODE_PRIVATE);
        this.inflater = inflater;
        getProperties();
        return inflater.inflate(R.layout.fragment_wsla_sscl, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        System.out.println("进入onActivityCreated方法");
        createView();
        setClick();
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dbManager.closeDB();
    }

    private void createView() {
        ssclLayout = (LinearLayout) getView().findViewById(R.id.sscl_layout);

        selectQsz = (Button) getView().findViewById(R.id.sscl_qsz_select);
        selectDsrsfzm = (Button) getView().findViewById(R.id.sscl_dsrsfzm_select);
        selectzjcl = (Button) getView().findViewById(R.id.sscl_zjcl_select);

        qszFileName = (EditText) getView().findViewById(R.id.sscl_qsz_wjmc);
        // An Integer -1 tag stands for no file code yet. init or onActivityResult replaces it with
        // a String code, and save() writes the tag's toString().
        qszFileName.setTag(new Integer(-1));
        dsrsfzmFileName = (EditText) getView().findViewById(R.id.sscl_dsrsfzm_wjmc);
        dsrsfzmFileName.setTag(new Integer(-1));
        zjclFileName = (EditText) getView().findViewById(R.id.sscl_zjcl_wjmc);
        zjclFileName.setTag(new Integer(-1));

        qszLx = (EditText) getView().findViewById(R.id.sscl_headview_qsz);
        dsrsfzmLx = (EditText) getView().findViewById(R.id.sscl_headview_dsrsfzm);
        zjclLx = (EditText) getView().findViewById(R.id.sscl_headview_zjcl);

        add = (Button) getView().findViewById(R.id.sscl_add);
        mainEditText = (EditText) getView().findViewById(R.id.sscl_edittext);
    }

    private void setClick() {
        // A new row defaults to type 起诉状 with empty name and code. With 2 rows already present, a
        // tap only shows the toast.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println(listViewData.size());
                if (listViewData.size() < 2) {
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("wjlx", "起诉状");
                    data.put("wjmc", "");
                    data.put("wjmm", "");
                    listViewData.add(data);
                    addView(data);
                } else {
                    Toast.makeText(mContext, "最多支持5个文件", Toast.LENGTH_LONG).show();
                }
            }
        });
        setHeadViewClick(selectQsz, qszFileName);
        setHeadViewClick(selectDsrsfzm, dsrsfzmFileName);
        setHeadViewClick(selectzjcl, zjclFileName);

    }

    /**
     * Restores the saved text, then reloads all stored rows for the type. The first three go to
     * the fixed fields in the same order that save() writes them; the rest rebuild the optional
     * rows.
     */
    private void init() {
        String ssyly = preferences.getString("ssyly", "");
        mainEditText.setText(ssyly);

        ArrayList<HashMap<String, Object>> temp = new ArrayList<>();
        String type = preferences.getString("lasqtype", null);
        temp = dbManager.queryClAll(type);
        // Only the list is cleared here; views already in ssclLayout are not removed.
        listViewData.clear();
        // A non-empty result is read as having at least three rows.
        if (temp.size() != 0) {
            qszFileName.setText(temp.get(0).get("wjmc").toString());
            dsrsfzmFileName.setText(temp.get(1).get("wjmc").toString());
            zjclFileName.setText(temp.get(2).get("wjmc").toString());
            qszFileName.setTag(temp.get(0).get("wjmm").toString());
            dsrsfzmFileName.setTag(temp.get(1).get("wjmm").toString());
            zjclFileName.setTag(temp.get(2).get("wjmm").toString());
            // rows after the first three are the optional materials
            for (int i = 3; i < temp.size(); i++) {
                System.out.println("sscl" + i);
                listViewData.add(temp.get(i));
                addView(temp.get(i));
            }
        }
    }

    /**
     * position -1 tells onActivityResult to update only the field, not listViewData.
     */
    private void setHeadViewClick(Button blankButton, final EditText editText) {
        blankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records which field receives the file chosen in the upload flow.
                fileNameEditText = editText;
                position = -1;
                showDialog();
            }
        });
    }

    /**
     * Builds one optional row. The row view's tag carries the current type text, and the name
     * field's tag carries the file code.
     */
    private void addView(HashMap<String, Object> data) {
        final View child = inflater.inflate(R.layout.cl_list_item, null);

        final EditText wjlx = (EditText) child.findViewById(R.id.sscl_item_wjlx);
        final EditText wjmc = (EditText) child.findViewById(R.id.sscl_item_wjmc);
        Button select = (Button) child.findViewById(R.id.sscl_item_select);
        Button delete = (Button) child.findViewById(R.id.sscl_item_delete);

        String worditem = (String) data.get("wjlx");
        String wjmc_temp = (String) data.get("wjmc");
        String wjmm = (String) data.get("wjmm");
        child.setTag(worditem);
        wjlx.setText(worditem);
        wjmc.setText(wjmc_temp);
        wjmc.setTag(wjmm);

        // Consumes the touch so the type is picked from the materials list instead of typed.
        wjlx.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showWindow(wjlx, materials);
                }
                return true;
            }
        });

        // Always keeps the row tag in step with the type. The list entry changes only once the row
        // has a file name; before that, onActivityResult copies the type from the row tag.
        wjlx.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                child.setTag(wjlx.getText().toString());
                if (!"".equals(wjmc.getText().toString().trim())) {
                    listViewData.get(ssclLayout.indexOfChild(child)).put("wjlx", wjlx.getText().toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                child.setTag(wjlx.getText().toString());
                fileNameEditText = wjmc;
                // Stores the row's current index so the result updates the matching listViewData
                // entry.
                position = ssclLayout.indexOfChild(child);
                showDialog();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("ssclLayout num :" + ssclLayout.indexOfChild(child));
                // The index must be read while the child is still attached; after removeView,
                // indexOfChild would return -1.
                listViewData.remove(ssclLayout.indexOfChild(child));
                ssclLayout.removeView(child);
            }
        });
        ssclLayout.addView(child);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both upload activities (request codes 2 and 0) are handled by result code 1. Any other
        // result code, such as a cancel, changes nothing.
        switch (resultCode) {
            case 1:
                Bundle bundle = data.getExtras();
                String fileName = bundle.getString("fileName");
                String fileCode = bundle.getString("fileCode");
                fileNameEditText.setText(fileName);
                fileNameEditText.setTag(fileCode);
                // For an optional row, the type comes from the row view's tag, and all three keys
                // of its entry are overwritten.
                if (position > -1) {
                    String lx = (String) ssclLayout.getChildAt(position).getTag();
                    listViewData.get(position).put("wjlx", lx);
                    listViewData.get(position).put("wjmc", fileName);
                    listViewData.get(position).put("wjmm", fileCode);
                }
                break;
        }
    }


    /**
     * Checks run in order: the text, then the three required files. The first failure shows a
     * toast, focuses the field and returns false. On success, all rows for the type are deleted
     * and written again, so the database mirrors the screen exactly.
     */
    public boolean save() {
        boolean result = false;
        if (mainEditText.getText() == null) {
            Toast.makeText(mContext, "必填项不能为空", Toast.LENGTH_LONG).show();
            mainEditText.requestFocus();
            return result;
        } else if (mainEditText.getText() != null && mainEditText.getText().toString().trim().equals("")) {
            Toast.makeText(mContext, "必填项不能为空", Toast.LENGTH_LONG).show();
            mainEditText.requestFocus();
            return result;
        } else if (checkNull(qszFileName)) {
            return result;
        } else if (checkNull(dsrsfzmFileName)) {
            return result;
        } else if (checkNull(zjclFileName)) {
            return result;
        }
        if (listViewData.size() != 0) {
            System.out.println("listdata不为空");
        }
        String type = preferences.getString("lasqtype", null);
        // Delete-then-insert replaces the stored set instead of adding duplicates on a second
        // save.
        dbManager.deleteClAll(type);
        // The three required rows are written before the optional ones, in the order init reads
        // them back.
        dbManager.addClNecessary(qszLx.getText().toString(), qszFileName.getTag().toString(), qszFileName.getText().toString(), type);
        dbManager.addClNecessary(dsrsfzmLx.getText().toString(), dsrsfzmFileName.getTag().toString(), dsrsfzmFileName.getText().toString(), type);
        dbManager.addClNecessary(zjclLx.getText().toString(), zjclFileName.getTag().toString(), zjclFileName.getText().toString(), type);
        dbManager.addCl(listViewData, type);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("ssyly", mainEditText.getText().toString().trim());
        edit.commit();
        result = true;
        return result;
    }

    /**
     * 检查必填文件是否为空
     */
    private boolean checkNull(EditText editText) {
        boolean result = false;
        Editable text = editText.getText();
        if (text == null) {
            Toast.makeText(mContext, "请选择必要的文件", Toast.LENGTH_LONG).show();
            editText.requestFocus();
            return true;
        } else if (text != null) {
            if (text.toString().trim().equals("")) {
                Toast.makeText(mContext, "必填项不能为空", Toast.LENGTH_LONG).show();
                editText.requestFocus();
                return true;
            }
            return result;
        }
        return result;
    }

    /**
     * Each parse opens a fresh stream on R.raw.material. The last call produces the list the type
     * picker shows.
     */
    private void getProperties() {
        cllxMap = pu.getProperties(mContext.getResources().openRawResource(R.raw.material),
                "ITEM", new String[]{"MC", "CODE"});
        pu.getPropertiesList(mContext.getResources().openRawResource(R.raw.material),
                "ITEM", "MC");
        materials = pu.getPropertiesList(mContext.getResources().openRawResource(R.raw.material));
    }

    /**
     * Same flow as the court picker elsewhere, but with keys "MC" and "CODE".
     */
    public void showWindow(final EditText parentView, final List<Map<String, String>> data) {
        if (data == null || data.isEmpty()) {
            Toast.makeText(mContext, "没有数据", Toast.LENGTH_LONG).show();
            return;
        }
        SimpleAdapter adapter = new SimpleAdapter(mContext, data, R.layout.dialog_list_item,
                new String[]{"MC"}, new int[]{R.id.itemName});
        listViewDialog = new ListViewDialog(mContext, adapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> value = data.get(position);
                // The code goes into the tag, but the type text is what the row tag and
                // listViewData keep.
                parentView.setTag(value.get("CODE"));
                parentView.setText(value.get("MC"));
                listViewDialog.dismiss();
            }
        });
        listViewDialog.show();
    }

    /**
     * Type 1 starts the photo activity with request code 2, and type 2 starts the file browser
     * with request code 0. The dialog is dismissed for any type.
     */
    @Override
    public void upload(int type) {
        if (type == 1) {
            Intent intent = new Intent(mContext, PhotoUploadActivity.class);
            startActivityForResult(intent, 2);
        } else if (type == 2) {
            Intent intent = new Intent(mContext, FileBrowserActivity.class);
            startActivityForResult(intent, 0);
        }
        dialog.dismiss();
    }

    private void showDialog() {
        // One UploadDialog is created lazily and reused, with this fragment registered as its
        // callback.
        if (dialog == null) {
            dialog = new UploadDialog(mContext);
            dialog.setUploadInterface(this);
        }
        dialog.show();
    }

}
