/*
 * Builds the lock overlay once in onCreate and adds it straight to the window manager, so the lock
 * shows as soon as the service starts and is removed when the service is destroyed. initView wires
 * the background, the blur layer, the pager for the chosen style and PinLockAdapter. The adapter
 * reports back through two listeners: this class for PIN events and an inner
 * OnEventServiceListener for page and app requests. The style is read once, and every page index
 * below depends on it. Unlocking plays a slide-out, stops the service a second later and, after a
 * KEY_LOCK_PIN request, broadcasts the code.
 */
package com.braledor.cutewallpaper.lockscreen.service;

import android.animation.Animator;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.palette.graphics.Palette;
import androidx.viewpager.widget.ViewPager;

import com.ToxicBakery.viewpager.transforms.ZoomInTransformer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.braledor.cutewallpaper.lockscreen.R;
import com.braledor.cutewallpaper.lockscreen.adapter.PinLockAdapter;
import com.braledor.cutewallpaper.lockscreen.event.OnEventColorPalettteListener;
import com.braledor.cutewallpaper.lockscreen.event.OnEventServiceListener;
import com.braledor.cutewallpaper.lockscreen.event.OnLockViewListener;
import com.braledor.cutewallpaper.lockscreen.utils.ManagerUtils;
import com.braledor.cutewallpaper.lockscreen.utils.PreferencesUtils;
import com.braledor.cutewallpaper.lockscreen.utils.Utils;
import com.braledor.cutewallpaper.lockscreen.view.ViewPagerHorizontal;
import com.braledor.cutewallpaper.lockscreen.view.ViewPagerVertical;
import com.nightonke.blurlockview.BlurView;

/**
 * PatternCodeService's twin for the PIN: the same overlay window, paged by PinLockAdapter.
 * KEY_LOCK_PIN 3 or 4 opens the PIN page, and a correct PIN then sends ACTION_CHANGE_LOCK.
 */
public class PinCodeService extends Service implements OnLockViewListener {
    private PreferencesUtils preferencesUtils;
    private ManagerUtils managerUtils;
    private WindowManager windowManager;
    private View view;
    /**
     * Blur layer over the background; setPageScrolled sets its radius and visibility.
     */
    private BlurView bvView;
    private PinLockAdapter pinLockAdapter;
    /**
     * Read in initView; setColorLock reuses it to pick the palette source.
     */
    private String bgrImage;
    /**
     * Only the pager for isStyleOpenLock is ever created; the other stays null, and
     * setPagingEnabled and initView rely on that.
     */
    private ViewPagerHorizontal vpHorizontal;
    private ViewPagerVertical vpVertical;
    /**
     * The running slide-out, kept so the delayed stop and onDestroy can end it.
     */
    private YoYo.YoYoString yoString;
    /**
     * Read once in initView, so a changed STYLES_OPEN_LOCKSCREEN takes effect only when the
     * service is created again.
     */
    private boolean isStyleOpenLock;
    /**
     * Stays 0 unless onStartCommand got KEY_LOCK_PIN 3 or 4; any other value makes unlocking send
     * the broadcast.
     */
    private int styleDisLock;

    /**
     * The lock window's parameters, those of PatternCodeService (minimum SDK 21); EventService's
     * swipe lock uses them too.
     */
    static WindowManager.LayoutParams lockWindowParams() {
        // A full-screen translucent window: overlay type from Android 8, system-alert type before
        // that, and both need the draw-over-apps permission.
        WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS |
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION |
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_BLUR_BEHIND |
                        WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON,
                PixelFormat.TRANSLUCENT);
        // The overlay stays portrait whatever the device rotation.
        windowLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        return windowLayoutParams;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Inflated without a parent, since the window manager becomes its root.
        view = LayoutInflater.from(this).inflate(R.layout.service_lockscreen, null);
        // Must run before the listener below is set, because initView assigns managerUtils, which
        // the listener uses.
        initView();
        windowManager.addView(view, lockWindowParams());

