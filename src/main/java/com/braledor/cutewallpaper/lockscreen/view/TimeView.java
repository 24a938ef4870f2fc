package com.braledor.cutewallpaper.lockscreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Analog clock: a face with a border, 60 scale marks, the numbers 1 to 12 and hour, minute and
 * second hands. It shows the time given to setTime and, once started, moves on each second.
 */
public class TimeView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int hour, minute, second;
    private int textColor = Color.RED;
    private int secondPointerColor = Color.RED;
    private int minScaleColor = Color.BLACK;
    private int hourPointerColor = Color.BLACK;
    private int circleBackground = Color.TRANSPARENT;
    private int borderColor = Color.parseColor("#cccccc");
    private int colorScale = Color.BLACK;

    /**
     * Adds one second, carrying into the minutes and hours, and runs again a second later.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (++second == 60) {
                second = 0;
                if (++minute == 60) {
                    minute = 0;
                    hour = (hour + 1) % 24;
                }
            }
            invalidate();
            handler.postDelayed(this, 1000);
        }
    };

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * h is 0 to 23, m and s 0 to 59.
     */
    public void setTime(int h, int m, int s) {
        hour = h;
        minute = m;
        second = s;
        invalidate();
    }

    /**
     * Starting again does not add a second ticker.
     */
    public void start() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    /** Colour of the numbers. */
    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setSecondPointerColor(int color) {
        secondPointerColor = color;
        invalidate();
    }

    /** Colour of the minute hand. */
    public void setMinScaleColor(int color) {
        minScaleColor = color;
        invalidate();
    }

    public void setHourPointerColor(int color) {
        hourPointerColor = color;
        invalidate();
    }

    /** Fill of the clock face. */
    public void setCircleBackground(int color) {
        circleBackground = color;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    /** Colour of the 60 scale marks. */
    public void setColorScale(int color) {
        colorScale = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy) * 0.95f;
        float border = r / 30;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(circleBackground);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(border);
        paint.setColor(borderColor);
        canvas.drawCircle(cx, cy, r - border / 2, paint);

        // Scale marks: longer and thicker at each hour.
        paint.setColor(colorScale);
        float outer = r - border * 2;
        for (int i = 0; i < 60; i++) {
            boolean isHour = i % 5 == 0;
            paint.setStrokeWidth(isHour ? border : border / 2);
            canvas.save();
            canvas.rotate(i * 6, cx, cy);
            canvas.drawLine(cx, cy - outer, cx, cy - outer + (isHour ? r / 10 : r / 20), paint);
            canvas.restore();
        }

        // Numbers, on a circle inside the scale.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(r / 6);
        paint.setTextAlign(Paint.Align.CENTER);
        float numbers = r * 0.7f;
        for (int i = 1; i <= 12; i++) {
            double angle = Math.toRadians(i * 30);
            float x = cx + (float) Math.sin(angle) * numbers;
            float y = cy - (float) Math.cos(angle) * numbers - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(String.valueOf(i), x, y, paint);
        }

        paint.setStrokeCap(Paint.Cap.ROUND);
        drawHand(canvas, (hour % 12 + minute / 60f) * 30, r * 0.5f, border * 1.5f, hourPointerColor);
        drawHand(canvas, (minute + second / 60f) * 6, r * 0.7f, border, minScaleColor);
        drawHand(canvas, second * 6, r * 0.8f, border / 2, secondPointerColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, border, paint);
    }

    /**
     * Draws a hand from the centre, degrees clockwise from twelve o'clock.
     */
    private void drawHand(Canvas canvas, float degrees, float length, float width, int color) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        canvas.save();
        canvas.rotate(degrees, cx, cy);
        canvas.drawLine(cx, cy, cx, cy - length, paint);
        canvas.restore();
    }
}
