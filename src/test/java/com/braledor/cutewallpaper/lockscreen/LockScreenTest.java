/*
 * Tests the swipe lock end to end under Robolectric with native graphics on a 360 x 640 dp screen.
 * The settings switches are tapped in MainActivity, and EventService is run through a
 * ServiceController with the intents the app would send. Lock windows are found among the views
 * the WindowManager shadow holds, by their rl_view_pager child. Gestures are built as MotionEvent
 * sequences dispatched to the window root, and idling the main looper runs posted work, broadcasts
 * and animations. Preferences are written before showLock so that the new lock reads them when it
 * is built.
 */
package com.braledor.cutewallpaper.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.palette.graphics.Palette;

import com.braledor.cutewallpaper.lockscreen.activity.MainActivity;
import com.braledor.cutewallpaper.lockscreen.service.EventService;
import com.braledor.cutewallpaper.lockscreen.view.TimeView;
import com.braledor.cutewallpaper.lockscreen.view.ViewOClock;
import com.braledor.cutewallpaper.lockscreen.view.ViewPagerVertical;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

/**
 * The swipe lock: settings switch and preview, EventService's window, unlocking, what it shows,
 * and the quick settings panel that slides up on it (ToolsBarView).
 */
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenTest extends AppTestSupport {
    /**
     * The filter an icon is expected to carry while its feature is on; equals compares both colour
     * and mode.
     */
    private static final PorterDuffColorFilter ON = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

    @Test
    public void lockSwitchStartsServiceThatLocksAtScreenOffUntilSwiped() {
        MainActivity activity = openMain();
        // Turning the lock on both stores IS_ACTIVE_LOCK and starts EventService.
        click(activity, R.id.sbtnv_active);
        assertTrue(prefs().getBoolean("IS_ACTIVE_LOCK", false));
        // Foreground, so Android keeps it listening once the app has left the screen.
        assertNotNull(shadowOf(deliver(shadowOf(app).getNextStartedService())).getLastForegroundNotification());
        // Starting the service adds no window; the lock appears only when the screen goes off.
        assertTrue(windows().isEmpty());

        screenOff();
        View lock = lockWindow();
        assertNotNull(lock.findViewById(R.id.txt_o_clock));
        assertEquals(">Slide to unlock", text(lock, R.id.shimmer_lock));
        // A 280 px sideways drag, less than the 350 px drag that unlocks, so the lock closes here
        // by turning the page.
        swipe(lock, 50, 300, 330, 300);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void dragOnLockUnlocksOnlyPast350px() {
        View lock = showLock();
        long t = SystemClock.uptimeMillis();
        // Only DOWN and MOVE events are sent, so the lock must close during the move itself and
        // not on a finger-up.
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        // sqrt(210² + 280²) = 350
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 310, 480, 0));
        // Exactly 350 px from the start point still keeps the lock, so the limit is strict.
        assertEquals(1, windows().size());
        // Two more pixels give sqrt(212² + 280²) ≈ 351.2 px, past the limit, and the window goes.
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 312, 480, 0));
        assertTrue(windows().isEmpty());
    }

    @Test
    public void lockSwitchOffDropsCodesAndServiceThenCodeSwitchesNeedIt() {
        prefs().setBoolean("IS_ACTIVE_LOCK", true);
        prefs().setBoolean("IS_ACTIVE_PASS", true);
        prefs().setString("KEY_PIN_CODE", "1234");
        prefs().setBoolean("IS_ACTIVE_PATTERN", true);
        prefs().setString("KEY_PATTERN_CODE", "1235");
        // A created service plus a RunningServiceInfo entry makes the service look running to
        // ActivityManager, so switching off finds it and stops it.
        ServiceController<EventService> running = Robolectric.buildService(EventService.class).create();
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, EventService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        MainActivity activity = openMain();

        click(activity, R.id.sbtnv_active);
        assertFalse(prefs().getBoolean("IS_ACTIVE_LOCK", true));
        assertFalse(prefs().getBoolean("IS_ACTIVE_PASS", true));
        assertFalse(prefs().getBoolean("IS_ACTIVE_PATTERN", true));
        // The PIN and pattern codes are removed outright, not cleared to empty strings.
        assertNull(prefs().getString("KEY_PIN_CODE"));
        assertNull(prefs().getString("KEY_PATTERN_CODE"));
        assertEquals(EventService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying the created instance leaves no service listening, so the screen-off broadcast
        // after it adds no window.
        running.destroy();
        screenOff();
        assertTrue(windows().isEmpty());

        for (int id : new int[]{R.id.sbtnv_set_pass, R.id.sbtnv_set_pattern}) {
            CompoundButton button = click(activity, id);
            // Lets half a second of posted work run before the toast is read.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            assertEquals(app.getString(R.string.error_active), ShadowToast.getTextOfLatestToast());
            assertFalse(button.isChecked());
            // Clearing the toasts keeps the first switch's toast from satisfying the check for the
            // second.
            ShadowToast.reset();
        }
    }

    @Test
    public void previewShowsLockAtOnceOnlyWhileLockIsOn() {
        MainActivity activity = openMain();
        activity.findViewById(R.id.ilv_preview).performClick();
        assertEquals(app.getString(R.string.error_active), ShadowToast.getTextOfLatestToast());
        // With the lock off, preview shows only the error toast and starts nothing.
        assertNull(shadowOf(app).getNextStartedService());

        click(activity, R.id.sbtnv_active);
        // Consumes the start made by the switch, so the next read returns the preview's intent.
        shadowOf(app).getNextStartedService();
        activity.findViewById(R.id.ilv_preview).performClick();
        Intent preview = shadowOf(app).getNextStartedService();
        // KEY_SETTING_LOCK 2 is the value showLock sends too, so showLock reproduces the preview.
        assertEquals(2, preview.getIntExtra("KEY_SETTING_LOCK", 0));
        deliver(preview);
        assertNotNull(lockWindow().findViewById(R.id.flv_view));
    }

    @Test
    public void digitalClockFollowsTimeFormatAndSlideTextItsSetting() {
        TimeZone before = TimeZone.getDefault();
        try {
            // A zone where it is now 15 o'clock, so the two formats differ.
            int hour = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
            // Picks an offset that makes the local hour 15: GMT hour 9 gives "GMT+6", hour 20
            // gives "GMT-5", hour 15 gives "GMT+0".
            TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (hour > 15 ? "-" : "+") + Math.abs(15 - hour)));
            prefs().setString("KEY_TEXT_SLIDE", "Hello");
            // By default the clock uses the 12-hour format, so 15 o'clock reads "03:".
            assertEquals("03:", text(showLock(), R.id.txt_hour));
            assertEquals("Hello", text(lockWindow(), R.id.shimmer_lock));
            // Closes the first lock so that lockWindow finds exactly one window after the next
            // showLock.
            swipe(lockWindow(), 50, 300, 330, 300);

            prefs().setBoolean("IS_TIME_FORMAT", true);
            assertEquals("15:", text(showLock(), R.id.txt_hour));
        } finally {
            // The default time zone is JVM-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void twelveHourClockShowsTwelveAtNoonAndTicksAgainOnceReattached() {
        TimeZone before = TimeZone.getDefault();
        try {
            int hour = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
            // Same offset trick, aimed at 12: for example GMT hour 18 gives "GMT-6".
            TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (hour > 12 ? "-" : "+") + Math.abs(12 - hour)));
            View lock = showLock();
            // The 12-hour format shows noon as "12:", not "00:".
            assertEquals("12:", text(lock, R.id.txt_hour));

            View clock = lock.findViewById(R.id.txt_hour);
            while (!(clock instanceof ViewOClock)) clock = (View) clock.getParent();
            ViewGroup parent = (ViewGroup) clock.getParent();
            TextView seconds = clock.findViewById(R.id.txt_second);
            parent.removeView(clock);
            // Two seconds pass while the clock is detached.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            parent.addView(clock);
            // Marks the seconds text so that only a tick after reattaching can replace it.
            seconds.setText("-");
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            // A changed value means the clock restarted its ticking when it was attached again.
            assertNotEquals("-", seconds.getText().toString());
        } finally {
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void analogClockTakesItsColoursAndVerticalStylePagesUp() {
        // Style 1 replaces the digital clock with the analog TimeView, and STYLES_OPEN_LOCKSCREEN
        // chooses the vertical pager with the swipe-up text.
        prefs().setInteger("STYLES_OCLOCK", 1);
        prefs().setInteger("SPF_COLOR_BGR", 0xFF00FF00);
        prefs().setInteger("SPF_COLOR_BORDER", 0xFF0000FF);
        prefs().setInteger("SPF_COLOR_HOUR", 0xFFFF00FF);
        prefs().setBoolean("STYLES_OPEN_LOCKSCREEN", true);
        View lock = showLock();
        assertNull(lock.findViewById(R.id.txt_o_clock));
        TimeView clock = lock.findViewById(R.id.time_view);
        Bitmap bitmap = Bitmap.createBitmap(clock.getWidth(), clock.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the clock into its own bitmap so that its exact colours can be searched pixel by
        // pixel.
        clock.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int color : new int[]{0xFF00FF00, 0xFF0000FF, 0xFFFF00FF}) {
            // Each stored colour must appear as an exact ARGB value somewhere in the drawing; the
            // hex string names the missing colour if the check fails.
            assertTrue(Integer.toHexString(color), IntStream.of(pixels).anyMatch(p -> p == color));
        }
        assertEquals("Swipe up to open", text(lock, R.id.shimmer_lock));

        assertTrue(((ViewGroup) lock.findViewById(R.id.rl_view_pager)).getChildAt(0) instanceof ViewPagerVertical);
        swipe(lock, 50, 300, 330, 300);
        // ViewPagerVertical turns a sideways drag into a drag along its non-paging axis, so the
        // same swipe that unlocks the default style leaves this lock open.
        assertEquals(1, windows().size());
        swipe(lock, 180, 400, 180, 100); // shorter than the 350 px drag that unlocks too
        assertTrue(windows().isEmpty());
    }

    @Test
    public void backgroundIsShownAndTextsTakeItsVibrantColour() throws Exception {
        prefs().setString("BGR_LOCKSCREEN", "file:///android_asset/severA/wallpaper_1.png");
        prefs().setBoolean("IS_TAKE_COLOR", true);
        View lock = showLock();
        ImageView background = lock.findViewById(R.id.imv_bgr);
        // The pixel at (90, 160), the centre of the full-size 180 x 320 image, which the shown
        // bitmap's centre must match.
        int centre = asset(1).getPixel(90, 160);
        // Glide and the palette work on other threads.
        for (int i = 0; i < 1500 && (prefs().getString("COLOR_PALETTE") == null || centre(background) != centre); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(centre, centre(background));
        // The expected vibrant swatch is computed from the image decoded at a quarter of each
        // side.
        Palette.Swatch vibrant = Palette.from(asset(4)).generate().getVibrantSwatch();
        // The vibrant swatch colour is applied both to the slide text and to the digital hour.
        assertEquals(vibrant.getRgb(), ((TextView) lock.findViewById(R.id.shimmer_lock)).getCurrentTextColor());
        assertEquals(vibrant.getRgb(), ((TextView) lock.findViewById(R.id.txt_hour)).getCurrentTextColor());
    }

    @Test
    public void shortcutButtonOpensItsAppAndUnlocks() {
        // This app is the one installed app with a launcher screen.
        prefs().setString("KEY_LEFT_BUTTON", app.getPackageName());
        View lock = showLock();
        // No right shortcut is stored, so its button is hidden but still takes up its space.
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.ib_right).getVisibility());
        lock.findViewById(R.id.ib_left).performClick();
        // The shortcut launches that package's launcher activity, which for this app is
        // MainActivity, and the lock closes.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(windows().isEmpty());

        // The PIN and pattern locks hand their shortcuts to EventService.
        deliver(new Intent().putExtra("KEY_SETTING_LOCK", 6).putExtra("KEY_OPEN_APPS_LOCK", app.getPackageName()));
        // Action 6 with a package extra makes EventService itself launch that package's launcher
        // activity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openPanelHoldsThePager() {
        View lock = showLock();
        SlidingUpPanelLayout panel = lock.findViewById(R.id.supl_view);
        // A drag from 10 px above the bottom edge up to 60 px from the top pulls the panel open
        // instead of paging.
        swipe(lock, 180, 630, 180, 60);
        settle(lock);
        // After settle the panel has finished opening.
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        swipe(lock, 50, 40, 330, 40);
        // With the panel open, a sideways drag across it leaves the lock in place.
        assertEquals(1, windows().size());

        panel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        settle(lock);
        // Once the panel is collapsed, the same kind of sideways drag unlocks again.
        swipe(lock, 50, 300, 330, 300);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void handleOpensThePanelInTheSwipeUpStyle() {
        prefs().setBoolean("STYLES_OPEN_LOCKSCREEN", true);
        View lock = showLock();
        // In the swipe-up style the drag from the bottom is 570 px, past the 350 px drag, yet it
        // opens the panel and does not unlock.
        swipe(lock, 180, 630, 180, 60);
        settle(lock);
        assertEquals(1, windows().size());
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, ((SlidingUpPanelLayout) lock.findViewById(R.id.supl_view)).getPanelState());
        swipe(lock, 180, 300, 180, 40);
        // With the panel open, an upward drag over it does not unlock this style either.
        assertEquals(1, windows().size());
    }

    @Test
    public void ringerCyclesSoundVibrateMute() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        View lock = showLock();
        assertEquals("Sound", text(lock, R.id.tv_vibrate));
        // From RINGER_MODE_NORMAL each tap advances one step: vibrate, then silent, then back to
        // normal, and the label follows.
        int[] modes = {AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_NORMAL};
        String[] labels = {"Vibrate", "Mute", "Sound"};
        for (int i = 0; i < 3; i++) {
            lock.findViewById(R.id.iv_vibrate).performClick();
            assertEquals(modes[i], audio.getRingerMode());
            assertEquals(labels[i], text(lock, R.id.tv_vibrate));
        }
    }

    @Test
    public void rotationAndBrightnessWriteTheirSettings() throws Exception {
        View lock = showLock();
        // The first tap turns auto-rotation on (1) and the second turns it off again (0).
        for (int rotation : new int[]{1, 0}) {
            lock.findViewById(R.id.iv_portrait).performClick();
            assertEquals(rotation, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
        }
        ((SeekBar) lock.findViewById(R.id.sb_bright)).setProgress(120);
        // The seek bar's progress is written unchanged as SCREEN_BRIGHTNESS, with no scaling.
        assertEquals(120, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void wifiAndBluetoothToggleAndTheirIconsFollowBroadcasts() {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(false);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(false);
        View lock = showLock();
        ImageView wifiIcon = lock.findViewById(R.id.iv_wifi);
        ImageView bluetoothIcon = lock.findViewById(R.id.iv_bluetooth);
        // Bluetooth starts off, so its icon does not carry the on filter.
        assertFalse(ON.equals(bluetoothIcon.getColorFilter()));

        wifiIcon.performClick();
        assertTrue(wifi.isWifiEnabled());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // The wifi icon is updated only after the connectivity broadcast, not by the tap itself.
        assertEquals(ON, wifiIcon.getColorFilter());

        bluetoothIcon.performClick();
        assertTrue(bluetooth.isEnabled());
        // Bluetooth's icon follows ACTION_STATE_CHANGED and its EXTRA_STATE value.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        ShadowLooper.idleMainLooper();
        assertEquals(ON, bluetoothIcon.getColorFilter());
    }

    @Test
    public void wifiKeyFollowsWifiWhileOnMobileData() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // A connected mobile network is active, so the device is online while wifi is off.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(false);
        ImageView wifiIcon = showLock().findViewById(R.id.iv_wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // Being online over mobile data does not light the wifi key; only wifi being on would.
        assertFalse(ON.equals(wifiIcon.getColorFilter()));
        // The tap still turns wifi on although another network is active.
        wifiIcon.performClick();
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void torchTogglesThroughTheCamera() {
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Camera "0" is declared to have a flash, so the torch can be switched through
        // CameraManager.
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        ShadowCameraManager camera = shadowOf(app.getSystemService(CameraManager.class));
        camera.addCamera("0", flash);
        View lock = showLock();
        ImageView torch = lock.findViewById(R.id.iv_torch);
        for (boolean on : new boolean[]{true, false}) {
            torch.performClick();
            assertEquals(on, camera.getTorchMode("0"));
            // The torch icon's filter follows the torch mode: on, then off again.
            assertEquals(on, ON.equals(torch.getColorFilter()));
        }
    }

    @Test
    public void settingsKeysOpenTheirScreenAndCloseTheLock() {
        int[] keys = {R.id.ib_settings, R.id.iv_location, R.id.iv_airplane, R.id.iv_data};
        String[] actions = {Settings.ACTION_SETTINGS, Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                Settings.ACTION_AIRPLANE_MODE_SETTINGS, Settings.ACTION_DATA_ROAMING_SETTINGS};
        for (int i = 0; i < keys.length; i++) {
            // Each tap closes the lock, so a new lock is shown for every key.
            showLock().findViewById(keys[i]).performClick();
            assertEquals(actions[i], shadowOf(app).getNextStartedActivity().getAction());
            assertTrue(windows().isEmpty());
        }
    }

    private MainActivity openMain() {
        // Grants everything first, as the footer tests do, so the main screen opens on a fully
        // granted device.
        Start.grantPermissions();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the switch of that SwitchbtnView row. */
    private CompoundButton click(MainActivity activity, int rowId) {
        // Each row is a SwitchbtnView; its switch child carries the sbtn_view_switchbtn id.
        CompoundButton button = activity.findViewById(rowId).findViewById(R.id.sbtn_view_switchbtn);
        button.performClick();
        // Runs work the switch's handler posted, such as a service start, before the caller
        // checks.
        ShadowLooper.idleMainLooper();
        return button;
    }

    /** Runs a started service as the system would. */
    private EventService deliver(Intent intent) {
        // create() runs onCreate and startCommand(0, 1) runs onStartCommand with no flags and
        // start id 1, as a first start from the system would.
        EventService service = Robolectric.buildService(EventService.class, intent).create().startCommand(0, 1).get();
        // The lock window may be added through posted work, so the looper is idled before
        // windows() is read.
        ShadowLooper.idleMainLooper();
        return service;
    }

    /** The lock as the preview item shows it. */
    private View showLock() {
        // Same extra as the preview intent checked in previewShowsLockAtOnceOnlyWhileLockIsOn.
        deliver(new Intent().putExtra("KEY_SETTING_LOCK", 2));
        return lockWindow();
    }

    private void screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
    }

    /** The lock windows (the activity's own window is left out). */
    private List<View> windows() {
        List<View> locks = new ArrayList<>();
        // The shadow lists every window view that has been added, the activity's decor included;
        // only views holding rl_view_pager count as locks.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(R.id.rl_view_pager) != null) locks.add(view);
        }
        return locks;
    }

    private View lockWindow() {
        // Fails whenever zero or several locks are shown, so every caller relies on there being
        // exactly one.
        assertEquals(1, windows().size());
        return windows().get(0);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A finger drag across the window. */
    private void swipe(View window, int x0, int y0, int x1, int y1) {
        long t = SystemClock.uptimeMillis();
        // DOWN, ten evenly spaced MOVEs 10 ms apart, then UP at 110 ms; from 50 to 330 each step
        // is 28 px.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10f, y0 + (y1 - y0) * i / 10f, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
        // One second of idling lets page changes, panel movement and unlock animations finish
        // before the caller checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private int centre(ImageView view) {
        // The cast needs the ImageView to hold a BitmapDrawable; the centre of that bitmap is
        // read.
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    /** The wallpaper of backgroundIsShownAndTextsTakeItsVibrantColour, 180 x 320 scaled down. */
    private Bitmap asset(int sampleSize) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of n keeps every nth pixel on each side: 1 gives the full image, 4 a
        // quarter of each side.
        options.inSampleSize = sampleSize;
        // Decodes the same file that the background preference points to.
        return BitmapFactory.decodeStream(app.getAssets().open("severA/wallpaper_1.png"), null, options);
    }

    /** The panel moves only while drawn. */
    private static void settle(View lock) {
        Bitmap frame = Bitmap.createBitmap(lock.getWidth(), lock.getHeight(), Bitmap.Config.ARGB_8888);
        // 60 frames with 16 ms of idling after each, about one second of drawing for the panel to
        // move through.
        for (int i = 0; i < 60; i++) {
            lock.draw(new Canvas(frame));
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }
}
