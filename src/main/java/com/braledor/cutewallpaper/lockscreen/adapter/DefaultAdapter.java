/*
 * Supplies a two-page pager with one transparent page and one page holding the lock view. The
 * open-lock preference, read once in the constructor, decides which of the two comes first. When
 * the lock page is built, initView keeps its FirstLockView in a field, hands it the service
 * listener and applies any swatch already stored. setPalette and setAlphaText act on that field
 * later. A swatch set before the lock page exists is applied when the page is built, but an alpha
 * set that early is dropped.
 */
package com.braledor.cutewallpaper.lockscreen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.palette.graphics.Palette;
import androidx.viewpager.widget.PagerAdapter;

import com.braledor.cutewallpaper.lockscreen.R;
import com.braledor.cutewallpaper.lockscreen.event.OnEventServiceListener;
import com.braledor.cutewallpaper.lockscreen.utils.PreferencesUtils;
import com.braledor.cutewallpaper.lockscreen.view.FirstLockView;

public class DefaultAdapter extends PagerAdapter {
    private Context context;
    /**
     * Read only at construction, so changing the preference later does not move the lock page in
     * this adapter.
     */
    private boolean isStyleOpenLock;
    private OnEventServiceListener serviceListener;
    /**
     * Points at the lock view from the most recently built lock page and stays null until that
     * page is instantiated.
     */
    private FirstLockView flvView;
    private PreferencesUtils preferencesUtils;
    /**
     * Keeps the last swatch given to setPalette so that a lock page inflated afterwards still
     * picks it up.
     */
    private Palette.Swatch swatch;

    public DefaultAdapter(Context context, PreferencesUtils preferencesUtils, OnEventServiceListener serviceListener) {
        this.context = context;
        this.preferencesUtils = preferencesUtils;
        this.serviceListener = serviceListener;
        this.isStyleOpenLock = preferencesUtils.getBoolean("STYLES_OPEN_LOCKSCREEN", false);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        // instantiateItem returns the inflated layout itself as the page key, so identity
        // comparison is enough.
        return v == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        @SuppressLint("InflateParams")
        ViewGroup layout;
        // The open-lock style decides on which page the lock view sits
        if (!isStyleOpenLock) {
            if (position == 0) {
                layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_transparent, container, false);
            } else {
                layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_default_lock, container, false);
                initView(layout);
            }
        } else {
            if (position == 0) {
                layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_default_lock, container, false);
                initView(layout);
            } else {
                layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_transparent, container, false);
            }
        }
        // The page must be attached here because destroyItem removes this same view.
        container.addView(layout);
        return layout;
    }

    private void initView(ViewGroup layout) {
        flvView = layout.findViewById(R.id.flv_view);
        flvView.setEventServiceListener(serviceListener);
        if (swatch != null) {
            flvView.setPalette(swatch);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setAlphaText(float alpha) {
        // Does nothing until the lock page exists, and the value is not kept for later.
        if (flvView != null) {
            flvView.setAlpha(alpha);
        }
    }

    public void setPalette(Palette.Swatch swatch) {
        this.swatch = swatch;
        // Stores the swatch first and applies it at once when the view exists. A null swatch is
        // stored but leaves the current colors unchanged.
        if (flvView != null && swatch != null) {
            flvView.setPalette(swatch);
        }
    }
}
