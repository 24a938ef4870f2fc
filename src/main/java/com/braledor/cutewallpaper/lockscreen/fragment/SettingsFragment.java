/*
 * Settings screen that drives the lock through three stored flags, IS_ACTIVE_LOCK, IS_ACTIVE_PASS
 * and IS_ACTIVE_PATTERN, plus the EventService. Lifecycle order matters: onAttach stores the
 * Activity, then onCreateView runs initView, which needs that Activity for the preferences and
 * ManagerUtils singletons, and onStart re-syncs the three switches from storage. Each switch
 * handler and menu click re-reads the flags from preferences before acting instead of trusting the
 * cached fields. Enabling a PIN or pattern opens its setup screen, or, when the other kind is
 * already set, starts that kind's service with a request code; turning the lock off clears both.
 */
package com.braledor.cutewallpaper.lockscreen.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.apps.mobilehope.RunAds;
import com.braledor.cutewallpaper.lockscreen.R;
import com.braledor.cutewallpaper.lockscreen.activity.ChangePatternActivity;
import com.braledor.cutewallpaper.lockscreen.activity.ChangePinCodeActivity;
import com.braledor.cutewallpaper.lockscreen.service.EventService;
import com.braledor.cutewallpaper.lockscreen.service.PatternCodeService;
import com.braledor.cutewallpaper.lockscreen.service.PinCodeService;
import com.braledor.cutewallpaper.lockscreen.utils.LogUtils;
import com.braledor.cutewallpaper.lockscreen.utils.ManagerUtils;
import com.braledor.cutewallpaper.lockscreen.utils.PreferencesUtils;
import com.braledor.cutewallpaper.lockscreen.utils.Utils;
import com.braledor.cutewallpaper.lockscreen.view.ItemLockView;
import com.braledor.cutewallpaper.lockscreen.view.SwitchbtnView;
import com.valdesekamdem.library.mdtoast.MDToast;

@SuppressLint({"ClickableViewAccessibility", "NonConstantResourceId"})
public class SettingsFragment extends Fragment implements View.OnClickListener{

    // Shared instance from newInstance; cleared in onDetach so the next call builds a new one.
    private static SettingsFragment fragment;

    private ManagerUtils utils;

    private PreferencesUtils preferencesUtils;

    public static final String TAG = SettingsFragment.class.getSimpleName();

    private ItemLockView ilvPreview;

    private SwitchbtnView sbtnvActive;

    private SwitchbtnView sbtnvSetPass;

    private ItemLockView ilvChangePass;

    // Cached copies of the stored flags; the handlers overwrite them from preferences before each
    // decision, so they are only as fresh as the last read.
    private boolean isActiveLock;

    private boolean isActivePass;

    private Activity activity;

    // Set in initView to the same object as activity; used to start and stop EventService.
    private Context context;

    // Result of the last running-service check, refreshed in initView and in the lock switch
    // handler.
    private boolean isEventService;

    private ItemLockView ilvChangePattern;

    private ItemLockView ilvDisableSystemLock;

    private boolean isActivePattern;

    private SwitchbtnView sbtnvSetPattern;

