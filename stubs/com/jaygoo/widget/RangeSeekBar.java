/*
 * Stand-in for the RangeSeekBar library (JitPack only, not served): a bar with two thumbs that
 * pick a range between a minimum and a maximum. It is drawn plainly (a track, the chosen span and
 * two round thumbs); dragging moves the nearer thumb, and every change is told to the listener.
 */
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    private static final int THUMB_RADIUS = 24;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // The pool screen's age range; its layout sets no range of its own.
    private float minValue = 18;
    private float maxValue = 60;
    private float leftValue = 18;
    private float rightValue = 60;
    private boolean draggingLeft;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight(THUMB_RADIUS * 3);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Any bounds are accepted, unlike the library, which throws IllegalArgumentException unless
     * max is greater than min.
     */
    public void setRange(float min, float max) {
        minValue = min;
        maxValue = max;
        setProgress(leftValue, rightValue);
    }

    /** Both values are kept inside the range, the left one never above the right one. */
    public void setProgress(float left, float right) {
        update(left, right, false);
    }

    public float getLeftValue() {
        return leftValue;
    }

    public float getRightValue() {
        return rightValue;
    }

    private void update(float left, float right, boolean fromUser) {
        rightValue = Math.max(minValue, Math.min(maxValue, right));
        leftValue = Math.max(minValue, Math.min(rightValue, left));
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftValue, rightValue, fromUser);
        }
    }

    private float xOf(float value) {
        float width = getWidth() - 2 * THUMB_RADIUS;
        return THUMB_RADIUS + width * (value - minValue) / (maxValue - minValue);
    }

    private float valueOf(float x) {
        float width = Math.max(1, getWidth() - 2 * THUMB_RADIUS);
        return minValue + (x - THUMB_RADIUS) / width * (maxValue - minValue);
    }

    /** As wide as it is given, as high as the thumbs need. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(8);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(THUMB_RADIUS, y, getWidth() - THUMB_RADIUS, y, paint);
        paint.setColor(Color.rgb(0x8E, 0x5C, 0xE0));
        canvas.drawLine(xOf(leftValue), y, xOf(rightValue), y, paint);
        canvas.drawCircle(xOf(leftValue), y, THUMB_RADIUS, paint);
        canvas.drawCircle(xOf(rightValue), y, THUMB_RADIUS, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = valueOf(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                draggingLeft = Math.abs(value - leftValue) < Math.abs(value - rightValue);
                if (listener != null) {
                    listener.onStartTrackingTouch(this, draggingLeft);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggingLeft) {
                    update(value, rightValue, true);
                } else {
                    update(leftValue, value, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this, draggingLeft);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
