/*
 * Turns a Spinner into a multi-choice picker. setItems stores the names and the checked flags and
 * shows the summary. A click then opens a dialog bound to the same flags array, and each check
 * updates it in place. Closing the dialog by OK or by back goes through onCancel, which refreshes
 * the summary and hands the array to the listener. setItems must be called first; until then a
 * click acts as a plain Spinner.
 */
package com.lannotro.composite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

//-------------------------------------------------------------------------
/**
 * A Spinner that opens a multi-choice dialog. It shows the checked items' names, or allText when
 * all of them are checked, and reports the choice when the dialog closes.
 */
public class OAMultiChoiceSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener,
        DialogInterface.OnCancelListener
{
    public interface MultiSpinnerListener
    {
        /**
         * selected[i] tells whether items[i] is checked.
         */
        public void onItemsSelected(boolean[] selected);
    }

    private List<String> items;
    /**
     * One flag per item, in item order. The dialog and onClick write into this same array, so it
     * always holds the latest choice.
     */
    private boolean[] selected;
    private String all_text;
    private MultiSpinnerListener listener;

    public OAMultiChoiceSpinner(Context context)
    {
        super(context);
    }

    public OAMultiChoiceSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public OAMultiChoiceSpinner(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * @param items names to choose from
     * @param checked initial state of each item (copied); missing entries start checked
     * @param all_text text shown when every item is checked
     * @param listener told of the choice each time the dialog closes
     */
    public void setItems(List<String> items, boolean[] checked, String all_text, MultiSpinnerListener listener)
    {
        this.items = items;
        this.all_text = all_text;
        this.listener = listener;

        // For example, with three items and checked = {false}, this gives {false, true, true}.
        // With empty items the array is empty and the summary shows all_text.
        selected = new boolean[items.size()];
        for (int i = 0; i < selected.length; i++)
        {
            selected[i] = (checked == null || i >= checked.length) ? true : checked[i];
        }

        showSelection();
    }

    @Override
    public boolean performClick()
    {
        // Without items there is no dialog to build, so the normal Spinner behaviour is kept.
        if (items == null)
        {
            return super.performClick();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Passing selected makes the dialog open with the current state. Its clicks come back
        // through onClick below.
        builder.setMultiChoiceItems(items.toArray(new String[items.size()]), selected, this);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // OK cancels rather than dismisses, so that OK and back both reach onCancel and
                // report the choice the same way.
                dialog.cancel();
            }
        });
        builder.setOnCancelListener(this);
        builder.show();
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean is_checked)
    {
        // which is the item's position in items, the same index as in selected.
        selected[which] = is_checked;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // The listener gets the spinner's own array, not a copy, so later checks show through in
        // it.
        showSelection();
        if (listener != null)
        {
            listener.onItemsSelected(selected);
        }
    }

    /**
     * Shows the checked names, comma separated, or all_text when every item is checked.
     */
    private void showSelection()
    {
        StringBuilder sb = new StringBuilder();
        // It stays true when nothing is unchecked, which includes the case of no items at all.
        boolean all_checked = true;
        for (int i = 0; i < selected.length; i++)
        {
            if (selected[i])
            {
                if (sb.length() != 0)
                {
                    sb.append(", ");
                }
                sb.append(items.get(i));
            }
            else
            {
                all_checked = false;
            }
        }

        // The summary is shown as the single entry of a new adapter, so the Spinner's closed view
        // always displays it.
        String text = all_checked ? all_text : sb.toString();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, new String[] { text });
        setAdapter(adapter);
    }
}
//-------------------------------------------------------------------------
