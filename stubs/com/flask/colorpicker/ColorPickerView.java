/*
 * Dot colours come only from ring and dot index, and a touch maps back by rounding its distance to
 * a ring (clamped to the outer ring) and its angle to a dot, so any pick is a drawn dot at full
 * brightness; with density 10, ring 3 holds (int)(6π) = 18 dots.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Replacement for the unserved QuadFlask colorpicker library: only the members this app calls.
 * A "flower" wheel: rings of colour dots, hue around the ring, saturation growing outwards, full
 * brightness. Touching picks the nearest dot; a ring marks the selected colour.
 */
public class ColorPickerView extends View {

    /**
     * Only FLOWER exists in this stub, unlike the library, which also offers CIRCLE.
     */
    public enum WHEEL_TYPE {
        FLOWER
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int density = 10;
    private int selectedColor = Color.WHITE;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Number of rings, the centre dot included. */
    public void setDensity(int density) {
        this.density = density;
        invalidate();
    }

    public void setInitialColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int side = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            side = Math.min(side, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(side, side);
    }

    /** Distance between rings. */
    private float step() {
        return Math.min(getWidth(), getHeight()) / 2f / density;
    }

    /** Number of dots on ring i. */
    private int dots(int ring) {
        return Math.max(1, (int) (2 * Math.PI * ring));
    }

    private int color(int ring, int dot) {
        return Color.HSVToColor(new float[]{360f * dot / dots(ring), ring / (density - 1f), 1f});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = step(), cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        for (int ring = 0; ring < density; ring++) {
            for (int dot = 0; dot < dots(ring); dot++) {
                double a = 2 * Math.PI * dot / dots(ring);
                paint.setColor(color(ring, dot));
                canvas.drawCircle(cx + (float) (ring * step * Math.cos(a)), cy + (float) (ring * step * Math.sin(a)), step * 0.4f, paint);
            }
        }
        // The marker sits where the selected colour's hue and saturation are.
        float[] hsv = new float[3];
        Color.colorToHSV(selectedColor, hsv);
        double a = Math.toRadians(hsv[0]);
        float r = hsv[1] * (density - 1) * step;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(step * 0.12f);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)), step * 0.5f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - getWidth() / 2f, y = event.getY() - getHeight() / 2f;
        int ring = Math.min(density - 1, Math.round((float) Math.hypot(x, y) / step()));
        double a = (Math.atan2(y, x) + 2 * Math.PI) % (2 * Math.PI);
        int dot = (int) Math.round(a / (2 * Math.PI) * dots(ring)) % dots(ring);
        selectedColor = color(ring, dot);
        if (listener != null) listener.onColorSelected(selectedColor);
        invalidate();
        return true;
    }
}
