/*
 * Robolectric tests that drive BgrLockActivity and MainActivity through real clicks, then check
 * the stored preferences, the shadow WallpaperManager bitmap and what the ImageViews actually
 * show. tapImage and tapRow idle the main looper before and after each click, so list rows and
 * dialogs exist when they are touched and posted work has run afterwards. waitFor polls for work
 * done off the main thread, such as image loading, palette extraction and HTTP fetches. Two images
 * count as equal when their centre pixels match, comparing a freshly decoded asset with the
 * displayed or stored bitmap. One test starts a loopback HttpServer that serves HTML and a PNG to
 * the web loader.
 */
package com.braledor.cutewallpaper.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.cutewallpaper.lockscreen.activity.BgrLockActivity;
import com.braledor.cutewallpaper.lockscreen.activity.MainActivity;
import com.braledor.cutewallpaper.lockscreen.loadweb.HttpsBgr;
import com.braledor.cutewallpaper.lockscreen.service.EventService;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Wallpapers: the asset "servers" of BgrLockActivity behind the rewarded video, the three-way apply
 * dialog, and SetupGuiFragment's gallery, camera and default items. Real pixels (native graphics),
 * so a preview is checked against the image it should show.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class WallpaperTest extends AppTestSupport {
    /**
     * Asset images are stored in BGR_LOCKSCREEN as this prefix plus the asset path, e.g. ASSET +
     * "severA/wallpaper_1.png".
     */
    private static final String ASSET = "file:///android_asset/";

    @Test
    public void serverSwitchThenVideoShowsImageAndDownload() throws Exception {
        BgrLockActivity activity = Robolectric.buildActivity(BgrLockActivity.class).setup().get();
        View download = activity.findViewById(R.id.stv_download);
        // Before any image is chosen the download label is hidden.
        assertEquals(View.GONE, download.getVisibility());

        // The server button opens a dialog; choosing "Sever 2" switches the list to the severB
        // assets, which is why the preview below is expected to be severB/wallpaper_1.png.
        activity.findViewById(R.id.ibtn_sever).performClick();
        tapRow("Sever 2");
        // Picking an image shows the video button but not the download label yet.
        View video = tapImage(activity, 0);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.GONE, download.getVisibility());
        video.performClick();

        // Only after the video button is clicked do the download label and the preview of the
        // picked image appear.
        assertEquals(View.VISIBLE, download.getVisibility());
        assertShows(activity.findViewById(R.id.imv_bgr_lock), "severB/wallpaper_1.png");
    }

    @Test
    public void backgroundLockScreenStoresImageAndColourAndTheLockShowsIt() throws Exception {
        // The seeded palette lets the test tell whether a new palette replaced it.
        prefs().setString("COLOR_PALETTE", "old");
        BgrLockActivity activity = Robolectric.buildActivity(BgrLockActivity.class).setup().get();
        // With no server switch, position 0 is severA/wallpaper_1.png.
        tapImage(activity, 0).performClick();
        activity.findViewById(R.id.stv_download).performClick();
        tapRow("Background LockScreen");

        assertEquals(ASSET + "severA/wallpaper_1.png", prefs().getString("BGR_LOCKSCREEN"));
        // The old palette is cleared at once and the new one is stored when the background work ends.
        waitFor(() -> prefs().getString("COLOR_PALETTE") != null && !"old".equals(prefs().getString("COLOR_PALETTE")));
        // The palette is stored as Gson JSON of a Palette.Swatch, and its RGB must equal the
        // vibrant swatch computed here from the same asset.
        Palette.Swatch swatch = new Gson().fromJson(prefs().getString("COLOR_PALETTE"), Palette.Swatch.class);
        assertEquals(Palette.from(asset("severA/wallpaper_1.png")).generate().getVibrantSwatch().getRgb(), swatch.getRgb());
        // This choice must leave the system wallpaper unset.
        assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // EventService is started with KEY_SETTING_LOCK set to 2, and the view it adds last to the
        // shadow WindowManager must show the stored background.
        Robolectric.buildService(EventService.class, new Intent().putExtra("KEY_SETTING_LOCK", 2)).create().startCommand(0, 1);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        assertShows(windows.get(windows.size() - 1).findViewById(R.id.imv_bgr), "severA/wallpaper_1.png");
    }

    @Test
    public void galleryPickLeadsToTheSameDialog() throws Exception {
        MainActivity main = openMainAndChoose("Wallpaper Picker");
        // The gallery request is wrapped in a chooser, and the chooser's EXTRA_INTENT carries the
        // GET_CONTENT image request.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        Intent gallery = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());

        // The asset is copied to a real file, and its file Uri is returned as the pick result.
        File picked = new File(app.getFilesDir(), "picked.png");
        try (InputStream in = app.getAssets().open("severB/wallpaper_2.png")) {
            Files.copy(in, picked.toPath());
        }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        tapRow("Background LockScreen");

        String stored = prefs().getString("BGR_LOCKSCREEN");
        // The stored path lies under the cache directory, so the app keeps its own copy of the
        // picked image rather than the picked Uri.
        assertTrue(stored, stored.startsWith(app.getCacheDir().getPath()));
        assertEquals(center(asset("severB/wallpaper_2.png")), center(BitmapFactory.decodeFile(stored)));
        waitFor(() -> prefs().getString("COLOR_PALETTE") != null);
    }

    /** "Wallpaper" sets the system one only; "LockScreen & Wallpaper" sets both. */
    @Test
    public void wallpaperChoiceLeavesTheLockAndBothSetsEach() throws Exception {
        BgrLockActivity activity = Robolectric.buildActivity(BgrLockActivity.class).setup().get();
        // Position 1 is severA/wallpaper_2.png.
        tapImage(activity, 1).performClick();
        activity.findViewById(R.id.stv_download).performClick();
        tapRow("Wallpaper");
        // "Wallpaper" must not write the lock-screen preference.
        assertNull(prefs().getString("BGR_LOCKSCREEN"));
        assertEquals(center(asset("severA/wallpaper_2.png")), center(systemWallpaper()));

        tapImage(activity, 2).performClick();
        activity.findViewById(R.id.stv_download).performClick();
        tapRow("LockScreen & Wallpaper");
        assertEquals(ASSET + "severA/wallpaper_3.png", prefs().getString("BGR_LOCKSCREEN"));
        assertEquals(center(asset("severA/wallpaper_3.png")), center(systemWallpaper()));
    }

    /** Web pages on this machine: the list adds its images but the preview button, a page's image can be applied. */
    @Test
    public void webListAddsItsImagesAndAPagesImageCanBeApplied() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address, and the host string is
        // built from whatever port was bound.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String host = "http://localhost:" + server.getAddress().getPort();
        byte[] png;
        try (InputStream in = app.getAssets().open("severB/wallpaper_1.png")) {
            png = in.readAllBytes();
        }
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Any path ending in .png gets the same PNG bytes, /list gets a list page with three
            // items, and every other path gets a page whose popup image is big.png.
            byte[] body = path.endsWith(".png") ? png : (path.equals("/list")
                    ? "<div class=\"wallpapers wallpapers_zoom wallpapers_main\"><ul class=\"wallpapers__list\">"
                    + item("/w/1", host + "/a.png") + item("/w/2", host + "/b.png") + item("/w/3", host + "/preview-button.png")
                    + "</ul></div>"
                    : "<div class=\"wallpaper__placeholder\"><a class=\"JS-Popup\"><img src=\"" + host + "/big.png\"></a></div>")
                    .getBytes();
            // The exact body length is sent, so the client reads a fixed-length response.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            BgrLockActivity activity = Robolectric.buildActivity(BgrLockActivity.class).setup().get();
            RecyclerView list = activity.findViewById(R.id.rv_bgr);
            // The asset count is taken first, so the expected size after the web load is that
            // count plus two out of the three served items.
            int assets = list.getAdapter().getItemCount();
            HttpsBgr web = HttpsBgr.getInstance().set(activity);
            web.setHttpsBgrListener(activity);
            web.setLoadListImage(host + "/list");
            waitFor(() -> list.getAdapter().getItemCount() == assets + 2);

            // Loading a page shows the download label once its image is ready. Every PNG is the
            // same bytes, so the preview is compared with severB/wallpaper_1.png.
            web.setBgrLoader(host + "/page");
            View download = activity.findViewById(R.id.stv_download);
            waitFor(() -> download.getVisibility() == View.VISIBLE);
            assertShows(activity.findViewById(R.id.imv_bgr_lock), "severB/wallpaper_1.png");
            download.performClick();
            tapRow("Background LockScreen");
            // For a web image the remote URL itself is stored.
            assertEquals(host + "/big.png", prefs().getString("BGR_LOCKSCREEN"));
        } finally {
            // The server is stopped in finally, so the port is released even when an assertion
            // fails.
            server.stop(0);
        }
    }

    /**
     * Builds one list entry with the class names the list page uses.
     */
    private static String item(String href, String src) {
        return "<li class=\"wallpapers__item\"><a href=\"" + href + "\"><img src=\"" + src + "\"></a></li>";
    }

    /** Offline, neither a tap on an image nor the download label gets further than the error. */
    @Test
    public void offlineOnlyWarns() throws Exception {
        // The stored background must still appear in the preview while offline.
        prefs().setString("BGR_LOCKSCREEN", ASSET + "severA/wallpaper_2.png");
        BgrLockActivity activity = Robolectric.buildActivity(BgrLockActivity.class).setup().get();
        assertShows(activity.findViewById(R.id.imv_bgr_lock), "severA/wallpaper_2.png");
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        assertEquals(View.GONE, tapImage(activity, 0).getVisibility());
        assertEquals(app.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        // The toast is reset so the next assertion proves the download click raised its own error.
        ShadowToast.reset();
        activity.findViewById(R.id.stv_download).performClick();
        assertEquals(app.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The camera writes into the file it was handed; a cancelled shot opens nothing; Default opens the list. */
    @Test
    public void cameraShotCancelAndDefault() throws Exception {
        MainActivity main = openMainAndChoose("Wallpaper Camera");
        ShadowActivity.IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The capture intent hands over an output Uri, and the asset is written through the
        // content resolver into that Uri, as the camera would write its photo.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (InputStream in = app.getAssets().open("severB/wallpaper_3.png");
             OutputStream out = app.getContentResolver().openOutputStream(output)) {
            in.transferTo(out);
        }
        // The result carries no data, so the image has to be read from the output Uri.
        shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, null);
        tapRow("Wallpaper");
        assertEquals(center(asset("severB/wallpaper_3.png")), center(systemWallpaper()));
        assertNull(prefs().getString("BGR_LOCKSCREEN"));

        // Dialog tracking is reset so getLatestDialog refers only to dialogs opened from here on.
        ShadowDialog.reset();
        main.findViewById(R.id.ilv_wallpaper).performClick();
        tapRow("Wallpaper Camera");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // After the cancelled shot, the latest dialog is the chooser, now closed, so no apply
        // dialog opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        main.findViewById(R.id.ilv_wallpaper).performClick();
        tapRow("Wallpaper Default");
        assertEquals(BgrLockActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Permissions are granted before MainActivity is built, then the wallpaper item's dialog row
     * is tapped.
     */
    private MainActivity openMainAndChoose(String item) {
        Start.grantPermissions();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ilv_wallpaper).performClick();
        tapRow(item);
        return main;
    }

    /** Taps the image at that place of the list; gives the video button. */
    private View tapImage(BgrLockActivity activity, int position) {
        // Idling lets the RecyclerView bind its rows; findViewHolderForAdapterPosition returns
        // null for an unbound position, which would throw here.
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.rv_bgr);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return activity.findViewById(R.id.ibtn_video);
    }

    /** Taps the row with that text in the dialog on screen. */
    private void tapRow(String text) {
        // Idling first lets a dialog opened by the previous click actually show.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View row = findText(dialog.getWindow().getDecorView(), text);
        if (row == null) fail("no row " + text);
        ((View) row.getParent()).performClick();
        // Idling afterwards runs whatever the row's click posted.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals the
     * given string, or null if none does.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Glide loads on its own threads: the image is checked by the colour at its centre. */
    private void assertShows(ImageView view, String assetPath) throws Exception {
        // The expected colour is computed once from the asset, then the view is polled until its
        // drawable is a bitmap with that centre colour.
        int expected = center(asset(assetPath));
        waitFor(() -> {
            Drawable d = view.getDrawable();
            return d instanceof BitmapDrawable && center(((BitmapDrawable) d).getBitmap()) == expected;
        });
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Waits at most 3000 rounds of 10 ms, about 30 seconds, idling the main looper each round
        // so posted callbacks run.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The condition is checked once more, so a timeout fails as an assertion rather than
        // passing silently.
        assertTrue(condition.getAsBoolean());
    }

    private Bitmap systemWallpaper() {
        // Returns the bitmap the shadow recorded for the system wallpaper, or null when none was
        // set.
        return shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    private Bitmap asset(String path) throws Exception {
        try (InputStream in = app.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static int center(Bitmap bitmap) {
        // Copying to ARGB_8888 makes getPixel return comparable colours whatever the source
        // config. The centre uses integer division, so a 360×640 bitmap is sampled at (180, 320).
        return bitmap.copy(Bitmap.Config.ARGB_8888, false).getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
