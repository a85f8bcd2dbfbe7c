package com.dalrolio.timeline.view;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base of the forum's screens. Runtime permission results are handed on to EasyPermissions, which
 * calls the activity's PermissionCallbacks and its @AfterPermissionGranted methods.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
