/*
 * Lets the current user change their password. Validate runs four checks in order and the first
 * one that fails shows a toast and leaves the dialog open. The checks are: all three fields are
 * filled, the md5 of the old password matches the hash stored in QuizdleUser, the new password has
 * at least 6 characters, and the confirmation matches. When all pass, an AsyncProcess posts the
 * hashed new password with the user's id and token, then stores the hash locally and saves the
 * preferences. The dialog closes right away, without waiting for the result.
 */
package com.zenralin.askedia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lannotro.exception.IdentificationException;
import com.lannotro.network.OAHttpRequest;
import com.lannotro.security.OASecurity;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.QuizdleUser;
import com.zenralin.askediafree.R;
import com.zenralin.network.MyUserAuthHttpParams;
import com.zenralin.network.async.AsyncProcess;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public class ChangePassDialog extends Dialog implements android.view.View.OnClickListener {

    private QuizdleUser user;
    private Button btn_validate;
    private Button btn_cancel;
    private EditText et_old_pass;
    private EditText et_new_pass;
    private EditText et_confirm;
    private Context context;
    private Listeners.ComponentsListener callback;

    public ChangePassDialog(Context context, Listeners.ComponentsListener callback) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.xml_change_pass);
        this.context = context;
        this.callback = callback;
        // The user singleton is taken once at construction; its stored password is read when
        // validate is pressed.
        user = QuizdleUser.getInstance();
        btn_validate = (Button) findViewById(R.id.dialpass_validate);
        btn_cancel = (Button) findViewById(R.id.dialpass_cancel);
        et_old_pass = (EditText) findViewById(R.id.dialpass_old);
        et_new_pass = (EditText) findViewById(R.id.dialpass_new);
        et_confirm = (EditText) findViewById(R.id.dialpass_confirm);
        btn_validate.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.dialpass_validate:
                final String old_pass = et_old_pass.getText().toString();
                final String new_pass = et_new_pass.getText().toString();
                String confirm = et_confirm.getText().toString();
                // The old password is hashed with the same salt argument used for the new one
                // below, so the stored value and the value typed here stay comparable.
                String md5_pass = OASecurity.md5(old_pass, "MD5_SALT_PLACEHOLDER");
                // Example: old "abc" with an empty new field gives the empty-field toast, and no
                // further check runs.
                if (old_pass.length() == 0 || new_pass.length() == 0 || confirm.length() == 0) { Toast.makeText(context, R.string.dial_pass_empty_field, Toast.LENGTH_SHORT).show(); }
                else
                    if (!md5_pass.equals(user.getPassword())) { Toast.makeText(context, R.string.dial_pass_old_pass_error, Toast.LENGTH_SHORT).show(); }
                    else
                    if (new_pass.length() < 6) { Toast.makeText(context, R.string.pass_min_char, Toast.LENGTH_SHORT).show(); }
                    else
                    if (!new_pass.equals(confirm)) { Toast.makeText(context, R.string.dial_pass_confirm_error, Toast.LENGTH_SHORT).show(); }
                    // Everything is set, send request and dismiss the dialog
                    else {
                        new AsyncProcess(context, true) {
                            @Override
                            public void doWork() throws IOException, URISyntaxException, JSONException, IdentificationException {
                                OAHttpRequest.JSONPost("https://app-server.example/android_app_server/script_v126/update_user_pass.php", new MyUserAuthHttpParams()
                                    .add("my_id", user.getId())
                                    .add("token", user.getToken())
                                    .add("password", OASecurity.md5(new_pass, "MD5_SALT_PLACEHOLDER")));
                                // The local hash changes only after the post returns without
                                // throwing, so a failed request leaves the old password valid for
                                // the next check.
                                user.setPassword(OASecurity.md5(new_pass, "MD5_SALT_PLACEHOLDER"));
                                user.saveMyPrefs(context);
                            }
                            @Override
                            public void onSucceed() { Toast.makeText(context, R.string.dial_pass_success, Toast.LENGTH_SHORT).show(); }
                            @Override
                            public void onIOFail() { Toast.makeText(context, R.string.no_web_connexion, Toast.LENGTH_SHORT).show(); }
                            @Override
                            public void onIdentificationFail() { callback.onComponentsListener(Enums.Components.ON_TOKEN_EXPIRES); }
                        }.execute();
                        // This runs right after execute, so the success or failure toasts appear
                        // after the dialog is gone; they use the saved context.
                        dismiss();
                    }
                break;
            case R.id.dialpass_cancel:
                dismiss();
                break;
        }
    }

}
