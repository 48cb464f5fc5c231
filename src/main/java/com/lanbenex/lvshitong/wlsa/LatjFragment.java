/*
 * Shows the final review of an online case application and submits it. onCreateView stores a
 * default delivery method and opens the database and the XML builder. onActivityCreated binds the
 * views and lists materials and parties from DBManager, and onStart shows the court, cause,
 * summary and filer values that earlier steps saved in "wangshanglian". When the host calls save
 * with the agreement box ticked, the data built by DataChangeToXml is posted on a worker thread.
 * The result returns through handler, which shows the outcome and, on success, deletes the local
 * data and closes the activity.
 */
package com.lanbenex.lvshitong.wlsa;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.util.CustomProgressDialog;
import com.lanbenex.lvshitong.util.DBManager;
import com.lanbenex.lvshitong.util.DataChangeToXml;
import com.lanbenex.lvshitong.util.ParseXmlService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LatjFragment extends Fragment {

    private Context mContext;
    private SharedPreferences preferences;
    private TextView fy;
    private TextView ay;
    private TextView larName;
    private TextView larSfzh;
    private TextView larSjh;
    private TextView ssyly;
    
    private LinearLayout dsrLayout;
    private LinearLayout clLayout;
    
    private ArrayList<HashMap<String, Object>> ssclListData = new ArrayList<HashMap<String, Object>>();
    private ArrayList<Dsr> dsrListData = new ArrayList<Dsr>();
    private DBManager dbManager;
    private LayoutInflater inflater;
    private RadioGroup radioGroup; // 送达方式选择
    /**
     * Delivery method: "1" for the zxsd button and "2" for yjsd. It is written to preferences
     * whenever it changes.
     */
    private String sdfs = "1"; // 送达方式
    private TextView  attention;
    private CheckBox checkBox;
    private CustomProgressDialog progressDialog;

    private DataChangeToXml dctx;
    /**
     * Created without a Looper argument, so it is bound to the thread that builds the fragment.
     * Its messages are handled there, not on the submit thread. Only what 1 is used.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // obj is the map from ParseXmlService.formPost, or null when the request returned
                // nothing.
                Map<String,String> result = (Map<String,String>)msg.obj;
                // The dialog is dismissed before any outcome is shown, so it does not stay up
                // after a reply.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Null means no response and a missing "status" gives a generic failure. "false"
                // shows the server's "msg"; any other status value only closes the dialog.
                if(result==null){
                    Toast.makeText(getActivity(), "网络连接失败，请稍后再试！", Toast.LENGTH_LONG).show();
                }else if(result.get("status")==null){
                    Toast.makeText(getActivity(), "提交失败，请稍后再试！", Toast.LENGTH_LONG).show();
                }else if(result.get("status").equals("false")){
                    Toast.makeText(getActivity(), result.get("msg"), Toast.LENGTH_LONG).show();
                }else if(result.get("status").equals("true")){
                    // Local application data is removed only after the server reports success, so
                    // after a failure the same data is still there to submit again.
                    dctx.deleteData();
                    Toast.makeText(getActivity(), "提交立案成功！", Toast.LENGTH_LONG).show();
                    ((WangshangLiAnActivity)mContext).finish();
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContext = getActivity();
        preferences = mContext.getSharedPreferences("wangshanglian", Context.MODE_PRIVATE);
        // Stores the default "1" right away, so a delivery method is saved even if the user never
        // touches the radio group.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("sdfs", sdfs);
        editor.commit();
        // Opened here and closed in onStop.
        dbManager = new DBManager(mContext);
        progressDialog = new CustomProgressDialog(mContext, "提交中...");
        preferences = mContext.getSharedPreferences("wangshanglian", Context.MODE_PRIVATE);
        dctx = new DataChangeToXml(mContext);
        // Kept for getAndInitDBData, which inflates one row view per material and party.
        this.inflater = inflater;
        return inflater.inflate(R.layout.fragment_wsla_latj, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        createView();
        setClick();
        // Runs after createView has bound clLayout and dsrLayout. Each call appends rows, so
        // running it again would add them a second time.
        getAndInitDBData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-read on every start, so values changed in earlier steps show when the user comes
        // back.
        init();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // The queries already ran in onActivityCreated, which comes before the first onStop.
        dbManager.closeDB();
    }

    /**
     * 初始化页面
     */
    private void createView() {
        fy = (TextView) getView().findViewById(R.id.latj_fy); // 法院
        ay = (TextView) getView().findViewById(R.id.latj_ay); // 案由
        larName = (TextView) getView().findViewById(R.id.latj_lar_name); // 立案人名称
        larSfzh = (TextView) getView().findViewById(R.id.latj_lar_sfzh); // 立案人身份证
        larSjh = (TextView) getView().findViewById(R.id.latj_lar_sjh); // 立案人手机号
        ssyly = (TextView) getView().findViewById(R.id.latj_ssyly); // 诉讼请求摘要
        
        dsrLayout = (LinearLayout) getView().findViewById(R.id.latj_dsr_layout); // 当事人信息
        clLayout = (LinearLayout) getView().findViewById(R.id.latj_cl_layout); // 诉讼材料
        
        radioGroup = (RadioGroup) getView().findViewById(R.id.lasq_sdfs); // 送达方式
        
        attention = (TextView) getView().findViewById(R.id.attention);
        // Html.fromHtml renders the font tag, so the document title appears in colour within the
        // sentence.
        Spanned spaned = Html
                .fromHtml("我已经阅读并同意<font color=\"#1c4364\">《网上送达诉讼文书确认书》</font>");
        attention.setText(spaned);
        
        checkBox = (CheckBox) getView().findViewById(R.id.checkBox1);
        // Tapping the sentence only opens QsrDialog with the full text; ticking checkBox is a
        // separate action.
        attention.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                QsrDialog qsrDialog = new QsrDialog(mContext);
                qsrDialog.show();
            }
        });
        // 送达方式改变时保存所选方式
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids other than the two known buttons keep the previous sdfs, which is still
                // saved again.
                if(radioGroup.getCheckedRadioButtonId()==R.id.zxsd){
                    sdfs = "1";
                }else if(radioGroup.getCheckedRadioButtonId()==R.id.yjsd){
                    sdfs = "2";
                }
                
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("sdfs", sdfs);
                editor.commit();
            }
        });
    }

    /**
     * 显示已保存的立案人及案件信息
     */
    private void init() {
        // Every key defaults to empty, so values missing from earlier steps show blank. "fyid" is
        // displayed as stored.
        String fyStr = preferences.getString("fyid", ""); // 法院
        String sqayStr = preferences.getString("sqay", ""); // 案由
        String ssylyStr = preferences.getString("ssyly", ""); // 诉讼请求摘要
        String larNameStr = preferences.getString("name", ""); // 立案人名称
        String larSfzhStr = preferences.getString("sfzh", ""); // 立案人身份证号
        String larSjhStr = preferences.getString("sjh", ""); // 立案人手机号
        
        fy.setText(fyStr);
        ay.setText(sqayStr);
        ssyly.setText(ssylyStr);
        larName.setText(larNameStr);
        larSfzh.setText(larSfzhStr);
        larSjh.setText(larSjhStr);
    }
    
    /**
     * 获取并显示诉讼材料和当事人信息
     */
    private void getAndInitDBData() {
        
        // Defaults to null if no type was saved; the value is passed straight to queryClAll.
        String type = preferences.getString("lasqtype", null);
        ssclListData = dbManager.queryClAll(type); // 查询所有诉讼材料
        int clnum = 1;
        for (HashMap<String, Object> map : ssclListData) {// 诉讼材料显示
            View view = inflater.inflate(R.layout.latj_sscl_item, null);
            TextView cllx = (TextView) view.findViewById(R.id.cllx);
            // Rows are numbered from 1. With wjlx "X", the first row reads "1.X:".
            cllx.setText(clnum + "." + map.get("wjlx").toString() + ":");
            TextView clmc = (TextView) view.findViewById(R.id.clmc);
            String wjmc = map.get("wjmc").toString();
            // Only the part after the last '/' is shown, so "/sdcard/a/b.jpg" gives "b.jpg". With
            // no '/', lastIndexOf gives -1 and the whole string stays.
            clmc.setText(wjmc.substring(wjmc.lastIndexOf("/") + 1, wjmc.length()));
            clLayout.addView(view);
            clnum++;
        }
        
        dsrListData = dbManager.queryDsrAll(); // 查询所有当事人信息
        int num = 1;
        for (Dsr dsr : dsrListData) {// 当事人列表显示
            View view = inflater.inflate(R.layout.latj_dsr_item, null);
            TextView dw = (TextView) view.findViewById(R.id.latj_dsr_dw);
            // Parties have their own numbering, also from 1, with getSsdw's value before the colon
            // and the name in a separate view.
            dw.setText(num + "." + dsr.getSsdw() + ":");
            TextView name = (TextView) view.findViewById(R.id.latj_dsr_name);
            name.setText(dsr.getName());
            dsrLayout.addView(view);
            num++;
        }
        
    }

    private void setClick() {
    }

    /**
     * 提交立案数据
     */
    public void save() {
        // Nothing is sent until the agreement box is ticked.
        if(!checkBox.isChecked()){
            Toast.makeText(getActivity(), "请勾选阅读条款选项", Toast.LENGTH_LONG).show();
        }else{
            progressDialog.show();
            new Thread() {
                // Field initializers of the anonymous Thread run when it is constructed, so
                // dctx.start() builds the data on the calling thread. Only formPost runs on the
                // new thread.
                ParseXmlService pxs = new ParseXmlService();
                String data = dctx.start();
                
                @Override
                public void run() {
                    Message msg = new Message();
                    // Code 1 is the only case handleMessage acts on; the map, possibly null,
                    // travels in obj.
                    msg.what = 1;
                    Map<String, String> map = null;
                    map = ParseXmlService.formPost(data);
                    msg.obj = map;
                    handler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * Shows the confirmation text from R.string.qrs rendered as HTML, with a close button that
     * dismisses it.
     */
    class QsrDialog extends Dialog {
        public QsrDialog(Context context) {
            super(context,R.style.MsgDialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_qsr);
            TextView nr = (TextView) findViewById(R.id.nr);
            String str = getResources().getString(R.string.qrs);
            Spanned qrs = Html
                    .fromHtml(str);
            nr.setText(qrs);
            Button close = (Button) findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
