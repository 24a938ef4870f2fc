package com.valdesekamdem.library.mdtoast;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Toast;

/**
 * Replacement for the unserved md-toast library: only the members this app calls. A plain
 * android.widget.Toast whose background, where the platform still gives it a view, takes the
 * colour of its type.
 */
public class MDToast {
    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;
    public static final int TYPE_INFO = 0;
    public static final int TYPE_SUCCESS = 1;
    public static final int TYPE_WARNING = 2;
    public static final int TYPE_ERROR = 3;
    /** Background colours indexed by type: blue, green, orange, red. */
    private static final int[] COLORS = {0xFF1976D2, 0xFF388E3C, 0xFFF57C00, 0xFFD32F2F};

    private final Toast toast;

    private MDToast(Toast toast) {
        this.toast = toast;
    }

    public static MDToast makeText(Context context, String message, int duration, int type) {
        Toast toast = Toast.makeText(context, message, duration);
        // Text toasts have no view of their own from Android 11 on (target SDK 30+).
        View view = toast.getView();
        if (view != null && view.getBackground() != null) {
            view.getBackground().setColorFilter(COLORS[type], PorterDuff.Mode.SRC_IN);
        }
        return new MDToast(toast);
    }

    public void show() {
        toast.show();
    }
}
