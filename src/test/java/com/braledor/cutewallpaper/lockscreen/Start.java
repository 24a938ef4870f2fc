/*
 * Launches the app under Robolectric and saves a PNG of each screen it reaches, either as a JUnit
 * test or from main(). start() resolves the first intent and then loops. Each pass builds the
 * activity through its lifecycle, advances the main looper, draws the decor view with snapshot(),
 * and follows the next started activity only if the current one finished. grantPermissions() is
 * also called by other tests before they build MainActivity.
 */
package com.braledor.cutewallpaper.lockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Process;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android does, on Robolectric: the manifest's launcher activity (or the one the
 * start.activity property names) through its real lifecycle, and writes a PNG of each window it
 * shows to target/. With start.grant=true the six permissions are granted first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Runs only this class through JUnitCore. The process exit code is 0 when every test passed
     * and 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Grants what IntroActivity asks for, as a user would in the system settings. */
    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Besides the runtime permissions, this sets overlay drawing, the write-settings app op
        // for this uid and package, and notification-policy access. These are special accesses
        // that are not granted as manifest permissions.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean reads the system property, which counts only when it is set to
        // "true".
        if (Boolean.getBoolean("start.grant")) grantPermissions();
        // With an empty name, the launcher intent is used. A name with no dot gets the package and
        // ".activity." in front, so "MainActivity" becomes "<package>.activity.MainActivity". A
        // name with a dot is taken as a full class name.
        String name = System.getProperty("start.activity", "");
        Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name.contains(".") ? name : app.getPackageName() + ".activity." + name);
        // The launch intent is null when the package has no launcher activity, and then nothing is
        // started.
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Advances the main looper's clock by two seconds and runs the posts due in that time,
            // so delayed work such as timed screen changes can happen before the snapshot.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            snapshot(activity.getWindow().getDecorView(), type.getSimpleName());
            System.out.println("started " + type.getName() + (activity.isFinishing() ? " (finished)" : ""));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The chain continues only if the activity finished and started an explicit component.
            // An activity that stays open, or that starts nothing or an implicit intent, ends the
            // loop.
            intent = activity.isFinishing() && next != null && next.getComponent() != null ? next : null;
        }
    }

    static void snapshot(View view, String name) throws Exception {
        // Bitmap.createBitmap rejects a zero width or height, so an unlaid view still produces a
        // 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Names the file after the activity, for example target/start-MainActivity.png. The target
        // directory must already exist.
        File file = new File("target", "start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }
}
