/*
 * Drives the pattern lock end to end under Robolectric on a 360x640 dp screen: setting a pattern
 * in ChangePatternActivity, showing the lock window from PatternCodeService, and unlocking or
 * changing with it. The helpers turn node numbers into touch points on a 3x3 grid, feed real
 * MotionEvents to Lock9View, and read drawn pixels back from an offscreen bitmap. They also
 * advance the main looper by set amounts so the screens' timed steps run. The lock window is found
 * through the shadow window manager as the last view added, and services the app starts are built
 * from their recorded intents. Each test seeds prefs() before building the component it checks,
 * and reads its results back from there.
 */
package com.braledor.cutewallpaper.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.braledor.cutewallpaper.lockscreen.activity.ChangePatternActivity;
import com.braledor.cutewallpaper.lockscreen.activity.ChangePinCodeActivity;
import com.braledor.cutewallpaper.lockscreen.activity.MainActivity;
import com.braledor.cutewallpaper.lockscreen.service.EventService;
import com.braledor.cutewallpaper.lockscreen.service.PatternCodeService;
import com.braledor.cutewallpaper.lockscreen.view.ViewPagerVertical;
import com.takwolf.android.lock9.Lock9View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Set a pattern, unlock with it, change it. */
@Config(qualifiers = "w360dp-h640dp")
public class PatternLockTest extends AppTestSupport {

    /** Centre of node n (1 to 9) in the view, as the 3x3 grid lays it out. */
    private static float[] node(Lock9View v, int n) {
        // The grid is a square of side min(width, height), centred in the view. For a 300x360
        // view, cell is 100 and the grid starts 30 px down, so node 5 lands at (150, 180) and node
        // 7 at (50, 280).
        float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
        // (n - 1) % 3 gives the column and (n - 1) / 3 the row, both 0 to 2; the .5 moves the
        // point to the cell's centre.
        return new float[]{(v.getWidth() - 3 * cell) / 2 + cell * ((n - 1) % 3 + .5f),
                (v.getHeight() - 3 * cell) / 2 + cell * ((n - 1) / 3 + .5f)};
    }

    /** Draws through the nodes with real touches at their centres. */
    private static void draw(Lock9View v, int... nodes) {
        // Every event reuses the same down and event time, so no time passes between nodes.
        long t = SystemClock.uptimeMillis();
        // nodes must hold at least one entry, or p is still null when the UP event is built.
        float[] p = null;
        for (int i = 0; i < nodes.length; i++) {
            p = node(v, nodes[i]);
            // The first node gets ACTION_DOWN and each later one ACTION_MOVE: draw(v, 1, 2, 5, 9)
            // sends DOWN at node 1, then MOVEs at 2, 5 and 9.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, p[0], p[1], 0));
        }
        // The finger lifts at the last node, which ends the gesture.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p[0], p[1], 0));
    }

    /** The colour drawn at the centre of nodes a and b (the middle of the line between them when joined). */
    private static int pixel(Lock9View v, int a, int b) {
        // The view is drawn into a fresh transparent ARGB bitmap, so a pixel nothing painted reads
        // as 0; the tests use this to see that a line has been cleared.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        float[] p = node(v, a), q = node(v, b);
        // With a equal to b, the midpoint is that node's own centre, which is how the tests sample
        // node images.
        return bitmap.getPixel((int) ((p[0] + q[0]) / 2), (int) ((p[1] + q[1]) / 2));
    }

