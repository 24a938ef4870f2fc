/*
 * Shows a full-screen, portrait, translucent overlay window that can appear over the keyguard. The
 * window holds a pager filled by PatternLockAdapter, drawn over a background image with a blur
 * layer on top. A stored boolean chooses between a horizontal and a vertical pager, and that
 * choice sets the starting page, the blur curve during swipes and the slide-out direction. The
 * adapter reports back through OnLockViewListener and an OnEventServiceListener. On a successful
 * unlock the overlay slides out, the service stops itself one second later and, if onStartCommand
 * recorded a style change, it sends a broadcast. Lock colors come from a cached Gson swatch, or
 * are taken from the background once and then cached.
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
import android.view.MotionEvent;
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
import com.braledor.cutewallpaper.lockscreen.adapter.PatternLockAdapter;
import com.braledor.cutewallpaper.lockscreen.event.OnEventColorPalettteListener;
import com.braledor.cutewallpaper.lockscreen.event.OnEventServiceListener;
import com.braledor.cutewallpaper.lockscreen.event.OnLockViewListener;
import com.braledor.cutewallpaper.lockscreen.utils.ManagerUtils;
import com.braledor.cutewallpaper.lockscreen.utils.PreferencesUtils;
import com.braledor.cutewallpaper.lockscreen.utils.Utils;
import com.braledor.cutewallpaper.lockscreen.view.ViewPagerHorizontal;
import com.braledor.cutewallpaper.lockscreen.view.ViewPagerVertical;
import com.nightonke.blurlockview.BlurView;

public class PatternCodeService extends Service implements OnLockViewListener {
    private PreferencesUtils preferencesUtils;
    private ManagerUtils managerUtils;
    private WindowManager windowManager;
    private View view;
    private BlurView bvView;
    private PatternLockAdapter patternLockAdapter;
    /**
     * Background image source read from preferences, or null when unset; used both for the Glide
     * load and for palette extraction.
     */
    private String bgrImage;
    private ViewPagerHorizontal vpHorizontal;
    private ViewPagerVertical vpVertical;
    /**
     * Handle to the running slide-out animation, set in removeLockService; it is stopped either
     * after the one-second delay or in onDestroy.
     */
    private YoYo.YoYoString yoString;
    /**
     * True selects the vertical pager. It is read once in initView, before the first getViewPager
     * call, and the pager type depends on it from then on.
     */
    private boolean isStyleOpenLock;
    /**
     * Stays 0 until onStartCommand receives 3 or 4; a nonzero value is broadcast after a
     * successful unlock.
     */
    private int styleDisLock;

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android O onward, app overlays must use TYPE_APPLICATION_OVERLAY; older releases
        // fall back to TYPE_SYSTEM_ALERT.
        int systemAlertWindow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        // Flags stay 0 below KitKat, so no translucent-status flag is set there. Both branches
        // below then add the same common set, so the status-bar flags are the only difference
        // between API levels.
        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        if (flags != 0) {
            flags = flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION |
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_BLUR_BEHIND |
                    WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;
        } else {
            flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION |
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_BLUR_BEHIND |
                    WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;
        }
        // Both dimensions are MATCH_PARENT so the window covers the screen, and TRANSLUCENT format
        // lets the blur and any transparent areas show through.
        WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                systemAlertWindow,
                flags,
                PixelFormat.TRANSLUCENT
        );

        windowLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflated with no parent because the view is attached directly to the window manager, not
        // to an activity hierarchy.
        view = layoutInflater.inflate(R.layout.service_lockscreen, null);

        // Must run before the visibility listener below can fire, because initView is what sets
        // managerUtils.
        initView();

        windowManager.addView(view, windowLayoutParams);

        // Each time the fullscreen bit clears, for example after a swipe reveals the bars, the
        // system UI is hidden again.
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

    /**
     * Builds the view tree. The pager must be created, after reading the style flag, before the
     * adapter is attached; colors are applied last because setColorLock calls into the adapter.
     */
    private void initView() {
        bvView = view.findViewById(R.id.bv_view);
        ImageView imvBgr = view.findViewById(R.id.imv_bgr);
        RelativeLayout rlStyles = view.findViewById(R.id.rl_styles);
        RelativeLayout rlViewPager = view.findViewById(R.id.rl_view_pager);

        managerUtils = ManagerUtils.getInstance().set(this);
        preferencesUtils = PreferencesUtils.getInstance(this);

        // Read before getViewPager below; reading it later would let getViewPager create and cache
        // the wrong pager type.
        isStyleOpenLock = preferencesUtils.getBoolean("STYLES_OPEN_LOCKSCREEN", false);
        rlViewPager.addView(getViewPager());

        bgrImage = preferencesUtils.getString("BGR_LOCKSCREEN", null);
        // isEmpty also covers the null default, so without a stored image the layout's own
        // background stays.
        if (!TextUtils.isEmpty(bgrImage)) {
            Glide.with(this)
                    .load(bgrImage)
                    .apply(new RequestOptions().centerCrop())
                    .apply(new RequestOptions().placeholder(R.drawable.bgr_main).centerCrop())
                    .into(imvBgr);
        }

        bvView.setBlurredView(imvBgr);

        // The service is passed both as the Context and as the OnLockViewListener, so lock events
        // arrive in the listener methods at the end of this class.
        patternLockAdapter = new PatternLockAdapter(this, preferencesUtils,
                this, new OnEventServiceListener() {
            @Override
            public void onTouchSeekBarListener(int progress) {
            }

            @Override
            public void onClickButtonListener(String openApp) {
                // An empty or null app string is ignored. Otherwise EventService is started with
                // setting code 6 and the app string.
                if (!TextUtils.isEmpty(openApp)) {
                    Intent intent = new Intent(PatternCodeService.this, EventService.class);
                    intent.putExtra("KEY_SETTING_LOCK", 6);
                    intent.putExtra("KEY_OPEN_APPS_LOCK", openApp);
                    managerUtils.startService(intent);
                }
            }

            @Override
            public void onCloseLockListener() {
                // Only one pager is ever created, so just one of these two branches runs:
                // horizontal goes back to page 0, vertical to page 1.
                if (vpHorizontal != null) {
                    vpHorizontal.setCurrentItem(0);
                }
                if (vpVertical != null) {
                    vpVertical.setCurrentItem(1);
                }
            }

            @Override
            public void onPanelStateChangedListener(boolean isState) {
                setPanelStateChangedListener(isState);
            }

            @Override
            public void onOutLockScreenListener() {
            }
        });
        // getViewPager returns the same cached instance that was added to rlViewPager above.
        getViewPager().setAdapter(patternLockAdapter);

        // The horizontal pager starts on page 1; the vertical one keeps the default page 0.
        if (!isStyleOpenLock) {
            getViewPager().setCurrentItem(1);
        }

        managerUtils.hideSystemUI(view);

        if (vpVertical != null) {
            vpVertical.setPageTransformer(true, new ZoomInTransformer());
        }

        // Only scroll progress is used here; it drives the blur radius in setPageScrolled.
        getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                setPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        setColorLock();
    }

    /**
     * While the adapter reports the panel as open, swiping between pages is turned off; it is
     * turned back on when the panel closes.
     */
    private void setPanelStateChangedListener(boolean isState) {
        if (isState) {
            setPagingEnabled(false);
        } else {
            setPagingEnabled(true);
        }
    }

    /**
     * Maps swipe distance to blur strength in 140-pixel steps. Horizontal mode: at position 0 the
     * radius falls as the offset grows, so 100 px gives 10, 300 px gives 6 and 650 px gives 1; any
     * other position hides the blur. Vertical mode runs the other way, so 100 px gives 1 and 600
     * px gives 10. Past 700 px neither mode changes the radius, so the last one stays.
     */
    private void setPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (!isStyleOpenLock) {
            if (position == 0) {
                if (bvView.getVisibility() == View.GONE) {
                    bvView.setVisibility(View.VISIBLE);
                }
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
            bvView.invalidate();
        } else {
            // In vertical mode a zero offset means the pager is at rest; the blur is hidden only
            // when it rests on page 0.
            if (positionOffsetPixels != 0) {
                if (bvView.getVisibility() == View.GONE) {
                    bvView.setVisibility(View.VISIBLE);
                }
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
            } else {
                if (getViewPager().getCurrentItem() == 0) {
                    bvView.setVisibility(View.GONE);
                }
            }
            bvView.invalidate();
        }
    }

    /**
     * Runs only when IS_TAKE_COLOR is set. A cached swatch JSON is reused as is. Otherwise a
     * palette is taken from the saved image, or from the default drawable when no image is set,
     * and handed to setPalette through the callback.
     */
    private void setColorLock() {
        if (preferencesUtils.getBoolean("IS_TAKE_COLOR", false)) {
            String colorSwatch = preferencesUtils.getString("COLOR_PALETTE", null);
            if (!TextUtils.isEmpty(colorSwatch)) {
                Gson gson = new Gson();
                Palette.Swatch swatch = gson.fromJson(colorSwatch, Palette.Swatch.class);
                patternLockAdapter.setPalette(swatch);
            } else {
                if (!TextUtils.isEmpty(bgrImage)) {
                    Utils.loadColorBitmap(this, bgrImage, new OnEventColorPalettteListener() {
                        @Override
                        public void onPaletteImageListener(Palette palette) {
                            setPalette(palette);
                        }
                    });
                } else {
                    Utils.loadColorDrawable(this, R.drawable.bgr_main, new OnEventColorPalettteListener() {
                        @Override
                        public void onPaletteImageListener(Palette palette) {
                            setPalette(palette);
                        }
                    });
                }
            }
        }
    }

    /**
     * Stores the vibrant swatch as JSON so later starts use the cached branch of setColorLock,
     * then passes it to the adapter. A null palette is ignored, and exceptions are logged and
     * swallowed.
     */
    private void setPalette(Palette palette) {
        if (palette != null) {
            try {
                Palette.Swatch swatch = palette.getVibrantSwatch();
                preferencesUtils.setString("COLOR_PALETTE", new Gson().toJson(swatch));
                patternLockAdapter.setPalette(swatch);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies to whichever pager was created; the other field stays null.
     */
    private void setPagingEnabled(boolean enabled) {
        if (vpHorizontal != null) {
            vpHorizontal.setPagingEnabled(enabled);
        }
        if (vpVertical != null) {
            vpVertical.setPagingEnabled(enabled);
        }
    }

    /**
     * Creates the pager on first call and returns the same instance afterwards; isStyleOpenLock
     * decides which type is built.
     */
    private ViewPager getViewPager() {
        if (!isStyleOpenLock) {
            if (vpHorizontal == null) {
                vpHorizontal = new ViewPagerHorizontal(this);
            }
            return vpHorizontal;
        } else {
            if (vpVertical == null) {
                vpVertical = new ViewPagerVertical(this);
            }
            return vpVertical;
        }
    }

    /**
     * Codes 3 and 4 record the requested style and move the pager to the page opposite its
     * starting one: 0 for horizontal, 1 for vertical. Any other code, including the default 0,
     * does nothing. With START_STICKY the system may restart the service with a null intent, and
     * that case is skipped.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int status = intent.getIntExtra("KEY_LOCK_PATTERN", 0);
            switch (status) {
                case 3:
                    styleDisLock = 3;
                    if (!isStyleOpenLock) {
                        getViewPager().setCurrentItem(0);
                    } else {
                        getViewPager().setCurrentItem(1);
                    }
                    break;
                case 4:
                    styleDisLock = 4;
                    if (!isStyleOpenLock) {
                        getViewPager().setCurrentItem(0);
                    } else {
                        getViewPager().setCurrentItem(1);
                    }
                    break;
                default:
                    break;
            }
        }
        return START_STICKY;
    }

    /**
     * Returning null means the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Tears down helpers and the animation, then removes the overlay. The view check keeps
     * removeView from being called with nothing to remove.
     */
    @Override
    public void onDestroy() {
        if (managerUtils != null) {
            managerUtils.removeActivityTransparent();
        }
        try {
            if (yoString != null) {
                yoString.stop(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (managerUtils != null) {
            managerUtils.stopMedia();
        }
        if (view != null) {
            windowManager.removeView(view);
        }
        super.onDestroy();
    }

    /**
     * Plays a one-second slide-out, left for horizontal and up for vertical, and hides the view
     * when it ends. stopSelf is delayed by the same 1000 ms so the animation can finish before
     * onDestroy removes the window; with no view the service stops at once.
     */
    private void removeLockService() {
        if (view != null) {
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
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (yoString != null) {
                        yoString.stop();
                    }

                    stopSelf();
                }
            }, 1000);
        } else {
            stopSelf();
        }
    }

    /**
     * The broadcast goes out right away, while the slide-out is still playing and before the
     * service has stopped.
     */
    @Override
    public void onSetLockSuccessfullyListener() {
        removeLockService();

        if (styleDisLock != 0) {
            Intent intent = new Intent();
            intent.setAction("ACTION_CHANGE_LOCK");
            intent.putExtra("OPEN_STYLE_CHANGE_LOCK", styleDisLock);
            sendBroadcast(intent);
        }
    }

    /**
     * Vibration and sound are gated by separate preferences, both off by default, so either, both
     * or neither may fire on a touch.
     */
    @Override
    public void onClickLockViewListener() {
        // Kiem tra rung, chuong
        if (preferencesUtils.getBoolean("IS_ACTIVE_VIBRATION", false)) {
            managerUtils.vibration();
        }
        if (preferencesUtils.getBoolean("IS_ACTIVE_SOUND", false)) {
            managerUtils.initMedia();
        }
    }

    /**
     * Goes back to the starting page for the current style: 1 for horizontal, 0 for vertical.
     */
    @Override
    public void onBackClickButtonListener() {
        if (!isStyleOpenLock) {
            getViewPager().setCurrentItem(1);
        } else {
            getViewPager().setCurrentItem(0);
        }
    }

    /**
     * On ACTION_DOWN the pager stops intercepting touches so the touched view keeps the gesture.
     * Any other action, including move, up and cancel, gives interception back to the pager.
     */
    @Override
    public void onTouchViewListener(int state) {
        if (state == MotionEvent.ACTION_DOWN) {
            getViewPager().requestDisallowInterceptTouchEvent(true);
        } else {
            getViewPager().requestDisallowInterceptTouchEvent(false);
        }
    }
}
