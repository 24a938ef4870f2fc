/*
 * Drives the lock-screen settings inside MainActivity's ft_gui view on a 360x640dp screen, and
 * checks what each tap stores through prefs(). Each test starts from a fresh MainActivity built
 * after Start.grantPermissions(). Dialogs are reached by clicking an item and then taking
 * ShadowDialog's latest dialog. The shortcut tests set the usage-access app op and install fake
 * packages in the shadow PackageManager. They then build LauncherAppsActivity from the intent
 * MainActivity started and read its rows as a compact "label*;" string.
 */
package com.braledor.cutewallpaper.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braledor.cutewallpaper.lockscreen.activity.LauncherAppsActivity;
import com.braledor.cutewallpaper.lockscreen.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The lock-screen section of the main screen: its switches, dialogs and the shortcut picker. */
@Config(qualifiers = "w360dp-h640dp")
public class SetupTest extends AppTestSupport {
    /**
     * Rebuilt before every test, so no view state carries over from one test to the next.
     */
    private MainActivity main;

    @Before
    public void openMain() {
        // Permissions are granted before the activity is built, so it starts with them already in
        // place.
        Start.grantPermissions();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private View find(int id) {
        // The id is looked up only under the ft_gui view, so a view with the same id elsewhere in
        // the activity is never matched.
        return main.findViewById(R.id.ft_gui).findViewById(id);
    }

    private Dialog open(int item) {
        find(item).performClick();
        // Returns whatever dialog was shown last, so the click must be the thing that opened a
        // dialog.
        return ShadowDialog.getLatestDialog();
    }

    private void toggle(int row) {
        // Each switch row holds its own switch view with id sbtn_view_switchbtn. That inner switch
        // is clicked, not the row itself.
        find(row).findViewById(R.id.sbtn_view_switchbtn).performClick();
    }

    @Test
    public void switchesStoreAndSoundOrVibrateOnce() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer that gets created is collected, so the list size counts how many
        // sounds were started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Registers a 500 ms clip with no preparation delay for the default notification URI, so a
        // player for that source can prepare and play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        // The first pass turns both switches on and the second turns them off. After both passes
        // the player count is still 1.
        for (boolean on : new boolean[]{true, false}) { // on, then off again: no new sound
            toggle(R.id.sbtnv_sound);
            toggle(R.id.sbtnv_vibration);
            // The fallback is !on, so the check fails if the key was never written rather than
            // passing on the default.
            assertEquals(on, prefs().getBoolean("IS_ACTIVE_SOUND", !on));
            assertEquals(on, prefs().getBoolean("IS_ACTIVE_VIBRATION", !on));
            assertEquals(1, players.size());
            assertEquals(50, shadowOf(vibrator).getMilliseconds());
        }
        // The sound started on the first pass is still playing at the end.
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void dateFormatDialogStoresAndItsTextFollows() {
        Dialog dialog = open(R.id.ilv_date_format);
        // The dialog opens showing the 12-hour text, since no format has been stored yet.
        assertEquals(main.getString(R.string.date_format_12_h), text(dialog.findViewById(R.id.txt_content_date_format)));
        // Each click flips the switch: true and the 24-hour text on the first pass, false and the
        // 12-hour text on the second.
        for (boolean on : new boolean[]{true, false}) {
            dialog.findViewById(R.id.sbtn_date_format).performClick();
            assertEquals(on, prefs().getBoolean("IS_TIME_FORMAT", !on));
            assertEquals(main.getString(on ? R.string.date_format_24_h : R.string.date_format_12_h),
                    text(dialog.findViewById(R.id.txt_content_date_format)));
        }
    }

    private String slideText(Dialog dialog) {
        return text(dialog.findViewById(R.id.edt_text_slide));
    }

    private void type(Dialog dialog, String text, int button) {
        ((EditText) dialog.findViewById(R.id.edt_text_slide)).setText(text);
        dialog.findViewById(button).performClick();
    }

    @Test
    public void slideTextOkStoresDontDiscardsStyleClearsIt() {
        Dialog dialog = open(R.id.ilv_text_slide);
        // With nothing stored, the field offers the default text ">Slide to unlock".
        assertEquals(">Slide to unlock", slideText(dialog));
        // The txt_dont button closes the dialog and leaves KEY_TEXT_SLIDE unset.
        type(dialog, "Bye", R.id.txt_dont);
        assertFalse(dialog.isShowing());
        assertNull(prefs().getString("KEY_TEXT_SLIDE"));

        // Each open() clicks the item again and returns the new dialog.
        type(open(R.id.ilv_text_slide), "Hello", R.id.txt_ok);
        assertEquals("Hello", prefs().getString("KEY_TEXT_SLIDE"));
        assertEquals("Hello", slideText(open(R.id.ilv_text_slide)));

        // A new open style drops the custom text: the dialog then offers that style's default.
        open(R.id.ilv_open_lock).findViewById(R.id.sbtn_style_open_lock).performClick();
        // The open-style switch sets STYLES_OPEN_LOCKSCREEN and also removes KEY_TEXT_SLIDE.
        assertTrue(prefs().getBoolean("STYLES_OPEN_LOCKSCREEN", false));
        assertNull(prefs().getString("KEY_TEXT_SLIDE"));
        assertEquals("Swipe up to open", slideText(open(R.id.ilv_text_slide)));
    }

    private void usageAccess(int mode) {
        // Sets the mode for this app's own uid and package, which is the pair the app checks for
        // usage stats.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OP_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void withoutUsageAccessShortcutAsksForIt() {
        usageAccess(AppOpsManager.MODE_DEFAULT); // as on a device: not granted until the user does
        Dialog dialog = open(R.id.ilv_button_call);
        // Without usage access, the call shortcut shows this explanation instead of opening the
        // picker.
        assertEquals("This function will not work without usage access permissions.",
                text(dialog.findViewById(R.id.tv_content)));
        dialog.findViewById(R.id.txt_ok).performClick();

        assertFalse(dialog.isShowing());
        // OK dismisses the dialog and starts the system usage-access settings screen.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    private void install(String pkg, boolean launchable) {
        // The package is registered with an ApplicationInfo but no activities, so on its own it
        // has no launcher entry.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Only launchable packages get a MAIN/LAUNCHER resolve entry limited to their package. The
        // picker tests check that the other packages are left out.
        if (launchable) {
            ResolveInfo resolve = new ResolveInfo();
            resolve.activityInfo = new android.content.pm.ActivityInfo();
            resolve.activityInfo.packageName = pkg;
            resolve.activityInfo.name = pkg + ".Main";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), resolve);
        }
    }

    /** Grants usage access, then opens the picker from the given shortcut item. */
    private LauncherAppsActivity picker(int item) {
        // With usage access allowed, the click starts the picker activity instead of opening the
        // permission dialog.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        find(item).performClick();
        // The picker is built from the exact intent MainActivity started, so any extras it carries
        // (such as which button it is for) reach it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        LauncherAppsActivity activity = Robolectric.buildActivity(LauncherAppsActivity.class, intent).setup().get();
        // Runs the work the activity posted, so the rows exist before they are read.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Encodes only the rows currently laid out: each row's label, a "*" when its check mark is
     * visible, then ";". For example, "no apps*;org.example.phone;" means "no apps" is marked.
     */
    private String rows(LauncherAppsActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_mobile_apps);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.append(text(row.findViewById(R.id.tv_mobile_app)))
                    .append(row.findViewById(R.id.iv_checked).getVisibility() == View.VISIBLE ? "*" : "").append(';');
        }
        return out.toString();
    }

    private void tapRow(LauncherAppsActivity activity, int row) {
        ((RecyclerView) activity.findViewById(R.id.rv_mobile_apps)).getChildAt(row).performClick();
        // Runs the work the tap posted, so the stored value and the check marks are updated before
        // the asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void callPickerListsLaunchableAppsAndStoresTheTap() {
        // One launchable package and one without a launcher entry. Only the first should appear in
        // the list.
        install("org.example.phone", true);
        install("org.example.hidden", false);
        LauncherAppsActivity activity = picker(R.id.ilv_button_call);

        assertEquals(main.getString(R.string.set_phone), text(activity.findViewById(R.id.txt_header)));
        // With no stored app, the leading "no apps" row is marked.
        assertEquals("no apps*;org.example.phone;", rows(activity));

        // Row 1 is org.example.phone, just after the "no apps" row.
        tapRow(activity, 1);
        // The call picker stores its choice under KEY_LEFT_BUTTON.
        assertEquals("org.example.phone", prefs().getString("KEY_LEFT_BUTTON"));
        assertEquals("no apps;org.example.phone*;", rows(activity));
    }

    @Test
    public void cameraPickerStoresTheRightButtonAndNoAppsClearsIt() {
        install("org.example.camera", true);
        // Storing the app before opening the picker makes its row marked from the start.
        prefs().setString("KEY_RIGHT_BUTTON", "org.example.camera");
        LauncherAppsActivity activity = picker(R.id.ilv_button_camera);

        assertEquals(main.getString(R.string.set_camera), text(activity.findViewById(R.id.txt_header)));
        assertEquals("no apps;org.example.camera*;", rows(activity));
        // Row 0 is "no apps". Tapping it removes KEY_RIGHT_BUTTON and leaves KEY_LEFT_BUTTON
        // unset.
        tapRow(activity, 0);
        assertNull(prefs().getString("KEY_RIGHT_BUTTON"));
        assertNull(prefs().getString("KEY_LEFT_BUTTON"));
        assertEquals("no apps*;org.example.camera;", rows(activity));
    }

    @Test
    public void pickerMarksOnlyTheChosenApp() {
        install("org.sample.camera", true);
        install("org.sample.camera2", true);
        prefs().setString("KEY_RIGHT_BUTTON", "org.sample.camera2");
        // The two package names share a prefix, yet only the exact stored name gets the mark.
        assertEquals("no apps;org.sample.camera;org.sample.camera2*;", rows(picker(R.id.ilv_button_camera)));
    }
}
