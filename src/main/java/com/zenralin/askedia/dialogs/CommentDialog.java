/*
 * Shows one Comment with its rate, text, author and formatted date, and lets the user toggle a
 * rating and a flag on it. The constructor casts the context to two listener interfaces, so the
 * host must implement both ComponentsListener and KeyValObjListener or construction throws
 * ClassCastException. On open, SetActionsOnComment fetches whether the user already rated or
 * flagged the comment and keeps those values as a baseline. Toggles only change the Comment
 * locally. Leaving through the back button, a cancel or the author button sends the counters and
 * states only if either state differs from the baseline, and a network failure reverts the local
 * toggles.
 */
package com.zenralin.askedia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lannotro.debug.OALog;
import com.lannotro.exception.IdentificationException;
import com.lannotro.network.OAHttpRequest;
import com.lannotro.time.OADate;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.Comment;
import com.zenralin.askediafree.R;
import com.zenralin.network.MyUserAuthHttpParams;
import com.zenralin.network.async.AsyncProcess;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentDialog extends Dialog implements View.OnClickListener {

    private final String TAG = getClass().getName();
    private Context context;
    private Listeners.ComponentsListener callback;
    private Listeners.KeyValObjListener keyval_callback;
    private Comment comment;
    private TextView tv_rate;
    private TextView tv_comment;
    private TextView tv_date;
    private Button btn_name;
    private Button btn_rate;
    private Button btn_flag;
    private Button btn_back;
    /**
     * Both baselines stay false until the fetch in SetActionsOnComment succeeds; if it fails, they
     * remain false.
     */
    private boolean old_is_rated;
    private boolean old_is_flagged;

    public CommentDialog(Context context, Comment comment) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.xml_dial_comment);
        final WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(lp);
        this.context = context;
        callback = (Listeners.ComponentsListener) context;
        keyval_callback = (Listeners.KeyValObjListener) context;
        this.comment = comment;
        tv_rate = (TextView) findViewById(R.id.tv_rate);
        tv_comment = (TextView) findViewById(R.id.tv_comment);
        tv_date = (TextView) findViewById(R.id.tv_date);
        btn_name = (Button) findViewById(R.id.btn_name);
        btn_rate = (Button) findViewById(R.id.btn_rate);
        btn_flag = (Button) findViewById(R.id.btn_flag);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_name.setOnClickListener(this);
        btn_rate.setOnClickListener(this);
        btn_flag.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        // A cancel, such as the back key, goes through onButtonBack as well, so pending toggles
        // are still sent.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) { onButtonBack(); }
        });
        tv_rate.setText(String.valueOf(comment.getRate()));
        tv_comment.setText(comment.getText());
        btn_name.setText(comment.getPostedBy());
        tv_date.setText(OADate.returnFormatedDate(comment.getDate()));

        // The fetch is asynchronous, so the buttons show their layout defaults until it completes,
        // and its result overwrites the comment's rated and flagged states when it arrives.
        SetActionsOnComment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_name:
                // The author name goes to the host, and the dialog then closes through
                // onButtonBack so pending changes are not lost.
                keyval_callback.onKeyValObjListener(Enums.Components.QUEST_SC_DIAL_COMMENT_ON_BUTTON_POSTED_BY, comment.getPostedBy());
                onButtonBack();
                break;
            case R.id.btn_rate:
                // The order matters: incrementRate receives the state after the flip, and the
                // label is then redrawn from getRate.
                comment.setIsRated(!comment.getIsRated());
                comment.incrementRate(comment.getIsRated());
                tv_rate.setText(String.valueOf(comment.getRate()));
                btn_rate.setBackgroundResource(comment.getIsRated() ? R.drawable.arrow_up_pressed : R.drawable.arrow_up);
                Toast.makeText(context, comment.getIsRated() ? R.string.dial_comment_rate : R.string.dial_comment_derate, Toast.LENGTH_SHORT).show();
                OALog.i(TAG, "onClick", "ON BUTTON RATE CLICK:\nis rated = " + comment.getIsRated() + "\nrate(s) = " + comment.getRate());
                break;
            case R.id.btn_flag:
                // The flag follows the same flip-then-increment order as the rate, but no counter
                // is shown for it.
                comment.setIsFlagged(!comment.getIsFlagged());
                comment.incrementFlag(comment.getIsFlagged());
                btn_flag.setBackgroundResource(comment.getIsFlagged() ? R.drawable.icon_flagged : R.drawable.icon_flag3);
                Toast.makeText(context, comment.getIsFlagged() ? R.string.dial_comment_flag : R.string.dial_comment_deflag, Toast.LENGTH_SHORT).show();
                OALog.i(TAG, "onClick", "ON BUTTON FLAG CLICK:\nis flagged = " + comment.getIsFlagged() + "\nflag = " + comment.getFlag());
                break;
            case R.id.btn_back:
                onButtonBack();
        }
    }

    private void onButtonBack() {
        // Example: with a baseline of not rated, rating and then unrating returns to the baseline,
        // so no request is sent.
        if (old_is_rated != comment.getIsRated() || old_is_flagged != comment.getIsFlagged()) {
            new AsyncProcess(context, true) {
                @Override
                public void doWork() throws IOException, URISyntaxException, JSONException, IdentificationException {
                    // The first request sends the counters and the second sends the per-user
                    // states as "1" or "0". If the first throws, the second is never sent.
                    OAHttpRequest.JSONPost("https://app-server.example/android_app_server/script_v126/increment_comment_components.php", new MyUserAuthHttpParams()
                        .add("comment_id", comment.getId())
                        .add("comment_rate", comment.getRate())
                        .add("comment_flag", comment.getFlag()));
                    OAHttpRequest.JSONPost("https://app-server.example/android_app_server/script_v126/update_on_comment_actions.php", new MyUserAuthHttpParams()
                        .add("comment_id", comment.getId())
                        .add("is_rated", comment.getIsRated() ? "1" : "0")
                        .add("is_flagged", comment.getIsFlagged() ? "1" : "0"));
                }
                @Override
                public void onSucceed() {
                    Toast.makeText(context, R.string.dial_comment_success, Toast.LENGTH_SHORT).show();
                    callback.onComponentsListener(Enums.Components.ON_DIAL_COMMENT_BACK);
                }
                @Override
                public void onIOFail() {
                    // Only a state that changed is reverted. It is set back to the baseline, and
                    // increment is called with that value, the opposite direction from the click.
                    if (old_is_rated != comment.getIsRated()) { comment.setIsRated(old_is_rated); comment.incrementRate(old_is_rated); }
                    if (old_is_flagged != comment.getIsFlagged()) { comment.setIsFlagged(old_is_flagged); comment.incrementFlag(old_is_flagged); }
                    Toast.makeText(context, R.string.dial_comment_fail, Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onIdentificationFail() { callback.onComponentsListener(Enums.Components.ON_TOKEN_EXPIRES); }
            }.execute();
        }
        // The dialog closes at once whether or not a request was started; the callbacks use the
        // saved context.
        dismiss();
    }

    public void SetActionsOnComment() {
        new AsyncProcess(context, false) {
            @Override
            public void doWork() throws IOException, URISyntaxException, JSONException, IdentificationException {
                JSONObject obj = OAHttpRequest.JSONPost("https://app-server.example/android_app_server/script_v126/get_comment_actions.php", new MyUserAuthHttpParams()
                    .add("comment_id", comment.getId()));
                // getBoolean throws JSONException if the key is missing or not a boolean, so the
                // baseline below is then not updated.
                comment.setIsRated(obj.getBoolean("is_rated"));
                comment.setIsFlagged(obj.getBoolean("is_flagged"));
            }
            @Override
            public void onSucceed() {
                btn_rate.setBackgroundResource(comment.getIsRated() ? R.drawable.arrow_up_pressed : R.drawable.arrow_up);
                btn_flag.setBackgroundResource(comment.getIsFlagged() ? R.drawable.icon_flagged : R.drawable.icon_flag3);
                // The baseline is recorded only here, after a successful fetch, so later
                // comparisons are made against server values.
                old_is_rated = comment.getIsRated();
                old_is_flagged = comment.getIsFlagged();
            }
            @Override
            public void onIOFail() { Toast.makeText(context, R.string.no_web_connexion, Toast.LENGTH_SHORT).show(); }
            @Override
            public void onIdentificationFail() { callback.onComponentsListener(Enums.Components.ON_TOKEN_EXPIRES); }
        }.execute();
    }

}
