/*
 * Permission setup screen shown before the main screen. It has six ButtonPermission rows: storage
 * write, camera, phone state, drawing over other apps, writing system settings and notification
 * policy access. Runtime permissions are requested through PermissionManager, while the three
 * special accesses open system settings screens with startActivityForResult and are rechecked in
 * onActivityResult. onStart and openStartButton query all six states again, and the start button
 * is made visible only when all six are granted; it then opens MainActivity and finishes this
 * screen. Nothing here ever hides the button again.
 */
package com.braledor.cutewallpaper.lockscreen.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.intentfilter.androidpermissions.PermissionManager;
import com.braledor.cutewallpaper.lockscreen.R;
import com.braledor.cutewallpaper.lockscreen.utils.ManagerUtils;
import com.braledor.cutewallpaper.lockscreen.utils.Utils;
import com.braledor.cutewallpaper.lockscreen.view.ButtonPermission;

import static java.util.Collections.singleton;

public class IntroActivity extends Activity implements View.OnClickListener {
    private PermissionManager permissionMng;
    private ButtonPermission bpCamera;
    private ButtonPermission bpReadPhoneState;
    private ButtonPermission bpWrite;
    private ButtonPermission bpWriteSettings;
    private ButtonPermission mBpDrawOverlays;
    private ButtonPermission bpNotificationPolicy;
    private TextView mBtnStartActivity;
    /**
     * Request codes for the system settings screens. onActivityResult tells the results apart by
     * these codes, with 207 used directly for notification policy access.
     */
    private static final int PERMISSION_WRITE_SETTINGS = 109;
    private static final int ALLOW_DISPLAY_OVER = 108;
    private ManagerUtils managerUtils;

