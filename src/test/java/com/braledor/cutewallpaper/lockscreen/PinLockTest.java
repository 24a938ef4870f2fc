/*
 * Drives the PIN lock under Robolectric on a 360x640 dp screen: choosing a PIN in
 * ChangePinCodeActivity, showing PinCodeService's lock window through EventService, and unlocking
 * with BlurLockView. It also covers the key looks that StylePinActivity stores through
 * ImagePhotoDao. Helpers find keys by label or id. For the editor, touches go to its views; for
 * the lock, they go to the window root at each key's on-screen centre, so taps pass through the
 * pager as a finger's would. After input they advance the main looper by fixed spans and draw
 * frames, so delayed unlocks and page scrolls finish. Services the app starts are rebuilt from
 * their recorded intents, and the lock window is the last view the shadow window manager holds.
 */
package com.braledor.cutewallpaper.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.braledor.cutewallpaper.lockscreen.activity.ChangePatternActivity;
import com.braledor.cutewallpaper.lockscreen.activity.ChangePinCodeActivity;
import com.braledor.cutewallpaper.lockscreen.activity.MainActivity;
import com.braledor.cutewallpaper.lockscreen.activity.StylePinActivity;
import com.braledor.cutewallpaper.lockscreen.database.AppDatabase;
import com.braledor.cutewallpaper.lockscreen.database.ImagePhotoDao;
import com.braledor.cutewallpaper.lockscreen.database.ImagePhotoObject;
import com.braledor.cutewallpaper.lockscreen.service.EventService;
import com.braledor.cutewallpaper.lockscreen.service.PinCodeService;
import com.nightonke.blurlockview.BlurLockView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The PIN lock: setting a PIN, unlocking with it, changing it, and the keys' style on the lock.
 */
@Config(qualifiers = "w360dp-h640dp")
public class PinLockTest extends AppTestSupport {

