package com.melsatix.ad.plugin.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.melsatix.ad.sdk.PluginActivityInterface;

/**
 * Part of the plugin stand-in: a screen hosted by the shell's proxy activity, which does nothing
 * on the lifecycle calls that a screen does not override.
 */
abstract class BaseScreen implements PluginActivityInterface {

    protected Activity mProxy;

    @Override
    public void setProxy(Activity proxyActivity) {
        mProxy = proxyActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
