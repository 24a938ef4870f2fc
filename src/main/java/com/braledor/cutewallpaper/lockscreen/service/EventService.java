package com.braledor.cutewallpaper.lockscreen.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import com.google.gson.Gson;
import com.braledor.cutewallpaper.lockscreen.R;
import com.braledor.cutewallpaper.lockscreen.adapter.DefaultAdapter;
import com.braledor.cutewallpaper.lockscreen.event.OnEventColorPalettteListener;
import com.braledor.cutewallpaper.lockscreen.event.OnEventServiceListener;
import com.braledor.cutewallpaper.lockscreen.utils.ManagerUtils;
import com.braledor.cutewallpaper.lockscreen.utils.PreferencesUtils;
import com.braledor.cutewallpaper.lockscreen.utils.Utils;
import com.braledor.cutewallpaper.lockscreen.view.ViewPagerHorizontal;
import com.braledor.cutewallpaper.lockscreen.view.ViewPagerVertical;

/**
 * The lock-screen service: shows the lock each time the screen goes off. With a PIN or a pattern
 * set that is PinCodeService or PatternCodeService, else the swipe lock, an overlay window paged
 * by DefaultAdapter. KEY_SETTING_LOCK 2 shows the lock now; 6 opens the KEY_OPEN_APPS_LOCK app.
 */
public class EventService extends Service implements OnEventServiceListener {
    private PreferencesUtils preferencesUtils;
    private ManagerUtils managerUtils;
    private WindowManager windowManager;
    private View view;
    private ImageView imvBgr;
    private DefaultAdapter defaultAdapter;
    private ViewPager viewPager;
    private boolean isStyleOpenLock;

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showLock();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        preferencesUtils = PreferencesUtils.getInstance(this);
        managerUtils = ManagerUtils.getInstance().set(this);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        // From Android 8 a background service is stopped soon after the app leaves the screen,
        // and it may not start the PIN or pattern service: a foreground one keeps listening.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("lock", getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
            startForeground(1, new Notification.Builder(this, "lock").setSmallIcon(R.drawable.iconapp).build());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int status = intent.getIntExtra("KEY_SETTING_LOCK", 0);
            if (status == 2) {
                showLock();
            } else if (status == 6) {
                openApp(intent.getStringExtra("KEY_OPEN_APPS_LOCK"));
            }
        }
        return START_STICKY;
    }

    /**
     * Starts the PIN or pattern lock, or adds the swipe lock when none is shown.
     */
    private void showLock() {
        if (preferencesUtils.getBoolean("IS_ACTIVE_PASS", false)) {
            managerUtils.startService(new Intent(this, PinCodeService.class));
        } else if (preferencesUtils.getBoolean("IS_ACTIVE_PATTERN", false)) {
            managerUtils.startService(new Intent(this, PatternCodeService.class));
        } else if (view == null) {
            addLockView();
        }
    }

    /**
     * The swipe lock, in a window with PatternCodeService's parameters.
     */
    private void addLockView() {
        view = LayoutInflater.from(this).inflate(R.layout.service_lockscreen, null);
        // The blur is for the PIN and pattern pages only.
        view.findViewById(R.id.bv_view).setVisibility(View.GONE);
        imvBgr = view.findViewById(R.id.imv_bgr);
        String bgrImage = preferencesUtils.getString("BGR_LOCKSCREEN", null);
        if (!TextUtils.isEmpty(bgrImage)) {
            Glide.with(this)
                    .load(bgrImage)
                    .apply(new RequestOptions().placeholder(R.drawable.bgr_main).centerCrop())
                    .into(imvBgr);
        }

        // A new pager each time, so a changed STYLES_OPEN_LOCKSCREEN shows at the next lock.
        isStyleOpenLock = preferencesUtils.getBoolean("STYLES_OPEN_LOCKSCREEN", false);
        viewPager = !isStyleOpenLock ? new ViewPagerHorizontal(this) : new ViewPagerVertical(this);
        ((RelativeLayout) view.findViewById(R.id.rl_view_pager)).addView(viewPager);
        defaultAdapter = new DefaultAdapter(this, preferencesUtils, this);
        viewPager.setAdapter(defaultAdapter);
        // The lock page is 1 in the horizontal pager and 0 in the vertical one.
        if (!isStyleOpenLock) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setPageTransformer(true, new ZoomInTransformer());
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The lock fades as the transparent page comes in.
                float alpha = !isStyleOpenLock ? position + positionOffset : 1 - position - positionOffset;
                imvBgr.setAlpha(alpha);
                defaultAdapter.setAlphaText(alpha);
            }

            @Override
            public void onPageSelected(int position) {
                if (position == (!isStyleOpenLock ? 0 : 1)) {
                    removeLock();
                }
            }
        });
        managerUtils.hideSystemUI(view);
        setColorLock(bgrImage);

        windowManager.addView(view, PinCodeService.lockWindowParams());
        view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Hide the system bars again whenever they become visible
                if (view != null && (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    managerUtils.hideSystemUI(view);
                }
            }
        });
    }

    /**
     * Applies the stored palette, or works it out from the background and stores it, as
     * PatternCodeService does.
     */
    private void setColorLock(String bgrImage) {
        if (preferencesUtils.getBoolean("IS_TAKE_COLOR", false)) {
            String colorSwatch = preferencesUtils.getString("COLOR_PALETTE", null);
            if (!TextUtils.isEmpty(colorSwatch)) {
                defaultAdapter.setPalette(new Gson().fromJson(colorSwatch, Palette.Swatch.class));
            } else {
                final DefaultAdapter adapter = defaultAdapter;
                OnEventColorPalettteListener listener = new OnEventColorPalettteListener() {
                    @Override
                    public void onPaletteImageListener(Palette palette) {
                        if (palette != null) {
                            try {
                                Palette.Swatch swatch = palette.getVibrantSwatch();
                                preferencesUtils.setString("COLOR_PALETTE", new Gson().toJson(swatch));
                                adapter.setPalette(swatch);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                if (!TextUtils.isEmpty(bgrImage)) {
                    Utils.loadColorBitmap(this, bgrImage, listener);
                } else {
                    Utils.loadColorDrawable(this, R.drawable.bgr_main, listener);
                }
            }
        }
    }

    /**
     * Opens the app of that package and removes the swipe lock.
     */
    private void openApp(String packageName) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        removeLock();
    }

    private void removeLock() {
        if (view != null) {
            windowManager.removeView(view);
            view = null;
            managerUtils.removeActivityTransparent();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        removeLock();
        super.onDestroy();
    }

    @Override
    public void onOutLockScreenListener() {
    }

    /**
     * While the panel is open, swiping between pages is turned off so drags reach the panel.
     */
    @Override
    public void onPanelStateChangedListener(boolean isState) {
        if (viewPager instanceof ViewPagerHorizontal) {
            ((ViewPagerHorizontal) viewPager).setPagingEnabled(!isState);
        } else if (viewPager instanceof ViewPagerVertical) {
            ((ViewPagerVertical) viewPager).setPagingEnabled(!isState);
        }
    }

    /**
     * A drag of more than 350 px on the lock, or the settings key of the tool bar, unlocks.
     */
    @Override
    public void onCloseLockListener() {
        removeLock();
    }

    @Override
    public void onTouchSeekBarListener(int position) {
    }

    @Override
    public void onClickButtonListener(String openApp) {
        if (!TextUtils.isEmpty(openApp)) {
            openApp(openApp);
        }
    }
}
