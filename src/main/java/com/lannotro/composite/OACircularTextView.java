/*
 * Draws the view's text along a circle centred in the canvas clip bounds instead of in normal
 * lines. Callers set the radius, path direction, paint and rotation. Each onDraw rebuilds the
 * circle path, rotates the canvas about that centre, draws the text and restores the canvas. It
 * then invalidates the view, which asks for another draw.
 */
package com.lannotro.composite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

//-------------------------------------------------------------------------
public class OACircularTextView extends TextView
{
    private Path path;
    private float radius;
    private float canvas_rot;
    private Path.Direction direction;
    private Paint paint;

    public OACircularTextView(Context context)
    {
        super(context);
        init();
    }


    public OACircularTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public OACircularTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        path        = new Path();
        // A radius of 0 gives a circle with no length until setRadius is called.
        radius      = 0;
        canvas_rot  = 0;
        direction   = Path.Direction.CW;
        paint       =   null;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        Rect r = canvas.getClipBounds();
        path.reset();
        path.addCircle(r.centerX(), r.centerY(), radius, direction);
        canvas.save();
        // The modulo keeps the angle within one turn, e.g. a stored 450 rotates by 90 degrees.
        canvas.rotate(canvas_rot % 360, r.centerX(), r.centerY());
        canvas.drawTextOnPath(getText().toString(), path, 0, 0, paint);
        canvas.restore();
        invalidate();
    }

    public void setPaint(Paint paint)
    {
        this.paint = paint;
    }

    public void setDirection(Path.Direction direction)
    {
        this.direction = direction;
    }

    public void rotateCanvas(float deg)
    {
        this.canvas_rot += deg;
        // Java's % keeps the sign, so the sum stays between -360 and 360, e.g. 350 + 20 = 370
        // becomes 10, and -370 becomes -10.
        this.canvas_rot %= 360;
    }


    public void setCanvasRotation(float deg)
    {
        this.canvas_rot = deg;
    }

    public void setRadius(float radius)
    {
        this.radius = radius;
    }


}
//-------------------------------------------------------------------------
