/*
 * A ten-button keypad that inflates a layout with button_0 to button_9, labels each button from
 * two string arrays by index, and registers itself as every button's press listener. A press goes
 * from a BigButtonStyleView to onPress and then to the optional OnEventButtonStylePinListener,
 * carrying that button's main text. Bulk setters apply one style to all ten buttons, while indexed
 * setters change a single button.
 */
package com.nightonke.blurlockview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

public class StylePinView extends RelativeLayout implements BigButtonStyleView.OnPressListener {
  /**
   * Position i holds button_i, so the array index matches the digit in the view id.
   */
  private BigButtonStyleView[] bigButtonViews;

  private OnEventButtonStylePinListener eventButtonStylePinListener;
  private Context context;

  public StylePinView(Context context) {
    super(context);
    this.context = context;
    initView();
  }

  public StylePinView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initView();
  }

  public StylePinView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    initView();
  }

  private void initView() {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    inflater.inflate(R.layout.view_style_pin_demo, this, true);

    bigButtonViews = new BigButtonStyleView[10];

    bigButtonViews[0] = findViewById(R.id.button_0);
    bigButtonViews[1] = findViewById(R.id.button_1);
    bigButtonViews[2] = findViewById(R.id.button_2);
    bigButtonViews[3] = findViewById(R.id.button_3);
    bigButtonViews[4] = findViewById(R.id.button_4);
    bigButtonViews[5] = findViewById(R.id.button_5);
    bigButtonViews[6] = findViewById(R.id.button_6);
    bigButtonViews[7] = findViewById(R.id.button_7);
    bigButtonViews[8] = findViewById(R.id.button_8);
    bigButtonViews[9] = findViewById(R.id.button_9);

    // Both arrays need at least ten entries, or the labeling loop below throws.
    String[] texts =
      getResources().getStringArray(R.array.default_big_button_text);
    String[] subTexts =
      getResources().getStringArray(R.array.default_big_button_sub_text);

    for (int i = 0; i < 10; i++) {
      bigButtonViews[i].setOnPressListener(this);
      bigButtonViews[i].setText(texts[i]);
      bigButtonViews[i].setSubText(subTexts[i]);
    }

    // Button 0 drops its sub text and centers its label, while button 1 keeps the sub text's space
    // with INVISIBLE so its label sits like the others.
    bigButtonViews[0].setSubTextVisibility(View.GONE);
    bigButtonViews[1].setSubTextVisibility(View.INVISIBLE);
  }

  public void setImageVisibility(int visibility){
    if(bigButtonViews.length>0) {
      for (int i = 0; i < 10; i++) {
        bigButtonViews[i].setVisibilityShapeOfView(visibility);
      }
    }
  }

  /**
   * Passes the pressed button's stored text on unchanged, and a press is dropped when no listener
   * is set.
   */
  @Override public void onPress(String text) {
    if (eventButtonStylePinListener != null) eventButtonStylePinListener.onNumberPinListener(text);
  }

  public interface OnEventButtonStylePinListener {
    public void onNumberPinListener(String text);
  }

  public void setShapeView(int background, int idDrawable, int typeStyle){
    if(bigButtonViews.length>0) {
      for (int i = 0; i < 10; i++) {
        bigButtonViews[i].setStyleShapeView(background, idDrawable, typeStyle);
      }
    }
  }

  /**
   * The index must be 0 to 9, and a null or empty URL leaves the current image in place.
   */
  public void setImageButton(int index, String url){
    if(!TextUtils.isEmpty(url)){
      bigButtonViews[index].setImageButtom(url);
    }
  }

  /**
   * A null or empty color is skipped here, and an unparseable one is caught inside the button,
   * leaving its colors unchanged.
   */
  public void setColorButton(int index, String color){
    if(!TextUtils.isEmpty(color)){
      bigButtonViews[index].setColorButton(color);
    }
  }

  public void setEventButtonStylePinListener(
      OnEventButtonStylePinListener eventButtonStylePinListener) {
    this.eventButtonStylePinListener = eventButtonStylePinListener;
  }
}
