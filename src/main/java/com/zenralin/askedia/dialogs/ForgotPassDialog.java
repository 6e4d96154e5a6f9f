/*
 * Asks for an email address and requests a password mail for it. Validate starts an AsyncProcess
 * that posts the trimmed email through oldJSONPost with the built post parameters. The dialog then
 * closes at once, so the result toasts appear through the context afterwards. Here an
 * IdentificationException is shown as a mail failure rather than as an expired session.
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
import com.zenralin.askediafree.R;
import com.zenralin.network.MyUserAuthHttpParams;
import com.zenralin.network.async.AsyncProcess;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public class ForgotPassDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private EditText et_mail;
    private Button btn_validate;
    private Button btn_cancel;

    public ForgotPassDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.xml_dial_pass_request);
        this.context = context;
        // The email field is looked up by the dialpass_old id in this layout.
        et_mail = (EditText) findViewById(R.id.dialpass_old);
        btn_validate = (Button) findViewById(R.id.dialpass_validate);
        btn_cancel = (Button) findViewById(R.id.dialpass_cancel);
        btn_validate.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialpass_validate:
                new AsyncProcess(context, true) {
                    @Override
                    public void doWork() throws IOException, URISyntaxException, JSONException, IdentificationException {
                        // The email is trimmed but never checked for emptiness, so an empty field
                        // is still sent.
                        OAHttpRequest.oldJSONPost("https://app-server.example/android_app_server/script_v126/mail_password.php", new MyUserAuthHttpParams()
                            .add("email", et_mail.getText().toString().trim()).buildPost());
                    }
                    @Override
                    public void onSucceed() {
                        Toast.makeText(context, R.string.dial_pass_mail_success, Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onIOFail() {
                        Toast.makeText(context, R.string.no_web_connexion, Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onIdentificationFail() {
                        // In this dialog an identification failure means the mail request was
                        // refused, so no session handling is triggered.
                        Toast.makeText(context, R.string.dial_pass_mail_fail, Toast.LENGTH_SHORT).show();
                    }
                }.execute();
                dismiss();
                break;
            case R.id.dialpass_cancel:
                dismiss();
                break;
        }
    }

}
