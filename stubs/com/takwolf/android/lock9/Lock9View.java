package com.takwolf.android.lock9;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the unserved lock9view library: only the members this app calls. A 3x3
 * pattern pad, nodes numbered 1 to 9 row by row. The finger draws a line through the nodes it
 * touches; the finished path stays drawn until cleanPattern().
 */
public class Lock9View extends View {

    /** Gets the node numbers in the order they were joined. */
    public interface GestureCallback {
        void onNodeConnected(int[] numbers);

        void onGestureFinished(int[] numbers);
    }

    private final List<Integer> nodes = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable nodeOn;
    private Drawable nodeOff;
    private int lineColor = Color.BLACK;
    private int errorColor = Color.RED;
    private GestureCallback callback;
    private float touchX, touchY;
    private boolean touching;

    public Lock9View(Context context) {
        this(context, null);
    }

    public Lock9View(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = getResources().getDisplayMetrics().density;
        GradientDrawable off = new GradientDrawable();
        off.setShape(GradientDrawable.OVAL);
        off.setStroke((int) (2 * dp), Color.GRAY);
        GradientDrawable on = new GradientDrawable();
        on.setShape(GradientDrawable.OVAL);
        on.setColor(Color.GRAY);
        nodeOff = off;
        nodeOn = on;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(4 * dp);
        linePaint.setColor(lineColor);
    }

    public void setGestureCallback(GestureCallback callback) {
        this.callback = callback;
    }

    /** A null drawable (an unreadable image) keeps the current one. */
    public void setNodeOn(Drawable drawable) {
        if (drawable != null) nodeOn = drawable;
        invalidate();
    }

    public void setNodeOff(Drawable drawable) {
        if (drawable != null) nodeOff = drawable;
        invalidate();
    }

    /** Sets the line colour from a "#RRGGBB" or "#AARRGGBB" string; it is also what cleanPattern goes back to. */
    public void setLineColor(String color) {
        lineColor = Color.parseColor(color);
        linePaint.setColor(lineColor);
        invalidate();
    }

    /** Sets the line colour and the colour that setLineColorError shows. */
    public void initColor(int line, int error) {
        lineColor = line;
        errorColor = error;
        linePaint.setColor(line);
        invalidate();
    }

    /** Draws the current path in the error colour until cleanPattern. */
    public void setLineColorError() {
        linePaint.setColor(errorColor);
        invalidate();
    }

    /** Clears the drawn path and restores the line colour. */
    public void cleanPattern() {
        nodes.clear();
        linePaint.setColor(lineColor);
        invalidate();
    }

    private float cell() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    /** Centre x (i 0) or y (i 1) of node n (0 to 8). */
    private float center(int n, int i) {
        float cell = cell();
        float start = ((i == 0 ? getWidth() : getHeight()) - 3 * cell) / 2;
        return start + cell * ((i == 0 ? n % 3 : n / 3) + 0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps the pager the lock sits in from taking the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                cleanPattern();
                touching = true;
                // falls through: the first touch may already be on a node
            case MotionEvent.ACTION_MOVE:
                float r = cell() * 0.35f;
                for (int n = 0; n < 9; n++) {
                    if (!nodes.contains(n + 1) && Math.hypot(touchX - center(n, 0), touchY - center(n, 1)) < r) {
                        nodes.add(n + 1);
                        if (callback != null) callback.onNodeConnected(numbers());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (callback != null) callback.onGestureFinished(numbers());
                break;
        }
        invalidate();
        return true;
    }

    private int[] numbers() {
        int[] result = new int[nodes.size()];
        for (int i = 0; i < result.length; i++) result[i] = nodes.get(i);
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 1; i < nodes.size(); i++) {
            int a = nodes.get(i - 1) - 1, b = nodes.get(i) - 1;
            canvas.drawLine(center(a, 0), center(a, 1), center(b, 0), center(b, 1), linePaint);
        }
        if (touching && !nodes.isEmpty()) {
            int last = nodes.get(nodes.size() - 1) - 1;
            canvas.drawLine(center(last, 0), center(last, 1), touchX, touchY, linePaint);
        }
        int half = (int) (cell() * 0.3f);
        for (int n = 0; n < 9; n++) {
            Drawable d = nodes.contains(n + 1) ? nodeOn : nodeOff;
            int x = (int) center(n, 0), y = (int) center(n, 1);
            d.setBounds(x - half, y - half, x + half, y + half);
            d.draw(canvas);
        }
    }
}
