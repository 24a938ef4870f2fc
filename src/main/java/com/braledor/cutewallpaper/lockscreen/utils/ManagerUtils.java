package com.braledor.cutewallpaper.lockscreen.utils;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Process;
import android.os.Vibrator;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.valdesekamdem.library.mdtoast.MDToast;

/**
 * Shared helper for the screens and services. set(Context) keeps the application context, so
 * the instance may outlive the screen that set it; activities are started as new tasks.
 */
public class ManagerUtils {
    private static ManagerUtils instance;
    private Context context;
    private MediaPlayer mediaPlayer;

    public static ManagerUtils getInstance() {
        if (instance == null) {
            instance = new ManagerUtils();
        }
        return instance;
    }

    public ManagerUtils set(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    /**
     * A font from the assets folder, by file name.
     */
    public static Typeface getTypeFonts(Context context, String fileName) {
        return Typeface.createFromAsset(context.getAssets(), fileName);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * type is one of MDToast.TYPE_*.
     */
    public void showToast(String msg, int duration, int type) {
        MDToast.makeText(context, msg, duration, type).show();
    }

    public void startService(Intent intent) {
        context.startService(intent);
    }

    /**
     * Whether a service of this app with that class is running.
     */
    public boolean isRunningService(Class<?> serviceClass) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the user has given this app usage access.
     */
    public boolean isUsageaccess() {
        AppOpsManager aom = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return aom.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Sets the system wallpaper from a file path or a "file:///android_asset/..." address.
     */
    public void setWallpaper(String path) {
        try {
            WallpaperManager.getInstance(context).setBitmap(Utils.decodeBitmap(context, path, 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public GridLayoutManager getGridMngHorizontal(int spanCount) {
        return new GridLayoutManager(context, spanCount, GridLayoutManager.HORIZONTAL, false);
    }

    public GridLayoutManager getGridMngVertical(int spanCount) {
        return new GridLayoutManager(context, spanCount, GridLayoutManager.VERTICAL, false);
    }

    /**
     * Full-screen immersive mode, the same flags the lock service restores.
     */
    public void hideSystemUI(View view) {
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public void vibration() {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
    }

    /**
     * Plays the device's default notification sound as the click sound, stopping the last one.
     */
    public void initMedia() {
        stopMedia();
        mediaPlayer = MediaPlayer.create(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void stopMedia() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void openMessage() {
        startActivity(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MESSAGING));
    }

    /**
     * Shares the app's store link.
     */
    public void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        startActivity(Intent.createChooser(intent, null));
    }

    public void pageFacebook() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.example/page")));
    }

    /**
     * The lock is drawn in service windows only: no transparent activity is started, so there is
     * nothing to remove.
     */
    public void removeActivityTransparent() {
    }

    /**
     * A missing handler app leaves the click without effect.
     */
    private void startActivity(Intent intent) {
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
