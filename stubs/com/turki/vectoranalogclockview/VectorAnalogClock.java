package com.turki.vectoranalogclockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

/**
 * Replacement for the unserved vector analog clock library: only the members this app calls.
 * Draws a round face with hour marks and hour, minute and second hands at the current time,
 * redrawn each second while it is shown.
 */
public class VectorAnalogClock extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean initialized;

    public VectorAnalogClock(Context context) {
        super(context);
    }

    public VectorAnalogClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VectorAnalogClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VectorAnalogClock(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /** Sets up the plain face (white lines); the clock draws nothing before this. */
    public void initializeSimple() {
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        initialized = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!initialized) {
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.95f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r / 40);
        canvas.drawCircle(cx, cy, r, paint);
        for (int i = 0; i < 12; i++) {
            hand(canvas, cx, cy, i * 30, r * 0.85f, r * 0.95f, r / 40);
        }
        Calendar now = Calendar.getInstance();
        int s = now.get(Calendar.SECOND);
        float m = now.get(Calendar.MINUTE) + s / 60f;
        hand(canvas, cx, cy, (now.get(Calendar.HOUR) + m / 60) * 30, 0, r * 0.5f, r / 15);
        hand(canvas, cx, cy, m * 6, 0, r * 0.75f, r / 25);
        hand(canvas, cx, cy, s * 6, 0, r * 0.85f, r / 60);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, r / 20, paint);
        postInvalidateDelayed(1000 - now.get(Calendar.MILLISECOND));
    }

    /** Draws a line from radius from to radius to at angle degrees clockwise from 12. */
    private void hand(Canvas canvas, float cx, float cy, float degrees, float from, float to, float width) {
        double a = Math.toRadians(degrees);
        float sin = (float) Math.sin(a), cos = (float) -Math.cos(a);
        paint.setStrokeWidth(width);
        canvas.drawLine(cx + from * sin, cy + from * cos, cx + to * sin, cy + to * cos, paint);
    }
}
