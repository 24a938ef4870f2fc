/*
 * Drives a two-page ViewPager for the lock screen: one page is a PIN pad built on BlurLockView,
 * the other a FirstLockView, and a preference read once at construction decides which comes first.
 * Each page is inflated on demand in instantiateItem and kept in a field. That lets setPalette
 * recolour pages already created, while the stored swatch colours pages created later, so either
 * order of calls ends with the same colours. The PIN page reads its button images from the image
 * database and its expected PIN from preferences. It reports success, taps and the back button to
 * the OnLockViewListener.
 */
package com.braledor.cutewallpaper.lockscreen.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.palette.graphics.Palette;
import androidx.viewpager.widget.PagerAdapter;

import com.google.gson.Gson;
import com.braledor.cutewallpaper.lockscreen.R;
import com.braledor.cutewallpaper.lockscreen.database.AppDatabase;
import com.braledor.cutewallpaper.lockscreen.database.ImagePhotoObject;
import com.braledor.cutewallpaper.lockscreen.event.OnEventServiceListener;
import com.braledor.cutewallpaper.lockscreen.event.OnLockViewListener;
import com.braledor.cutewallpaper.lockscreen.object.PinButtonStyleObject;
import com.braledor.cutewallpaper.lockscreen.utils.LogUtils;
import com.braledor.cutewallpaper.lockscreen.utils.ManagerUtils;
import com.braledor.cutewallpaper.lockscreen.utils.PreferencesUtils;
import com.braledor.cutewallpaper.lockscreen.view.FirstLockView;
import com.nightonke.blurlockview.BlurLockView;

import java.util.List;

public class PinLockAdapter extends PagerAdapter {
    private static final String TAG = PinLockAdapter.class.getSimpleName();
    private Context context;
    private PreferencesUtils preferencesUtils;
    private OnLockViewListener viewListener;
    private OnEventServiceListener serviceListener;
    /**
     * These hold the most recently inflated PIN and default pages; they are null until
     * instantiateItem creates them, and setPalette skips whichever is still null.
     */
    private BlurLockView mBlvLockPin;
    private FirstLockView flvView;
    /**
     * This is the last swatch passed to setPalette, kept so that pages inflated afterwards get the
     * same colours; while it is null every colouring step is skipped.
     */
    private Palette.Swatch swatch;
    /**
     * This is read only in the constructor, so a change to the preference takes effect only when a
     * new adapter is built.
     */
    private boolean isStyleOpenLock;

    public PinLockAdapter(Context context, PreferencesUtils preferencesUtils, OnLockViewListener onLockViewListener, OnEventServiceListener serviceListener) {
        super();
        this.context = context;
        this.preferencesUtils = preferencesUtils;
        this.viewListener = onLockViewListener;
        this.serviceListener = serviceListener;
        isStyleOpenLock = this.preferencesUtils.getBoolean("STYLES_OPEN_LOCKSCREEN", false);
    }

    /**
     * The swatch is stored even when null, which turns off colouring of later pages, but only a
     * non-null swatch recolours pages that already exist.
     */
    public void setPalette(Palette.Swatch swatch) {
        this.swatch = swatch;
        if (swatch != null) {
            if (mBlvLockPin != null) {
                mBlvLockPin.setTextColor(swatch.getRgb());
                mBlvLockPin.setColorButtonImage(this.swatch.getRgb());
            }

            if (flvView != null) {
                flvView.setPalette(this.swatch);
            }
        }
    }

    @Override
    public int getCount() {
        // The count is fixed at the PIN page and the default lock page; instantiateItem maps every
        // position other than 0 to the second page.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the page key, so an identity
        // comparison is enough.
        return view == object;
    }

