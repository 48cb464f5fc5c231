/*
 * Builds a two-button message dialog. The chained setters only store text, listeners and hide
 * flags in fields, and onCreate copies them onto the views of the dialog_del layout. onCreate runs
 * when the dialog is first created, so the setters must be called before the first show to take
 * effect.
 */
package com.lanbenex.lvshitong.wlsa;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanbenex.lvshitong.R;

public class MyDialog extends Dialog {

    String content;
    String title;
    String btn_1_text;
    String btn_2_text;
    View.OnClickListener btn_1_click;
    View.OnClickListener btn_2_click;
    /**
     * When true, onCreate hides button 1 and the shared space view. Both flags start false, so
     * both buttons show by default.
     */
    boolean btn_1Visibility = false;
    boolean btn_2Visibility = false;

    public MyDialog(Context context) {
        // Uses the MsgDialog style as the default theme.
        super(context, R.style.MsgDialog);
    }

    public MyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_del);
        // Touches outside the window do not cancel the dialog; this call does not affect the back
        // key.
        setCanceledOnTouchOutside(false);

        TextView title = (TextView) findViewById(R.id.title);
        TextView content = (TextView) findViewById(R.id.content);
        Button btn_1 = (Button) findViewById(R.id.btn_1);
        Button btn_2 = (Button) findViewById(R.id.btn_2);

        // A null field leaves the text that the layout already has.
        if (this.title != null) {
            title.setText(this.title);
        }
        if (this.content != null) {
            content.setText(this.content);
        }
        if (btn_1_text != null) {
            btn_1.setText(btn_1_text);
        }
        if (btn_1_click != null) {
            btn_1.setOnClickListener(btn_1_click);
        }
        if (btn_1Visibility) {
            btn_1.setVisibility(View.GONE);
            // The single space view is hidden if either button is hidden.
            this.findViewById(R.id.space).setVisibility(View.GONE);
        }
        if (btn_2_text != null) {
            btn_2.setText(btn_2_text);
        }
        if (btn_2_click != null) {
            btn_2.setOnClickListener(btn_2_click);
        }
        if (btn_2Visibility) {
            btn_2.setVisibility(View.GONE);
            this.findViewById(R.id.space).setVisibility(View.GONE);
        }
    }

    /**
     * A String argument picks this overload over Dialog.setTitle(CharSequence), so the text goes
     * to the layout's title view, not the window title. Returns this for chaining.
     */
    public MyDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public MyDialog setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * A null listener leaves the button with no click handler from this class.
     */
    public MyDialog setBtn1(String text, View.OnClickListener click) {
        this.btn_1_text = text;
        this.btn_1_click = click;
        return this;
    }

    public MyDialog setBtn2(String text, View.OnClickListener click) {
        this.btn_2_text = text;
        this.btn_2_click = click;
        return this;
    }

    /**
     * Only sets the flag that hides button 1; nothing here makes it visible again.
     */
    public MyDialog setBtn1Visibility() {
        this.btn_1Visibility = true;
        return this;
    }

    public MyDialog setBtn2Visibility() {
        this.btn_2Visibility = true;
        return this;
    }
}
