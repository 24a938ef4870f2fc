/*
 * Exercises the style screens under Robolectric with native graphics, so drawn pixels can be read
 * back and compared. The PIN tests follow key taps through the gallery and cropper results and
 * check each key's row in Room via ImagePhotoDao. The pattern and analog-clock tests pick nodes
 * and colours in dialogs and check both the stored preferences and the pixels drawn. Shared
 * helpers send synthetic touches, press the latest dialog's buttons and then idle the main looper,
 * search view trees, and render views to bitmaps.
 */
package com.braledor.cutewallpaper.lockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braledor.cutewallpaper.lockscreen.activity.MainActivity;
import com.braledor.cutewallpaper.lockscreen.activity.SettingsAnalogActivity;
import com.braledor.cutewallpaper.lockscreen.activity.StylePatternActivity;
import com.braledor.cutewallpaper.lockscreen.activity.StylePinActivity;
import com.braledor.cutewallpaper.lockscreen.database.AppDatabase;
import com.braledor.cutewallpaper.lockscreen.database.ImagePhotoDao;
import com.flask.colorpicker.ColorPickerView;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/** PIN keys, pattern nodes and line, analog clock colours, colour from the background. */
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StylesTest extends AppTestSupport {
    /**
     * Array index equals the digit, so KEYS[3] is button_3. label, tap and awaitImage all index it
     * by digit.
     */
    private static final int[] KEYS = {R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4,
            R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};

    @Before
    public void saveRowsInPlace() {
        // StylePinActivity saves a row in an AsyncTask: run it at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void pinKeysTakeShapeImageColourAndNumberMode() throws Exception {
        // The controller is kept so this instance can be destroyed before the reopen check.
        ActivityController<StylePinActivity> first = Robolectric.buildActivity(StylePinActivity.class).setup();
        StylePinActivity pin = first.get();
        // The first open writes one row per key, ten in all.
        assertEquals(10, dao().getAll().size());

        // Shape 21 of the thirty (frame_21, no label) restyles the pad and is stored.
        RecyclerView shapes = pin.findViewById(R.id.rv_style_pin);
        // The adapter has 31 entries. Position 21 is scrolled in first, because
        // findViewHolderForAdapterPosition returns null for items that are not laid out.
        assertEquals(31, shapes.getAdapter().getItemCount());
        shapes.scrollToPosition(21);
        ShadowLooper.idleMainLooper();
        shapes.findViewHolderForAdapterPosition(21).itemView.performClick();
        // The stored style is a JSON string whose frameBgr field holds the chosen drawable's
        // resource id.
        assertTrue(prefs().getString("KEY_STYLE_BUTTON_PIN").contains("\"frameBgr\":" + R.drawable.frame_21));
        assertEquals(View.GONE, label(pin, 1).getVisibility());

        // Image mode: key 3, gallery, cropper; the cropped file shows on key 3 and is in row 3.
        tap(pin, 3);
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A real 60x40 PNG, so the cropper can decode it and write a result.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String cropped = galleryThenCrop(pin, picked);
        // The cropper writes its own output file, and that path, not the picked one, is what goes
        // into row 3.
        assertNotEquals(picked.getPath(), cropped);
        assertEquals(cropped, dao().selectImagePhoto(3).getPath());
        awaitImage(pin, 3);

        // Colour mode: key 5, the colour dialog's sixth swatch.
        pin.findViewById(R.id.rb_color).performClick();
        tap(pin, 5);
        // The colour dialog's content holds a grid whose children are the swatches. Child index 5
        // is the sixth swatch.
        ViewGroup grid = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        grid.getChildAt(5).performClick();
        assertEquals(0xFF2196F3, label(pin, 5).getCurrentTextColor());
        // The row keeps the colour as a "#RRGGBB" string, here "#2196F3" for 0xFF2196F3.
        assertEquals("#2196F3", dao().selectImagePhoto(5).getColor());

        // The show button's switch: numbers only.
        flipShowSwitch(pin);
        assertTrue(prefs().getBoolean("SPG_SHOW_NUMBER_LOCK", false));
        assertEquals(View.GONE, pin.findViewById(R.id.rg_set_style_pin).getVisibility());
        assertEquals(View.GONE, pin.findViewById(R.id.button_3).findViewById(R.id.sov_image).getVisibility());

        // The next open restores all of it and adds no rows.
        first.pause().stop().destroy();
        StylePinActivity again = Robolectric.buildActivity(StylePinActivity.class).setup().get();
        assertEquals(10, dao().getAll().size());
        assertEquals(View.GONE, label(again, 1).getVisibility());
        assertEquals(0xFF2196F3, label(again, 5).getCurrentTextColor());
        assertEquals(View.GONE, again.findViewById(R.id.rg_set_style_pin).getVisibility());
        // Switching number mode off shows the image again, loaded from the path already stored in
        // row 3.
        flipShowSwitch(again);
        awaitImage(again, 3);
    }

    @Test
    public void pinCancelledOrFailedStepsStoreNothing() throws Exception {
        StylePinActivity pin = Robolectric.buildActivity(StylePinActivity.class).setup().get();
        tap(pin, 2);
        IntentForResult pick = shadowOf(pin).getNextStartedActivityForResult();
        // A cancelled gallery result starts no cropper.
        shadowOf(pin).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(pin).getNextStartedActivityForResult());

        // A file that is no image: the cropper fails, nothing is stored or shown.
        File text = new File(app.getCacheDir(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("no image".getBytes());
        }
        tap(pin, 2);
        // A text file fails in the cropper. Its non-OK result makes galleryThenCrop return null.
        assertNull(galleryThenCrop(pin, text));
        assertNull(dao().selectImagePhoto(2).getPath());
        assertNull(((ImageView) pin.findViewById(R.id.button_2).findViewById(R.id.iv_big_button)).getDrawable());
    }

    @Test
    public void pinNumberModeOpensNothingUntilSwitchedBack() {
        prefs().setBoolean("SPG_SHOW_NUMBER_LOCK", true);
        // A malformed style string is stored on purpose. The activity must still open and show the
        // number labels.
        prefs().setString("KEY_STYLE_BUTTON_PIN", "{not json");
        StylePinActivity pin = Robolectric.buildActivity(StylePinActivity.class).setup().get();
        assertEquals(View.GONE, pin.findViewById(R.id.rg_set_style_pin).getVisibility());
        assertEquals(View.VISIBLE, label(pin, 4).getVisibility());
        tap(pin, 4);
        // In number-only mode, a key tap starts no gallery request.
        assertNull(shadowOf(pin).getNextStartedActivityForResult());

        flipShowSwitch(pin);
        assertFalse(prefs().getBoolean("SPG_SHOW_NUMBER_LOCK", true));
        assertEquals(View.VISIBLE, pin.findViewById(R.id.rg_set_style_pin).getVisibility());
        assertEquals(View.VISIBLE, pin.findViewById(R.id.button_4).findViewById(R.id.sov_image).getVisibility());
        tap(pin, 4);
        // After switching back, the same tap starts the gallery request again.
        assertNotNull(shadowOf(pin).getNextStartedActivityForResult());
    }

    @Test
    public void patternNodesAndLineAreStoredAndPreviewed() throws Exception {
        ActivityController<StylePatternActivity> first = Robolectric.buildActivity(StylePatternActivity.class).setup();
        StylePatternActivity pattern = first.get();
        // The "off" tab takes position 0 and the "on" tab takes position 3. The stored values are
        // asset paths under node_image/.
        pickNode(pattern, R.id.tv_node_off, 0);
        pickNode(pattern, R.id.tv_node_on, 3);
        assertEquals("node_image/node_circle_blue.png", prefs().getString("SP_NODE_OFF"));
        assertEquals("node_image/node_heart_red.png", prefs().getString("SP_NODE_ON"));

        pattern.findViewById(R.id.tv_line).performClick();
        ShadowLooper.idleMainLooper();
        // The line dialog uses the skydoves ColorPickerView, a different class from the flask
        // picker used by the analog screen.
        View palette = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), com.skydoves.colorpickerview.ColorPickerView.class);
        // Touches the right edge at mid height. The chosen colour only has to differ from black.
        touch(palette, MotionEvent.ACTION_DOWN, palette.getWidth() - 1, palette.getHeight() / 2f);
        touch(palette, MotionEvent.ACTION_UP, palette.getWidth() - 1, palette.getHeight() / 2f);
        // button1 is the dialog's positive button. It stores the colour as a string that
        // Color.parseColor reads.
        press(android.R.id.button1);
        int line = Color.parseColor(prefs().getString("SP_PATTER_LINE"));
        assertNotEquals(Color.BLACK, line);
        assertPreview(pattern, "node_heart_red.png", "node_circle_blue.png", line);

        // The next open shows the stored choices.
        first.pause().stop().destroy();
        assertPreview(Robolectric.buildActivity(StylePatternActivity.class).setup().get(), "node_heart_red.png", "node_circle_blue.png", line);
    }

    @Test
    public void patternLineTabTakesNoNodeAndBadStoredNodeKeepsDefault() throws Exception {
        // Points the "on" node at an asset that does not exist, so the preview should fall back to
        // the default node.
        prefs().setString("SP_NODE_ON", "node_image/gone.png");
        StylePatternActivity pattern = Robolectric.buildActivity(StylePatternActivity.class).setup().get();
        pattern.findViewById(R.id.tv_node_off).performClick();
        pattern.findViewById(R.id.tv_line).performClick();
        RecyclerView list = pattern.findViewById(R.id.rv_styles_pattern);
        // While the line tab is selected, the node list is hidden.
        assertEquals(View.GONE, list.getVisibility());
        // button2 is the negative button, and it leaves SP_PATTER_LINE unset.
        press(android.R.id.button2);
        assertNull(prefs().getString("SP_PATTER_LINE"));
        // The list is forced visible to check that a tap on it does nothing while the line tab is
        // active.
        list.setVisibility(View.VISIBLE);
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertNull(prefs().getString("SP_NODE_OFF"));
        // Defaults: grey "on" node, hollow "off" node, black line.
        assertPreview(pattern, null, null, Color.BLACK);
    }

    /** A second screen opened while one is open gets its own header; a recreated screen keeps one. */
    @Test
    public void headerScreensKeepOneHeaderEach() {
        ActivityController<SettingsAnalogActivity> analog = Robolectric.buildActivity(SettingsAnalogActivity.class).setup();
        StylePinActivity pin = Robolectric.buildActivity(StylePinActivity.class).setup().get();
        // Recreating the analog screen after the PIN screen has opened must not add a second
        // header to either screen.
        analog.recreate();

        for (Activity screen : new Activity[]{analog.get(), pin}) {
            assertEquals(1, ((ViewGroup) screen.findViewById(R.id.fragment_container)).getChildCount());
        }
    }

    @Test
    public void clockStyleAndTakeColourSwitchesThenAnalogColours() {
        // Permissions are granted first, as in the other MainActivity tests.
        Start.grantPermissions();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View style = main.getSupportFragmentManager().findFragmentById(R.id.ft_style).getView();
        View clockItem = style.findViewById(R.id.ilv_settings_gui_clock);
        // The clock settings item stays hidden until the clock switch is on.
        assertEquals(View.GONE, clockItem.getVisibility());
        flip(style, R.id.sbtnv_take_color);
        assertTrue(prefs().getBoolean("IS_TAKE_COLOR", false));
        flip(style, R.id.sbtnv_oclock);
        // Turning the clock switch on stores 1 and shows the item.
        assertEquals(1, prefs().getInteger("STYLES_OCLOCK", 0));
        assertEquals(View.VISIBLE, clockItem.getVisibility());

        clockItem.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsAnalogActivity.class.getName(), next.getComponent().getClassName());
        SettingsAnalogActivity analog = Robolectric.buildActivity(SettingsAnalogActivity.class, next).setup().get();
        View clock = analog.findViewById(R.id.time_view);
        // With nothing stored, the drawn border and the wheel both start at 0xFFCCCCCC.
        assertEquals(0xFFCCCCCC, borderOf(clock));
        ColorPickerView wheel = openWheel(analog, R.id.iv_color_border);
        assertEquals(0xFFCCCCCC, wheel.getSelectedColor());
        // A touch at the wheel's right edge, mid height, is expected to select pure red. OK then
        // stores it and applies it to the swatch and the drawn border.
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() - 1, wheel.getHeight() / 2f);
        press(android.R.id.button1);
        assertEquals(Color.RED, prefs().getInteger("SPF_COLOR_BORDER", 0));
        assertEquals(Color.RED, swatch(analog, R.id.iv_color_border));
        assertEquals(Color.RED, borderOf(clock));
    }

    @Test
    public void eachAnalogSwatchOpensAtItsStoredColourAndOnlyOkStores() {
        int[] ids = {R.id.iv_color_number, R.id.iv_color_second, R.id.iv_color_minute, R.id.iv_color_hour,
                R.id.iv_color_clock, R.id.iv_color_border, R.id.iv_color_scale};
        String[] keys = {"NUMBER", "SECOND", "MINUTE", "HOUR", "BGR", "BORDER", "SCALE"};
        // Gives each swatch a distinct stored colour. The multiplication wraps in int, so i=0
        // gives 0xFF101010 and i=1 gives 0xFE202020.
        for (int i = 0; i < 7; i++) prefs().setInteger("SPF_COLOR_" + keys[i], 0xFF101010 * (i + 1));
        SettingsAnalogActivity analog = Robolectric.buildActivity(SettingsAnalogActivity.class).setup().get();
        for (int i = 0; i < 7; i++) {
            int stored = 0xFF101010 * (i + 1);
            assertEquals(stored, swatch(analog, ids[i]));
            ColorPickerView wheel = openWheel(analog, ids[i]);
            assertEquals(stored, wheel.getSelectedColor());
            // Touches the top centre and then cancels, so neither the preference nor the swatch
            // may change.
            touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, 0);
            press(android.R.id.button2);
            assertEquals(stored, prefs().getInteger("SPF_COLOR_" + keys[i], 0));
            assertEquals(stored, swatch(analog, ids[i]));

            wheel = openWheel(analog, ids[i]);
            // The wheel's centre is white, and this time OK stores it.
            touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, wheel.getHeight() / 2f);
            press(android.R.id.button1);
            assertEquals(Color.WHITE, prefs().getInteger("SPF_COLOR_" + keys[i], 0));
            assertEquals(Color.WHITE, swatch(analog, ids[i]));
        }
    }

    @Test
    public void styleSwitchesStartFromStoredValues() {
        // Any non-zero STYLES_OCLOCK counts as on, so the item starts visible. One flip writes 0
        // and hides it.
        prefs().setInteger("STYLES_OCLOCK", 2);
        prefs().setBoolean("IS_TAKE_COLOR", true);
        Start.grantPermissions();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View style = main.getSupportFragmentManager().findFragmentById(R.id.ft_style).getView();
        assertEquals(View.VISIBLE, style.findViewById(R.id.ilv_settings_gui_clock).getVisibility());
        flip(style, R.id.sbtnv_take_color);
        assertFalse(prefs().getBoolean("IS_TAKE_COLOR", true));
        flip(style, R.id.sbtnv_oclock);
        assertEquals(0, prefs().getInteger("STYLES_OCLOCK", 2));
        assertEquals(View.GONE, style.findViewById(R.id.ilv_settings_gui_clock).getVisibility());
    }

    private ImagePhotoDao dao() {
        return AppDatabase.getAppDatabase(app).imagePhotoDao();
    }

    /** Answers the gallery with file and runs the cropper: the cropped path, or null. */
    private static String galleryThenCrop(Activity pin, File file) {
        // The first request must be the gallery chooser. The picked file is returned to it as a
        // file URI.
        IntentForResult pick = shadowOf(pin).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        shadowOf(pin).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        IntentForResult crop = shadowOf(pin).getNextStartedActivityForResult();
        // The cropper activity is actually run with the intent the PIN screen sent. Its result
        // code and intent are handed back unchanged.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        int code = shadowOf(cropper).getResultCode();
        Intent result = shadowOf(cropper).getResultIntent();
        shadowOf(pin).receiveResult(crop.intent, code, result);
        // Returns the cropped file's path only when the result code is RESULT_OK, and null for any
        // other code.
        return code == Activity.RESULT_OK ? result.getData().getPath() : null;
    }

    /** Glide loads off the main thread. */
    private static void awaitImage(Activity pin, int key) throws InterruptedException {
        ImageView image = pin.findViewById(KEYS[key]).findViewById(R.id.iv_big_button);
        // Polls up to 3000 times with 10 ms sleeps, about 30 seconds, idling the main looper each
        // time so Glide's callback can set the drawable.
        for (int i = 0; i < 3000 && image.getDrawable() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull(image.getDrawable());
    }

    private static TextView label(Activity pin, int key) {
        return pin.findViewById(KEYS[key]).findViewById(R.id.text);
    }

    private static void tap(Activity pin, int key) {
        // Keys react to raw touch, so a down and then an up at point (1,1) inside the key stand in
        // for a tap.
        touch(pin.findViewById(KEYS[key]), MotionEvent.ACTION_DOWN, 1, 1);
        touch(pin.findViewById(KEYS[key]), MotionEvent.ACTION_UP, 1, 1);
    }

    private static void flipShowSwitch(Activity pin) {
        pin.findViewById(R.id.ibtn_show).performClick();
        // The show dialog's switch reuses the id sbtn_date_format. Each call flips number-only
        // mode once.
        ShadowDialog.getLatestDialog().findViewById(R.id.sbtn_date_format).performClick();
    }

    private static void flip(View fragment, int row) {
        fragment.findViewById(row).findViewById(R.id.sbtn_view_switchbtn).performClick();
    }

    private static void pickNode(Activity pattern, int tab, int position) {
        pattern.findViewById(tab).performClick();
        // Lets the list load the selected tab's items before the holder at the given position is
        // looked up.
        ShadowLooper.idleMainLooper();
        RecyclerView list = pattern.findViewById(R.id.rv_styles_pattern);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Joins nodes 1 and 2: node 1 shows the "on" picture, node 9 the "off" one, the line between. */
    private void assertPreview(Activity pattern, String on, String off, int line) throws Exception {
        View lock = pattern.findViewById(R.id.lv_styles_node);
        // The lock view is read as a 3x3 grid of square cells sized from its width. For a width of
        // 300, cell is 100: node 1 is at (50,50), node 2 at (150,50), node 9 at (250,250), and the
        // line is sampled at (100,50).
        float cell = lock.getWidth() / 3f;
        touch(lock, MotionEvent.ACTION_DOWN, cell / 2, cell / 2);
        touch(lock, MotionEvent.ACTION_MOVE, cell * 1.5f, cell / 2);
        touch(lock, MotionEvent.ACTION_UP, cell * 1.5f, cell / 2);
        Bitmap shown = draw(lock);
        // When no picture is given, node 1 must be plain grey and node 9 fully transparent (0).
        assertEquals(on == null ? Color.GRAY : centreOf(on), shown.getPixel((int) (cell / 2), (int) (cell / 2)));
        assertEquals(off == null ? 0 : centreOf(off), shown.getPixel((int) (cell * 2.5f), (int) (cell * 2.5f)));
        assertEquals(line, shown.getPixel((int) cell, (int) (cell / 2)));
    }

    private int centreOf(String node) throws Exception {
        // The expected colour is the centre pixel of the node's own asset image.
        Bitmap image = BitmapFactory.decodeStream(app.getAssets().open("node_image/" + node));
        return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
    }

    private static ColorPickerView openWheel(Activity analog, int swatch) {
        analog.findViewById(swatch).performClick();
        ShadowLooper.idleMainLooper();
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ColorPickerView.class);
    }

    private static void press(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static int swatch(Activity analog, int id) {
        return ((ColorDrawable) analog.findViewById(id).getBackground()).getColor();
    }

    /** The first opaque colour down the clock's centre line. */
    private static int borderOf(View clock) {
        Bitmap shown = draw(clock);
        int y = 0;
        while (Color.alpha(shown.getPixel(clock.getWidth() / 2, y)) < 255) y++;
        return shown.getPixel(clock.getWidth() / 2, y);
    }

    private static Bitmap draw(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search in child order. Returns the first match, or null when the tree has
        // none.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        // Sends the event straight to the view, with down time, event time and meta state all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
