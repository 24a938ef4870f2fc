/*
 * Lets the user choose which installed app is tied to one of two shortcut slots. The slot comes
 * from the integer extra in the starting intent: 0 means the left slot and any other value means
 * the right slot. initView fills a one-column list with a leading "no apps" row, followed by every
 * launchable package except this app. The adapter receives the package currently stored for the
 * slot, so that row can be marked. Tapping a row saves that row's package under the slot's
 * preference key and redraws the list.
 */
package com.braledor.cutewallpaper.lockscreen.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.mobilehope.RunAds;
import com.braledor.cutewallpaper.lockscreen.R;
import com.braledor.cutewallpaper.lockscreen.adapter.LauncherAppsAdapter;
import com.braledor.cutewallpaper.lockscreen.fragment.HeaderFragment;
import com.braledor.cutewallpaper.lockscreen.object.MobileAppsObject;
import com.braledor.cutewallpaper.lockscreen.utils.ManagerUtils;
import com.braledor.cutewallpaper.lockscreen.utils.PreferencesUtils;
import com.braledor.cutewallpaper.lockscreen.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LauncherAppsActivity extends FragmentActivity {
    private final static String TAG             = LauncherAppsActivity.class.getSimpleName();
    private PreferencesUtils preferencesUtils;
    private LauncherAppsAdapter appsAdapter;
    /**
     * Slot selector read from the intent; it stays 0 (the left slot) when there is no intent.
     */
    private int keyMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RunAds.instance().showAdsI(this);
        setContentView(R.layout.activity_apps_mobile);
        initView();
    }

    private void initView() {
        RecyclerView rvMobileApps = findViewById(R.id.rv_mobile_apps);
        if (getIntent() != null) {
            keyMobile = getIntent().getIntExtra("KEY_MOBILE_APPS",
                    0);
        }
        preferencesUtils = PreferencesUtils.getInstance(this);
        // This key choice must match the one made in the click handler below, so the adapter's
        // marked package and the saved value refer to the same slot.
        String appPackage = preferencesUtils.getString(keyMobile == 0 ? "KEY_LEFT_BUTTON" : "KEY_RIGHT_BUTTON",
                null);
        // The adapter is built around this list while it is still empty. Rows are appended further
        // down, and the final notifyDataSetChanged makes them appear.
        ArrayList<MobileAppsObject> mobileApps = new ArrayList<>();
        appsAdapter = new LauncherAppsAdapter(this, mobileApps, keyMobile,
                appPackage, new LauncherAppsAdapter.onClickMobileAppsListener() {
            @Override
            public void onItemClickAppsMobile(MobileAppsObject appsObject) {
                // An ad is shown on every pick, before the choice is saved.
                RunAds.instance().showAdsI(LauncherAppsActivity.this);
                if (keyMobile == 0) {
                    preferencesUtils.setString("KEY_LEFT_BUTTON",
                            appsObject.getPackageMobile());
                } else {
                    preferencesUtils.setString("KEY_RIGHT_BUTTON",
                            appsObject.getPackageMobile());
                }
                // A full refresh redraws both the previously marked row and the newly chosen one.
                appsAdapter.notifyDataSetChanged();
            }
        });
        rvMobileApps.setLayoutManager(ManagerUtils.getInstance().set(this).getGridMngVertical(1));
        rvMobileApps.setAdapter(appsAdapter);
        // A header restored under the same tag is removed before a new one is added, so a
        // recreated activity keeps a single header. Its title depends on the slot.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(HeaderFragment.TAG);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        HeaderFragment fragmentHeader = HeaderFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_HEADER_FRAGMENT", getString(keyMobile == 0 ? R.string.set_phone : R.string.set_camera));
        fragmentHeader.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragmentHeader, HeaderFragment.TAG).commit();
        Drawable drawable = getResources().getDrawable(R.drawable.iconapp);
        // This row is built with a null package, so choosing it stores null for the slot.
        mobileApps.add(new MobileAppsObject(null, drawable, "no apps"));
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> installedPackages = pm.getInstalledApplications(256);
        for (ApplicationInfo info : installedPackages) {
            // Only packages that have a launch intent are listed, and this app itself is excluded.
            if (pm.getLaunchIntentForPackage(info.packageName) != null && !info.packageName.equals(getPackageName())) {
                String appName = info.loadLabel(getPackageManager()).toString();
                String appPkg = info.packageName;
                Drawable appIcon = info.loadIcon(getPackageManager());
                mobileApps.add(new MobileAppsObject(appPkg, appIcon, appName));
            }
        }
        appsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        finish();
        // Closing runs the right-slide helper after finish.
        Utils.animateSlideRight(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
