/*
 * Drives the permission intro, the footer of the main screen and the lock-style chooser under
 * Robolectric on a 360 x 640 dp screen. Runtime permissions are answered through the
 * PermissionsActivity that the permission library starts. Settings permissions are granted by
 * changing shadow state and then returning from the system screen the row opened. Each intro row's
 * end drawable shows whether that row is ticked. The footer tests inspect the intents the items
 * start, and the style tests read STYLES_THEME back from preferences. freshDevice runs after
 * AppTestSupport's reset, because JUnit runs a superclass's @Before methods first.
 */
package com.braledor.cutewallpaper.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braledor.cutewallpaper.lockscreen.activity.AnalogClockActivity;
import com.braledor.cutewallpaper.lockscreen.activity.IntroActivity;
import com.braledor.cutewallpaper.lockscreen.activity.MainActivity;
import com.braledor.cutewallpaper.lockscreen.dialog.LockDefaultDialog;
import com.braledor.cutewallpaper.lockscreen.view.ButtonPermission;
import com.intentfilter.androidpermissions.PermissionsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;


/** The permission intro, the footer of the main screen and the lock styles it opens. */
@Config(qualifiers = "w360dp-h640dp")
public class IntroFooterTest extends AppTestSupport {
    /**
     * Fixes the order of the characters in ticks(): the three settings permissions come first and
     * the three runtime ones last, so "000111" means only camera, phone state and storage are
     * ticked.
     */
    private static final int[] ROWS = {R.id.bp_draw_overlays, R.id.bp_write_settings, R.id.bp_notification_policy,
            R.id.bp_camera, R.id.bp_read_phone_state, R.id.bp_write};

    @Before
    public void freshDevice() {
        // Robolectric allows every app-op unless told: write settings starts refused, as on a device.
        writeSettings(AppOpsManager.MODE_DEFAULT);
    }

