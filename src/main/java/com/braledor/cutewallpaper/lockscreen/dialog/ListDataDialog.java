/*
 * Shows a title, an optional description and a tappable list built at runtime from a string array.
 * A tap reports the item's array index to a callback and then dismisses the dialog. A shared
 * instance comes from getInstance and is cleared when the window detaches, while loadData fills
 * the views and returns the shared reference for chaining.
 */
package com.braledor.cutewallpaper.lockscreen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braledor.cutewallpaper.lockscreen.R;
import com.braledor.cutewallpaper.lockscreen.utils.ManagerUtils;

public class ListDataDialog extends Dialog {
    private Context context;
    private static ListDataDialog dataDialog;
    private LinearLayout llListData;
    private TextView txtListData, txtContent;

    /**
     * Reuses the existing instance and ignores a new context while one is alive.
     */
    public static synchronized ListDataDialog getInstance(Context context) {
        if (dataDialog == null)
            dataDialog = new ListDataDialog(context);
        return dataDialog;
    }

    public ListDataDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        this.context = context;
        setContentView(R.layout.dialog_list);
        initDialog();
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
    }

    private void initDialog() {
        txtContent = findViewById(R.id.txt_content);
        txtListData = findViewById(R.id.txt_list_data);
        llListData = findViewById(R.id.ll_list_data);
        txtListData.setTypeface(ManagerUtils.getTypeFonts(context, "SF-Pro-Text-Regular.otf"));
        txtContent.setTypeface(ManagerUtils.getTypeFonts(context, "SF-Pro-Text-Light.otf"));
    }

    @Override
    public void onDetachedFromWindow() {
        // Cleared so that the next getInstance builds a fresh dialog with an empty list.
        dataDialog = null;
        super.onDetachedFromWindow();
    }

    private onClickItemDialog onClickItemDialog;

    public interface onClickItemDialog {
        void onItemClickDialogListener(int i);
    }

    /**
     * data must not be null, and onClickItemDialog must be non-null before any row is tapped. Rows
     * are appended, so calling loadData twice on the same instance lists both arrays. An empty
     * title keeps the layout's text, and an empty description hides that line.
     */
    public ListDataDialog loadData(String title, String txtContent, String[] data, onClickItemDialog onClickItemDialog) {
        this.onClickItemDialog = onClickItemDialog;
        if (!TextUtils.isEmpty(title)) {
            txtListData.setText(title);
        }
        if (!TextUtils.isEmpty(txtContent)) {
            this.txtContent.setText(txtContent);
        } else {
            this.txtContent.setVisibility(View.GONE);
        }
        // Empty entries are skipped but keep their index, so {"A", "", "C"} yields two rows that
        // report 0 and 2.
        for (int i = 0; i < data.length; i++) {
            String s = data[i];
            if (!TextUtils.isEmpty(s)) {
                itemList(s, i);
            }
        }
        return dataDialog;
    }

    /**
     * Each row is a vertical LinearLayout that holds the label with a one-pixel black divider
     * beneath it. The padding values are in pixels.
     */
    private void itemList(String data, int i) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(10, 0, 10, 0);
        linearLayout.setGravity(4);

        TextView textView = new TextView(context);
        textView.setText(data);
        textView.setTextColor(Color.BLACK);
        textView.setTypeface(ManagerUtils.getTypeFonts(context, "SF-Pro-Text-Light.otf"));
        textView.setTextSize(20.0f);
        textView.setGravity(4);
        textView.setPadding(0, 10, 0, 10);

        linearLayout.addView(textView);

        View view = new View(context);
        view.setBackgroundColor(Color.BLACK);
        view.setMinimumHeight(1);
        linearLayout.addView(view);

        llListData.addView(linearLayout);

        // i is captured per row, so each row reports its own index, and the dialog closes after
        // the callback returns.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickItemDialog.onItemClickDialogListener(i);
                dismiss();
            }
        });
    }
}