        view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Hide the system bars again whenever they become visible
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    managerUtils.hideSystemUI(view);
                }
            }
        });
    }

    private void initView() {
        bvView = view.findViewById(R.id.bv_view);
        ImageView imvBgr = view.findViewById(R.id.imv_bgr);
        RelativeLayout rlViewPager = view.findViewById(R.id.rl_view_pager);

        managerUtils = ManagerUtils.getInstance().set(this);
        preferencesUtils = PreferencesUtils.getInstance(this);

        // Must be set before the first getViewPager call, which picks the pager from it.
        isStyleOpenLock = preferencesUtils.getBoolean("STYLES_OPEN_LOCKSCREEN", false);
        rlViewPager.addView(getViewPager());

        bgrImage = preferencesUtils.getString("BGR_LOCKSCREEN", null);
        if (!TextUtils.isEmpty(bgrImage)) {
            Glide.with(this)
                    .load(bgrImage)
                    .apply(new RequestOptions().placeholder(R.drawable.bgr_main).centerCrop())
                    .into(imvBgr);
        }
        // The blur samples imvBgr, so it shows a blurred copy of the background image.
        bvView.setBlurredView(imvBgr);

        // The inner listener handles the adapter's page and app requests; the seek-bar and
        // leave-screen events do nothing here.
        pinLockAdapter = new PinLockAdapter(this, preferencesUtils,
                this, new OnEventServiceListener() {
            @Override
            public void onTouchSeekBarListener(int progress) {
            }

            @Override
            public void onClickButtonListener(String openApp) {
                if (!TextUtils.isEmpty(openApp)) {
                    // The launch goes through EventService with code 6, which starts the app and
                    // removes its own swipe lock; this service is not stopped here.
                    Intent intent = new Intent(PinCodeService.this, EventService.class);
                    intent.putExtra("KEY_SETTING_LOCK", 6);
                    intent.putExtra("KEY_OPEN_APPS_LOCK", openApp);
                    managerUtils.startService(intent);
                }
            }

            // Turns to the PIN page: page 0 for horizontal, page 1 for vertical.
            @Override
            public void onCloseLockListener() {
                getViewPager().setCurrentItem(!isStyleOpenLock ? 0 : 1);
            }

            @Override
            public void onPanelStateChangedListener(boolean isState) {
                // Paging is blocked while isState is true and allowed again when it becomes false.
                setPagingEnabled(!isState);
            }

            @Override
            public void onOutLockScreenListener() {
            }
        });
        // The adapter must be set before setCurrentItem, since an empty pager has no page to turn
        // to.
        getViewPager().setAdapter(pinLockAdapter);

        // The horizontal pager starts on page 1 and the vertical one stays on page 0.
        if (!isStyleOpenLock) {
            getViewPager().setCurrentItem(1);
        }

        managerUtils.hideSystemUI(view);

        // Only the vertical pager exists in that style, so this null check is the same as testing
        // isStyleOpenLock.
        if (vpVertical != null) {
            vpVertical.setPageTransformer(true, new ZoomInTransformer());
        }

        getViewPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Only the pixel offset is passed on; the fraction is not used.
                setPageScrolled(position, positionOffsetPixels);
            }
        });

        setColorLock();
    }

    /**
     * The blur over the background follows the drag toward the PIN page, as in PatternCodeService.
     */
    private void setPageScrolled(int position, int positionOffsetPixels) {
        // Horizontal: between pages 0 and 1 the blur thins as the pager nears page 1, so it is
        // strongest next to the PIN page. For example, 300 px is above 280 and at most 420, which
        // gives radius 6. Past 700 px the last radius stays.
        if (!isStyleOpenLock) {
            if (position == 0) {
                bvView.setVisibility(View.VISIBLE);
                if (positionOffsetPixels <= 140) {
                    bvView.setBlurRadius(10);
                } else if (positionOffsetPixels <= 280) {
                    bvView.setBlurRadius(8);
                } else if (positionOffsetPixels <= 420) {
                    bvView.setBlurRadius(6);
                } else if (positionOffsetPixels <= 560) {
                    bvView.setBlurRadius(4);
                } else if (positionOffsetPixels <= 700) {
                    bvView.setBlurRadius(1);
                }
            } else {
                bvView.setVisibility(View.GONE);
            }
        } else {
            // Vertical: the blur grows with the offset toward the PIN page, for example 100 px
            // gives 1 and 600 px gives 10. At rest on page 0 it is hidden, and at rest on page 1
            // it keeps its state.
            if (positionOffsetPixels != 0) {
                bvView.setVisibility(View.VISIBLE);
                if (positionOffsetPixels <= 140) {
                    bvView.setBlurRadius(1);
                } else if (positionOffsetPixels <= 280) {
                    bvView.setBlurRadius(4);
                } else if (positionOffsetPixels <= 420) {
                    bvView.setBlurRadius(6);
                } else if (positionOffsetPixels <= 560) {
                    bvView.setBlurRadius(8);
                } else if (positionOffsetPixels <= 700) {
                    bvView.setBlurRadius(10);
                }
            } else if (getViewPager().getCurrentItem() == 0) {
                bvView.setVisibility(View.GONE);
            }
        }
        // Redraws so that the new radius or visibility shows at once.
        bvView.invalidate();
    }

    /**
     * Applies the stored palette, or works it out from the background and stores it.
     */
    private void setColorLock() {
        if (preferencesUtils.getBoolean("IS_TAKE_COLOR", false)) {
            // The swatch is cached as JSON under COLOR_PALETTE, so once it is stored it is reused
            // instead of analysing the image again.
            String colorSwatch = preferencesUtils.getString("COLOR_PALETTE", null);
            if (!TextUtils.isEmpty(colorSwatch)) {
                pinLockAdapter.setPalette(new Gson().fromJson(colorSwatch, Palette.Swatch.class));
            } else {
                OnEventColorPalettteListener listener = new OnEventColorPalettteListener() {
                    @Override
                    public void onPaletteImageListener(Palette palette) {
                        setPalette(palette);
                    }
                };
                if (!TextUtils.isEmpty(bgrImage)) {
                    Utils.loadColorBitmap(this, bgrImage, listener);
                } else {
                    // With no custom background the colours come from bgr_main, the drawable also
                    // used as the image placeholder.
                    Utils.loadColorDrawable(this, R.drawable.bgr_main, listener);
                }
            }
        }
    }

    private void setPalette(Palette palette) {
        if (palette != null) {
            // The handler keeps a palette failure from stopping the lock.
            try {
                Palette.Swatch swatch = palette.getVibrantSwatch();
                preferencesUtils.setString("COLOR_PALETTE", new Gson().toJson(swatch));
                pinLockAdapter.setPalette(swatch);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setPagingEnabled(boolean enabled) {
        // Both pagers are checked, though only the one for the current style exists.
        if (vpHorizontal != null) {
            vpHorizontal.setPagingEnabled(enabled);
        }
        if (vpVertical != null) {
            vpVertical.setPagingEnabled(enabled);
        }
    }

    /**
     * The pager of the STYLES_OPEN_LOCKSCREEN style, created once.
     */
    private ViewPager getViewPager() {
        // Created lazily, so every call during the service's life returns the same instance;
        // isStyleOpenLock must already be read.
        if (!isStyleOpenLock) {
            if (vpHorizontal == null) {
                vpHorizontal = new ViewPagerHorizontal(this);
            }
            return vpHorizontal;
        }
        if (vpVertical == null) {
            vpVertical = new ViewPagerVertical(this);
        }
        return vpVertical;
    }

    /**
     * KEY_LOCK_PIN 3 (before a pattern is set) or 4 (change the PIN) is kept for the broadcast and
     * turns to the PIN page.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent, which is ignored.
        if (intent != null) {
            int status = intent.getIntExtra("KEY_LOCK_PIN", 0);
            if (status == 3 || status == 4) {
                // Kept until unlock; a later start with another code does not reset it.
                styleDisLock = status;
                // Turns to the PIN page: 0 for horizontal, 1 for vertical.
                getViewPager().setCurrentItem(!isStyleOpenLock ? 0 : 1);
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (managerUtils != null) {
            managerUtils.removeActivityTransparent();
            managerUtils.stopMedia();
        }
        try {
            // stop(true) ends the animation at once, for example when the service is stopped
            // during the 1000 ms slide-out.
            if (yoString != null) {
                yoString.stop(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The window has to be removed here, or it stays on screen after the service is gone.
        if (view != null) {
            windowManager.removeView(view);
        }
        super.onDestroy();
    }

    /**
     * Slides the lock out for 1000 ms, then stops the service.
     */
    private void removeLockService() {
        // Slides left for the horizontal style and up for the vertical one.
        Techniques techniques = !isStyleOpenLock ? Techniques.SlideOutLeft : Techniques.SlideOutUp;
        try {
            yoString = YoYo.with(techniques)
                    .duration(1000)
                    .onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            view.setVisibility(View.GONE);
                        }
                    })
                    .playOn(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The delay equals the animation length, so onDestroy removes the window only after the
        // slide-out; this Handler uses the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (yoString != null) {
                    yoString.stop();
                }
                // stopSelf leads to onDestroy, which removes the window.
                stopSelf();
            }
        }, 1000);
    }

    /**
     * Unlocks; after KEY_LOCK_PIN 3 or 4 MainActivity is told which lock to set up next.
     */
    @Override
    public void onSetLockSuccessfullyListener() {
        // The slide-out and delayed stop are scheduled first, but the broadcast goes out at once,
        // while the window is still sliding.
        removeLockService();

        if (styleDisLock != 0) {
            Intent intent = new Intent();
            // Sends 3 or 4 as OPEN_STYLE_CHANGE_LOCK.
            intent.setAction("ACTION_CHANGE_LOCK");
            intent.putExtra("OPEN_STYLE_CHANGE_LOCK", styleDisLock);
            sendBroadcast(intent);
        }
    }

    @Override
    public void onClickLockViewListener() {
        // Feedback on each key press; vibration and sound are separate settings and can both be
        // on.
        if (preferencesUtils.getBoolean("IS_ACTIVE_VIBRATION", false)) {
            managerUtils.vibration();
        }
        if (preferencesUtils.getBoolean("IS_ACTIVE_SOUND", false)) {
            managerUtils.initMedia();
        }
    }

    /**
     * Returns the pager to its start page: 1 for horizontal, 0 for vertical.
     */
    @Override
    public void onBackClickButtonListener() {
        getViewPager().setCurrentItem(!isStyleOpenLock ? 1 : 0);
    }

    /**
     * PinLockAdapter reports no touches.
     */
    @Override
    public void onTouchViewListener(int action) {
    }
}
