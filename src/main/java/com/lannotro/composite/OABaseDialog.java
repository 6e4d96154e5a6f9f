/*
 * Builds a full-width dialog with no window title from the dialog_base layout, showing a title, an
 * optional message and one button. Each constructor calls OnFactory first, which sets up the
 * window, inflates the layout and looks up the three views, so the message and button text set
 * afterwards in the constructors rely on that order. A click on the button reaches onButtonClick,
 * which dismisses the dialog. Pressing back does nothing.
 */
package com.lannotro.composite;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lordelio.R;

//-------------------------------------------------------------------------
public class OABaseDialog extends Dialog implements View.OnClickListener
{
    private TextView tv_title;
    private TextView tv_msg;
    private Button btn;

    public OABaseDialog(Context context, String title)
    {
        super(context);
        OnFactory(title);
    }

    public OABaseDialog(Context c, int title, int btn_text_)
    {
        super(c);
        OnFactory(c.getString(title));
        btn.setText(c.getString(btn_text_));
    }

    public OABaseDialog(Context c, int title, int msg_, int btn_text_)
    {
        super(c);
        OnFactory(c.getString(title));
        tv_msg.setText(c.getString(msg_));
        btn.setText(c.getString(btn_text_));
    }

    public OABaseDialog(Context context, String title, Spanned s, String btn_text_)
    {
        super(context);
        OnFactory(title);
        tv_msg.setText(s);
        btn.setText(btn_text_);
    }

    public void OnFactory(String title)
    {
        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_base);
        WindowManager.LayoutParams params =
                getWindow().getAttributes();
        // The layout's own width is overridden so the dialog spans the whole screen width.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_msg = (TextView)findViewById(R.id.tv_content);
        btn = (Button) findViewById(R.id.button);
        tv_title.setText(title);
        btn.setOnClickListener(this);
    }

    public void SetMessage(String content)
    {
        tv_msg.setText(content);
    }

    public void onButtonClick()
    {
        dismiss();
    }

    @Override
    public void onClick(View view)
    {
        int view_id = view.getId();
        if(view_id == R.id.button)
            onButtonClick();
    }

    /**
     * The empty body replaces the default cancel-on-back behaviour, so the back key leaves the
     * dialog open.
     */
    @Override
    public void onBackPressed()
    {

    }
}
//-------------------------------------------------------------------------
