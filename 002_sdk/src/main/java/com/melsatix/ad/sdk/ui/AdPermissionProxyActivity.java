package com.melsatix.ad.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;

import com.melsatix.ad.sdk.PluginActivityInterface;
import com.melsatix.ad.sdk.plugin.KsyunPluginManager;

public class AdPermissionProxyActivity extends Activity {

    private static final String TAG = "AdPermissionProxy";
    public static final String KEY_PLUGIN_CLASS_NAME = "plugin_class_name";
    private PluginActivityInterface mPluginInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Intent mIntent = this.getIntent();
        Bundle bundle = mIntent.getExtras();
        String mPluginClassName = bundle.getString(KEY_PLUGIN_CLASS_NAME);

        mPluginInterface = KsyunPluginManager.getInstance(getApplicationContext()).getPluginActivityInterface(mPluginClassName);
        if (null != mPluginInterface) {
            mPluginInterface.setProxy(this);
            mPluginInterface.onCreate(bundle);
        } else {
            Log.d(TAG, "mPluginInterface is null");
            // Nothing can be shown, so the screen closes; Android then skips to onDestroy.
            finish();
        }


    }

    @Override
    public Resources getResources() {
        // Until the plugin is loaded, as when Android restores this screen in a new process, the
        // app's own resources serve, so that the screen can close.
        Resources pluginResources = KsyunPluginManager.getInstance(this).getPluginResource();
        return null != pluginResources ? pluginResources : super.getResources();
    }

    @Override
    public void onResume() {
        mPluginInterface.onResume();
        super.onResume();
    }

    @Override
    public void onStart() {
        mPluginInterface.onStart();
        super.onStart();
    }

    @Override
    public void onPause() {

        mPluginInterface.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mPluginInterface.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (null != mPluginInterface) {
            mPluginInterface.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mPluginInterface.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        mPluginInterface.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        mPluginInterface.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
