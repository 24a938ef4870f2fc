package com.intentfilter.androidpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

/**
 * Part of the android-permissions replacement (declared in the manifest, translucent theme).
 * Shows the system permission dialog for the permissions in its extra and hands the answer to
 * the listener that PermissionManager keeps.
 */
public class PermissionsActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    static final String EXTRA_PERMISSIONS = "PERMISSIONS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        PermissionManager.PermissionRequestListener listener = PermissionManager.pending;
        PermissionManager.pending = null;
        if (listener != null) {
            if (granted) listener.onPermissionGranted();
            else listener.onPermissionDenied();
        }
        finish();
    }
}
