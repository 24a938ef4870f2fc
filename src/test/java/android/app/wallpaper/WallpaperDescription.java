package android.app.wallpaper;

/**
 * Test-only placeholder for an SDK 36 class. Robolectric 4.18.1's WallpaperManager shadow has fields
 * and methods typed with it; SDK 35's android-all lacks it, so reflecting on the shadow failed in
 * WallpaperManager's static init (NoClassDefFoundError). Its SDK 35 methods never use it.
 */
public final class WallpaperDescription {
}
