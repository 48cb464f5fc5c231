package com.lanbenex.lvshitong.myanjian;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lanbenex.lvshitong.R;

/**
 * 延期开庭Activity. Hosts the new, list and info fragments stacked in one container, as
 * TqssActivity does.
 */
public class YqktActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yqkt);

        // The form loads the lawyer's hearing notices itself, so it needs no arguments. It goes on
        // the back stack, so a count of 1 means only it remains.
        getFragmentManager().beginTransaction().add(R.id.fglayout, new YqktNewFragment(), "new").addToBackStack(null).commit();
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
            // Consumes the back key so that back() alone decides between popping and finishing.
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
