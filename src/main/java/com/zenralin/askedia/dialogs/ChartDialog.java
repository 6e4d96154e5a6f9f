/*
 * Shows a text chart built by Utils.BuildChartText from the context, with a back button that
 * closes the dialog.
 */
package com.zenralin.askedia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenralin.askedia.utils.Utils;
import com.zenralin.askediafree.R;

public class ChartDialog extends Dialog implements android.view.View.OnClickListener {

    private final String TAG = getClass().getName();
    private TextView tv_chart;
    private Button btn_back;

    public ChartDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.xml_dial_chart);
        tv_chart = (TextView) findViewById(R.id.tv_chart);
        btn_back = (Button) findViewById(R.id.btn_back);
        // The text is built once, at construction, so the chart reflects the data as it was when
        // the dialog was created.
        tv_chart.setText(Utils.BuildChartText(context));
        btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                dismiss();
                break;
        }
    }
}
