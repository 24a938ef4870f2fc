/*
 * A keypad-style button view that inflates a layout with a framed background, an image in a shaped
 * container, a main text, a sub text and an overlay used as a press flash. Touches pass through
 * dispatchTouchEvent. On press it shows the overlay at full opacity and reports the stored main
 * text to a registered OnPressListener. On release or cancel it fades the overlay out with one
 * reusable animator. Setters restyle the child views after construction, and the image can come
 * from an XML attribute, a URL or a Uri loaded through Glide.
 */
package com.nightonke.blurlockview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.florent37.shapeofview.ShapeOfView;

public class BigButtonStyleView extends FrameLayout {
  private static final String TAG = BigButtonStyleView.class.getSimpleName();

  private FrameLayout frameLayout;
  private TextView text;
  private TextView subText;
  private View clickEffect;
  private ObjectAnimator clickEffectAnimator;
  /**
   * The listener receives this string, not whatever the TextView shows, and only setText keeps the
   * two in step.
   */
  private String textString = "";
  private String subTextString = "";
  /**
   * Fade length in milliseconds; the animator reads it only when created and in setEffectDuration,
   * so changing the field alone has no effect.
   */
  private int duration = 500;
  private OnPressListener onPressListener;
  private Context context;
  private ImageView ivBigButton;
  private ShapeOfView sovImage;

  public BigButtonStyleView(Context context) {
    this(context, null);
    this.context = context;
  }
  public interface OnPressListener {
    public void onPress(String text);
  }

  public BigButtonStyleView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    final LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.big_button_style_view, this, true);

    Resources resources = getResources();

    sovImage = findViewById(R.id.sov_image);
    frameLayout = findViewById(R.id.frame_layout);

    ivBigButton = findViewById(R.id.iv_big_button);

    text = findViewById(R.id.text);
    text.setText(textString);
    text.setTextColor(ContextCompat.getColor(context, R.color.default_big_button_text_color));
    // The single-argument setTextSize treats the integer resource as a scaled-pixel size, the same
    // unit the later setters pass explicitly.
    text.setTextSize(resources.getInteger(R.integer.default_big_button_text_size));
    subText = findViewById(R.id.sub_text);
    subText.setText(subTextString);
    subText.setTextColor(ContextCompat.getColor(context, R.color.default_big_button_sub_text_color));
    subText.setTextSize(resources.getInteger(R.integer.default_big_button_sub_text_size));

    clickEffect = findViewById(R.id.click_effect);
    // The overlay starts hidden and becomes visible only on ACTION_DOWN.
    clickEffect.setAlpha(0);
    // One animator from alpha 1 to 0 is reused for every release, so cancel and start replace a
    // running fade instead of stacking a new one.
    clickEffectAnimator = ObjectAnimator.ofFloat(clickEffect, "alpha", 1, 0).setDuration(duration);

    //set resource name image
    if (null != attrs) {
      try {
        // Only the image attribute is read here; text, colors and sizes come from the resource
        // defaults set above.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BigButtonView);
        if (null != typedArray) {
          Drawable image = typedArray.getDrawable(R.styleable.BigButtonView_image);
          if (image != null) {
            ivBigButton.setImageDrawable(image);
          }
          typedArray.recycle();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void setOnPressListener(OnPressListener onPressListener) {
    this.onPressListener = onPressListener;
  }

  public void setImageButtom(String url) {
    Glide.with(context).load(url).apply(
      new RequestOptions().centerCrop()
    ).into(ivBigButton);
  }

  /**
   * An unparseable string makes the first parseColor throw, which is caught and printed before
   * either color changes, so both keep their old colors.
   */
  public void setColorButton(String color){
    try{
      text.setTextColor(Color.parseColor(color));
      subText.setTextColor(Color.parseColor(color));
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  public void setUriImageButtom(Uri uri) {
    Glide.with(context).load(uri).apply(
      new RequestOptions().centerCrop()
    ).into(ivBigButton);
  }

  /**
   * Resizes the inner frame rather than this view, reusing the layout params the frame got from
   * inflation.
   */
  public void setWidth(int width) {
    ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
    layoutParams.width = width;
    frameLayout.setLayoutParams(layoutParams);
  }

  public void setHeight(int height) {
    ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
    layoutParams.height = height;
    frameLayout.setLayoutParams(layoutParams);
  }

  public void setBackground(int backgroundId) {
    frameLayout.setBackgroundResource(backgroundId);
  }

  public void setEffect(int effectId) {
    clickEffect.setBackgroundResource(effectId);
  }

  public void setEffectDuration(int duration) {
    this.duration = duration;
    // Applies from the next start of the fade, not to one already running.
    clickEffectAnimator.setDuration(duration);
  }

  public void setTextSize(int size) {
    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
  }

  public void setSubTextSize(int size) {
    subText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
  }

  public void setTextColor(int color) {
    text.setTextColor(color);
  }

  public void setSubTextColor(int color) {
    subText.setTextColor(color);
  }

  public void setTypeFace(Typeface typeface) {
    text.setTypeface(typeface);
    subText.setTypeface(typeface);
  }

  /**
   * The string is stored even when the TextView is missing, so presses still report it.
   */
  public void setText(String text) {
    textString = text;
    if (this.text != null) {
      this.text.setText(text);
    }
  }

  public void setSubText(String subText) {
    subTextString = subText;
    if (this.subText != null) {
      this.subText.setText(subText);
    }
  }

  /**
   * With the sub text GONE the main text centers vertically; INVISIBLE or VISIBLE keeps it at the
   * bottom above the sub text's space.
   */
  public void setSubTextVisibility(int visibility) {
    if (visibility == View.GONE) {
      text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    } else {
      text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
    }
    subText.setVisibility(visibility);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    int action = ev.getAction();
    switch (action) {
      // Cancelling stops any fade in progress so the overlay snaps back to full opacity; the
      // listener fires on press, not on release.
      case MotionEvent.ACTION_DOWN:
        clickEffectAnimator.cancel();
        clickEffect.setAlpha(1f);
        if (onPressListener != null) onPressListener.onPress(textString);
        break;
      // Release and cancel both run the full fade from 1 to 0.
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        clickEffectAnimator.start();
        break;
    }

    // The event is only observed here; normal dispatch to the children still decides the result.
    return super.dispatchTouchEvent(ev);
  }

  public void setVisibilityShapeOfView(int visibility) {
    if (null != sovImage) {
      sovImage.setVisibility(visibility);
    }
  }

  /**
   * For example, typeStyle 1 hides the sub text, 2 hides the main text, 3 hides both, and any
   * other value leaves both shown.
   */
  public void setStyleShapeView(int background, int idDrawable, int typeStyle) {
    // Both texts are made visible first, so a later call with another typeStyle undoes the hiding
    // from an earlier one.
    text.setVisibility(View.VISIBLE);
    subText.setVisibility(View.VISIBLE);

    frameLayout.setBackgroundResource(background);
    sovImage.setDrawable(idDrawable);

    // 1: text only, 2: sub text only, 3: image only
    if (typeStyle == 1) {
      subText.setVisibility(View.GONE);
    } else if (typeStyle == 2) {
      text.setVisibility(View.GONE);
    } else if (typeStyle == 3) {
      text.setVisibility(View.GONE);
      subText.setVisibility(View.GONE);
    }
  }

  @Override
  public void clearAnimation() {
    // Only an overlay left at full opacity, pressed but not yet released, gets its fade restarted,
    // so the flash does not stay on.
    if (clickEffect.getAlpha() == 1) {
      clickEffectAnimator.cancel();
      clickEffectAnimator.start();
    }
  }

}