    private void writeSettings(int mode) {
        // The mode is set for this app's uid and package, the pair the app is checked against.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    /** Each row's tick, in ROWS order: "1" granted, "0" not. */
    private static String ticks(Activity intro) {
        // One character per row, so the result always has ROWS.length characters.
        StringBuilder out = new StringBuilder();
        for (int id : ROWS) {
            ButtonPermission row = intro.findViewById(id);
            // Index 2 of getCompoundDrawables is the right-hand drawable; any drawable not created
            // from the framework's checked-box resource counts as 0.
            out.append(shadowOf(row.getCompoundDrawables()[2]).getCreatedFromResId()
                    == android.R.drawable.checkbox_on_background ? 1 : 0);
        }
        return out.toString();
    }

    /** Taps a runtime permission's row and answers the system dialog it brings. */
    private void ask(Activity intro, int row, String permission, boolean grant) {
        // The permission library starts its own activity from the application context, so the
        // intent is read from the application's shadow and not from the intro's.
        intro.findViewById(row).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Building PermissionsActivity from that intent replays the library's request, and the
        // assertion checks that the first permission requested is the row's permission.
        PermissionsActivity dialog = Robolectric.buildActivity(PermissionsActivity.class, intent).setup().get();
        assertEquals(permission, shadowOf(dialog).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is made before the result is delivered, so a recheck of the permission state
        // made while handling the result already sees it.
        if (grant) shadowOf(app).grantPermissions(permission);
        // The request code and result arrays stand for the user's answer in the system dialog; the
        // granted or denied state has to agree with the shadow set just above.
        dialog.onRequestPermissionsResult(1, new String[]{permission},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /** Taps a settings permission's row and comes back from the screen it opens. */
    private void visit(IntroActivity intro, int row, String action, Runnable userGrants) {
        intro.findViewById(row).performClick();
        // Settings screens are started from the intro itself, so their intents are read from the
        // activity's shadow.
        Intent intent = shadowOf(intro).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        if (userGrants != null) userGrants.run();
        // A settings screen returns no result, so RESULT_CANCELED is sent even after a grant; the
        // tick assertions then show the intro re-reading the real state rather than relying on the
        // result code.
        shadowOf(intro).receiveResult(intent, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void introAsksEachPermissionAndStartsOnceAllAreGranted() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        View start = intro.findViewById(R.id.btn_start_activity);

        // Three runtime grants tick the last three rows: "000111".
        ask(intro, R.id.bp_camera, Manifest.permission.CAMERA, true);
        ask(intro, R.id.bp_read_phone_state, Manifest.permission.READ_PHONE_STATE, true);
        ask(intro, R.id.bp_write, Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        assertEquals("000111", ticks(intro));
        visit(intro, R.id.bp_draw_overlays, Settings.ACTION_MANAGE_OVERLAY_PERMISSION, () -> ShadowSettings.setCanDrawOverlays(true));
        visit(intro, R.id.bp_write_settings, Settings.ACTION_MANAGE_WRITE_SETTINGS, () -> writeSettings(AppOpsManager.MODE_ALLOWED));
        // With overlays and write settings granted but notification policy still missing, the
        // start button stays hidden.
        assertEquals(View.GONE, start.getVisibility());
        visit(intro, R.id.bp_notification_policy, Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, () -> shadowOf((NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true));
        // All six granted: "111111", and only now does the start button appear.
        assertEquals("111111", ticks(intro));
        assertEquals(View.VISIBLE, start.getVisibility());

        start.performClick();
        // Starting hands over to MainActivity and finishes the intro, so back does not return to
        // it.
        assertTrue(intro.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedOrRevokedPermissionsStayUnticked() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ask(intro, R.id.bp_camera, Manifest.permission.CAMERA, false);
        visit(intro, R.id.bp_draw_overlays, Settings.ACTION_MANAGE_OVERLAY_PERMISSION, null);
        // A denied runtime request and a settings screen left without granting both leave every
        // row unticked.
        assertEquals("000000", ticks(intro));

        // Back on the screen after granting everything in the system settings: all ticked at once.
        Start.grantPermissions();
        // A new intro reads every permission when it is created, so all rows are ticked without
        // any tap.
        intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals("111111", ticks(intro));
        assertEquals(View.VISIBLE, intro.findViewById(R.id.btn_start_activity).getVisibility());

        // Notification policy withdrawn while away: its row is read again and unticked.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(false);
        intro.findViewById(R.id.bp_notification_policy).performClick();
        // Even RESULT_OK does not tick a permission the user has withdrawn: the notification
        // policy row, third in ROWS, becomes 0 and gives "110111".
        shadowOf(intro).receiveResult(shadowOf(intro).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals("110111", ticks(intro));
    }

    private MainActivity main() {
        // Every footer test starts from a fully granted device.
        Start.grantPermissions();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent tap(MainActivity main, int item) {
        // The item is looked up inside the footer view, and whatever was started from the
        // application context is returned, or null if nothing was started.
        main.findViewById(R.id.ft_footer).findViewById(item).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void footerItemsOpenWhatTheySay() {
        MainActivity main = main();
        // Rate starts no activity; it shows an alert dialog inside the app instead.
        assertNull(tap(main, R.id.ilv_rate));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        Intent chat = tap(main, R.id.ilv_chat);
        // The chat intent targets messaging apps through its selector's category rather than
        // through its own.
        assertTrue(chat.getSelector().hasCategory(Intent.CATEGORY_APP_MESSAGING));
        Intent share = tap(main, R.id.ilv_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT, and its text is the store page
        // built from this app's package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        for (int link : new int[]{R.id.ilv_privacy, R.id.ilv_facebook}) {
            Intent page = tap(main, link);
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals("https", page.getData().getScheme());
        }
        // The lock-styles item opens AnalogClockActivity directly.
        assertEquals(AnalogClockActivity.class.getName(), tap(main, R.id.ilv_styles_lock).getComponent().getClassName());
    }

    @Test
    public void footerLinksWithoutAHandlerAppDoNothing() {
        MainActivity main = main();
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no installed activity handles; the test passes only if each footer item handles that
        // case without crashing and starts nothing.
        shadowOf(app).checkActivities(true);
        for (int item : new int[]{R.id.ilv_chat, R.id.ilv_share, R.id.ilv_privacy, R.id.ilv_facebook}) {
            assertNull(tap(main, item));
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private void choose(AnalogClockActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.rv_review);
        // Only the rows the RecyclerView has laid out are searched; at this screen size all three
        // are laid out. When no row matches, only the download button is pressed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(text(row.findViewById(R.id.tv_theme)))) row.performClick();
        }
        activity.findViewById(R.id.stv_download).performClick();
    }

    @Test
    public void defaultStyleIsStoredPaidOneAsksThePriceAndStaysUnpaid() {
        // Starting from 2 makes the write of Default's value 0 visible as a change.
        prefs().setInteger("STYLES_THEME", 2);
        AnalogClockActivity activity = Robolectric.buildActivity(AnalogClockActivity.class).setup().get();
        // Lets the RecyclerView lay out its rows, which are counted next.
        ShadowLooper.idleMainLooper();
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rv_review)).getChildCount());
        choose(activity, "none"); // download before any style is tapped: nothing happens
        assertEquals(2, prefs().getInteger("STYLES_THEME", -1));
        choose(activity, "Default");
        // Default is free, so choosing it and downloading stores 0 at once.
        assertEquals(0, prefs().getInteger("STYLES_THEME", -1));

        choose(activity, "Rain");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Rain is a paid style, so a LockDefaultDialog is shown instead of the style being stored.
        assertTrue(dialog instanceof LockDefaultDialog && dialog.isShowing());
        assertEquals("Rain", text(dialog.findViewById(R.id.txt_lock)));
        // The price text must carry a dollar sign.
        assertTrue(text(dialog.findViewById(R.id.tv_content)).contains("$"));
        dialog.findViewById(R.id.txt_ok).performClick();
        assertFalse(dialog.isShowing());
        // Dismissing with OK stores nothing: STYLES_THEME keeps the 0 written for Default.
        assertEquals(0, prefs().getInteger("STYLES_THEME", -1));
    }
}
