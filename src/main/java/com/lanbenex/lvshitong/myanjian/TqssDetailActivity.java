/*
 * Shows TqssInfoFragment for one record, passing the "lsh" and "xh" intent extras as its
 * arguments. Back pops added fragments and finishes the activity once only the first remains.
 */
package com.lanbenex.lvshitong.myanjian;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lanbenex.lvshitong.R;

/**
 * 我的案件Activity
 */
public class TqssDetailActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tqss);

        Intent intent = getIntent();

        String lsh = intent.getStringExtra("lsh");

        String xh = intent.getStringExtra("xh");

        Bundle bundle = new Bundle();
        bundle.putString("lsh", lsh);
        bundle.putString("xh", xh);

        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = new TqssInfoFragment();

        fragment.setArguments(bundle);
        // Added to the back stack as entry 1, so back() finishes the activity from this fragment
        // instead of popping it.
        fragmentManager.beginTransaction().add(R.id.fglayout, fragment, "info").addToBackStack(null).commit();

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
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
