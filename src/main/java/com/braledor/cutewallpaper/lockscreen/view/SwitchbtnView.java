/*
 * Settings row pairing a title, icon and divider with a SwitchButton, styled from the
 * SwitchbtnView XML attributes. Toggle changes are passed as a plain boolean to one optional
 * setOnChangeSwitchbtnViewListener. Both constructors take an AttributeSet, so there is no
 * constructor taking only a Context.
 */
package com.braledor.cutewallpaper.lockscreen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braledor.cutewallpaper.lockscreen.R;
import com.braledor.cutewallpaper.lockscreen.utils.ManagerUtils;
import com.kyleduo.switchbutton.SwitchButton;

public class SwitchbtnView extends LinearLayout {
    private SwitchButton sbtnViewSwitchbtn;
    private Context context;
    private AttributeSet attrs;
    /**
     * Read when the switch changes, not when it is attached, so it can be set or swapped at any
     * time after inflation.
     */
    private setOnChangeSwitchbtnViewListener switchbtnViewListener;

    public SwitchbtnView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.attrs = attrs;
        initView();
    }

    public SwitchbtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_switchbtn, this, true);
        TextView txtSwitchbtnView = findViewById(R.id.txt_view_switchbtn);
        sbtnViewSwitchbtn = findViewById(R.id.sbtn_view_switchbtn);
        ImageView imvSwitchbtn = findViewById(R.id.imv_switchbtn);
        View vSwitchbtn = findViewById(R.id.v_switchbtn);

        txtSwitchbtnView.setTypeface(ManagerUtils.getTypeFonts(context, "SF-Pro-Text-Light.otf"));

        if (attrs != null && context != null) {
            TypedArray arrayAttr = context.obtainStyledAttributes(attrs, R.styleable.SwitchbtnView);
            if (arrayAttr != null) {
                String title;
                Drawable srcImg;
                boolean isCheck;
                boolean isCheckLine;

                // styleable indices: 0 checked, 1 image, 2 hide divider, 3 title
                title = arrayAttr.getString(R.styleable.SwitchbtnView_sbvTitle);
                srcImg = arrayAttr.getDrawable(R.styleable.SwitchbtnView_sbvImage);
                isCheck = arrayAttr.getBoolean(R.styleable.SwitchbtnView_sbvChecked, false);
                isCheckLine = arrayAttr.getBoolean(R.styleable.SwitchbtnView_sbvNoDivider, false);
                if (!TextUtils.isEmpty(title))
                    txtSwitchbtnView.setText(title);

                if (srcImg != null)
                    imvSwitchbtn.setImageDrawable(srcImg);

                // The initial state from XML is applied before the change listener is attached
                // below, so it never reaches switchbtnViewListener.
                sbtnViewSwitchbtn.setChecked(isCheck);
                // The divider is hidden when sbvNoDivider is true.
                vSwitchbtn.setVisibility(isCheckLine ? GONE : VISIBLE);
                arrayAttr.recycle();
            }
        }

        // Passes on only the new state; the CompoundButton argument is dropped.
        sbtnViewSwitchbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                if (switchbtnViewListener != null) {
                    switchbtnViewListener.onCheckedChanged(isCheck);
                }
            }
        });

    }

    public void setOnSwitchbtnViewListener(setOnChangeSwitchbtnViewListener switchbtnViewListener) {
        this.switchbtnViewListener = switchbtnViewListener;
    }

    /**
     * Sets the switch state from code; a null sbtnViewSwitchbtn makes the call do nothing.
     */
    public void setCheckedSwitchbtnView(boolean isCheck) {
        if (sbtnViewSwitchbtn != null)
            sbtnViewSwitchbtn.setChecked(isCheck);
    }

    /**
     * Callback type for setOnSwitchbtnViewListener, receiving the switch's new checked state.
     */
    public interface setOnChangeSwitchbtnViewListener {
        void onCheckedChanged(boolean isCheck);
    }
}
