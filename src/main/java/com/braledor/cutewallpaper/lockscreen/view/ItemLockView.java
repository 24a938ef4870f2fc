/*
 * Settings row that inflates a title, icon, trailing arrow and divider, then styles them from the
 * ItemLockView XML attributes. Only the two constructors that take an AttributeSet inflate the
 * layout and read it; they keep context and attrs in fields because initView reads them from
 * there.
 */
package com.braledor.cutewallpaper.lockscreen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braledor.cutewallpaper.lockscreen.R;
import com.braledor.cutewallpaper.lockscreen.utils.ManagerUtils;

public class ItemLockView extends LinearLayout {
    private TextView txtItemLockView;
    private View vItemLockView;
    private ImageView imvItemLockView, imvArrowItemLockView;
    private Context context;
    private AttributeSet attrs;

    public ItemLockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.attrs = attrs;
        initView();
    }

    public ItemLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        initView();
    }

    public ItemLockView(Context context) {
        super(context);
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_item_lock, this, true);
        txtItemLockView = findViewById(R.id.txt_ItemLockView);
        vItemLockView = findViewById(R.id.v_ItemLockView);
        imvItemLockView = findViewById(R.id.imv_ItemLockView);
        imvArrowItemLockView = findViewById(R.id.imv_arrow_ItemLockView);

        // The font is set before the attributes are read, so a title from XML shows in this
        // typeface.
        txtItemLockView.setTypeface(ManagerUtils.getTypeFonts(context,"SF-Pro-Text-Light.otf"));

        // Views created without attrs keep whatever the inflated layout defines.
        if (attrs != null && context != null) {
            TypedArray arrayAttr = context.obtainStyledAttributes(attrs, R.styleable.ItemLockView);
            if (arrayAttr != null) {
                String title;
                Drawable srcImg;
                int srcArrow;
                boolean isCheck;
                // styleable indices: 0 arrow color, 1 image, 2 hide divider, 3 title
                title = arrayAttr.getString(R.styleable.ItemLockView_ilvTitle);
                srcImg = arrayAttr.getDrawable(R.styleable.ItemLockView_ilvImage);
                // An unset arrow color reads as 0.
                srcArrow = arrayAttr.getColor(R.styleable.ItemLockView_ilvArrowColor, 0);
                isCheck = arrayAttr.getBoolean(R.styleable.ItemLockView_ilvNoDivider, false);

                // An empty or missing title leaves the inflated text in place rather than clearing
                // it.
                if (!TextUtils.isEmpty(title))
                    txtItemLockView.setText(title);

                if (srcImg != null)
                    imvItemLockView.setImageDrawable(srcImg);

                // The divider is shown unless ilvNoDivider is true.
                vItemLockView.setVisibility(isCheck ? GONE : VISIBLE);
                // A color of 0 means no tint is applied, so the arrow keeps its drawable's own
                // colors.
                if (srcArrow != 0)
                    imvArrowItemLockView.setColorFilter(srcArrow);

                // Recycled only after every value is read; a TypedArray must not be used after
                // recycle.
                arrayAttr.recycle();
            }
        }
    }

}
