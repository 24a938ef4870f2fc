package github.nisrulz.lantern;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * Replacement for the unserved Lantern library: only the members this app calls. Switches the
 * torch of the first camera with a flash through CameraManager.setTorchMode (Android 6+; on
 * older devices or without a flash it stays off).
 */
public class Lantern {
    private final CameraManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String cameraId;
    private boolean on;
    private long delay = 1000;
    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            setTorch(!on);
            handler.postDelayed(this, delay);
        }
    };

    public Lantern(Context context) {
        manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /** Finds the camera with a flash; false when there is none. */
    public boolean initTorch() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        try {
            for (String id : manager.getCameraIdList()) {
                if (Boolean.TRUE.equals(manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    cameraId = id;
                    return true;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isFlashOn() {
        return on;
    }

    public Lantern enableTorchMode(boolean enable) {
        setTorch(enable);
        return this;
    }

    /** Starts or stops switching the torch on and off every delay. */
    public Lantern pulse(boolean enable) {
        handler.removeCallbacks(blink);
        if (enable) {
            handler.postDelayed(blink, delay);
        }
        return this;
    }

    /** The pulse interval. */
    public Lantern withDelay(long duration, TimeUnit unit) {
        delay = unit.toMillis(duration);
        return this;
    }

    /** Stops any pulse and switches the torch off. */
    public void cleanup() {
        pulse(false);
        if (on) {
            setTorch(false);
        }
    }

    private void setTorch(boolean enable) {
        if (cameraId == null) {
            return;
        }
        try {
            manager.setTorchMode(cameraId, enable);
            on = enable;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
}
