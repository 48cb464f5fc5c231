/*
 * Builds a form for submitting materials for one case: the user picks a case, adds up to five
 * files and sends them as an XML document. The case list and the preselected index come from the
 * hosting activity's intent, and AhPopWindow lets another case be chosen into the ah view. The
 * upload button opens UploadDialog, whose upload callback starts a photo or file picker for a
 * result; a result code of 1 adds a material row through addCl. Submitting builds the XML from the
 * form, with every value Base64-encoded, and sends it on a worker thread through
 * DlcService.ClPost, while mHandler shows the outcome.
 */
package com.lanbenex.lvshitong.myanjian;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.ZhuYeFragment;
import com.lanbenex.lvshitong.http.DlcService;
import com.lanbenex.lvshitong.util.AhPopWindow;
import com.lanbenex.lvshitong.util.FileBrowserActivity;
import com.lanbenex.lvshitong.util.SharedPreferencesService;
import com.lanbenex.lvshitong.util.UploadDialog;
import com.lanbenex.lvshitong.util.UploadDialog.UploadInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment 材料提交
 */
public class SybtyTjFragment extends Fragment implements OnClickListener, OnItemClickListener, UploadInterface {
    private Context mContext;
    /**
     * Kept from onCreateView so addCl can inflate rows later.
     */
    private LayoutInflater inflater;

    private TextView ah;

    /**
     * Each map holds a case's "ah" text and its "lsh" key.
     */
    private List<Map<String, String>> ahList;

    private LinearLayout layout;// 任务附件

    private Button cancel;
    private Button tj;

    private Button upload;// 文件上传

    /**
     * Counts materials added through addCl, less those deleted. It is compared with 5 before the
     * upload dialog is shown.
     */
    private int limit = 0;// 限制，最多提交5个

    // 服务类
    private DlcService dlcService;


    /**
     * Index into ahList of the case shown first, taken from the "position" extra with a default of 0.
     */
    public int position;

    private UploadDialog dialog;// 上传对话框

    /**
     * The handler returns at once when the fragment has no activity, since the toasts need one.
     * Message 2 carries ClPost's map: "code" equal to "true" means success, and otherwise "msg" is
     * shown.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 2:
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    if (map == null) {
                        Toast.makeText(getActivity(), "网络连接错误，请稍后再次尝试。", Toast.LENGTH_SHORT).show();
                    } else {
                        if (map.get("code").equals("true")) {
                            Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), map.get("msg").toString(), Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                case 4:
                    Toast.makeText(getActivity(), "网络连接错误，请稍后再次尝试。", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_dlc_tj, container, false);
        mContext = getActivity();

        dlcService = new DlcService(mContext);

        // 创建view
        createView(view);
        return view;
    }

    /**
     * 创建表单
     *
     * @param view
     */
    private void createView(View view) {
        ah = (TextView) view.findViewById(R.id.ah);
        cancel = (Button) view.findViewById(R.id.cancel);
        tj = (Button) view.findViewById(R.id.tj);
        upload = (Button) view.findViewById(R.id.btn_upload);
        layout = (LinearLayout) view.findViewById(R.id.cl_layout);

        ah.setOnClickListener(this);
        upload.setOnClickListener(this);
        cancel.setOnClickListener(this);
        tj.setOnClickListener(this);

        // Runs after ah has been found, because it writes ah's text and tag.
        getIntentData();
    }

    /**
     * 获取跳转传值
     */
    private void getIntentData() {
        Intent intent = ((Activity) mContext).getIntent();
        position = intent.getIntExtra("position", 0);
        ahList = (List<Map<String, String>>) intent.getSerializableExtra("ah");
        if (ahList != null && ahList.size() > 0) {
            // position must be a valid index into ahList. The tag keeps the case's lsh, which
            // getPostXml reads back.
            ah.setText(ahList.get(position).get("ah"));
            ah.setTag(ahList.get(position).get("lsh"));
        }
    }

