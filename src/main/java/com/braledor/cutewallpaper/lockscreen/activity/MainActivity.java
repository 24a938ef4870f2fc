/*
 * Main settings screen. On start it turns on crash collection and runs the ad setup. It then shows
 * the screen, or hands over to IntroActivity and closes when Utils.isPermission reports false. The
 * screen is built from four fragments, each placed in its own container. A receiver listens for
 * "ACTION_CHANGE_LOCK" to open the PIN or pattern editor, and activity results are passed to the
 * setup fragment through OnSetupGuiFragmentListener. Both the listener and the receiver are set
 * only in initView, which is why the later callbacks check them for null.
 */
package com.braledor.cutewallpaper.lockscreen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.apps.mobilehope.RunAds;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.braledor.cutewallpaper.lockscreen.R;
import com.braledor.cutewallpaper.lockscreen.fragment.FooterFragment;
import com.braledor.cutewallpaper.lockscreen.fragment.SettingsFragment;
import com.braledor.cutewallpaper.lockscreen.fragment.SetupGuiFragment;
import com.braledor.cutewallpaper.lockscreen.fragment.StyleGuiFragment;
import com.braledor.cutewallpaper.lockscreen.utils.ManagerUtils;
import com.braledor.cutewallpaper.lockscreen.utils.Utils;

public class MainActivity extends FragmentActivity {
    /**
     * Holds the SetupGuiFragment created in initView. It stays null when the permission check
     * sends the user to the intro screen instead.
     */
    private OnSetupGuiFragmentListener setupGuiFragmentListener;
    /**
     * Registered in initView and unregistered in onDestroy; null whenever initView did not run.
     */
    private MainBroadCast             mainBroadCast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        RunAds.instance().setTextAssets("Kawaii").RunAds(this);
        // initView runs only on this branch, so the fragments, listener and receiver exist only
        // when the check passes.
        if (Utils.isPermission(this)) {
            setContentView(R.layout.activity_main);
            initView();
        } else {
            startActivity(new Intent(this, IntroActivity.class));
            // Finishing here still leads to onDestroy. There the null receiver field skips
            // unregistering a receiver that was never registered.
            finish();
        }

    }

    private void initView() {
        TextView tvTimeDate = findViewById(R.id.txt_title);
        // Horizontal scrolling plus the selected state are what a single-line marquee title needs
        // in order to move.
        tvTimeDate.setHorizontallyScrolling(true);
        tvTimeDate.setSelected(true);
        tvTimeDate.setTypeface(ManagerUtils.getTypeFonts(this, "SF-Pro-Text-Regular.otf"));

        // Each of the four blocks removes any fragment already restored under its tag and then
        // adds a fresh instance. This keeps a recreated activity from ending up with two copies in
        // one container.
        Fragment fragmentSet = getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG);
        if (fragmentSet != null) {
            getSupportFragmentManager().beginTransaction().remove(fragmentSet).commit();
        }
        SettingsFragment settingsFragment = SettingsFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.ft_settings, settingsFragment, SettingsFragment.TAG).commit();

        Fragment fragmentGui = getSupportFragmentManager().findFragmentByTag(SetupGuiFragment.TAG);
        if (fragmentGui != null) {
            getSupportFragmentManager().beginTransaction().remove(fragmentGui).commit();
        }
        SetupGuiFragment guiFragment = SetupGuiFragment.newInstance();
        // Kept so onActivityResult can forward results. It is the same instance that is added just
        // below.
        setupGuiFragmentListener = guiFragment;
        getSupportFragmentManager().beginTransaction().add(R.id.ft_gui, guiFragment, SetupGuiFragment.TAG).commit();

        Fragment fragmentStyle = getSupportFragmentManager().findFragmentByTag(StyleGuiFragment.TAG);
        if (fragmentStyle != null) {
            getSupportFragmentManager().beginTransaction().remove(fragmentStyle).commit();
        }
        StyleGuiFragment styleGuiFragment = StyleGuiFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.ft_style, styleGuiFragment, StyleGuiFragment.TAG).commit();

        Fragment fragmentFooter = getSupportFragmentManager().findFragmentByTag(FooterFragment.TAG);
        if (fragmentFooter != null) {
            getSupportFragmentManager().beginTransaction().remove(fragmentFooter).commit();
        }
        FooterFragment footerFragment = FooterFragment.getInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.ft_footer, footerFragment, FooterFragment.TAG).commit();

        mainBroadCast = new MainBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_CHANGE_LOCK");
        // The receiver is an inner class, so it can start activities from this one and run the
        // slide helper on it.
        registerReceiver(mainBroadCast, intentFilter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results come in with the same request code, result code and data, and are forwarded to
        // the setup fragment.
        if (setupGuiFragmentListener != null) {
            setupGuiFragmentListener.onActivityResultListenerMain(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (mainBroadCast != null) {
            unregisterReceiver(mainBroadCast);
            // Nulling the field stops a second unregister of the same receiver.
            mainBroadCast = null;
        }
        super.onDestroy();
    }

    class MainBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && intent.getAction().equals("ACTION_CHANGE_LOCK")) {
                // A style of 4 opens the PIN editor and 3 opens the pattern editor. A missing
                // extra (0) or any other value does nothing. For example, an extra of 3 starts
                // ChangePatternActivity and then slides left.
                int style = intent.getIntExtra("OPEN_STYLE_CHANGE_LOCK", 0);
                if (style != 0) {
                    if (style == 4) {
                        startActivity(new Intent(context, ChangePinCodeActivity.class));
                        Utils.animateSlideLeft(MainActivity.this);
                    } else if (style == 3) {
                        startActivity(new Intent(context, ChangePatternActivity.class));
                        Utils.animateSlideLeft(MainActivity.this);
                    }
                }
            }
        }
    }

    /**
     * Implemented by SetupGuiFragment, which is assigned to a field of this type in initView. As
     * annotated, data may be null.
     */
    public interface OnSetupGuiFragmentListener {
        void onActivityResultListenerMain(int requestCode, int resultCode, @androidx.annotation.Nullable Intent data);
    }
}