    public static SettingsFragment newInstance(){
        if (fragment == null){
            fragment = new SettingsFragment();
        }
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView runs here rather than in onViewCreated, and onStart relies on it having already
        // set preferencesUtils and the switch fields.
        View view  = inflater.inflate(R.layout.fragment_settings,container,false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every return to the screen, so the switches show the stored flags as they are
        // now, including changes made while the screen was hidden.
        isActivePass = preferencesUtils.getBoolean("IS_ACTIVE_PASS", false);
        sbtnvSetPass.setCheckedSwitchbtnView(isActivePass);

        isActivePattern = preferencesUtils.getBoolean("IS_ACTIVE_PATTERN", false);
        sbtnvSetPattern.setCheckedSwitchbtnView(isActivePattern);

        isActiveLock = preferencesUtils.getBoolean("IS_ACTIVE_LOCK", false);
        sbtnvActive.setCheckedSwitchbtnView(isActiveLock);

    }

    private void initView(View view){

        ilvPreview = view.findViewById(R.id.ilv_preview);

        sbtnvSetPattern = view.findViewById(R.id.sbtnv_set_pattern);

        ilvChangePass = view.findViewById(R.id.ilv_change_pass);

        sbtnvActive = view.findViewById(R.id.sbtnv_active);

        sbtnvSetPass = view.findViewById(R.id.sbtnv_set_pass);

        ilvDisableSystemLock = view.findViewById(R.id.ilv_disable_system_lock);

        ilvChangePattern = view.findViewById(R.id.ilv_change_pattern);

        ilvPreview.setOnClickListener(this);

        ilvChangePass.setOnClickListener(this);

        ilvDisableSystemLock.setOnClickListener(this);

        ilvChangePattern.setOnClickListener(this);

        // activity comes from onAttach, which precedes onCreateView; a non-Activity host leaves it
        // null here.
        preferencesUtils = PreferencesUtils.getInstance(activity);

        utils = ManagerUtils.getInstance().set(activity);

        context = activity;

        isEventService = utils.isRunningService(EventService.class);

        isActiveLock = preferencesUtils.getBoolean("IS_ACTIVE_LOCK", false);

        isActivePass = preferencesUtils.getBoolean("IS_ACTIVE_PASS", false);

        isActivePattern = preferencesUtils.getBoolean("IS_ACTIVE_PATTERN", false);

        LogUtils.logE(TAG, "isEventService: " + isEventService +  "\nisActiveLock: " + isActiveLock + "\nisActivePass: " + isActivePass + "\nisActivePattern: " + isActivePattern);

        // With a PIN or pattern active, EventService is started with KEY_SETTING_LOCK 2 whether or
        // not it already runs; otherwise it gets a bare start only if the lock is on and the
        // service is not running. Example: lock on, no PIN, no pattern, service stopped gives a
        // bare start; lock off with neither secret gives no start.
        if (isActivePass || isActivePattern){
            pushService(2);
        }else {
            if (isActiveLock && !isEventService) {
                utils.startService(new Intent(activity, EventService.class));
            }
        }

        sbtnvActive.setOnSwitchbtnViewListener(new SwitchbtnView.setOnChangeSwitchbtnViewListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                // Compares the stored flag, not the switch state, so a callback that repeats the
                // current state matches neither branch and changes nothing.
                isActiveLock = preferencesUtils.getBoolean("IS_ACTIVE_LOCK", false);

                isEventService = utils.isRunningService(EventService.class);


                // Turning off wipes both secrets and their flags and unchecks both switches before
                // clearing IS_ACTIVE_LOCK, so no PIN or pattern flag outlives the lock flag here;
                // the service is stopped only if the check above found it running.
                if (isActiveLock && !isChecked){
                    preferencesUtils.setBoolean("IS_ACTIVE_PASS", false);
                    preferencesUtils.setBoolean("IS_ACTIVE_PATTERN", false);
                    preferencesUtils.setString("KEY_PIN_CODE", null);
                    preferencesUtils.setString("KEY_PATTERN_CODE", null);

                    sbtnvSetPass.setCheckedSwitchbtnView(false);
                    sbtnvSetPattern.setCheckedSwitchbtnView(false);

                    preferencesUtils.setBoolean("IS_ACTIVE_LOCK", false);
                    if (isEventService){
                        context.stopService(new Intent(context ,EventService.class));
                    }
                    RunAds.instance().showAdsI(activity);
                }

                else if (!isActiveLock && isChecked){
                    preferencesUtils.setBoolean("IS_ACTIVE_LOCK", true);
                    if (!isEventService){
                        utils.startService(new Intent(context, EventService.class));
                    }
                    RunAds.instance().showAdsI(activity);
                }

            }
        });

