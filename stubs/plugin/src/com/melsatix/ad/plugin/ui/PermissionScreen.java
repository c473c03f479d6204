package com.melsatix.ad.plugin.ui;

import android.Manifest;
import android.os.Bundle;

/**
 * Part of the plugin stand-in: asks for the permissions the ads use and finishes on the answer.
 */
public class PermissionScreen extends BaseScreen {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mProxy.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mProxy.finish();
    }
}
