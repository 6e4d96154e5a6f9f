/*
 * Lets a GridView grow to the height of all its rows instead of scrolling inside its own bounds.
 * setExpanded stores the mode and asks for a new layout, and onMeasure then passes a height spec
 * that only caps the height at the largest value a MeasureSpec can carry.
 */
package com.lannotro.composite;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

//-------------------------------------------------------------------------
/**
 * A GridView that, once expanded, measures to the full height of all its rows instead of
 * scrolling, so that it can sit inside a ScrollView.
 */
public class OAExpandableGridView extends GridView
{
    /**
     * False by default, so the grid measures as a plain GridView until setExpanded(true) is
     * called.
     */
    private boolean expanded;

    public OAExpandableGridView(Context context)
    {
        super(context);
    }

    public OAExpandableGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public OAExpandableGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
        // Without this, the new mode would only take effect at the next layout that something else
        // triggers.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (expanded)
        {
            // AT_MOST with the largest size a MeasureSpec can carry lets the grid take the
            // height of every row.
            int full_height_spec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
            // Only the height spec is replaced; the width from the parent is kept as it was.
            super.onMeasure(widthMeasureSpec, full_height_spec);
        }
        else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
//-------------------------------------------------------------------------
