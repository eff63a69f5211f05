/*
 * Draws a stroked rectangle outline over its area as a touch marker. Callers store the rectangle
 * through setHaveTouch, and onDraw paints it with the current paint only while the touch flag is
 * set.
 */
package com.jalrorix.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class DrawingView extends View {

    /**
     * When false, onDraw draws nothing, and touchArea is only read while this is true.
     */
    private boolean haveTouch = false;
    private Rect touchArea;
    private Paint paint = new Paint();

    public  DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#48966E"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        haveTouch = false;
    }

    /**
     * The color string must be one Color.parseColor accepts, such as "#48966E"; otherwise
     * parseColor throws IllegalArgumentException.
     */
    public DrawingView(Context context, AttributeSet attrs, String color, int stroke) {
        super(context, attrs);
        paint.setColor(Color.parseColor(color));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        haveTouch = false;
    }

    public void setHaveTouch(boolean val, Rect rect) {
        this.haveTouch = val;
        this.touchArea = rect;
    }

    /**
     * Replaces the paint and also sets the flag, so the next draw outlines whatever rectangle
     * setHaveTouch last stored.
     */
    public void setParams(String color, int stroke) {
        paint = new Paint();
        paint.setColor(Color.parseColor(color));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        haveTouch = true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (haveTouch)
            canvas.drawRect(touchArea.left, touchArea.top, touchArea.right,
                    touchArea.bottom, paint);
    }
}