        sbtnvSetPass.setOnSwitchbtnViewListener(new SwitchbtnView.setOnChangeSwitchbtnViewListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                setPinCode(isChecked);
            }
        });

        sbtnvSetPattern.setOnSwitchbtnViewListener(new SwitchbtnView.setOnChangeSwitchbtnViewListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                setPatternCode(isChecked);
            }
        });

    }

    // Sends lockOr as the KEY_SETTING_LOCK extra; the only caller passes 2, the same value the
    // preview item sends.
    private void pushService(int lockOr){
        Intent intent = new Intent(activity, EventService.class);
        intent.putExtra("KEY_SETTING_LOCK", lockOr);
        utils.startService(intent);
    }

    // Outcomes by stored state: lock off resets the switch with a warning; lock on, PIN off and
    // switch checked sets up a PIN; lock on, PIN on and switch unchecked disables it; any other
    // pairing does nothing.
    private void setPinCode(boolean isChecked){

        isActiveLock = preferencesUtils.getBoolean("IS_ACTIVE_LOCK", false);

        isActivePass = preferencesUtils.getBoolean("IS_ACTIVE_PASS", false);

        isActivePattern = preferencesUtils.getBoolean("IS_ACTIVE_PATTERN", false);

        if (isActiveLock){
            if (!isActivePass && isChecked){
                // With no pattern the PIN setup screen opens directly; with one,
                // PatternCodeService is started with KEY_LOCK_PATTERN 4 instead.
                if (!isActivePattern){
                    startActivity(new Intent(activity, ChangePinCodeActivity.class));
                    Utils.animateSlideLeft(activity);
                }
                else {
                    // A pattern is already set: confirm it before creating the PIN
                    Intent intent = new Intent(activity, PatternCodeService.class);
                    intent.putExtra("KEY_LOCK_PATTERN", 4);
                    if (activity != null){
                        activity.startService(intent);
                    }
                }
            }else if (isActivePass && !isChecked){
                // Only the flag is cleared; KEY_PIN_CODE stays stored, unlike the lock switch's
                // off path, which nulls it.
                preferencesUtils.setBoolean("IS_ACTIVE_PASS", false);
                if (activity != null){
                    RunAds.instance().showAdsI(activity);
                }
            }
        }else {
            // Handler() binds to the calling thread's looper, the main one for a switch callback;
            // the warning and the switch reset run 500 ms after the toggle.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    utils.showToast(getString(R.string.error_active), MDToast.LENGTH_LONG, MDToast.TYPE_WARNING);
                    sbtnvSetPass.setCheckedSwitchbtnView(false);
                }
            }, 500);
        }
    }

    // Mirror of setPinCode for the pattern: when a PIN is already set it starts PinCodeService
    // with KEY_LOCK_PIN 3, and turning off leaves KEY_PATTERN_CODE stored.
    private void setPatternCode(boolean isChecked){

        isActiveLock = preferencesUtils.getBoolean("IS_ACTIVE_LOCK", false);

        isActivePass = preferencesUtils.getBoolean("IS_ACTIVE_PASS", false);

        isActivePattern = preferencesUtils.getBoolean("IS_ACTIVE_PATTERN", false);

        if (isActiveLock){
            if (!isActivePattern && isChecked){
                if (!isActivePass){
                    startActivity(new Intent(activity, ChangePatternActivity.class));
                    Utils.animateSlideLeft(activity);
                }
                else {
                    // A PIN is already set: confirm it before creating the pattern
                    Intent intent = new Intent(activity, PinCodeService.class);
                    intent.putExtra("KEY_LOCK_PIN", 3);
                    if (activity != null){
                        activity.startService(intent);
                    }
                }

            }else if (isActivePattern && !isChecked){
                preferencesUtils.setBoolean("IS_ACTIVE_PATTERN", false);
                if (activity != null){
                    RunAds.instance().showAdsI(activity);
                }
            }
        }else {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    utils.showToast(getString(R.string.error_active), MDToast.LENGTH_LONG, MDToast.TYPE_WARNING);
                    sbtnvSetPattern.setCheckedSwitchbtnView(false);
                }
            }, 500);

        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the static lets newInstance create a fresh fragment next time.
        fragment = null;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.ilv_change_pass:
                // Needs an active PIN; PinCodeService then starts with KEY_LOCK_PIN 4, while
                // setPatternCode sends 3 to the same service.
                isActivePass = preferencesUtils.getBoolean("IS_ACTIVE_PASS", false);
                if (isActivePass){
                    Intent intent = new Intent(activity, PinCodeService.class);
                    intent.putExtra("KEY_LOCK_PIN", 4);
                    if (activity != null){
                        activity.startService(intent);
                    }

                }else {

                    ManagerUtils.getInstance().set(activity).showToast(getString(R.string.error_active_pin), MDToast.LENGTH_LONG, MDToast.TYPE_ERROR);

                }
                break;

            case R.id.ilv_change_pattern:
                // Needs an active pattern; PatternCodeService then starts with KEY_LOCK_PATTERN 3,
                // while setPinCode sends 4 to the same service.
                isActivePattern = preferencesUtils.getBoolean("IS_ACTIVE_PATTERN", false);
                if (isActivePattern){
                    Intent intent = new Intent(activity, PatternCodeService.class);
                    intent.putExtra("KEY_LOCK_PATTERN", 3);
                    if (activity != null){
                        activity.startService(intent);
                    }
                }else {
                    ManagerUtils.getInstance().set(activity).showToast(getString(R.string.error_active_pattern), MDToast.LENGTH_LONG, MDToast.TYPE_ERROR);
                }
                break;
            case R.id.ilv_disable_system_lock:
                if (activity != null){
                    // Opens the system screen for choosing a new device password.
                    activity.startActivity(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD));
                    Utils.animateSlideLeft(activity);
                }
                break;
            case R.id.ilv_preview:
                // Preview needs the stored lock flag and an attached Activity; it starts
                // EventService with the same KEY_SETTING_LOCK 2 that pushService sends, without
                // checking whether the service already runs.
                isActiveLock = preferencesUtils.getBoolean("IS_ACTIVE_LOCK", false);
                if (isActiveLock && activity != null){
                    Intent intent = new Intent(activity, EventService.class);
                    intent.putExtra("KEY_SETTING_LOCK", 2);
                    utils.startService(intent);
                    RunAds.instance().showAdsI(activity);
                }else {
                    ManagerUtils.getInstance().set(activity).showToast(getString(R.string.error_active), MDToast.LENGTH_LONG, MDToast.TYPE_ERROR);
                }
                break;
        }

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Only an Activity host is stored; initView uses it for preferences, ManagerUtils and
        // service intents.
        if (context instanceof Activity){
            activity = (Activity) context;
        }
    }
}
