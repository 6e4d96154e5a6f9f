/*
 * An abstract menu dialog spanning the screen width, with a search button and a connect button.
 * Clicks are routed to abstract hooks that subclasses implement. The connect label is chosen at
 * construction from QuizdleUser's registration state, log out when registered and log in
 * otherwise, and it is not refreshed while the dialog is open.
 */
package com.zenralin.askedia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.zenralin.askedia.models.QuizdleUser;
import com.zenralin.askediafree.R;

public abstract class MoreDialog extends Dialog implements View.OnClickListener {

    private Button btn_search;
    private Button btn_connect;

    public MoreDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_more);

        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        btn_search = (Button) findViewById(R.id.btn_search);
        btn_connect = (Button) findViewById(R.id.btn_connect);
        btn_search.setOnClickListener(this);
        btn_connect.setOnClickListener(this);

        btn_search.setText(context.getString(R.string.search));
        // These labels come from the com.lordelio R class, not from the app's own resources.
        btn_connect.setText(QuizdleUser.getInstance().isRegistered()
            ? context.getString(com.lordelio.R.string.log_out)
            : context.getString(com.lordelio.R.string.log_in));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                onButtonSearchClick();
                break;
            case R.id.btn_connect:
                onButtonConnectClick();
                break;
        }
    }

    /**
     * onClick never dismisses, so each subclass decides whether the dialog closes after its
     * action.
     */
    protected abstract void onButtonConnectClick();
    protected abstract void onButtonSearchClick();
}
