/*
 * Provides one shared switch dialog with a title, a description line and a toggle, and passes
 * state changes on as a plain boolean to a caller-supplied listener. getInstance creates the
 * instance on first use, and the static reference is cleared when the window detaches, so the next
 * call builds a fresh dialog. setContent and setOnCheckedChangeListener return the shared instance
 * for chaining.
 */
package com.braledor.cutewallpaper.lockscreen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.braledor.cutewallpaper.lockscreen.R;
import com.kyleduo.switchbutton.SwitchButton;

public class CustomSwitchDialog extends Dialog {

    private Context context;
    private SwitchButton sbtnDateFormat;
    private TextView txtDateFormat, txtContentDateFormat;
    /**
     * Holds the shared instance. It is non-null from the first getInstance call until the window
     * detaches.
     */
    private static CustomSwitchDialog customSwitchDialog;
    private OnCheckedChangeListener checkedChangeListener;

    /**
     * While an instance exists, the context argument is ignored, so the dialog keeps the context
     * it was first built with.
     */
    public static synchronized CustomSwitchDialog getInstance(Context context) {
        if (customSwitchDialog == null)
            customSwitchDialog = new CustomSwitchDialog(context);
        return customSwitchDialog;
    }

    private CustomSwitchDialog(Context context) {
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
        txtDateFormat = findViewById(R.id.txt_date_format);
        sbtnDateFormat = findViewById(R.id.sbtn_date_format);
        txtContentDateFormat = findViewById(R.id.txt_content_date_format);
        sbtnDateFormat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkedChangeListener != null) {
                    checkedChangeListener.onCheckedChanged(isChecked);
                }
            }
        });
    }

    /**
     * If a listener is already set, CompoundButton.setChecked reports a changed value to it just
     * as a user toggle would. The order of setContent and setOnCheckedChangeListener therefore
     * decides whether the initial value reaches the listener.
     */
    public CustomSwitchDialog setContent(String txtTitle, String txtContent, boolean isCheck) {
        txtDateFormat.setText(txtTitle);
        setContent(txtContent);
        sbtnDateFormat.setChecked(isCheck);
        return customSwitchDialog;
    }

    public CustomSwitchDialog setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
        return customSwitchDialog;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isCheck);
    }

    public void setContent(String txtContent) {
        if (txtContentDateFormat != null) {
            txtContentDateFormat.setText(txtContent);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        customSwitchDialog = null;
        super.onDetachedFromWindow();
    }

}