    private static void idle(long ms) {
        // Runs main-looper tasks due within ms and advances the clock, so the screens' delayed
        // steps fire.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private List<View> windows() {
        // Every view added through the window manager, in the order added.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The lock window, the last one added, once laid out. */
    private View lockWindow() {
        // Runs posted tasks first, so a window added or laid out by a post is present and
        // measured.
        idle(0);
        return windows().get(windows().size() - 1);
    }

    /** Runs the next service started by the app, as the system would. */
    private <T extends android.app.Service> ServiceController<T> runNextService(Class<T> type) {
        // Fails here if the next recorded service is of another type, rather than running the
        // wrong one.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1, delivering the recorded intent with
        // its extras to onStartCommand.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    private MainActivity main() {
        Start.grantPermissions();
        // IS_ACTIVE_LOCK is set before the build, so MainActivity reads it during setup.
        prefs().setBoolean("IS_ACTIVE_LOCK", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops services started during setup, so runNextService later sees only the one the
        // tested click starts.
        shadowOf(app).clearStartedServices();
        return main;
    }

    private void setPattern(String code) {
        // Writes the prefs a saved pattern leaves, so a test can start from an existing pattern
        // without drawing it.
        prefs().setBoolean("IS_ACTIVE_PATTERN", true);
        prefs().setString("KEY_PATTERN_CODE", code);
    }

    @Test
    public void patternSwitchSetsAPattern() {
        // A PIN is stored first, to show that setting a pattern removes it.
        prefs().setString("KEY_PIN_CODE", "1234");
        MainActivity main = main();
        main.findViewById(R.id.sbtnv_set_pattern).findViewById(R.id.sbtn_view_switchbtn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChangePatternActivity.class.getName(), intent.getComponent().getClassName());

        ChangePatternActivity activity = Robolectric.buildActivity(ChangePatternActivity.class, intent).setup().get();
        Lock9View pattern = activity.findViewById(R.id.lv_pattern);
        // The first draw records the pattern; after the one-second pause, the same nodes confirm
        // it.
        draw(pattern, 1, 2, 5, 9);
        idle(1000);
        draw(pattern, 1, 2, 5, 9);
        assertTrue(prefs().getBoolean("IS_ACTIVE_PATTERN", false));
        assertEquals("1259", prefs().getString("KEY_PATTERN_CODE"));
        // Saving a pattern clears the PIN and turns the PIN lock off.
        assertNull(prefs().getString("KEY_PIN_CODE"));
        assertFalse(prefs().getBoolean("IS_ACTIVE_PASS", true));
        assertEquals(activity.getString(R.string.change_pattern_successfully), ShadowToast.getTextOfLatestToast());
        // The activity finishes only after a further second.
        idle(1000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenOffShowsThePatternLockThatTheRightPatternOpens() {
        setPattern("1478");
        // EventService must be running to receive the screen-off broadcast, which leads to
        // PatternCodeService being started.
        Robolectric.buildService(EventService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // idle(0) delivers the broadcast and anything it posts before the started service is read.
        idle(0);
        ServiceController<PatternCodeService> lock = runNextService(PatternCodeService.class);
        View window = lockWindow();
        ViewPager pager = (ViewPager) ((ViewGroup) window.findViewById(R.id.rl_view_pager)).getChildAt(0);
        // The pager opens on item 1, the lock page; item 0 holds the pattern.
        assertEquals(1, pager.getCurrentItem());

        // A long drag on the lock page brings the pattern page beside it.
        View lockPage = window.findViewById(R.id.rl_control_lock_view);
        long t = SystemClock.uptimeMillis();
        // The drag runs 400 px up, from y = 500 to y = 100, in three events with no time between
        // them.
        lockPage.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 500, 0));
        lockPage.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 300, 100, 0));
        lockPage.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300, 100, 0));
        assertEquals(0, pager.getCurrentItem());

