/*
 * Shows a form dialog for entering or editing a party that is an organisation: its name, phone,
 * litigation status, address, legal representative, and that representative's document kind and
 * number. onCreate loads the document-kind list from a raw resource, binds the views and fills
 * them, then wires the handlers. The views must be bound before the handlers are attached to them.
 * Tapping the document-kind field opens a list picker. Saving checks the fields in order, builds a
 * new Dsr carrying lx and passes it to the listener, and the dialog closes only when saving
 * succeeds.
 */
package com.lanbenex.lvshitong.wlsa;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.util.ListViewDialog;
import com.lanbenex.lvshitong.util.PropertiesUtil;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class DsrxxFrDialog extends Dialog {

    private EditText name;
    private EditText lxdh;
    private EditText ssdw;
    private EditText dz;
    private EditText fddbr;
    private EditText dbrzjzl;
    private EditText dbrzjhm;
    private Button save;
    private String ssdwStr = null;
    /**
     * Each map is one document kind, read under key "MC" for the shown name and "CODE" for its
     * code.
     */
    private List<Map<String, String>> zjzl; //证件种类
    private Dsr dsr = null;
    PropertiesUtil pu = new PropertiesUtil();
    private DialogListener listener;
    private ListViewDialog listViewDialog;
    private Context mContext;
    private String lx;

    public DsrxxFrDialog(Context context) {
        super(context, R.style.MyDialog);
        mContext = context;
    }

    public DsrxxFrDialog(Context context, DialogListener listener, Dsr dsr) {
        super(context, R.style.MyDialog);
        mContext = context;
        this.listener = listener;
        this.dsr = dsr;
        // dsr is dereferenced here, so this constructor needs a non-null party; lx is carried over
        // so the edited result keeps the same type.
        this.lx = dsr.getLx();
    }

    public DsrxxFrDialog(Context context, DialogListener listener, String ssdw, String lx) {
        super(context, R.style.MyDialog);
        this.lx = lx;
        mContext = context;
        this.listener = listener;
        this.ssdwStr = ssdw;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dsrxx_fr);
        getProperties();
        createView();
        setClick();
    }

    private void createView() {
        name = (EditText) findViewById(R.id.dialog_dsrxx_name);
        lxdh = (EditText) findViewById(R.id.dialog_dsrxx_lxdh);
        ssdw = (EditText) findViewById(R.id.dialog_dsrxx_ssdw);
        dz = (EditText) findViewById(R.id.dialog_dsrxx_dz);
        fddbr = (EditText) findViewById(R.id.dialog_dsrxx_fddbr);
        dbrzjzl = (EditText) findViewById(R.id.dialog_dsrxx_dbrzjzl);
        dbrzjhm = (EditText) findViewById(R.id.dialog_dsrxx_dbrzjhm);
        save = (Button) findViewById(R.id.dialog_dsrxx_save);
        // A non-null ssdwStr, passed by the four-argument constructor, pre-fills the status for a
        // new party.
        if (null != ssdwStr) {
            ssdw.setText(ssdwStr);
        }
        // When editing, every field is filled from the existing party.
        if (null != dsr) {
            name.setText(dsr.getName());
            fddbr.setText(dsr.getFddbr());
            dbrzjzl.setText(dsr.getDbrzjzl());
            lxdh.setText(dsr.getLxdh());
            dbrzjhm.setText(dsr.getDbrzjhm());
            ssdw.setText(dsr.getSsdw());
            dz.setText(dsr.getDz());
        }
    }

    private void setClick() {
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (save())
                    DsrxxFrDialog.this.dismiss();
            }
        });
        // Returning true consumes every touch, so the field's own touch handling does not run; the
        // picker opens once, on finger-up.
        dbrzjzl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    showListViewDialog(dbrzjzl,zjzl);
                }
                return true;
            }
        });
    }

    /**
     * This runs before setClick, so zjzl is already loaded when the picker first opens.
     */
    private void getProperties(){
        InputStream asset = mContext.getResources().openRawResource(R.raw.identity);
        zjzl = pu.getPropertiesList(asset);
    }

    public boolean save() {
        boolean flag = false;
        // Because && short-circuits, checking stops at the first empty field, giving one toast and
        // one focus change. For example, with the name filled and the address blank, only the
        // address message shows and lxdh is never checked.
        if (!checkNull(name, "单位名称不能为空！")
                && !checkNull(dz, "单位地址不能为空！")
                && !checkNull(lxdh, "联系地址不能为空！")
                && !checkNull(ssdw, "诉讼地位不能为空！")
                && !checkNull(fddbr, "法定代表人不能为空！")
                && !checkNull(dbrzjzl, "代表人证件种类不能为空！")
                && !checkNull(dbrzjhm, "代表人证件号码不能为空！")
                ) {
            // Values are trimmed. The document kind is saved as its shown text, not the code kept
            // in the field's tag.
            Dsr dsr = new Dsr(this.lx, name.getText().toString().trim(),
                    lxdh.getText().toString().trim(), ssdw.getText().toString().trim(),
                    dz.getText().toString().trim(), fddbr.getText().toString().trim(),
                    dbrzjzl.getText().toString().trim(), dbrzjhm.getText().toString().trim());
            listener.refreshUI(dsr);
            flag = true;
        }
        return flag;
    }

    /**
     * Returns true when the field is blank, meaning null or whitespace only. It then shows the
     * message and moves focus to that field. It returns false when the field has content.
     */
    private boolean checkNull(EditText editText, String toastString) {
        boolean flag = true;
        Editable ediable = editText.getText();
        if (ediable == null) {
            Toast.makeText(mContext, toastString, Toast.LENGTH_LONG).show();
            editText.requestFocus();
        } else if (ediable != null) {
            if (ediable.toString().trim().equals("")) {
                Toast.makeText(mContext, toastString, Toast.LENGTH_LONG).show();
                editText.requestFocus();
            } else
                flag = false;
        }
        return flag;
    }

    public void showListViewDialog(final EditText parentView, final List<Map<String, String>> data) {
        // A null or empty list shows a "no data" toast instead of opening a picker.
        if (null != data && !data.isEmpty()) {
            SimpleAdapter adapter = new SimpleAdapter(mContext, data, R.layout.dialog_list_item, new String[]{"MC"}, new int[]{R.id.itemName});
            listViewDialog = new ListViewDialog(mContext, adapter, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position i indexes data directly, because the adapter shows data in the same
                    // order.
                    Map<String, String> itemData = data.get(i);
                    // The code is kept in the tag and the name in the text, so both stay on the
                    // field.
                    parentView.setTag(itemData.get("CODE"));
                    parentView.setText(itemData.get("MC"));
                    listViewDialog.dismiss();
                }
            });
            listViewDialog.show();
        }
        else
            Toast.makeText(mContext,"没有数据",Toast.LENGTH_LONG).show();
    }
}
