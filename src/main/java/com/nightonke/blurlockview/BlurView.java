package com.nightonke.blurlockview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Shows a blurred copy of another view: that view is drawn into a bitmap a quarter of this view's
 * size, box-blurred there and drawn back scaled up.
 */
public class BlurView extends View {
  private static final int SCALE = 4;
  private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
  private final int[] location = new int[2];
  private final int[] blurredLocation = new int[2];
  private View blurredView;
  private int blurRadius = 10;
  private Bitmap bitmap;

  public BlurView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * The view must lie under this one, not contain it. A change in it (e.g. an image that has
   * finished loading) redraws the blur on the next frame.
   */
  public void setBlurredView(View blurredView) {
    this.blurredView = blurredView;
    getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override public boolean onPreDraw() {
        if (BlurView.this.blurredView.isDirty()) {
          invalidate();
        }
        return true;
      }
    });
    invalidate();
  }

  /**
   * Radius in pixels of the small bitmap, so on screen about four times as many. 0 leaves only
   * the softening of the scaling.
   */
  public void setBlurRadius(int blurRadius) {
    this.blurRadius = blurRadius;
    invalidate();
  }

  @Override protected void onDraw(Canvas canvas) {
    int width = (getWidth() + SCALE - 1) / SCALE;
    int height = (getHeight() + SCALE - 1) / SCALE;
    if (blurredView == null || width == 0 || height == 0) {
      return;
    }
    if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
      bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
    bitmap.eraseColor(0);
    Canvas small = new Canvas(bitmap);
    small.scale(1f / SCALE, 1f / SCALE);
    getLocationInWindow(location);
    blurredView.getLocationInWindow(blurredLocation);
    small.translate(blurredLocation[0] - location[0], blurredLocation[1] - location[1]);
    blurredView.draw(small);

    int[] pixels = new int[width * height];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    blur(pixels, width, height, 1, width);
    blur(pixels, height, width, width, 1);
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

    canvas.save();
    canvas.scale(SCALE, SCALE);
    canvas.drawBitmap(bitmap, 0, 0, paint);
    canvas.restore();
  }

  /**
   * One box pass over count lines of length pixels each: step is the distance between pixels of
   * a line, stride the distance between lines (rows: 1, width; columns: width, 1).
   */
  private void blur(int[] pixels, int length, int count, int step, int stride) {
    int[] line = new int[length];
    for (int l = 0; l < count; l++) {
      for (int i = 0; i < length; i++) {
        line[i] = pixels[l * stride + i * step];
      }
      for (int i = 0; i < length; i++) {
        int from = Math.max(0, i - blurRadius);
        int to = Math.min(length - 1, i + blurRadius);
        int a = 0, r = 0, g = 0, b = 0;
        for (int k = from; k <= to; k++) {
          int p = line[k];
          a += p >>> 24;
          r += p >> 16 & 0xff;
          g += p >> 8 & 0xff;
          b += p & 0xff;
        }
        int n = to - from + 1;
        pixels[l * stride + i * step] = a / n << 24 | r / n << 16 | g / n << 8 | b / n;
      }
    }
  }
}
