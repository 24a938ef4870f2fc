/*
 * Uses the same dialog_custom_lock layout as a plain confirmation dialog that keeps the layout's
 * default typefaces and visibility. setInitData replaces the title and message only when given
 * non-empty text. The two buttons call an optional OnClickDialogListener without dismissing the
 * dialog.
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

public class LockDefaultDialog extends Dialog implements View.OnClickListener {

    private TextView txtLock, txtOk, txtNot, tvContent;
    private Context context;

    public LockDefaultDialog(Context context) {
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
     * Unlike CustomLockDialog, nothing is hidden here, so the layout's default title and message
     * show until setInitData replaces them.
     */
    private void initView() {
        txtLock = findViewById(R.id.txt_lock);
        tvContent = findViewById(R.id.tv_content);
        txtNot = findViewById(R.id.txt_not);
        txtOk = findViewById(R.id.txt_ok);
        txtNot.setOnClickListener(this);
        txtOk.setOnClickListener(this);
    }

    /**
     * A null or empty argument keeps the current text of that line.
     */
    public void setInitData(String txtTitle, String txtContent) {
        if (!TextUtils.isEmpty(txtTitle)) {
            txtLock.setText(txtTitle);
        }
        if (!TextUtils.isEmpty(txtContent)) {
            tvContent.setText(txtContent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.txt_not:
                if (onClickDialogListener != null) {
                    onClickDialogListener.onClickButtonDontListener();
                }
                break;

            case R.id.txt_ok:
                if (onClickDialogListener != null) {
                    onClickDialogListener.onClickButtonOkListener();
                }
                break;
        }
    }

    public interface OnClickDialogListener{
        void onClickButtonOkListener();
        void onClickButtonDontListener();
    }

    private OnClickDialogListener onClickDialogListener;

    public void setClickDialogListener(OnClickDialogListener onClickDialogListener) {
        this.onClickDialogListener = onClickDialogListener;
    }
}
