/*
 * Builds a lock-screen quick-settings panel from a layout holding a clock, a settings button,
 * toggle icons for wifi, ringer, bluetooth, rotation, torch, airplane mode, mobile data and
 * location, and a brightness slider. Each toggle's look comes from a boolean field or a fresh
 * query: a matching set method paints the icon white on the "on" background or grey on the plain
 * background. That state is refreshed three ways: updateGui polls Utils, onClick changes a setting
 * and sometimes repaints at once, and the inner SettingControl receiver repaints wifi, mobile
 * data, bluetooth and ringer when system broadcasts arrive. The receiver and the torch are set up
 * during construction and released in onDetachedFromWindow. The optional listener hears about
 * slider drags and requests to close the lock.
 */
package com.braledor.cutewallpaper.lockscreen.view;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braledor.cutewallpaper.lockscreen.R;
import com.braledor.cutewallpaper.lockscreen.event.OnEventControlListener;
import com.braledor.cutewallpaper.lockscreen.utils.LogUtils;
import com.braledor.cutewallpaper.lockscreen.utils.PreferencesUtils;
import com.braledor.cutewallpaper.lockscreen.utils.Utils;

import github.nisrulz.lantern.Lantern;

import java.util.concurrent.TimeUnit;

public class ToolsBarView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = ToolsBarView.class.getSimpleName();
    /**
     * Used to register the receiver, read and write system settings, get system services and start
     * settings activities.
     */
    private Context context;
    private AttributeSet attrs;
    private ViewOClock vocTime;
    private ImageButton ibSettings;
    private ImageView ivWifi;
    private TextView tvWifi;
    private ImageView ivVibrate;
    private TextView tvVibrate;
    private ImageView ivBluetooth;
    private TextView tvBluetooth;
    private ImageView ivPortrait;
    private TextView tvPortrait;
    private ImageView ivTorch;
    private TextView tvTorch;
    private ImageView ivAirplane;
    private TextView tvAirplane;
    private ImageView ivData;
    private TextView tvData;
    private ImageView ivLocation;
    private TextView tvLocation;
    private SeekBar sbBright;
    /**
     * Torch wrapper; it is initialised in setupControl before its state is first read and is
     * cleaned up when the view detaches.
     */
    private Lantern lantern;
    /**
     * Kept in a field so onDetachedFromWindow can unregister the same receiver object that
     * setupControl registered.
     */
    private SettingControl settingControl;
    /**
     * Optional; every call site checks it for null, so the panel works without one.
     */
    private OnEventControlListener eventControlListener;

    // wifi is on
    private boolean isNetwork;
    // isMobileData
    private boolean isMobileData;
    // get Gps
    private boolean isGps;

    // get Bluetooth
    private boolean isBluetooth;

    // get Flash
    private boolean isFlash;

    // get orientation
    private boolean isOrientation;

    // get Airplane Mode
    private boolean isAirplane;


    public ToolsBarView(Context context) {
        super(context);
        this.context = context;
        // All three constructors end in initView, so the layout and controls are built whichever
        // constructor the inflater or code uses.
        initView();
    }

    public ToolsBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        initView();
    }

    public ToolsBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.attrs = attrs;
        initView();
    }

    private void initView() {
        // attachToRoot is true, so the inflated views become children of this LinearLayout and the
        // findViewById calls below find them on this view.
        LayoutInflater.from(context).inflate(R.layout.view_tool_bar, this, true);

        vocTime = findViewById(R.id.voc_time);
        ibSettings = findViewById(R.id.ib_settings);
        ivWifi = findViewById(R.id.iv_wifi);
        tvWifi = findViewById(R.id.tv_wifi);
        ivVibrate = findViewById(R.id.iv_vibrate);
        tvVibrate = findViewById(R.id.tv_vibrate);
        ivBluetooth = findViewById(R.id.iv_bluetooth);
        tvBluetooth = findViewById(R.id.tv_bluetooth);
        ivPortrait = findViewById(R.id.iv_portrait);
        tvPortrait = findViewById(R.id.tv_portrait);
        ivTorch = findViewById(R.id.iv_torch);
        tvTorch = findViewById(R.id.tv_torch);
        ivAirplane = findViewById(R.id.iv_airplane);
        tvAirplane = findViewById(R.id.tv_airplane);
        ivData = findViewById(R.id.iv_data);
        tvData = findViewById(R.id.tv_data);
        ivLocation = findViewById(R.id.iv_location);
        tvLocation = findViewById(R.id.tv_location);
        sbBright = findViewById(R.id.sb_bright);

        // Runs after every lookup above because it attaches listeners to those views and paints
        // them.
        setupControl();
    }

    private void setupControl() {
        settingControl = new SettingControl();
        // SettingControl matches these actions, so a new action here also needs a case there.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        // A receiver registered without a handler runs onReceive on the main thread, so it can
        // touch the views directly.
        context.registerReceiver(settingControl, filter);

        ibSettings.setOnClickListener(this);
        ivWifi.setOnClickListener(this);
        ivVibrate.setOnClickListener(this);
        ivBluetooth.setOnClickListener(this);
        ivPortrait.setOnClickListener(this);
        ivTorch.setOnClickListener(this);
        ivAirplane.setOnClickListener(this);
        ivData.setOnClickListener(this);
        ivLocation.setOnClickListener(this);
        lantern = new Lantern(context);
        lantern.initTorch();

        // Bluetooth is painted once here. After that, only the receiver repaints it, when the
        // adapter reaches STATE_ON or STATE_OFF; updateGui does not cover it.
        setBluetooth();

        // The hour and minute use one face and the day and month use another; both names go to
        // ManagerUtils.getTypeFonts inside ViewOClock.
        vocTime.setFontsTextHour("UVNGioMayNhe_R.TTF");
        vocTime.setFontsBody("SF-Pro-Text-Light.otf");
        // Same preference key that ViewOClock.init reads, so both agree on 12 or 24-hour display
        // at start.
        vocTime.setFormatTime(PreferencesUtils.getInstance(context)
                .getBoolean("IS_TIME_FORMAT", false));

        // 255 matches the top of the system SCREEN_BRIGHTNESS scale, so slider progress maps one
        // to one onto the stored value.
        sbBright.setMax(255);
        // The default of 0 is used when the setting is missing, which puts the slider at its far
        // left.
        int currentBrightness = Settings.System.getInt(context.getContentResolver(),
                android.provider.Settings.System.SCREEN_BRIGHTNESS, 0);
        sbBright.setProgress(currentBrightness);

        // The listener is attached after setProgress, so showing the current brightness does not
        // write the same value straight back.
        sbBright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The fromUser flag is ignored, so every progress change is written; for example,
                // dragging to 128 stores 128. Writing system settings needs the app to hold
                // write-settings access, otherwise putInt throws.
                Settings.System.putInt(context.getContentResolver(),
                        android.provider.Settings.System.SCREEN_BRIGHTNESS, i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (eventControlListener != null) {
                    // ACTION_DOWN marks the start of a drag and ACTION_UP marks its end.
                    eventControlListener.onTouchSeekBarListener(MotionEvent.ACTION_DOWN);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (eventControlListener != null) {
                    eventControlListener.onTouchSeekBarListener(MotionEvent.ACTION_UP);
                }
            }
        });
        // update GUI
        updateGui();
        // Torch state is read only after lantern.initTorch ran above, then painted.
        isFlash = lantern.isFlashOn();
        setFlash();
    }

    /**
     * Re-reads ringer, rotation, airplane, mobile data and location from the system and repaints
     * them. Wifi and bluetooth are left to the broadcast receiver.
     */
    public void updateGui() {
        setSound();

        //isOrientation
        isOrientation = Utils.isOrientation(context);
        setOrientation();

        //isAirplane
        isAirplane = Utils.isAirplane(context);
        setAirplane();

        //isMobileData
        isMobileData = Utils.isUserData(context);
        setMobileData();

        //GPS
        isGps = Utils.isGps(context);
        setGps();
    }

    /**
     * Paints from isNetwork alone, so callers must update that field first.
     */
    private void setWifi() {
        if (isNetwork) {
            ivWifi.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            ivWifi.setBackgroundResource(R.drawable.bgr_button_control_bar_on);
        } else {
            ivWifi.setColorFilter(Color.parseColor("#9c9c9c"), PorterDuff.Mode.MULTIPLY);
            ivWifi.setBackgroundResource(R.drawable.bgr_button_control_bar);
        }
    }

    /**
     * Unlike the other set methods, this one queries the adapter itself instead of trusting a
     * field, so it always shows the current adapter state.
     */
    private void setBluetooth() {
        isBluetooth = Utils.isBluetooth();
        if (isBluetooth) {
            ivBluetooth.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            ivBluetooth.setBackgroundResource(R.drawable.bgr_button_control_bar_on);
        } else {
            ivBluetooth.setColorFilter(Color.parseColor("#9c9c9c"), PorterDuff.Mode.MULTIPLY);
            ivBluetooth.setBackgroundResource(R.drawable.bgr_button_control_bar);
        }
    }

    /**
     * Besides recolouring, it swaps the icon between the rotation image and the portrait-lock
     * image.
     */
    private void setOrientation() {
        if (isOrientation) {
            ivPortrait.setImageResource(R.drawable.ic_screen_rotation);
            ivPortrait.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            ivPortrait.setBackgroundResource(R.drawable.bgr_button_control_bar_on);
        } else {
            ivPortrait.setImageResource(R.drawable.ic_screen_lock_portrait);
            ivPortrait.setColorFilter(Color.parseColor("#9c9c9c"), PorterDuff.Mode.MULTIPLY);
            ivPortrait.setBackgroundResource(R.drawable.bgr_button_control_bar);
        }
    }

    private void setFlash() {
        if (isFlash) {
            ivTorch.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            ivTorch.setBackgroundResource(R.drawable.bgr_button_control_bar_on);
        } else {
            ivTorch.setColorFilter(Color.parseColor("#9c9c9c"), PorterDuff.Mode.MULTIPLY);
            ivTorch.setBackgroundResource(R.drawable.bgr_button_control_bar);
        }
    }

    private void setAirplane() {
        if (isAirplane) {
            ivAirplane.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            ivAirplane.setBackgroundResource(R.drawable.bgr_button_control_bar_on);
        } else {
            ivAirplane.setColorFilter(Color.parseColor("#9c9c9c"), PorterDuff.Mode.MULTIPLY);
            ivAirplane.setBackgroundResource(R.drawable.bgr_button_control_bar);
        }
    }

    private void setMobileData() {
        if (isMobileData) {
            ivData.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            ivData.setBackgroundResource(R.drawable.bgr_button_control_bar_on);
        } else {
            ivData.setColorFilter(Color.parseColor("#9c9c9c"), PorterDuff.Mode.MULTIPLY);
            ivData.setBackgroundResource(R.drawable.bgr_button_control_bar);
        }
    }

    private void setGps() {
        if (isGps) {
            ivLocation.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            ivLocation.setBackgroundResource(R.drawable.bgr_button_control_bar_on);
        } else {
            ivLocation.setColorFilter(Color.parseColor("#9c9c9c"), PorterDuff.Mode.MULTIPLY);
            ivLocation.setBackgroundResource(R.drawable.bgr_button_control_bar);
        }
    }

    private void setListenerBluetooth(Intent intent) {
        // A missing extra gives ERROR, which matches no case, so nothing changes.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        // Only the settled states repaint, and they ask the adapter through setBluetooth rather
        // than using the extra. The transitional states only log.
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                LogUtils.logE(TAG, "STATE_OFF");
                setBluetooth();
                break;
            case BluetoothAdapter.STATE_ON:
                setBluetooth();
                LogUtils.logE(TAG, "STATE_ON");
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                LogUtils.logE(TAG, "STATE_TURNING_OFF");
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                LogUtils.logE(TAG, "STATE_TURNING_ON");
                break;
        }
    }

    private void setSound() {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // With no AudioManager the ringer icon keeps its previous look.
        if (am != null) {
            setGuiSound(am.getRingerMode());
        }
    }

    private void setGuiSound(int typeSound) {
        // Normal and vibrate both count as "on" (white); silent is grey. Any other mode value
        // leaves the icon and label unchanged.
        switch (typeSound) {
            case AudioManager.RINGER_MODE_NORMAL:
                ivVibrate.setImageResource(R.drawable.ic_sound);
                ivVibrate.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                ivVibrate.setBackgroundResource(R.drawable.bgr_button_control_bar_on);
                tvVibrate.setText("Sound");
                break;
            case AudioManager.RINGER_MODE_SILENT:
                ivVibrate.setImageResource(R.drawable.ic_mute);
                ivVibrate.setColorFilter(Color.parseColor("#9c9c9c"), PorterDuff.Mode.MULTIPLY);
                ivVibrate.setBackgroundResource(R.drawable.bgr_button_control_bar);
                tvVibrate.setText("Mute");
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                ivVibrate.setImageResource(R.drawable.ic_vibration);
                ivVibrate.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                ivVibrate.setBackgroundResource(R.drawable.bgr_button_control_bar_on);
                tvVibrate.setText("Vibrate");
                break;
        }
    }

    /**
     * Passing null is allowed and simply stops the callbacks.
     */
    public void setEventControlListener(OnEventControlListener eventControlListener) {
        this.eventControlListener = eventControlListener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_settings:
                // The listener is asked to close the lock before the system settings screen opens.
                if (eventControlListener != null) {
                    eventControlListener.onCloseLockListener();
                }
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            case R.id.iv_portrait:
                // Flips the current setting, then reads it back, so the icon shows what the system
                // actually holds rather than the requested value.
                Utils.setOrientation(context, !Utils.isOrientation(context));
                isOrientation = Utils.isOrientation(context);
                setOrientation();
                break;
            case R.id.iv_data:
                // No repaint here; the data icon updates when the next connectivity broadcast
                // arrives or updateGui runs.
                Utils.setMobileDataState(context, eventControlListener);
                break;
            case R.id.iv_wifi:
                // The toggle direction comes from whether wifi is on. The icon updates when the
                // connectivity broadcast arrives.
                isNetwork = Utils.isWifi(context);
                Utils.setWifi(context, !isNetwork);
                break;
            case R.id.iv_bluetooth:
                // The icon is not touched here; it follows the ACTION_STATE_CHANGED broadcast once
                // the adapter settles on or off.
                Utils.setBluetooth(!Utils.isBluetooth());
                break;

            case R.id.iv_airplane:
                // The airplane icon is repainted only by a later updateGui call, since no airplane
                // broadcast is registered.
                Utils.setAirplane(context, eventControlListener);
                break;
            case R.id.iv_vibrate:
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (am != null) {
                    // cycle: sound -> vibrate -> mute -> sound. Steps into or out of mute need Do
                    // Not Disturb access, so they show the mode actually in force.
                    switch (am.getRingerMode()) {
                        case AudioManager.RINGER_MODE_SILENT:
                            Utils.setMannerMode(context, AudioManager.RINGER_MODE_NORMAL);
                            setSound();
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            Utils.setMannerMode(context, AudioManager.RINGER_MODE_SILENT);
                            setSound();
                            break;
                        case AudioManager.RINGER_MODE_NORMAL:
                            Utils.setMannerMode(context, AudioManager.RINGER_MODE_VIBRATE);
                            setGuiSound(AudioManager.RINGER_MODE_VIBRATE);
                            break;
                    }
                }
                break;
            case R.id.iv_torch:
                try {
                    // The state is read fresh on each click rather than taken from isFlash, so a
                    // torch switched elsewhere toggles the right way.
                    isFlash = lantern.isFlashOn();
                    if (isFlash) {
                        lantern.enableTorchMode(false).pulse(false);
                    } else {
                        lantern.enableTorchMode(true).withDelay(1, TimeUnit.SECONDS);
                    }
                    // Re-read immediately after the request, so the icon shows whatever lantern
                    // reports at that moment.
                    isFlash = lantern.isFlashOn();
                    setFlash();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_location:
                // Location is not toggled directly; the system location settings open and then the
                // lock is asked to close. The icon repaints on the next updateGui.
                Intent intentGps = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intentGps.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentGps);
                if (eventControlListener != null) {
                    eventControlListener.onCloseLockListener();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters only a receiver that setupControl created, then releases the torch before
        // the view leaves the window.
        if (settingControl != null) {
            if (context != null) {
                context.unregisterReceiver(settingControl);
            }
        }
        if (lantern != null) {
            lantern.cleanup();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Non-static inner class, so it can read and write the panel's state fields and views. The
     * onReceive context parameter shadows the outer field and is the one passed to Utils here.
     */
    class SettingControl extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Switching on a null String would throw a NullPointerException, so broadcasts without
            // an action are dropped first.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    isNetwork = Utils.isWifi(context);
                    setWifi();
                    // The label changes only when wifi is on with a non-empty network name;
                    // otherwise the previous text stays.
                    if (isNetwork) {
                        String wifiName = Utils.getWifiName(context);
                        if (!TextUtils.isEmpty(wifiName)) {
                            tvWifi.setText(wifiName);
                        }
                    }
                    // Mobile data is re-checked on every connectivity change as well, since that
                    // broadcast also covers cellular changes.
                    isMobileData = Utils.isUserData(context);
                    setMobileData();
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    setListenerBluetooth(intent);
                    break;
                // Matched by its literal action string, the same text registered in setupControl;
                // it re-reads the ringer mode whenever volume changes.
                case "android.media.VOLUME_CHANGED_ACTION":
                    setSound();
                    break;

            }
        }
    }
}
