/*
 * Shows a searchable list of records filtered by the jbfy, nd and dsr fields. onCreate reads
 * xyyhdm and zjhm from shared preferences, then builds the two dropdown lists: jbfy from a local
 * SQLite config table, nd as a year list. Picking from a dropdown fills the matching field. Search
 * collapses the form and calls loadData, whose worker thread posts the service result to handler,
 * and handler refills listdata, the list shared with the ListView adapter. Tapping a row opens
 * AjInfoActivity with every row's ah and lsh, unless the screen was started with a dsr extra.
 */
package com.lanbenex.lvshitong.ajcx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.http.AjcxService;
import com.lanbenex.lvshitong.myanjian.AjInfoActivity;
import com.lanbenex.lvshitong.util.CustomProgressDialog;
import com.lanbenex.lvshitong.util.DBManager4Init;
import com.lanbenex.lvshitong.util.DropDownWindow;
import com.lanbenex.lvshitong.util.SharedPreferencesService;
import com.lanbenex.lvshitong.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class AjcxActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private Context mContext;

    /**
     * Rows from the config query: "mc" is the text shown in the dropdown and "value" is stored as
     * the field's tag.
     */
    private List<Map<String, String>> fyList;
    /**
     * The first row is blank so the year filter can be cleared; after it come one row per year
     * from 2012 to the current year.
     */
    private List<Map<String, String>> ndList;
    private SimpleAdapter fyAdapter;
    private SimpleAdapter ndAdapter;

    /**
     * The one backing list for ajadapter. It is cleared and refilled in place, so the adapter sees
     * changes only through notifyDataSetChanged, and it must be touched only on the main thread.
     */
    private List<Map<String, String>> listdata = new ArrayList<Map<String, String>>();

    private ImageView goback;
    private ImageView iconupdown;
    private TextView search;
    private LinearLayout layout_form;

    private EditText jbfyEt;
    private EditText ndEt;
    private EditText dsrEt;

    private SimpleAdapter ajadapter;
    private ListView ajlist;

    private CustomProgressDialog dialog;
    private DropDownWindow fyDropDownWindow;
    private DropDownWindow ndDropDownWindow;

    private SharedPreferencesService spfService;
    private String xyyhdm;
    private String zjhm;

    /**
     * Becomes true when the activity starts with a non-blank dsr extra; row taps then show a toast
     * instead of opening details.
     */
    private boolean isFromAj = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ajcx);
        mContext = this;
        // Both identifiers are read once here and passed unchanged to every search.
        spfService = new SharedPreferencesService(mContext);
        xyyhdm = spfService.getXyyhdm();
        zjhm = spfService.getZjhm();
        dialog = new CustomProgressDialog(mContext, "数据加载...");

        // Built here so the adapters exist before the views; the popup methods rebuild a list only
        // if it is null.
        initFyList();
        initNdList();

        createView();
    }

    private void createView() {
        goback = (ImageView) findViewById(R.id.goback);
        iconupdown = (ImageView) findViewById(R.id.iconupdown);
        layout_form = (LinearLayout) findViewById(R.id.layout_form);
        jbfyEt = (EditText) findViewById(R.id.jbfy);
        ndEt = (EditText) findViewById(R.id.nd);
        dsrEt = (EditText) findViewById(R.id.dsr);
        search = (TextView) findViewById(R.id.search);
        ajlist = (ListView) findViewById(R.id.ajList);
        // Maps each row's keys to views in aj_listitem by position, so "fy" fills R.id.jbfy,
        // "ayms" fills R.id.ay, and so on.
        ajadapter = new SimpleAdapter(mContext, listdata, R.layout.aj_listitem,
                new String[] { "fy", "larq", "ah", "dsrc", "ayms" }, new int[] {
                        R.id.jbfy, R.id.larq, R.id.ah, R.id.dsr, R.id.ay });
        ajlist.setAdapter(ajadapter);

        goback.setOnClickListener(this);
        iconupdown.setOnClickListener(this);
        search.setOnClickListener(this);
        ajlist.setOnItemClickListener(this);

        // This must come after search.setOnClickListener above: performClick calls onClick
        // synchronously, so the search starts at once with the prefilled dsr.
        String dsrparam = Util.trimObj(getIntent().getStringExtra("dsr"));
        if (!"".equals(dsrparam)) {
            dsrEt.setText(dsrparam);
            search.performClick();
            isFromAj = true;
        }
        // On press, this highlights the field and hides the soft keyboard; on release, it opens
        // the jbfy dropdown. Returning false lets the EditText still handle the touch itself.
        jbfyEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    changeBg("jbfy");
                    // 隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(layout_form.getWindowToken(), 0);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showFyPopWindow();
                }
                return false;
            }
        });
        ndEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    changeBg("nd");
                    // 隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(layout_form.getWindowToken(), 0);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showNdPopWindow();
                }
                return false;
            }
        });
        // The dsr field is typed into, so here the touch only highlights it and keeps the
        // keyboard.
        dsrEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    changeBg("dsr");
                }
                return false;
            }
        });
    }

    /**
     * Exactly one field gets the highlighted background, the one whose key matches. Any other
     * string, such as the "" used by search and collapse, resets all three.
     */
    private void changeBg(String item) {
        if ("jbfy".equals(item)) {
            jbfyEt.setBackground(getResources().getDrawable(
                    R.drawable.tj_text_bg_c));
        } else {
            jbfyEt.setBackground(getResources().getDrawable(
                    R.drawable.tj_text_bg));
        }
        if ("nd".equals(item)) {
            ndEt.setBackground(getResources().getDrawable(
                    R.drawable.tj_text_bg_c));
        } else {
            ndEt.setBackground(getResources()
                    .getDrawable(R.drawable.tj_text_bg));
        }
        if ("dsr".equals(item)) {
            dsrEt.setBackground(getResources().getDrawable(
                    R.drawable.tj_text_bg_c));
        } else {
            dsrEt.setBackground(getResources()
                    .getDrawable(R.drawable.tj_text_bg));
        }
    }

    /**
     * Shows the progress dialog on the calling (main) thread and runs the service call on a new
     * thread. The result map comes back as a Message with what = 0, because UI work must happen in
     * handler.
     */
    private void loadData(final String xyyhdm, final String zjhm,
            final String position, final String jbfy, final String nd,
            final String dsr) {
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> res = AjcxService.getAnjianList(xyyhdm,
                        zjhm, position, jbfy, nd, dsr);
                Message m = new Message();
                m.what = 0;
                m.obj = res;
                handler.sendMessage(m);
            }
        }).start();
    }

    /**
     * Created during activity construction on the main thread, so it binds to the main looper and
     * handleMessage runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map;
            switch (msg.what) {
            case 0:
                // The result is applied only while the dialog is still showing; a result that
                // arrives after it was dismissed is dropped.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    // The list is emptied before the result is checked, so a failure or an empty
                    // result leaves no stale rows.
                    listdata.clear();
                    ajadapter.notifyDataSetChanged();
                    map = (Map<String, Object>) msg.obj;
                    // Checks run in order: a non-blank "fail" wins; otherwise code "true" with
                    // amount not "0" appends ajList; amount "0" shows the no-data toast; any other
                    // code shows "msg". For example, {code:"true", amount:"3", ajList:[three
                    // maps]} shows three rows.
                    if (!"".equals(Util.trimObj(map.get("fail")))) {
                        Toast.makeText(mContext, map.get("fail").toString(),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        String code = Util.trimObj(map.get("code"));
                        if ("true".equals(code)) {
                            String amount = Util.trimObj(map.get("amount"));
                            if (!"0".equals(amount)) {
                                listdata.addAll((List<Map<String, String>>) map
                                        .get("ajList"));
                                ajadapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(mContext, "暂无数据！",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, map.get("msg").toString(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            }
        }
    };

    /**
     * Opens a readable database, loads the "fydm" config rows and closes it before building the
     * adapter, which shows only "mc".
     */
    public void initFyList() {
        DBManager4Init dbm = new DBManager4Init(mContext);
        SQLiteDatabase db = dbm.getRDb();
        fyList = dbm.queryConfigdata("fydm", db);
        dbm.closeDB(db);
        fyAdapter = new SimpleAdapter(mContext, fyList,
                R.layout.dropdown_item, new String[] { "mc" },
                new int[] { R.id.itemName });
    }

    /**
     * The list has (current year − 2012 + 2) rows with the blank one included; "nd" and "ndtext"
     * hold the same text.
     */
    public void initNdList() {
        ndList = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();
        map.put("nd", "");
        map.put("ndtext", "");
        ndList.add(map);
        Time now = new Time();
        now.setToNow();
        int year = now.year;
        // Time.year holds the full four-digit year, so the loop bound is the current calendar
        // year, inclusive.
        for (int i = 2012; i <= year; i++) {
            map = new HashMap<String, String>();
            map.put("nd", "" + i);
            map.put("ndtext", "" + i);
            ndList.add(map);
        }
        ndAdapter = new SimpleAdapter(mContext, ndList,
                R.layout.dropdown_item, new String[] { "ndtext" },
                new int[] { R.id.itemName });
    }

    /**
     * The popup is built on first use and then reused, so its adapter and listener are attached
     * only once.
     */
    @SuppressWarnings("deprecation")
    public void showFyPopWindow() {
        if (fyList == null) {
            initFyList();
        }
        if (fyDropDownWindow == null) {
            fyDropDownWindow = new DropDownWindow(mContext, jbfyEt);
            fyDropDownWindow.setAdapter(fyAdapter);
            fyDropDownWindow
                    .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
                            Map<String, String> map = fyList.get(position);
                            // Search reads the tag, not the visible text, so the hidden "value" is
                            // what goes to the service; it stays set until another row is picked.
                            jbfyEt.setTag(map.get("value"));
                            jbfyEt.setText(map.get("mc"));
                            fyDropDownWindow.dismiss();
                        }
                    });
        }
        fyDropDownWindow.showAsDropDown(jbfyEt);
    }

    @SuppressWarnings("deprecation")
    public void showNdPopWindow() {
        if (ndList == null) {
            initNdList();
        }
        if (ndDropDownWindow == null) {
            ndDropDownWindow = new DropDownWindow(mContext, ndEt);
            ndDropDownWindow.setAdapter(ndAdapter);
            ndDropDownWindow
                    .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
                            Map<String, String> map = ndList.get(position);
                            // Search reads ndEt's text, not this tag; for every row the two match,
                            // so either gives the same filter.
                            ndEt.setTag(map.get("nd"));
                            ndEt.setText(map.get("ndtext"));
                            ndDropDownWindow.dismiss();
                        }
                    });
        }
        ndDropDownWindow.showAsDropDown(ndEt);
    }

    @Override
    public void onClick(View v) {
        Animation mAppShowAction;
        Animation mAppHiddenAction;
        switch (v.getId()) {
        case R.id.goback:
            finish();
            break;
        case R.id.iconupdown:
            // Slides the form from one full height above its place (-1.0 of its own height) down
            // into place; the hide animation is the reverse, and both take 500 ms.
            mAppShowAction = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            mAppHiddenAction = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f);
            // Toggles the form. Collapsing it also clears any field highlight.
            if (layout_form.getVisibility() == View.GONE) {
                mAppShowAction.setDuration(500);
                layout_form.startAnimation(mAppShowAction);
                layout_form.setVisibility(View.VISIBLE);
            } else {
                changeBg("");
                mAppHiddenAction.setDuration(500);
                layout_form.startAnimation(mAppHiddenAction);
                layout_form.setVisibility(View.GONE);
            }
            break;
        case R.id.search:
            changeBg("");
            mAppHiddenAction = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f);
            mAppHiddenAction.setDuration(500);
            layout_form.startAnimation(mAppHiddenAction);
            layout_form.setVisibility(View.GONE);
            // Stays "" until a jbfy dropdown row has been chosen, which sends no jbfy filter.
            String jbfy = "";
            if (jbfyEt.getTag() != null) {
                jbfy = jbfyEt.getTag().toString();
            }
            String nd = ndEt.getText().toString();
            String dsr = dsrEt.getText().toString();
            // The position argument is fixed at "0" on every search.
            loadData(xyyhdm, zjhm, "0", jbfy, nd, dsr);
            break;
        }
    }

    /**
     * Sends the tapped index plus one "ah,lsh" string per row, in list order, so the detail screen
     * can reach the other rows too; a missing key shows up in that string as "null".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (!isFromAj) {
            Intent intent = new Intent(mContext, AjInfoActivity.class);
            intent.putExtra("position", position);
            ArrayList<String> ah = new ArrayList<String>(listdata.size());
            for (Map<String, String> map : listdata) {
                ah.add(map.get("ah") + "," + map.get("lsh"));
            }
            intent.putStringArrayListExtra("ahs", ah);
            intent.putExtra("lsh", listdata.get(position).get("lsh"));
            startActivity(intent);
        } else {
            Toast.makeText(mContext, "此处仅供查询列表！", Toast.LENGTH_SHORT)
                    .show();
        }
    }

}