    /**
     * Cached grant flags. They are refreshed in onStart and openStartButton, and some click and
     * result branches also set them directly.
     */
    private boolean isOverlays, isWriteSettings, isCamera, isReadPhone, isWrite, isNotificationPolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        initView();
    }

    private void initView() {
        bpWrite = findViewById(R.id.bp_write);
        bpCamera = findViewById(R.id.bp_camera);
        mBpDrawOverlays = findViewById(R.id.bp_draw_overlays);
        bpWriteSettings = findViewById(R.id.bp_write_settings);
        mBtnStartActivity = findViewById(R.id.btn_start_activity);
        bpReadPhoneState = findViewById(R.id.bp_read_phone_state);
        bpNotificationPolicy = findViewById(R.id.bp_notification_policy);
        bpWrite.setOnClickListener(this);
        bpCamera.setOnClickListener(this);
        bpWriteSettings.setOnClickListener(this);
        mBpDrawOverlays.setOnClickListener(this);
        bpReadPhoneState.setOnClickListener(this);
        mBtnStartActivity.setOnClickListener(this);
        bpNotificationPolicy.setOnClickListener(this);
        permissionMng = PermissionManager.getInstance(this);
        managerUtils = ManagerUtils.getInstance().set(this);
    }

    /**
     * The states are queried again every time the activity becomes visible, so grants made in
     * system settings while the user was away show up in the rows.
     */
    @Override
    protected void onStart() {
        super.onStart();

        isOverlays = Utils.isDrawOverlays(this);
        isWriteSettings = Utils.isWriteSettings(this);
        isNotificationPolicy = Utils.isNotificationPolicy(this);
        isCamera = Utils.isPermissionEnable(this, new String[]{Manifest.permission.CAMERA});
        isReadPhone = Utils.isPermissionEnable(this, new String[]{Manifest.permission.READ_PHONE_STATE});
        isWrite = Utils.isPermissionEnable(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});

        bpWrite.isCheckedPermission(isWrite);
        bpCamera.isCheckedPermission(isCamera);
        mBpDrawOverlays.isCheckedPermission(isOverlays);
        bpReadPhoneState.isCheckedPermission(isReadPhone);
        bpWriteSettings.isCheckedPermission(isWriteSettings);
        bpNotificationPolicy.isCheckedPermission(isNotificationPolicy);

        // The start button is only ever made visible here. Its starting visibility comes from the
        // layout.
        if (isOverlays && isReadPhone && isWrite && isCamera && isWriteSettings && isNotificationPolicy) {
            mBtnStartActivity.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_activity:
                Intent intent = new Intent(IntroActivity.this, MainActivity.class);
                startActivity(intent);
                // This screen is finished, so pressing back on the main screen does not return
                // here.
                IntroActivity.this.finish();
                Utils.animateSlideRight(IntroActivity.this);
                break;
            case R.id.bp_write:
                // The row follows the callback: it is checked on grant and unchecked on denial. A
                // grant also rechecks all six states.
                permissionMng.checkPermissions(singleton(Manifest.permission.WRITE_EXTERNAL_STORAGE), new PermissionManager.PermissionRequestListener() {
                    @Override
                    public void onPermissionGranted() {
                        bpWrite.isCheckedPermission(true);
                        openStartButton();
                    }

                    @Override
                    public void onPermissionDenied() {
                        bpWrite.isCheckedPermission(false);
                    }
                });
                break;
            case R.id.bp_camera:
                permissionMng.checkPermissions(singleton(Manifest.permission.CAMERA), new PermissionManager.PermissionRequestListener() {
                    @Override
                    public void onPermissionGranted() {
                        bpCamera.isCheckedPermission(true);
                        openStartButton();
                    }

                    @Override
                    public void onPermissionDenied() {
                        bpCamera.isCheckedPermission(false);
                    }
                });
                break;
            case R.id.bp_draw_overlays:
                // If overlay drawing is already allowed, the row is simply checked. Otherwise the
                // app's overlay settings page is opened, and the result returns with
                // ALLOW_DISPLAY_OVER.
                if (Utils.isDrawOverlays(this)) {
                    mBpDrawOverlays.isCheckedPermission(true);
                    openStartButton();
                } else {
                    Intent intentOverlay = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intentOverlay, ALLOW_DISPLAY_OVER);
                    Utils.animateSlideLeft(IntroActivity.this);
                }
                break;
            case R.id.bp_write_settings:
                isWriteSettings = Utils.isWriteSettings(this);
                if (isWriteSettings) {
                    bpWriteSettings.isCheckedPermission(true);
                    openStartButton();
                } else {
                    // The write-settings screen is opened only on API level M and above. On older
                    // levels nothing is launched.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent intentSetting = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intentSetting.setData(Uri.parse("package:" + this.getPackageName()));
                        intentSetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(intentSetting, PERMISSION_WRITE_SETTINGS);
                        Utils.animateSlideLeft(IntroActivity.this);
                    }
                }
                break;
            case R.id.bp_read_phone_state:
                permissionMng.checkPermissions(singleton(Manifest.permission.READ_PHONE_STATE), new PermissionManager.PermissionRequestListener() {
                    @Override
                    public void onPermissionGranted() {
                        bpReadPhoneState.isCheckedPermission(true);
                        openStartButton();
                    }

                    @Override
                    public void onPermissionDenied() {
                        bpReadPhoneState.isCheckedPermission(false);
                    }
                });
                break;
            case R.id.bp_notification_policy:
                // The state is read afresh here, so the cached flag matches before the button
                // decision is made.
                isNotificationPolicy = Utils.isNotificationPolicy(this);
                if (isNotificationPolicy) {
                    bpNotificationPolicy.isCheckedPermission(true);
                    openStartButton();
                } else {
                    Intent intentNP;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        intentNP = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    } else {
                        intentNP = null;
                    }
                    startActivityForResult(intentNP, 207);
                    Utils.animateSlideLeft(IntroActivity.this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads all six states again instead of trusting the cached flags, because each grant callback
     * reports only one permission. Example: granting the camera last, with the other five already
     * granted, makes the button visible.
     */
    private void openStartButton() {
        isOverlays = Utils.isDrawOverlays(this);
        isWriteSettings = Utils.isWriteSettings(this);
        isNotificationPolicy = Utils.isNotificationPolicy(this);
        isCamera = Utils.isPermissionEnable(this, new String[]{Manifest.permission.CAMERA});
        isReadPhone = Utils.isPermissionEnable(this, new String[]{Manifest.permission.READ_PHONE_STATE});
        isWrite = Utils.isPermissionEnable(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});

        if (isOverlays && isReadPhone && isWrite && isCamera && isWriteSettings && isNotificationPolicy) {
            mBtnStartActivity.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whether or not overlay drawing was granted, the start-button check still runs. The row
        // is only ever checked here, never unchecked.
        if (requestCode == ALLOW_DISPLAY_OVER) {
            isOverlays = Utils.isDrawOverlays(this);
            if (isOverlays) {
                mBpDrawOverlays.isCheckedPermission(true);
            }
            openStartButton();
        } else if (requestCode == PERMISSION_WRITE_SETTINGS) {
            // Unlike the overlay branch, the start-button check runs only when write settings
            // access is now granted.
            isWriteSettings = Utils.isWriteSettings(this);
            if (isWriteSettings) {
                bpWriteSettings.isCheckedPermission(true);
                openStartButton();
            }

        } else if (requestCode == 207) {
            // The notification policy row is set to the actual state either way, checked or
            // unchecked.
            isNotificationPolicy = Utils.isNotificationPolicy(this);
            bpNotificationPolicy.isCheckedPermission(isNotificationPolicy);
            openStartButton();
        } else {
            // Any other request code falls through to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
