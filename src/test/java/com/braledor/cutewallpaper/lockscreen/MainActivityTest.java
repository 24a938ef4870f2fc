/*
 * Builds MainActivity under Robolectric in three situations. Without Start.grantPermissions, it
 * finishes and starts IntroActivity. With it, each of four containers holds its fragment type.
 * After recreation, each container still has exactly one child view.
 */
package com.braledor.cutewallpaper.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.braledor.cutewallpaper.lockscreen.activity.IntroActivity;
import com.braledor.cutewallpaper.lockscreen.activity.MainActivity;
import com.braledor.cutewallpaper.lockscreen.fragment.FooterFragment;
import com.braledor.cutewallpaper.lockscreen.fragment.SettingsFragment;
import com.braledor.cutewallpaper.lockscreen.fragment.SetupGuiFragment;
import com.braledor.cutewallpaper.lockscreen.fragment.StyleGuiFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import androidx.fragment.app.FragmentManager;

public class MainActivityTest extends AppTestSupport {

    @Test
    public void withoutPermissionsOpensIntroAndFinishes() {
        // setup() runs the whole launch (create, start, resume, visible), so the checks see the
        // state after it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(IntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withPermissionsShowsItsFourSections() {
        Start.grantPermissions();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        FragmentManager fragments = activity.getSupportFragmentManager();
        assertTrue(fragments.findFragmentById(R.id.ft_settings) instanceof SettingsFragment);
        assertTrue(fragments.findFragmentById(R.id.ft_gui) instanceof SetupGuiFragment);
        assertTrue(fragments.findFragmentById(R.id.ft_style) instanceof StyleGuiFragment);
        assertTrue(fragments.findFragmentById(R.id.ft_footer) instanceof FooterFragment);
        // Beyond the type checks, the settings fragment's view must really be shown: isShown is
        // true only when it and every ancestor are visible and attached.
        assertTrue(fragments.findFragmentById(R.id.ft_settings).getView().isShown());
    }

    @Test
    public void recreatedMainKeepsOneOfEachSection() {
        Start.grantPermissions();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate saves state and builds a new instance. A fragment restored and also added again
        // would leave a container with two children, which the loop below catches.
        main.recreate();

        for (int container : new int[]{R.id.ft_settings, R.id.ft_gui, R.id.ft_style, R.id.ft_footer}) {
            // main.get() returns the rebuilt instance, so the counts come from the new view tree.
            assertEquals(1, ((ViewGroup) main.get().findViewById(container)).getChildCount());
        }
    }
}
