/*
 * Gives every test class a Robolectric environment and, before each test, sets to null the static,
 * non-final, non-primitive fields of a fixed list of app and library classes. Instances one test
 * left in those fields therefore cannot leak into the next test. Subclasses read the current
 * Application through app and the settings helper through prefs(), which is asked for only after
 * the reset has run.
 */
package com.braledor.cutewallpaper.lockscreen;

import android.app.Application;

import com.braledor.cutewallpaper.lockscreen.database.AppDatabase;
import com.braledor.cutewallpaper.lockscreen.dialog.CustomSwitchDialog;
import com.braledor.cutewallpaper.lockscreen.dialog.ListDataDialog;
import com.braledor.cutewallpaper.lockscreen.fragment.FooterFragment;
import com.braledor.cutewallpaper.lockscreen.fragment.HeaderFragment;
import com.braledor.cutewallpaper.lockscreen.fragment.SettingsFragment;
import com.braledor.cutewallpaper.lockscreen.fragment.SetupGuiFragment;
import com.braledor.cutewallpaper.lockscreen.utils.ManagerUtils;
import com.braledor.cutewallpaper.lockscreen.utils.PreferencesUtils;
import com.intentfilter.androidpermissions.PermissionManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base of the app's tests: each test starts on a new Application, so the app's shared instances
 * (settings, database, fragments and dialogs kept in static fields) are dropped before it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected Application app;

    @Before
    public void resetSharedInstances() throws Exception {
        // Robolectric hands each test a new Application, so this is re-read in every @Before and
        // never kept between tests.
        app = RuntimeEnvironment.getApplication();
        for (Class<?> type : new Class<?>[]{PreferencesUtils.class, ManagerUtils.class, AppDatabase.class,
                CustomSwitchDialog.class, ListDataDialog.class, FooterFragment.class, SettingsFragment.class,
                HeaderFragment.class, SetupGuiFragment.class, PermissionManager.class}) {
            // getDeclaredFields lists the fields declared by that class itself, private ones
            // included, but not inherited ones, so a superclass that keeps its own static state
            // would have to be added to the list.
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Final fields cannot be reassigned and primitive fields cannot hold null, so only
                // static object fields that may be reassigned are cleared; anything kept in a
                // static final field survives from test to test.
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                    // These fields may be private, and without this set() would throw
                    // IllegalAccessException.
                    field.setAccessible(true);
                    // The first argument is null because the fields are static and belong to no
                    // instance.
                    field.set(null, null);
                }
            }
        }
    }

    protected PreferencesUtils prefs() {
        // Called after resetSharedInstances, so the helper it returns is never one left over from
        // an earlier test.
        return PreferencesUtils.getInstance(app);
    }
}
