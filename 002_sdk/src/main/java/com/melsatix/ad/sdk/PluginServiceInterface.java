/*
 * Lifecycle calls of the plugin service that AdProxyService hosts, matching Service's onCreate,
 * onStartCommand and onDestroy, plus setProxy naming the host.
 */
package com.melsatix.ad.sdk;

import android.app.Service;
import android.content.Intent;

/**
 * The plugin's service, hosted by AdProxyService.
 */
public interface PluginServiceInterface {

    void setProxy(Service proxyService);

    void onCreate();

    int onStartCommand(Intent intent, int flags, int startId);

    void onDestroy();
}
