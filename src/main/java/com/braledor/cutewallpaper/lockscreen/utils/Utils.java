package com.braledor.cutewallpaper.lockscreen.utils;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import com.braledor.cutewallpaper.lockscreen.R;
import com.braledor.cutewallpaper.lockscreen.event.OnEventColorPalettteListener;
import com.braledor.cutewallpaper.lockscreen.event.OnEventControlListener;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormatSymbols;

/**
 * Static helpers: permission checks, screen transitions, the quick-settings toggles of the lock
 * screen and image palettes.
 */
public class Utils {
    private static final String ASSET = "file:///android_asset/";

    /**
     * True when the six permissions that IntroActivity asks for are all granted.
     */
    public static boolean isPermission(Context context) {
        return isDrawOverlays(context) && isWriteSettings(context) && isNotificationPolicy(context)
                && isPermissionEnable(context, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    public static boolean isPermissionEnable(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean isWriteSettings(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    public static boolean isNotificationPolicy(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ((NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE)).isNotificationPolicyAccessGranted();
    }

    /**
     * Forward transition: the new screen comes in from the right.
     */
    public static void animateSlideLeft(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Back transition: the new screen comes in from the left.
     */
    public static void animateSlideRight(Activity activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * The month's name in the device language, from "1" to "12".
     */
    public static String getMonth(String month) {
        return DateFormatSymbols.getInstance().getMonths()[Integer.parseInt(month) - 1];
    }

    /**
     * The connected network's name without quotes, or null when Android hides it.
     */
    public static String getWifiName(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wm.getConnectionInfo().getSSID().replace("\"", "");
        return ssid.startsWith("<") ? null : ssid;
    }

    public static boolean isWifi(Context context) {
        return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
    }

    public static void setWifi(Context context, boolean enable) {
        ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(enable);
    }

    public static boolean isAirplane(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * No app may switch airplane mode: its settings screen opens and the lock closes.
     */
    public static void setAirplane(Context context, OnEventControlListener listener) {
        openSettings(context, Settings.ACTION_AIRPLANE_MODE_SETTINGS, listener);
    }

    public static boolean isBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static void setBluetooth(boolean enable) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            if (enable) {
                adapter.enable();
            } else {
                adapter.disable();
            }
        }
    }

    public static boolean isGps(Context context) {
        return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Whether auto-rotation is on.
     */
    public static boolean isOrientation(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public static void setOrientation(Context context, boolean enable) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, enable ? 1 : 0);
    }

    /**
     * Whether mobile data is switched on.
     */
    public static boolean isUserData(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled();
        }
        return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) == 1;
    }

    /**
     * No app may switch mobile data: the mobile network settings open and the lock closes.
     */
    public static void setMobileDataState(Context context, OnEventControlListener listener) {
        openSettings(context, Settings.ACTION_DATA_ROAMING_SETTINGS, listener);
    }

    /**
     * Entering or leaving silent mode needs Do Not Disturb access; without it the mode stays.
     */
    public static void setMannerMode(Context context, int ringerMode) {
        try {
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(ringerMode);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * The palette of the image at a file path or "file:///android_asset/..." address, handed to
     * the listener on the main thread (null when the image cannot be read).
     */
    public static void loadColorBitmap(Context context, String path, OnEventColorPalettteListener listener) {
        generate(decodeBitmap(context, path, 4), listener);
    }

    public static void loadColorDrawable(Context context, int drawableId, OnEventColorPalettteListener listener) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        generate(BitmapFactory.decodeResource(context.getResources(), drawableId, options), listener);
    }

    private static void generate(Bitmap bitmap, OnEventColorPalettteListener listener) {
        if (bitmap == null) {
            listener.onPaletteImageListener(null);
        } else {
            Palette.from(bitmap).generate(listener::onPaletteImageListener);
        }
    }

    /**
     * Decodes a file path or a "file:///android_asset/..." address, scaled down by sampleSize;
     * null when it cannot be read.
     */
    static Bitmap decodeBitmap(Context context, String path, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        if (!path.startsWith(ASSET)) {
            return BitmapFactory.decodeFile(path, options);
        }
        try (InputStream in = context.getAssets().open(path.substring(ASSET.length()))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static void openSettings(Context context, String action, OnEventControlListener listener) {
        context.startActivity(new Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        if (listener != null) {
            listener.onCloseLockListener();
        }
    }
}
