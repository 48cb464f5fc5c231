/*
 * Hosts TqssNewFragment in the fglayout container and passes it the case list and the selected
 * index from this activity's own intent. The Back key goes through back(), which pops fragments
 * and closes the activity when only the first fragment is left.
 */
package com.lanbenex.lvshitong.myanjian;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lanbenex.lvshitong.R;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 我的案件Activity
 */
public class TqssActivity extends Activity {

    static final int NEW = 1; // 新增
    static final int HISTORY = 2;// 历史记录
    static final int INFO = 3;// 信息

    public int position;

    public List<Map<String, String>> ah;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tqss);

        // 获取传值
        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        // May be null when the extra is absent. It is forwarded unchanged under "ahList", with
        // position, the index of the case to preselect.
        ah = (List<Map<String, String>>) intent.getSerializableExtra("ah");

        initFragement();
    }

    /**
     * 初始化展示新增Fragment
     */
    public void initFragement() {
        FragmentManager fragmentManager = getFragmentManager();

        Fragment fragment = new TqssNewFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("ahList", (Serializable) ah);
        bundle.putInt("position", position);

        fragment.setArguments(bundle);

        // The first fragment goes on the back stack, making the count 1; back() pops only above 1,
        // so pressing Back on this fragment finishes the activity rather than leaving an empty
        // container.
        fragmentManager.beginTransaction().add(R.id.fglayout, fragment, "history").addToBackStack(null).commit();
    }

    /**
     * 返回上一页，没有上一页时关闭
     */
    public void back() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else {
            this.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            // Returning true consumes the key, so back() alone decides between popping and
            // finishing.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
