/*
 * Supplies a two-page pager with a lock page and a pattern-entry page, ordered by the open-lock
 * preference read in the constructor. Building the pattern page reads the node images, line color
 * and stored pattern from preferences. It then wires a Lock9View callback that compares the drawn
 * pattern with the stored one and, on a match, reports success to OnLockViewListener after a
 * delay. The lock page's FirstLockView receives the service listener. setPalette stores a swatch
 * and recolors whichever views already exist, and both init methods reapply a stored swatch, so
 * the colors reach each page in either build order.
 */
package com.braledor.cutewallpaper.lockscreen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.palette.graphics.Palette;
import androidx.viewpager.widget.PagerAdapter;

import com.braledor.cutewallpaper.lockscreen.R;
import com.braledor.cutewallpaper.lockscreen.event.OnEventServiceListener;
import com.braledor.cutewallpaper.lockscreen.event.OnLockViewListener;
import com.braledor.cutewallpaper.lockscreen.utils.ManagerUtils;
import com.braledor.cutewallpaper.lockscreen.utils.PreferencesUtils;
import com.braledor.cutewallpaper.lockscreen.view.FirstLockView;
import com.takwolf.android.lock9.Lock9View;

import java.io.InputStream;

public class PatternLockAdapter extends PagerAdapter {
    private static final String TAG = PatternLockAdapter.class.getSimpleName();
    private Context context;
    /**
     * Read once at construction, so it fixes which page index holds the pattern view for this
     * adapter's lifetime.
     */
    private boolean isStyleOpenLock;
    /**
     * This and the other view fields point at the most recently built pattern page. They stay null
     * until it is instantiated, which is why setColorPattern and cleanPattern check them.
     */
    private Lock9View patternView;
    private PreferencesUtils preferencesUtils;
    private OnLockViewListener viewListener;
    private OnEventServiceListener serviceListener;
    private TextView txtNotificationPattern;
    private ImageButton ibtnBack;
    /**
     * Loaded in initPatternCodeView with a default of "#000000", so it is normally non-empty and
     * the stored line color wins over the swatch color.
     */
    private String lineColor;
    private FirstLockView flvView;
    private Palette.Swatch swatch;