        draw(window.findViewById(R.id.lv_pattern), 1, 4, 7, 8);
        // The right pattern, 1478, makes the service stop itself within two seconds.
        idle(2000);
        assertTrue(shadowOf(lock.get()).isStoppedBySelf());
        // destroy runs onDestroy, after which no window may remain.
        lock.destroy();
        assertTrue(windows().isEmpty());
        // A plain unlock asks MainActivity for nothing.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(i -> "ACTION_CHANGE_LOCK".equals(i.getAction())));
    }

    @Test
    public void changePatternItemAsksForThePatternThenOpensTheEditor() {
        setPattern("3579");
        MainActivity main = main();
        // With a pattern active, the change item starts PatternCodeService to ask for the current
        // pattern first.
        main.findViewById(R.id.ilv_change_pattern).performClick();
        ServiceController<PatternCodeService> lock = runNextService(PatternCodeService.class);
        draw(lockWindow().findViewById(R.id.lv_pattern), 3, 5, 7, 9);
        idle(2000);
        // Only after the right pattern (3579, drawn as 3, 5, 7, 9) is ChangePatternActivity
        // opened.
        assertEquals(ChangePatternActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(lock.get()).isStoppedBySelf());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changePatternScreenRejectsShortAndUnmatchedPatternsAndGoesBackAStep() {
        // Under NATIVE graphics the canvas really paints, so pixel reads see the drawn line. The
        // line colour is stored before the activity is built.
        prefs().setString("SP_PATTER_LINE", "#0000FF");
        ChangePatternActivity activity = Robolectric.buildActivity(ChangePatternActivity.class).setup().get();
        Lock9View pattern = activity.findViewById(R.id.lv_pattern);
        TextView title = activity.findViewById(R.id.txt_title);

        // Three nodes are below the minimum of four: the title says so, and the line turns
        // 0xFFB71C1C instead of the stored colour.
        draw(pattern, 1, 2, 3);
        assertEquals(activity.getString(R.string.least_4_dots), title.getText().toString());
        assertEquals(0xFFB71C1C, pixel(pattern, 1, 2));
        idle(1000);
        // A second later the rejected line is gone, leaving the transparent 0.
        assertEquals(0, pixel(pattern, 1, 2));

        draw(pattern, 1, 2, 3, 6);
        assertEquals(activity.getString(R.string.pattern_recorded), title.getText().toString());
        // An accepted first entry keeps the stored #0000FF line colour.
        assertEquals(Color.BLUE, pixel(pattern, 1, 2));
        idle(1000);
        // Back on the confirm step returns to the first step instead of closing.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.unlock_pattern), title.getText().toString());
        assertFalse(activity.isFinishing());

        draw(pattern, 7, 8, 9, 6);
        assertEquals(activity.getString(R.string.pattern_recorded), title.getText().toString());
        idle(1000);
        draw(pattern, 1, 2, 3, 6);
        // A confirm that differs from the recorded 7896 is rejected, and nothing is saved.
        assertEquals(activity.getString(R.string.wong_pattern), title.getText().toString());
        assertFalse(prefs().getBoolean("IS_ACTIVE_PATTERN", false));
        idle(1000);
        // The first entry survives the mismatch, so redrawing it now completes the change.
        draw(pattern, 7, 8, 9, 6);
        assertEquals("7896", prefs().getString("KEY_PATTERN_CODE"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lockKeepsItsStyleAndStaysOnAWrongPattern() throws Exception {
        setPattern("1478");
        prefs().setString("SP_NODE_ON", "node_image/node_heart_red.png");
        prefs().setString("SP_NODE_OFF", "node_image/node_star_yellow.png");
        prefs().setString("SP_PATTER_LINE", "#00FF00");
        // The service is started directly, with no intent, to show the lock at once.
        ServiceController<PatternCodeService> lock = Robolectric.buildService(PatternCodeService.class).create().startCommand(0, 1);
        View window = lockWindow();
        ViewPager pager = (ViewPager) ((ViewGroup) window.findViewById(R.id.rl_view_pager)).getChildAt(0);
        pager.setCurrentItem(0); // a swipe to the pattern page
        Lock9View pattern = window.findViewById(R.id.lv_pattern);
        TextView text = window.findViewById(R.id.txt_notification_pattern);

        // A wrong three-node pattern shows the lock's error text and a red line, not the stored
        // green.
        draw(pattern, 1, 2, 3);
        assertEquals(app.getString(R.string.wrong_pattern), text.getText().toString());
        assertEquals(Color.RED, pixel(pattern, 1, 2));
        // Node 1 is in the drawn path and shows the SP_NODE_ON image; node 9 was never touched and
        // shows the SP_NODE_OFF image. Each is compared at its centre.
        assertEquals(centre("node_image/node_heart_red.png"), pixel(pattern, 1, 1));
        assertEquals(centre("node_image/node_star_yellow.png"), pixel(pattern, 9, 9));
        idle(1000);
        assertEquals(0, pixel(pattern, 1, 2));
        // A wrong pattern neither stops the service nor removes its window.
        assertFalse(shadowOf(lock.get()).isStoppedBySelf());
        assertTrue(window.isAttachedToWindow());

        window.findViewById(R.id.ibtn_back).performClick();
        // The back button returns the pager to the lock page, item 1.
        assertEquals(1, pager.getCurrentItem());

        draw(pattern, 1, 4, 7, 8);
        // The right pattern draws in the stored #00FF00, read before any delay can clear it.
        assertEquals(Color.GREEN, pixel(pattern, 1, 4));
    }

    private int centre(String asset) throws Exception {
        // Decodes the asset and returns its middle pixel, to compare with a node's centre on
        // screen.
        Bitmap image = BitmapFactory.decodeStream(app.getAssets().open(asset));
        return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
    }

    @Test
    public void verticalStyleKeepsThePatternBelowTheLock() {
        setPattern("1478");
        // The vertical style flag plus KEY_LOCK_PATTERN 3 in the intent give a ViewPagerVertical.
        prefs().setBoolean("STYLES_OPEN_LOCKSCREEN", true);
        Intent intent = new Intent(app, PatternCodeService.class).putExtra("KEY_LOCK_PATTERN", 3);
        Robolectric.buildService(PatternCodeService.class, intent).create().startCommand(0, 1);
        View window = lockWindow();
        ViewPager pager = (ViewPager) ((ViewGroup) window.findViewById(R.id.rl_view_pager)).getChildAt(0);
        assertTrue(pager instanceof ViewPagerVertical);
        assertEquals(1, pager.getCurrentItem());
        // The pattern's parent has its left edge at exactly the pager's width.
        assertEquals(pager.getWidth(), ((View) window.findViewById(R.id.lv_pattern).getParent()).getLeft());
        window.findViewById(R.id.ibtn_back).performClick();
        // Here back moves to item 0, whereas on the horizontal lock it moves to item 1.
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void nodesSoundAndVibrateOnlyWhenTurnedOn() {
        setPattern("1478");
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every data source gets an empty MediaInfo, so players can be prepared and started under
        // Robolectric; each created player's shadow is collected.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        Robolectric.buildService(PatternCodeService.class).create().startCommand(0, 1);
        Lock9View pattern = lockWindow().findViewById(R.id.lv_pattern);

        draw(pattern, 1, 2);
        // With sound and vibration off, a node hit neither vibrates nor creates a player.
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        assertTrue(players.isEmpty());

        // The prefs change while the lock is already showing, so these values must be read when a
        // node is hit.
        prefs().setBoolean("IS_ACTIVE_SOUND", true);
        prefs().setBoolean("IS_ACTIVE_VIBRATION", true);
        draw(pattern, 1, 2);
        // Vibration lasts 50 ms, and the newest player has been started.
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
    }

    @Test
    public void changeNeedsAnActivePatternAndThePinSwitchAsksForItFirst() {
        MainActivity main = main();
        main.findViewById(R.id.ilv_change_pattern).performClick();
        // No pattern is active, so the item only shows an error toast and starts no service.
        assertEquals(main.getString(R.string.error_active_pattern), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        setPattern("1478");
        // With a pattern active, the PIN switch asks for the current pattern first.
        main.findViewById(R.id.sbtnv_set_pass).findViewById(R.id.sbtn_view_switchbtn).performClick();
        runNextService(PatternCodeService.class);
        draw(lockWindow().findViewById(R.id.lv_pattern), 1, 4, 7, 8);
        idle(1000);
        // A second after the right pattern, the PIN editor opens.
        assertEquals(ChangePinCodeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