    /**
     * 向布局中添加一条材料数据
     *
     * @param fileCode 材料编号
     * @param fileName 材料名称
     */
    private void addCl(final String fileCode, String fileName) {
        // Each row is inflated without a parent and then added to layout; its delete icon removes
        // that very view and lowers limit.
        final View view = inflater.inflate(R.layout.cl_add_item, null, false);
        ImageView delete = (ImageView) view.findViewById(R.id.cl_delete);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.removeView(view);
                limit--;
            }
        });

        TextView clm = (TextView) view.findViewById(R.id.cl_clm);
        clm.setText(fileName);
        // The file code rides on the name view's tag, and getClString reads it back.
        clm.setTag(fileCode);

        layout.addView(view);

        limit++;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goback:
                FragmentManager fm = getActivity().getFragmentManager();
                ZhuYeFragment fragment = (ZhuYeFragment) fm.findFragmentByTag("home");
                if (fragment == null) {
                    fragment = new ZhuYeFragment();
                }
                fm.beginTransaction().add(fragment, "home").addToBackStack(null).commit();
                break;
            case R.id.ah:
                AhPopWindow ahpop = new AhPopWindow(mContext, ah, ahList);
                ahpop.show();
                break;
            case R.id.cancel:
                ((Activity) mContext).finish();
                break;
            case R.id.btn_upload:
                if (dialog == null) {
                    dialog = new UploadDialog(mContext);
                    dialog.setUploadInterface(this);
                }
                // With five rows, limit is 5 and the dialog stays closed; deleting one row brings
                // it to 4 and allows another.
                if (limit < 5) {
                    dialog.show();
                }
                break;
            case R.id.tj:
                // The XML is built here on the UI thread, because it reads views; the thread makes
                // only the network call.
                myThread my = new myThread();
                my.xml = getPostXml();
                my.start();
                break;
        }
    }

    /**
     * listview监听器
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mContext, AjInfoActivity.class);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch is on resultCode, not requestCode, so either picker returning 1 with
        // "fileCode" and "fileName" extras adds a row.
        switch (resultCode) {
            case 1:
                Bundle b = data.getExtras();
                String fileCode = b.getString("fileCode");
                String fileName = b.getString("fileName");
                addCl(fileCode, fileName);
                break;
        }
    }

    @Override
    public void upload(int type) {
        // Type 1 opens the photo screen with request code 2, and type 2 opens the file browser
        // with request code 0; the dialog is dismissed in either case.
        if (type == 1) {
            Intent intent = new Intent(mContext, PhotoUploadActivity.class);
            startActivityForResult(intent, 2);
        } else if (type == 2) {
            Intent intent = new Intent(mContext, FileBrowserActivity.class);
            startActivityForResult(intent, 0);
            Toast.makeText(mContext, "浏览文件", Toast.LENGTH_SHORT).show();

        }
        dialog.dismiss();
    }

    public class myThread extends Thread {
        private String xml;

        public void run() {
            mHandler.sendEmptyMessage(3);
            Message msg = new Message();
            msg.what = 2;
            // ClPost's map, or null, goes to the handler as message 2.
            msg.obj = dlcService.ClPost(xml); //提交的xml
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 获取提交xml数据
     */
    private String getPostXml() {

        SharedPreferencesService sps = new SharedPreferencesService(mContext);
        String ahString = ah.getText().toString();

        // The submission time is formatted in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date(System.currentTimeMillis()));

        // Base64.DEFAULT output ends with a line break, so each encoded value in the tags and
        // attributes carries one.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        xml.append("<data>");
        // 案卷流水号
        xml.append("<lsh>").append(Base64.encodeToString((ah.getTag() == null ? "" : (String) ah.getTag()).getBytes(), Base64.DEFAULT)).append("</lsh>");
        // 案号
        xml.append("<ah>").append(Base64.encodeToString(ahString.getBytes(), Base64.DEFAULT)).append("</ah>");
        // 材料提交人代码
        xml.append("<tjrdm>").append(Base64.encodeToString(sps.getXyyhdm().getBytes(), Base64.DEFAULT)).append("</tjrdm>");
        // 材料提交人姓名
        xml.append("<tjrxm>").append(Base64.encodeToString(sps.getYhxm().getBytes(), Base64.DEFAULT)).append("</tjrxm>");
        // 材料提交日期
        xml.append("<tjrq>").append(Base64.encodeToString(date.getBytes(), Base64.DEFAULT)).append("</tjrq>");
        // 材料种类
        xml.append("<clzjlb>").append(Base64.encodeToString("02".getBytes(), Base64.DEFAULT)).append("</clzjlb>");
        // 操作信息
        xml.append("<czxx>").append(Base64.encodeToString("01".getBytes(), Base64.DEFAULT)).append("</czxx>");

        // 附件材料
        xml.append("<fjcl>").append(getClString());// 附加附件数据
        xml.append("</fjcl>");

        xml.append("</data>");

        return xml.toString();
    }

    /**
     * 获取提交材料xml数据
     */
    private String getClString() {
        StringBuilder sb = new StringBuilder();
        // One cl element per row in layout, in the order they were added, with the code and name
        // Base64-encoded in single-quoted attributes.
        for (int i = 0; i < layout.getChildCount(); i++) {
            TextView clm = (TextView) layout.getChildAt(i).findViewById(R.id.cl_clm);
            String fileName = clm.getText().toString();
            String fileCode = (String) clm.getTag();

            sb.append("<cl id='").append(Base64.encodeToString(fileCode.getBytes(), Base64.DEFAULT)).append("'")
                    .append(" text='").append(Base64.encodeToString(fileName.getBytes(), Base64.DEFAULT)).append("' />");
        }
        return sb.toString();
    }
}
