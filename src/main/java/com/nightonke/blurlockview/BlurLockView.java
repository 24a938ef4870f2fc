package com.nightonke.blurlockview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * PIN pad of the lock screen, built in code: a title, one dot per digit of the password (filled
 * for each digit typed), the ten keys of view_style_pin_demo and a right button at the bottom
 * end. The typed digits are handed to the listener, which compares them itself.
 */
public class BlurLockView extends FrameLayout implements BigButtonStyleView.OnPressListener {
  private final BigButtonStyleView[] bigButtonViews = new BigButtonStyleView[10];
  private final TextView title;
  private final LinearLayout dots;
  private final TextView rightButton;
  private String correctPassword = "";
  private String inputPassword = "";
  private int textColor;
  private OnPasswordInputListener onPasswordInputListener;
  private OnRightButtonClickListener onRightButtonClickListener;

  public interface OnPasswordInputListener {
    /** After each key, with the digits typed so far. */
    void input(String inputPassword);

    /** Once as many digits as the password has are typed; the entry is then cleared. */
    void incorrect(String inputPassword);
  }

  public interface OnRightButtonClickListener {
    void onClick();
  }

  public BlurLockView(Context context, AttributeSet attrs) {
    super(context, attrs);
    LinearLayout content = new LinearLayout(context);
    content.setOrientation(LinearLayout.VERTICAL);
    content.setGravity(Gravity.CENTER_HORIZONTAL);
    addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

    int padding = dp(16);
    title = new TextView(context);
    title.setTextSize(18);
    title.setGravity(Gravity.CENTER);
    title.setPadding(padding, padding, padding, padding);
    content.addView(title);
    dots = new LinearLayout(context);
    dots.setGravity(Gravity.CENTER_HORIZONTAL);
    content.addView(dots);
    LayoutInflater.from(context).inflate(R.layout.view_style_pin_demo, content, true);

    rightButton = new TextView(context);
    rightButton.setText(android.R.string.cancel);
    rightButton.setTextSize(18);
    rightButton.setPadding(padding, padding, padding, padding);
    rightButton.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        if (onRightButtonClickListener != null) onRightButtonClickListener.onClick();
      }
    });
    addView(rightButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
        Gravity.BOTTOM | Gravity.END));

    // Labelled as in StylePinView: index i holds the key with id button_i.
    int[] ids = {R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4,
        R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};
    String[] texts = getResources().getStringArray(R.array.default_big_button_text);
    String[] subTexts = getResources().getStringArray(R.array.default_big_button_sub_text);
    for (int i = 0; i < 10; i++) {
      bigButtonViews[i] = content.findViewById(ids[i]);
      bigButtonViews[i].setOnPressListener(this);
      bigButtonViews[i].setText(texts[i]);
      bigButtonViews[i].setSubText(subTexts[i]);
    }
    bigButtonViews[0].setSubTextVisibility(View.GONE);
    bigButtonViews[1].setSubTextVisibility(View.INVISIBLE);
    setTextColor(ContextCompat.getColor(context, R.color.default_big_button_text_color));
  }

  private int dp(int value) {
    return (int) (value * getResources().getDisplayMetrics().density);
  }

  /**
   * One dot per password digit: a ring, filled for each digit typed.
   */
  private void updateDots() {
    dots.removeAllViews();
    for (int i = 0; i < correctPassword.length(); i++) {
      GradientDrawable dot = new GradientDrawable();
      dot.setShape(GradientDrawable.OVAL);
      dot.setStroke(dp(1), textColor);
      dot.setColor(i < inputPassword.length() ? textColor : Color.TRANSPARENT);
      View view = new View(getContext());
      view.setBackground(dot);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(12), dp(12));
      params.setMargins(dp(8), dp(8), dp(8), dp(8));
      dots.addView(view, params);
    }
  }

  @Override public void onPress(String text) {
    inputPassword += text;
    if (onPasswordInputListener != null) onPasswordInputListener.input(inputPassword);
    if (inputPassword.length() >= correctPassword.length()) {
      String entered = inputPassword;
      inputPassword = "";
      if (onPasswordInputListener != null) onPasswordInputListener.incorrect(entered);
    }
    updateDots();
  }

  public void setTypeface(Typeface typeface) {
    title.setTypeface(typeface);
    rightButton.setTypeface(typeface);
    for (int i = 0; i < 10; i++) {
      bigButtonViews[i].setTypeFace(typeface);
    }
  }

  public void setTitle(String text) {
    title.setText(text);
  }

  /**
   * Its length is the number of dots and of digits taken before the entry is handed over.
   */
  public void setCorrectPassword(String correctPassword) {
    this.correctPassword = correctPassword;
    inputPassword = "";
    updateDots();
  }

  public void setOnPasswordInputListener(OnPasswordInputListener onPasswordInputListener) {
    this.onPasswordInputListener = onPasswordInputListener;
  }

  public void setOnRightButtonClickListener(OnRightButtonClickListener onRightButtonClickListener) {
    this.onRightButtonClickListener = onRightButtonClickListener;
  }

  /**
   * Applies the same style to all ten keys, as StylePinView does.
   */
  public void setShapeView(int background, int idDrawable, int typeStyle) {
    for (int i = 0; i < 10; i++) {
      bigButtonViews[i].setStyleShapeView(background, idDrawable, typeStyle);
    }
  }

  /**
   * index must be 0 to 9. An empty or null url leaves the current image in place.
   */
  public void setImageButton(int index, String url) {
    if (!TextUtils.isEmpty(url)) {
      bigButtonViews[index].setImageButtom(url);
    }
  }

  /**
   * color is a string such as "#RRGGBB"; an empty or null one leaves the key's colours unchanged.
   */
  public void setColorButton(int index, String color) {
    if (!TextUtils.isEmpty(color)) {
      bigButtonViews[index].setColorButton(color);
    }
  }

  /**
   * Tints each key's frame (the background set by setShapeView) with color.
   */
  public void setColorButtonImage(int color) {
    for (int i = 0; i < 10; i++) {
      bigButtonViews[i].findViewById(R.id.frame_layout).setBackgroundTintList(ColorStateList.valueOf(color));
    }
  }

  public void setImageVisibility(int visibility) {
    for (int i = 0; i < 10; i++) {
      bigButtonViews[i].setVisibilityShapeOfView(visibility);
    }
  }

  /**
   * Colours the title, the dots, the right button and both labels of every key.
   */
  public void setTextColor(int color) {
    textColor = color;
    title.setTextColor(color);
    rightButton.setTextColor(color);
    for (int i = 0; i < 10; i++) {
      bigButtonViews[i].setTextColor(color);
      bigButtonViews[i].setSubTextColor(color);
    }
    updateDots();
  }
}
