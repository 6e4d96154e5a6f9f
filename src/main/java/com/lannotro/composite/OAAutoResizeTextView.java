/*
 * Shrinks a TextView's text so that its wrapped text fits a box of a given pixel size. resizeText
 * works out the inner area and then steps the size down. At each step measureHeight reports how
 * tall a StaticLayout of the text would be at that size. measureHeight works on a copy of the
 * view's paint, so the view keeps its own size until the single setTextSize at the end.
 */
package com.lannotro.composite;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

//-------------------------------------------------------------------------
/**
 * A TextView whose text can be shrunk to fit a given box.
 */
public class OAAutoResizeTextView extends TextView
{
    /** The text is never made smaller than this, in sp */
    private static final float MIN_TEXT_SIZE_SP = 8;

    public OAAutoResizeTextView(Context context)
    {
        super(context);
    }

    public OAAutoResizeTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public OAAutoResizeTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Lowers the text size, one pixel at a time from the current size, until the wrapped text is
     * no higher than the box (paddings taken off), or until the minimum size is reached.
     * The size is never raised.
     *
     * @param width box width in pixels
     * @param height box height in pixels
     */
    public void resizeText(int width, int height)
    {
        CharSequence text = getText();
        int text_width = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int text_height = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // With no text or no room left after the paddings there is nothing to measure, and the
        // view's size stays as it is.
        if (text == null || text.length() == 0 || text_width <= 0 || text_height <= 0)
        {
            return;
        }

        // The floor is converted to pixels because getTextSize and the loop work in pixels: with a
        // scaledDensity of 2, 8 sp gives 16 px.
        float min_size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        float size = getTextSize();
        // Measuring changes this paint's size, so it is a copy and the view's own paint is not
        // touched.
        TextPaint paint = new TextPaint(getPaint());

        // Starting at 20 px with a 16 px floor, the loop tries 19, 18, 17 and 16. It stops at the
        // first size that fits, or at 16 even if the text is still too tall.
        while (size > min_size && measureHeight(text, paint, text_width, size) > text_height)
        {
            // The clamp keeps a fractional start from going under the floor: 16.5 px steps to 16,
            // not 15.5.
            size = Math.max(size - 1, min_size);
        }

        // When nothing shrank, the size is not set again, so no extra layout pass is started.
        if (size != getTextSize())
        {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * Returns the height in pixels of the text laid out at the given width and size. It uses the
     * view's own line spacing, so the measured height matches what the view will draw.
     */
    private int measureHeight(CharSequence text, TextPaint paint, int width, float size)
    {
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        return layout.getHeight();
    }
}
//-------------------------------------------------------------------------
