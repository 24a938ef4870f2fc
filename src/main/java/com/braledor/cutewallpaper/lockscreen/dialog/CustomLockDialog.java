/*
 * Builds a two-button confirmation dialog whose title and message lines start hidden and appear
 * only once setText supplies non-empty text. The constructor inflates dialog_custom_lock and then
 * wires the views. Taps on the two buttons are forwarded to an optional onClickDialogListener. The
 * dialog never dismisses itself, so the listener decides what happens next.
 */
package com.braledor.cutewallpaper.lockscreen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.braledor.cutewallpaper.lockscreen.R;
import com.braledor.cutewallpaper.lockscreen.utils.ManagerUtils;

public class CustomLockDialog extends Dialog implements View.OnClickListener {

    private TextView txtLock, txtOk, txtNot, tvContent;
    private Context context;

    /**
     * Window features must be requested before setContentView. The transparent background lets the
     * layout's own drawable shape form the visible dialog, and tapping outside or pressing back
     * cancels it.
     */
    public CustomLockDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        this.context = context;
        setContentView(R.layout.dialog_custom_lock);
        initView();
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
    }

    /**
     * Runs after setContentView, because findViewById returns null before the layout is inflated.
     * Both text lines are hidden here so that an unused one takes no space.
     */
    private void initView() {
        txtLock = findViewById(R.id.txt_lock);
        tvContent = findViewById(R.id.tv_content);
        txtNot = findViewById(R.id.txt_not);
        txtOk = findViewById(R.id.txt_ok);
        txtOk.setOnClickListener(this);
        txtNot.setOnClickListener(this);
        txtLock.setTypeface(ManagerUtils.getTypeFonts(context, "SF-Pro-Text-Regular.otf"));
        tvContent.setTypeface(ManagerUtils.getTypeFonts(context, "SF-Pro-Text-Light.otf"));
        txtOk.setTypeface(ManagerUtils.getTypeFonts(context, "SF-Pro-Text-Regular.otf"));
        txtNot.setTypeface(ManagerUtils.getTypeFonts(context, "SF-Pro-Text-Light.otf"));
        txtLock.setVisibility(View.GONE);
        tvContent.setVisibility(View.GONE);

    }

    /**
     * Each argument is applied separately, and a null or empty value leaves its line hidden;
     * setText("Lock?", null) shows only the title. Calling again with empty text does not hide a
     * line that is already shown.
     */
    public void setText(String txtContent, String txtNotMsg) {
        if (!TextUtils.isEmpty(txtContent)) {
            txtLock.setText(txtContent);
            txtLock.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(txtNotMsg)) {
            tvContent.setText(txtNotMsg);
            tvContent.setVisibility(View.VISIBLE);
        }
    }

    private onClickDialogListener onClickDialogListener;

    public void setClickDialogListener(CustomLockDialog.onClickDialogListener onClickDialogListener) {
        this.onClickDialogListener = onClickDialogListener;
    }

    public interface onClickDialogListener {
        void onClickButtonOkListener();

        void onClickButtonDoneListener();
    }

    /**
     * Button ids map to callbacks: txt_ok goes to onClickButtonOkListener and txt_not goes to
     * onClickButtonDoneListener. With no listener set, taps do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_ok:
                if (onClickDialogListener != null) {
                    onClickDialogListener.onClickButtonOkListener();
                }
                break;

            case R.id.txt_not:
                if (onClickDialogListener != null) {
                    onClickDialogListener.onClickButtonDoneListener();
                }
                break;
        }
    }
}
