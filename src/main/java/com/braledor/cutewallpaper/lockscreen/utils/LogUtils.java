/*
 * Static helpers that pass a tag and message straight to android.util.Log at error or info level.
 */
package com.braledor.cutewallpaper.lockscreen.utils;

import android.util.Log;

/**
 * Thin wrappers over android.util.Log.
 */
public class LogUtils {

    public static void logE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logI(String tag, String msg) {
        Log.i(tag, msg);
    }
}