    @Test
    public void pinSwitchOpensTheEditorWhichStoresTwoEqualEntries() {
        prefs().setBoolean("IS_ACTIVE_LOCK", true);
        // A pattern is stored first, to show that saving a PIN clears it.
        prefs().setString("KEY_PATTERN_CODE", "123");
        MainActivity main = main();
        main.findViewById(R.id.sbtnv_set_pass).findViewById(R.id.sbtn_view_switchbtn).performClick();
        // With no pattern active, the switch opens the editor directly, as the next started
        // activity.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ChangePinCodeActivity.class.getName(), next.getComponent().getClassName());

        ChangePinCodeActivity pin = Robolectric.buildActivity(ChangePinCodeActivity.class, next).setup().get();
        // Four digits finish the first entry, and type's one-second idle lets the title move to
        // the confirm step.
        type(pin, "1234");
        assertEquals(app.getString(R.string.re_pin), text(pin, R.id.txt_title_pass));
        type(pin, "1234");

        assertEquals("1234", prefs().getString("KEY_PIN_CODE", null));
        assertTrue(prefs().getBoolean("IS_ACTIVE_PASS", false));
        assertFalse(prefs().getBoolean("IS_ACTIVE_PATTERN", true));
        assertNull(prefs().getString("KEY_PATTERN_CODE", null));
        assertTrue(pin.isFinishing());
        assertEquals(app.getString(R.string.change_pass_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editorKeepsTheFirstEntryOnMismatchAndEditsItsInput() {
        ChangePinCodeActivity pin = Robolectric.buildActivity(ChangePinCodeActivity.class).setup().get();
        TextView input = pin.findViewById(R.id.bet_input);
        // Trace: 12, then C empties the input, 135 fills it, and the arrow key drops the 5,
        // leaving 13.
        type(pin, "12");
        type(pin, "C");
        type(pin, "135");
        type(pin, "<");
        assertEquals("13", input.getText().toString());
        // 77 brings the entry to 1377, four digits, which ends the first step.
        type(pin, "77");
        type(pin, "4321");
        assertEquals(app.getString(R.string.dont_pin), text(pin, R.id.txt_title_pass));
        // A mismatch shows dont_pin and empties the input but keeps 1377 as the first entry, which
        // the next line confirms.
        assertEquals("", input.getText().toString());
        type(pin, "1377");
        assertEquals("1377", prefs().getString("KEY_PIN_CODE", null));

        // Back on the second step returns to the first; the length switch restarts at six digits.
        pin = Robolectric.buildActivity(ChangePinCodeActivity.class).setup().get();
        type(pin, "1111");
        pin.onBackPressed();
        assertFalse(pin.isFinishing());
        assertEquals(app.getString(R.string.set_pin), text(pin, R.id.txt_title_pass));
        type(pin, "22");
        // Switching to six digits discards the partial 22. Had it stayed, 22 plus 1234 would make
        // six digits, and the title would already ask for the repeat.
        pin.findViewById(R.id.txt_dost).performClick();
        assertEquals(6, prefs().getInteger("IS_DOTS_PIN", 4));
        assertEquals(app.getString(R.string.six_dots_pin), text(pin, R.id.txt_dost));
        type(pin, "1234");
        assertEquals(app.getString(R.string.set_pin), text(pin, R.id.txt_title_pass));
        type(pin, "56");
        // 56 brings the new entry to six digits, 123456, and the confirm step starts.
        assertEquals(app.getString(R.string.re_pin), text(pin, R.id.txt_title_pass));
        // The first back returns to the first step; the second closes the editor.
        pin.onBackPressed();
        pin.onBackPressed();
        assertTrue(pin.isFinishing());
    }

    @Test
    public void screenOffShowsThePinLockWhichTheRightPinRemoves() {
        setPin("1234");
        Robolectric.buildService(EventService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling lets the screen-off broadcast reach the running EventService, which leads to
        // PinCodeService being started.
        ShadowLooper.idleMainLooper();
        ServiceController<PinCodeService> lock = runService(PinCodeService.class);
        BlurLockView pad = pad();
        // The pad's hint shows before any input; find returns null when no TextView has this text.
        assertNotNull(find(pad, "Your PIN contains at least 4 digits"));

        // A 300 px drag to the right from (20, 300) moves the pager from the lock page, item 1, to
        // the pad on item 0.
        swipe(20, 300, 300, 0);
        press(pad, "1234");
        assertTrue(shadowOf(lock.get()).isStoppedBySelf());
        // destroy must remove the lock's window.
        lock.destroy();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void wrongPinKeepsTheLockBackReturnsToTheLockPageAndARetryUnlocks() {
        setPin("1234");
        ServiceController<PinCodeService> lock = showLock();
        BlurLockView pad = pad();
        swipe(20, 300, 300, 0);
        press(pad, "1243");
        // A wrong PIN shows an error on the pad; the service keeps running and its single window
        // stays.
        assertNotNull(find(pad, "Incorrect PIN entered"));
        assertFalse(shadowOf(lock.get()).isStoppedBySelf());
        assertEquals(1, windows().size());

        // The pad's cancel key, found by the platform's cancel label, returns to the lock page
        // once the scroll settles.
        tap(find(pad, app.getString(android.R.string.cancel)));
        settle();
        assertEquals(1, pager().getCurrentItem());
        swipe(20, 300, 300, 0);
        press(pad, "1234");
        assertTrue(shadowOf(lock.get()).isStoppedBySelf());
    }

    @Test
    public void pressedKeysLetTheirHighlightFade() {
        setPin("1234");
        showLock();
        BlurLockView pad = pad();
        swipe(20, 300, 300, 0);
        press(pad, "2486");
        for (int id : new int[]{R.id.button_2, R.id.button_4, R.id.button_6, R.id.button_8}) {
            // Each pressed key's click_effect view must have faded to alpha 0 within press's
            // two-second idle.
            assertEquals(0f, pad.findViewById(id).findViewById(R.id.click_effect).getAlpha(), 0f);
        }
    }

    @Test
    public void lockWithoutStoredPinOpensAtOnce() {
        // The PIN lock is on but no KEY_PIN_CODE is stored: the service stops itself within two
        // seconds with no input.
        prefs().setBoolean("IS_ACTIVE_PASS", true);
        ServiceController<PinCodeService> lock = showLock();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(shadowOf(lock.get()).isStoppedBySelf());
    }

    @Test
    public void changePinItemAsksForThePinThenOpensTheEditor() {
        prefs().setBoolean("IS_ACTIVE_LOCK", true);
        setPin("1234");
        MainActivity main = main();
        main.findViewById(R.id.ilv_change_pass).performClick();
        ServiceController<PinCodeService> lock = runService(PinCodeService.class);
        // The change item asks for the PIN with KEY_LOCK_PIN 4 and opens on the pad page, so no
        // swipe is needed.
        assertEquals(4, lock.getIntent().getIntExtra("KEY_LOCK_PIN", 0));
        assertEquals(0, pager().getCurrentItem());

        press(pad(), "1234");
        // The right PIN then opens the editor.
        assertEquals(ChangePinCodeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void patternSwitchConfirmsTheSetPinFirstAndChangeNeedsAnActivePin() {
        prefs().setBoolean("IS_ACTIVE_LOCK", true);
        MainActivity main = main();
        // This main() keeps services started during setup. They are cleared here, so the null
        // check below sees only the click's result.
        shadowOf(app).clearStartedServices();
        main.findViewById(R.id.ilv_change_pass).performClick();
        // With no PIN active, the change item only shows an error toast.
        assertEquals(app.getString(R.string.error_active_pin), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        setPin("1234");
        main.findViewById(R.id.sbtnv_set_pattern).findViewById(R.id.sbtn_view_switchbtn).performClick();
        ServiceController<PinCodeService> lock = runService(PinCodeService.class);
        // The pattern switch first asks for the current PIN, here with KEY_LOCK_PIN 3, and opens
        // ChangePatternActivity only after it.
        assertEquals(3, lock.getIntent().getIntExtra("KEY_LOCK_PIN", 0));
        press(pad(), "1234");
        assertEquals(ChangePatternActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockKeysFollowTheChosenShapeAndEachDigitsImageAndColour() throws Exception {
        ActivityController<StylePinActivity> style = Robolectric.buildActivity(StylePinActivity.class).setup();
        RecyclerView shapes = style.get().findViewById(R.id.rv_style_pin);
        // Picks the key shape at adapter position 1.
        shapes.findViewHolderForAdapterPosition(1).itemView.performClick();
        style.get().findViewById(R.id.rb_color).performClick();
        touch(style.get().findViewById(R.id.blv_lock_pin).findViewById(R.id.button_5));
        // In colour mode, the touch on preview key 5 opens a dialog whose swatches are the first
        // child of its content view.
        ViewGroup swatches = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        swatches.getChildAt(0).performClick();
        ImagePhotoDao dao = AppDatabase.getAppDatabase(app).imagePhotoDao();
        // The colour is saved on a background thread.
        for (int i = 0; i < 1500 && dao.selectImagePhoto(5).getColor() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        style.pause().stop().destroy();
        // The picked and cropped picture of digit 2, as StylePinActivity stores it.
        File image = new File(app.getCacheDir(), "key2.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 4x4 blank PNG gives digit 2 a real image file to load.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A fresh DAO after the activity is destroyed; row 2 gets the file's path.
        dao = AppDatabase.getAppDatabase(app).imagePhotoDao();
        ImagePhotoObject two = dao.selectImagePhoto(2);
        two.setPath(image.getPath());
        dao.updatePhoto(two);

        setPin("1234");
        showLock();
        BlurLockView pad = pad();
        View five = pad.findViewById(R.id.button_5);
        // 0xFFF44336 is #F44336 with full alpha, the colour the first swatch stored for digit 5.
        assertEquals(0xFFF44336, ((TextView) five.findViewById(R.id.text)).getCurrentTextColor());
        assertEquals(View.GONE, five.findViewById(R.id.sub_text).getVisibility());
        // The frame is compared by constant state, because two loads of one drawable resource are
        // different objects that share it.
        assertEquals(app.getDrawable(R.drawable.frame_01).getConstantState(),
                five.findViewById(R.id.frame_layout).getBackground().getConstantState());
        ImageView twoImage = pad.findViewById(R.id.button_2).findViewById(R.id.iv_big_button);
        // Glide decodes on its own threads.
        for (int i = 0; i < 1500 && twoImage.getDrawable() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        assertNotNull(twoImage.getDrawable());
        assertTrue(twoImage.isShown());
    }

    /** With rows for only some digits, the other keys keep their look on the lock and the style screen. */
    @Test
    public void digitsWithoutAStoredRowKeepTheirDefaults() {
        ImagePhotoDao dao = AppDatabase.getAppDatabase(app).imagePhotoDao();
        // Rows are stored only for digits 0, 1 and 2, all red.
        for (int i = 0; i < 3; i++) {
            ImagePhotoObject row = new ImagePhotoObject();
            row.setName(i);
            row.setColor("#F44336");
            dao.insertAll(row);
        }
        setPin("1234");
        showLock();
        assertEquals(0xFFF44336, ((TextView) pad().findViewById(R.id.button_2).findViewById(R.id.text)).getCurrentTextColor());
        // Digit 5 has no row, so it keeps a colour other than the red.
        assertFalse(0xFFF44336 == ((TextView) pad().findViewById(R.id.button_5).findViewById(R.id.text)).getCurrentTextColor());

        StylePinActivity style = Robolectric.buildActivity(StylePinActivity.class).setup().get();
        View five = style.findViewById(R.id.blv_lock_pin).findViewById(R.id.button_5);
        // The style screen's preview also leaves digit 5 as it was.
        assertFalse(0xFFF44336 == ((TextView) five.findViewById(R.id.text)).getCurrentTextColor());
    }

    @Test
    public void numberKeysHideTheImagesAndTakeNoStoredColour() {
        ImagePhotoDao dao = AppDatabase.getAppDatabase(app).imagePhotoDao();
        // Every digit 0 to 9 gets a red row, yet with SPG_SHOW_NUMBER_LOCK on, the keys take
        // neither the image nor the colour.
        for (int i = 0; i < 10; i++) {
            ImagePhotoObject row = new ImagePhotoObject();
            row.setName(i);
            row.setColor("#F44336");
            dao.insertAll(row);
        }
        prefs().setBoolean("SPG_SHOW_NUMBER_LOCK", true);
        setPin("1234");
        showLock();
        View five = pad().findViewById(R.id.button_5);
        assertEquals(View.GONE, five.findViewById(R.id.sov_image).getVisibility());
        assertFalse(0xFFF44336 == ((TextView) five.findViewById(R.id.text)).getCurrentTextColor());
    }

    // ---- helpers

    private MainActivity main() {
        Start.grantPermissions();
        // Sets no lock pref and clears no started services; tests that need either do it
        // themselves.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void setPin(String pin) {
        prefs().setBoolean("IS_ACTIVE_PASS", true);
        prefs().setString("KEY_PIN_CODE", pin);
    }

    /** The lock that the preview item asks EventService for. */
    private ServiceController<PinCodeService> showLock() {
        // KEY_SETTING_LOCK 2 in the intent makes EventService start the PIN lock without a
        // screen-off broadcast.
        Robolectric.buildService(EventService.class, new Intent(app, EventService.class).putExtra("KEY_SETTING_LOCK", 2))
                .create().startCommand(0, 1);
        return runService(PinCodeService.class);
    }

    /** Runs the next started service of that type as the system would. */
    private <T extends Service> ServiceController<T> runService(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedService();
        // Skips services of other types started before the wanted one. One of the wanted type must
        // have been started, or the loop reaches a null intent.
        while (!type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedService();
        }
        // startCommand(0, 1) passes no flags and start id 1, delivering the recorded intent with
        // its extras.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The lock's window, the last one added. */
    private View lockWindow() {
        // Runs no looper first; callers have already idled by the time they read the window.
        return windows().get(windows().size() - 1);
    }

    private BlurLockView pad() {
        return lockWindow().findViewById(R.id.blv_lock_pin);
    }

    private ViewPager pager() {
        // The lock's pager is the first child of rl_view_pager.
        return (ViewPager) ((ViewGroup) lockWindow().findViewById(R.id.rl_view_pager)).getChildAt(0);
    }

    /** Taps the keys of ChangePinCodeActivity's pad ("C" clears, "<" deletes), then lets its one-second steps run. */
    private static void type(ChangePinCodeActivity activity, String keys) {
        View pad = activity.findViewById(R.id.bniv_input);
        for (char c : keys.toCharArray()) {
            // Keys are found by their label under bniv_input, so '<' maps to the key showing the
            // left arrow U+2190.
            find(pad, c == '<' ? "\u2190" : String.valueOf(c)).performClick();
        }
        // One second of looper time after the keys lets the editor's delayed step changes run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Touches the digits where the lock window shows them, then lets the unlock delays run. */
    private void press(BlurLockView pad, String digits) {
        int[] ids = {R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4,
                R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};
        // Settling first lets any page scroll finish, so the keys' window positions are final
        // before they are tapped.
        settle();
        for (char c : digits.toCharArray()) {
            // c - '0' turns a digit character into its index: '7' gives 7 and so button_7.
            tap(pad.findViewById(ids[c - '0']));
        }
        // Two seconds cover the unlock delays and key fades that follow the last digit.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /** A finger's tap on the lock window, in the middle of where the view is shown. */
    private void tap(View view) {
        int[] at = new int[2];
        // Window coordinates are used because the touch goes to the window root and must pass down
        // through the pager to reach the key.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        lockWindow().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        lockWindow().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Drags a finger across the lock window from (x, y) by (dx, dy), then lets the page settle. */
    private void swipe(float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        lockWindow().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 10 ms apart: swipe(20, 300, 300, 0) passes x = 50, 80, ... 320 and lifts at
        // (320, 300) at t + 110.
        for (int i = 1; i <= 10; i++) {
            lockWindow().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        lockWindow().dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        settle();
    }

    /** Draws frames for a second, as the screen would, so page scrolls run to their end. */
    private void settle() {
        View root = lockWindow();
        // A bitmap the size of the window gives the frames a canvas to draw into.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            // View.draw calls computeScroll, where the pager's scroller advances; 60 frames of 16
            // ms come to about a second.
            root.draw(canvas);
        }
    }

    /** A touch on the key itself (StylePinActivity's preview). */
    private static void touch(View key) {
        // (1, 1) is in the key's own coordinates, just inside its top-left corner, and the touch
        // goes straight to the key rather than through a window.
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The first TextView under root showing that text. */
    private static View find(View root, String label) {
        // contentEquals compares characters, so a text that is not a String still matches.
        if (root instanceof TextView && label.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // Searches depth-first with children in order; the first match wins, and null means none
        // was found.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        // The id must name a TextView in the activity's layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
