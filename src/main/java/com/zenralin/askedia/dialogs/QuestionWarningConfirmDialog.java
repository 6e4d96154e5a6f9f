/*
 * A confirmation dialog built on TwoButtonsDialog. The left button reports
 * ON_DIAL_WARN_QUESTION_CONFIRM with the stored warn value to the listener and then closes; the
 * right button only closes.
 */
package com.zenralin.askedia.dialogs;

import android.content.Context;

import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.interfaces.Listeners;

public class QuestionWarningConfirmDialog extends TwoButtonsDialog {

    private Listeners.KeyValObjListener callback;
    private int warn;

    public QuestionWarningConfirmDialog(Context context, Listeners.KeyValObjListener callback, int msg, int warn) {
        super(context, msg);
        this.callback = callback;
        this.warn = warn;
    }
    public void onLeftButtonClick() {
        callback.onKeyValObjListener(Enums.Components.ON_DIAL_WARN_QUESTION_CONFIRM, warn);
        dismiss();
    }
    public void onRightButtonClick() { dismiss(); }

}
