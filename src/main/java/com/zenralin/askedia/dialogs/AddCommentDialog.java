/*
 * Shows a dialog with a title and a multiline field where the user adds a comment to a Question,
 * capped at 200 characters. Validate checks that the trimmed text is not empty. It then runs an
 * AsyncProcess that posts the comment with the current user's login and the question's poster and
 * id. If the question had no comment yet, a second request marks it and the local Question flag is
 * set. Success notifies the listener and closes the dialog, an expired session is reported through
 * the same listener, and Cancel only closes.
 */
package com.zenralin.askedia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lannotro.exception.IdentificationException;
import com.lannotro.network.OAHttpRequest;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.Question;
import com.zenralin.askedia.models.QuizdleUser;
import com.zenralin.askediafree.R;
import com.zenralin.network.MyUserAuthHttpParams;
import com.zenralin.network.async.AsyncProcess;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public class AddCommentDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView tv_title;
    private EditText et_text;
    private Button btn_validate;
    private Button btn_cancel;
    private Listeners.ComponentsListener callback;
    private Question question;

    public AddCommentDialog(Context c, Listeners.ComponentsListener callback, Question question) {
        super(c);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.xml_edit_multiline);
        this.context = c;
        this.callback = callback;
        this.question = question;
        tv_title = (TextView) findViewById(R.id.edit_tv_title);
        et_text = (EditText) findViewById(R.id.edit_et_field);
        btn_validate = (Button) findViewById(R.id.edit_btn_validate);
        btn_cancel = (Button) findViewById(R.id.edit_btn_cancel);
        tv_title.setText(R.string.quest_sc_add_comment);
        // The hint and the LengthFilter below both use 200, so change them together or the hint
        // will state the wrong limit.
        et_text.setHint("(" + 200 + " " + context.getString(R.string.characters) + " max)");
        InputFilter[] filter_array = new InputFilter[1];
        // The filter stops typing or pasting past 200 characters, so this dialog never sends
        // longer text.
        filter_array[0] = new InputFilter.LengthFilter(200);
        et_text.setFilters(filter_array);
        btn_validate.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.edit_btn_validate:
                // Trimming makes whitespace-only input count as empty, so it is rejected before
                // any request is made.
                final String commentary = et_text.getText().toString().trim();
                if (commentary.length() == 0) { Toast.makeText(context, R.string.dial_comment_empty, Toast.LENGTH_SHORT).show(); }
                else {
                    new AsyncProcess(context, true) {
                        @Override
                        public void doWork() throws IOException, URISyntaxException, JSONException, IdentificationException {
                            // Record comment
                            OAHttpRequest.JSONPost("https://app-server.example/android_app_server/script_v126/insert_comment.php", new MyUserAuthHttpParams()
                                .add("src_username", QuizdleUser.getInstance().getLogin())
                                .add("dest_username", question.getPoster())
                                .add("question_id", question.getId())
                                .add("commentary", commentary));
                            // If the question has no comment yet, mark it as commented
                            if (! question.hasComment()) {
                                // This runs only if the insert request returned without throwing.
                                // If this request throws, the local flag is not set, and the next
                                // comment will send the marking request again.
                                OAHttpRequest.JSONPost("https://app-server.example/android_app_server/script_v126/set_has_comment.php", new MyUserAuthHttpParams()
                                    .add("question_id", question.getId()));
                                question.setHasComment(true);
                            }
                        }
                        @Override
                        public void onSucceed() {
                            // The listener hears of the new comment before the dialog is
                            // dismissed.
                            callback.onComponentsListener(Enums.Components.QUEST_SC_DIAL_ADD_COMMENT_VALIDATION);
                            Toast.makeText(context, R.string.dial_add_comment_success, Toast.LENGTH_SHORT).show();
                            AddCommentDialog.this.dismiss();
                        }
                        @Override
                        public void onIOFail() {
                            // On a network failure the dialog stays open with the text intact, so
                            // the user can press validate again.
                            Toast.makeText(context, R.string.no_web_connexion, Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void onIdentificationFail() {
                            Toast.makeText(context, R.string.session_expires, Toast.LENGTH_SHORT).show();
                            // The dialog is not dismissed here; the listener decides how to handle
                            // the expired token.
                            callback.onComponentsListener(Enums.Components.ON_TOKEN_EXPIRES);
                        }
                    }.execute();
                }
                break;
            case R.id.edit_btn_cancel:
                dismiss();
        }
    }
}