    public PatternLockAdapter(Context context, PreferencesUtils preferencesUtils, OnLockViewListener viewListener, OnEventServiceListener serviceListener) {
        this.context = context;
        this.preferencesUtils = preferencesUtils;
        this.viewListener = viewListener;
        this.serviceListener = serviceListener;
        this.isStyleOpenLock = preferencesUtils.getBoolean("STYLES_OPEN_LOCKSCREEN", false);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        // Each page is keyed by its own root view, which instantiateItem returns.
        return v == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        @SuppressLint("InflateParams")
        ViewGroup layout;
        // The open-lock style decides on which page the pattern view sits
        if (!isStyleOpenLock) {
            if (position == 0) {
                layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_pattern_service, container, false);
                initPatternCodeView(layout);
            } else {
                layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_default_lock, container, false);
                initFirstView(layout);
            }
        } else {
            if (position == 0) {
                layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_default_lock, container, false);
                initFirstView(layout);
            } else {
                layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_pattern_service, container, false);
                initPatternCodeView(layout);
            }
        }
        container.addView(layout);
        return layout;
    }

    private void initFirstView(ViewGroup layout) {
        flvView = layout.findViewById(R.id.flv_view);
        flvView.setEventServiceListener(serviceListener);
        if (swatch != null) {
            flvView.setPalette(swatch);
        }
    }

    private void initPatternCodeView(ViewGroup layout) {
        txtNotificationPattern = layout.findViewById(R.id.txt_notification_pattern);
        ibtnBack = layout.findViewById(R.id.ibtn_back);
        patternView = layout.findViewById(R.id.lv_pattern);
        // The font is loaded from an asset by file name through ManagerUtils.
        txtNotificationPattern.setTypeface(ManagerUtils.getTypeFonts(context, "SF-Pro-Text-Light.otf"));
        // Node preferences hold asset paths. Null or empty skips loading and leaves Lock9View's
        // own node images.
        String nodeOn = preferencesUtils.getString("SP_NODE_ON", null);
        String nodeOff = preferencesUtils.getString("SP_NODE_OFF", null);
        lineColor = preferencesUtils.getString("SP_PATTER_LINE", "#000000");
        if (!TextUtils.isEmpty(nodeOn)) {
            try {
                // A missing or unreadable asset is caught and printed, and the view keeps its
                // default node image.
                InputStream inputStream = context.getAssets().open(nodeOn);
                Drawable drawable = Drawable.createFromStream(inputStream, null);
                inputStream.close();
                patternView.setNodeOn(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(nodeOff)) {
            try {
                InputStream inputStream = context.getAssets().open(nodeOff);
                Drawable drawable = Drawable.createFromStream(inputStream, null);
                inputStream.close();
                patternView.setNodeOff(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A stored value that Color.parseColor cannot read throws IllegalArgumentException out of
        // page creation.
        if (!TextUtils.isEmpty(lineColor)) {
            // The second color is the swatch RGB, or red when no swatch is known yet.
            patternView.initColor(Color.parseColor(lineColor), swatch == null ? Color.RED : swatch.getRgb());
        } else if (swatch != null) {
            patternView.initColor(swatch.getRgb(), swatch.getBodyTextColor());
            ibtnBack.setColorFilter(swatch.getRgb());
        }
        // Tints the back button whichever color branch ran above.
        if (swatch != null) {
            ibtnBack.setColorFilter(swatch.getRgb());
        }
        // The stored pattern is compared as a plain string of node numbers.
        final String passPattern = preferencesUtils.getString("KEY_PATTERN_CODE", null);
        if (!TextUtils.isEmpty(passPattern)) {
            patternView.setGestureCallback(new Lock9View.GestureCallback() {
                @Override
                public void onNodeConnected(int[] nodes) {
                    if (viewListener != null) {
                        viewListener.onClickLockViewListener();
                    }
                    if (viewListener != null) {
                        viewListener.onTouchViewListener(0);
                    }
                }

                @Override
                public void onGestureFinished(int[] nodes) {
                    // Concatenate the node indices into the stored pattern format
                    String pattern = null;
                    // If the callback reports nodes 1, 5 and 9, the loop yields "159". An empty
                    // array leaves pattern null, so the block below is skipped and nothing is
                    // reported.
                    for (int node : nodes) {
                        if (!TextUtils.isEmpty(pattern)) {
                            pattern = pattern + node;
                        } else {
                            pattern = String.valueOf(node);
                        }
                    }
                    if (!TextUtils.isEmpty(pattern)) {
                        // A mismatch shows the wrong-pattern text and switches the line to the
                        // error color. A match waits one second before reporting success.
                        if (!pattern.equals(passPattern)) {
                            txtNotificationPattern.setText(context.getString(R.string.wrong_pattern));
                            patternView.setLineColorError();
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (viewListener != null) {
                                        viewListener.onSetLockSuccessfullyListener();
                                    }
                                }
                            }, 1000);
                        }
                        // Runs for both outcomes and clears the drawn pattern after one second.
                        cleanPattern();
                        if (viewListener != null) {
                            viewListener.onTouchViewListener(1);
                        }
                    }
                }
            });
        } else {
            // With no stored pattern, success is reported as soon as the page is built, with no
            // drawing needed.
            viewListener.onSetLockSuccessfullyListener();
        }
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the back press first, then the same click callback used when nodes
                // connect.
                viewListener.onBackClickButtonListener();
                if (viewListener != null) viewListener.onClickLockViewListener();
            }
        });
        // Reapplies a swatch set before this page was built, which here also sets the notification
        // text color.
        if (swatch != null) {
            setColorPattern(swatch);
        }
    }

    private void cleanPattern() {
        if (patternView != null) {
            // The delay keeps the drawn pattern, and any error color, visible for a second. The
            // no-argument Handler posts to the calling thread's Looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    patternView.cleanPattern();
                }
            }, 1000);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setPalette(Palette.Swatch swatch) {
        this.swatch = swatch;
        // A null swatch is stored but changes no colors.
        if (swatch != null) {
            setColorPattern(swatch);
            if (flvView != null) {
                flvView.setPalette(swatch);
            }
        }
    }

    private void setColorPattern(Palette.Swatch swatch) {
        if (patternView != null) {
            // With a line color set, that color stays the line color and the swatch RGB becomes
            // the second color. Without one, the swatch RGB and body text color are used.
            if (!TextUtils.isEmpty(lineColor)) {
                patternView.initColor(Color.parseColor(lineColor), swatch.getRgb());
                patternView.setLineColor(lineColor);
            } else {
                patternView.initColor(swatch.getRgb(), swatch.getBodyTextColor());
                ibtnBack.setColorFilter(swatch.getRgb());
            }
        }
        if (ibtnBack != null) {
            ibtnBack.setColorFilter(swatch.getRgb());
        }
        if (txtNotificationPattern != null) {
            // The swatch's title text color is used for the notification text.
            txtNotificationPattern.setTextColor(swatch.getTitleTextColor());
        }
    }
}
