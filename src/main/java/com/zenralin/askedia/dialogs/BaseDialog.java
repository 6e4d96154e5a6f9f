/*
 * Builds a one-button message dialog. Every constructor first calls OnFactory, which inflates the
 * layout, widens the window and binds the views, and only then sets the message or button text.
 * That order matters because tv_msg and btn are null until OnFactory runs. The button calls
 * onButtonClick, which subclasses can override, and the back key is ignored.
 */
package com.zenralin.askedia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenralin.askediafree.R;

public class BaseDialog extends Dialog implements android.view.View.OnClickListener {

    private TextView tv_title;
    private TextView tv_msg;
    private Button btn;

    /**
     * With only a title, the message and the button text keep whatever the layout defines.
     */
    public BaseDialog(Context context, String title) {
        super(context);
        OnFactory(title);
    }
    public BaseDialog(Context context, String title, String btn_text) {
        super(context);
        OnFactory(title);
        btn.setText(btn_text);
    }
    /**
     * The int arguments are string resource ids, resolved through the context.
     */
    public BaseDialog(Context context, int title, int btn_text) {
        super(context);
        OnFactory(context.getString(title));
        btn.setText(context.getString(btn_text));
    }
    public BaseDialog(Context context, String title, String msg, String btn_text) {
        super(context);
        OnFactory(title);
        tv_msg.setText(msg);
        btn.setText(btn_text);
    }
    public BaseDialog(Context context, int title_res, int msg_res, int btn_text_res) {
        super(context);
        OnFactory(context.getString(title_res));
        tv_msg.setText(context.getString(msg_res));
        btn.setText(context.getString(btn_text_res));
    }
    public BaseDialog(Context context, String title, Spanned msg, String btn_text) {
        super(context);
        OnFactory(title);
        tv_msg.setText(msg);
        btn.setText(btn_text);
    }
    /**
     * requestWindowFeature must come before setContentView, and this method must run before tv_msg
     * or btn are touched.
     */
    public void OnFactory(String title) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.xml_dial_base);

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // MATCH_PARENT makes the dialog span the screen width instead of wrapping its content.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(lp);

        tv_title = (TextView) findViewById(R.id.text);
        tv_msg = (TextView) findViewById(R.id.tv_content);
        btn = (Button) findViewById(R.id.button);

        tv_title.setText(title);

        btn.setOnClickListener(this);
    }
    public void SetMessage(String content) { tv_msg.setText(content); }
    /**
     * This is the default action; a subclass overrides it to do something else, and it must call
     * dismiss itself if it should still close.
     */
    public void onButtonClick() { dismiss(); }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button) { onButtonClick(); }
    }

    @Override
    public void onBackPressed() { }
}
