/*
 * Lets the user edit the unlock prompt text and saves it under KEY_TEXT_SLIDE. The field starts
 * with the saved text or, when none is stored, with the default prompt for the
 * STYLES_OPEN_LOCKSCREEN flag. The confirm button stores the field's contents, and the other
 * button leaves the preference untouched. Both buttons call showAdsI on the RunAds instance before
 * dismissing.
 */
package com.braledor.cutewallpaper.lockscreen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.apps.mobilehope.RunAds;
import com.braledor.cutewallpaper.lockscreen.R;
import com.braledor.cutewallpaper.lockscreen.utils.ManagerUtils;
import com.braledor.cutewallpaper.lockscreen.utils.PreferencesUtils;

public class TextSlideDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView txtOk, txtDont, txtTextSlide;
    private EditText edtTextSlide;
    private PreferencesUtils preferencesUtils;

    public TextSlideDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        this.context = context;
        setContentView(R.layout.dialog_text_slide);
        initDialog();
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
    }

    private void initDialog() {
        txtDont = findViewById(R.id.txt_dont);
        txtOk = findViewById(R.id.txt_ok);
        txtTextSlide = findViewById(R.id.txt_text_slide);
        edtTextSlide = findViewById(R.id.edt_text_slide);
        txtDont.setOnClickListener(this);
        txtOk.setOnClickListener(this);

        txtTextSlide.setTypeface(ManagerUtils.getTypeFonts(context, "SF-Pro-Text-Regular.otf"));
        txtOk.setTypeface(ManagerUtils.getTypeFonts(context, "SF-Pro-Text-Regular.otf"));
        txtDont.setTypeface(ManagerUtils.getTypeFonts(context, "SF-Pro-Text-Light.otf"));
        edtTextSlide.setTypeface(ManagerUtils.getTypeFonts(context, "SF-Pro-Text-Light.otf"));
        preferencesUtils = PreferencesUtils.getInstance(context);
        // A null or empty saved value, as StyleOpenLockDialog leaves after a style change, falls
        // through to the style's default prompt.
        String textSlide = preferencesUtils.getString("KEY_TEXT_SLIDE", null);
        boolean isStyleOpen = preferencesUtils.getBoolean("STYLES_OPEN_LOCKSCREEN", false);
        if (!TextUtils.isEmpty(textSlide)) {
            edtTextSlide.setText(textSlide);
        } else {
            if (isStyleOpen) {
                edtTextSlide.setText("Swipe up to open");
            } else {
                edtTextSlide.setText(">Slide to unlock");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closes without writing, so the saved prompt stays as it was.
            case R.id.txt_dont:
                RunAds.instance().showAdsI(getContext());
                dismiss();
                break;

            // The text is saved exactly as typed, even when empty. An empty saved value makes the
            // next opening show the default prompt again.
            case R.id.txt_ok:
                RunAds.instance().showAdsI(getContext());
                String textSlide = edtTextSlide.getText().toString();
                preferencesUtils.setString("KEY_TEXT_SLIDE", textSlide);
                dismiss();
                break;
        }
    }
}