    // The open-lock style swaps the order of the PIN page and the default lock page.
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Without the open-lock style, position 0 is the PIN page and position 1 the default page.
        if (!isStyleOpenLock) {
            if (position == 0) {
                ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_pin_service, container, false);
                initPinCodeView(view);
                container.addView(view);
                return view;
            } else {
                ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_default_lock, container, false);
                initFirstView(view);
                container.addView(view);
                return view;
            }
        } else {
            if (position == 0) {
                ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_default_lock, container, false);
                initFirstView(view);
                container.addView(view);
                return view;
            } else {
                ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_pin_service, container, false);
                initPinCodeView(view);
                container.addView(view);
                return view;
            }
        }
    }

    private void initFirstView(ViewGroup view) {
        // The palette is applied here because setPalette may have been called before this page
        // existed.
        flvView = view.findViewById(R.id.flv_view);
        flvView.setEventServiceListener(serviceListener);
        if (swatch != null) {
            flvView.setPalette(this.swatch);
        }
    }

    private void initPinCodeView(final ViewGroup view) {
        // The field must be set before setupFirstBlvLock runs, since that method does nothing
        // while it is null.
        mBlvLockPin = view.findViewById(R.id.blv_lock_pin);
        mBlvLockPin.setTypeface(ManagerUtils.getTypeFonts(context, "SF-Pro-Text-Light.otf"));
        // When numbers are shown, the image buttons are hidden and only the text colour follows
        // the swatch; otherwise digits get the stored images.
        boolean isShowNumber = preferencesUtils.getBoolean("SPG_SHOW_NUMBER_LOCK", false);
        setupFirstBlvLock();
        if (!isShowNumber) {
            List<ImagePhotoObject> arr = AppDatabase.getAppDatabase(context).imagePhotoDao().getAll();
            if (arr != null && arr.size() > 0) {
                // Indices 0 to 9 map one stored image and colour to each digit button; digits
                // without a stored row keep their defaults.
                for (int i = 0; i < 10 && i < arr.size(); i++) {
                    String url = arr.get(i).getPath();
                    String color = arr.get(i).getColor();
                    mBlvLockPin.setImageButton(i, url);
                    // A row's own colour wins, and only rows without one fall back to the swatch
                    // colour.
                    if (!TextUtils.isEmpty(color)) {
                        mBlvLockPin.setColorButton(i, color);
                    } else {
                        if (swatch != null) {
                            try {
                                // Masking with 0xFFFFFF drops the alpha byte so the string always
                                // has six hex digits; for example 0xFF3366CC becomes "#3366CC".
                                String hexColor = String.format("#%06X", (0xFFFFFF & swatch.getRgb()));
                                mBlvLockPin.setColorButton(i, hexColor);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                // With no stored images, only the text colour follows the swatch.
                if (swatch != null) {
                    mBlvLockPin.setTextColor(swatch.getRgb());
                }
            }
            if (swatch != null) {
                mBlvLockPin.setColorButtonImage(swatch.getRgb());
            }
        } else {
            mBlvLockPin.setImageVisibility(View.GONE);
            if (swatch != null) {
                mBlvLockPin.setTextColor(swatch.getRgb());
            }
        }
        // There is no default value: a null or empty PIN skips all listener setup and reports
        // success at once.
        final String pinCode = preferencesUtils.getString("KEY_PIN_CODE", null);
        if (!TextUtils.isEmpty(pinCode)) {
            // The title shows the stored length, so a stored PIN of "1234" gives 4.
            mBlvLockPin.setTitle("Your PIN contains at least " + pinCode.length() + " digits");
            mBlvLockPin.setCorrectPassword(pinCode);
            mBlvLockPin.setOnPasswordInputListener(new BlurLockView.OnPasswordInputListener() {
                @Override
                public void incorrect(String inputPassword) {
                    LogUtils.logE(TAG, "incorrect");
                    // Success is reported only when the entered text equals the stored PIN, one
                    // second later, through a Handler on the calling thread's looper; any other
                    // input changes the title instead.
                    if (pinCode.equals(inputPassword)) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                viewListener.onSetLockSuccessfullyListener();
                            }
                        }, 1000);
                    } else {
                        mBlvLockPin.setTitle("Incorrect PIN entered");
                    }
                }

                @Override
                public void input(String inputPassword) {
                    // Every input is forwarded as a tap before any check on its value.
                    viewListener.onClickLockViewListener();
                    LogUtils.logE(TAG, "input");
                }
            });

            mBlvLockPin.setOnRightButtonClickListener(new BlurLockView.OnRightButtonClickListener() {
                @Override
                public void onClick() {
                    // Back is reported before the tap, and each call checks the listener
                    // separately.
                    if (viewListener != null) {
                        viewListener.onBackClickButtonListener();
                    }
                    if (viewListener != null) {
                        viewListener.onClickLockViewListener();
                    }
                }
            });
        } else {
            // With no PIN stored, the lock counts as passed as soon as this page is built.
            viewListener.onSetLockSuccessfullyListener();
        }
        // The swatch colours are applied again at the end so they win over anything the earlier
        // steps set.
        if (swatch != null) {
            mBlvLockPin.setTextColor(swatch.getRgb());
            mBlvLockPin.setColorButtonImage(this.swatch.getRgb());
        }
    }

    private void setupFirstBlvLock() {
        try {
            // The stored JSON gives the frame background, shape and PIN type; an empty value keeps
            // the view's default look.
            String modelJson = preferencesUtils.getString("KEY_STYLE_BUTTON_PIN");
            if (!TextUtils.isEmpty(modelJson) && mBlvLockPin != null) {
                PinButtonStyleObject object = new Gson().fromJson(modelJson, PinButtonStyleObject.class);
                mBlvLockPin.setShapeView(object.getFrameBgr(), object.getShapeView(), object.getTypePin());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This removes the view that instantiateItem added, but the fields keep pointing at it
        // until another page of the same kind is created.
        container.removeView((View) object);
    }
}
