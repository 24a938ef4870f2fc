/*
 * Wraps ViewPager so that both touch entry points answer false while paging is off, leaving drags
 * to the page's children.
 */
package com.braledor.cutewallpaper.lockscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be turned off, e.g. while a panel on the page takes the drags.
 */
public class ViewPagerHorizontal extends ViewPager {
    private boolean pagingEnabled = true;

    public ViewPagerHorizontal(Context context) {
        super(context);
    }

    public ViewPagerHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When paging is off, the pager's own handling is skipped, so it neither starts a swipe
        // nor takes the gesture from the children.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
