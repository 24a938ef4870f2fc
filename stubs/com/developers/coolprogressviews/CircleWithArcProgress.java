package com.developers.coolprogressviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Replacement for the unserved coolprogressviews library: only the members this app calls. A
 * faint circle with an arc turning round it once a second while the view is drawn.
 */
public class CircleWithArcProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleWithArcProgress(Context context) {
        this(context, null);
    }

    public CircleWithArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        float right = getWidth() - inset, bottom = getHeight() - inset;
        paint.setColor(0x40FFFFFF);
        canvas.drawOval(inset, inset, right, bottom, paint);
        paint.setColor(Color.WHITE);
        canvas.drawArc(inset, inset, right, bottom, SystemClock.uptimeMillis() % 1000 * 0.36f, 90, false, paint);
        postInvalidateOnAnimation();
    }
}
