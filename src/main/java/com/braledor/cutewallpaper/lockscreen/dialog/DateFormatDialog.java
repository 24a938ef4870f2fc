/*
 * Shows a switch that chooses between 24-hour and 12-hour time display and stores the choice under
 * the IS_TIME_FORMAT preference, where true means 24-hour. The stored value sets the switch and
 * its description when the dialog is built. Each real change writes the new value, updates the
 * description and calls showAdsI on the RunAds instance.
 */
package com.braledor.cutewallpaper.lockscreen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.apps.mobilehope.RunAds;
import com.braledor.cutewallpaper.lockscreen.R;
import com.braledor.cutewallpaper.lockscreen.utils.ManagerUtils;
import com.braledor.cutewallpaper.lockscreen.utils.PreferencesUtils;
import com.kyleduo.switchbutton.SwitchButton;

public class DateFormatDialog extends Dialog {

    private Context context;
    private SwitchButton sbtnDateFormat;
    private TextView txtDateFormat, txtContentDateFormat;
    private PreferencesUtils preferencesUtils;
    private boolean isDateFormat;

    public DateFormatDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        this.context = context;
        setContentView(R.layout.dialog_date_format);
        initDialog();
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
    }

    private void initDialog() {
        sbtnDateFormat = findViewById(R.id.sbtn_date_format);
        txtDateFormat = findViewById(R.id.txt_date_format);
        txtContentDateFormat = findViewById(R.id.txt_content_date_format);
        txtDateFormat.setTypeface(ManagerUtils.getTypeFonts(context, "SF-Pro-Text-Regular.otf"));
        txtContentDateFormat.setTypeface(ManagerUtils.getTypeFonts(context, "SF-Pro-Text-Light.otf"));
        preferencesUtils = PreferencesUtils.getInstance(context);
        // Defaults to 12-hour when nothing is stored. The switch is set before its listener is
        // attached, so opening the dialog writes nothing.
        isDateFormat = preferencesUtils.getBoolean("IS_TIME_FORMAT", false);
        sbtnDateFormat.setChecked(isDateFormat);
        txtContentDateFormat.setText(isDateFormat ? context.getString(R.string.date_format_24_h) : context.getString(R.string.date_format_12_h));
        sbtnDateFormat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The stored value is re-read instead of trusting the field, so only a real
                // transition writes. If the stored value is false and the switch is turned on,
                // true is saved and the 24-hour text is shown. A callback that matches the stored
                // value changes nothing and makes no showAdsI call.
                isDateFormat = preferencesUtils.getBoolean("IS_TIME_FORMAT", false);
                if (!isDateFormat && isChecked) {
                    preferencesUtils.setBoolean("IS_TIME_FORMAT", true);
                    txtContentDateFormat.setText(context.getString(R.string.date_format_24_h));
                    RunAds.instance().showAdsI(getContext());
                } else if (isDateFormat && !isChecked) {
                    preferencesUtils.setBoolean("IS_TIME_FORMAT", false);
                    txtContentDateFormat.setText(context.getString(R.string.date_format_12_h));
                    RunAds.instance().showAdsI(getContext());
                }
            }
        });
    }
}
