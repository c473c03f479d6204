/*
 * Callbacks an ad adapter gets from the host app: one when the Application is created, then
 * per-Activity create, resume, pause and destroy.
 */
package com.drateno.advert;

import android.app.Activity;
import android.app.Application;

/**
 * 适配器生命周期
 */

public interface AdLifecycle {

    void onCreateApplication(Application application);

    /**
     * onCreate 生命周期
     */
    void onCreate(Activity activity);

    /**
     * onResume 生命周期
     */
    void onResume(Activity activity);

    /**
     * onPause 生命周期
     */
    void onPause(Activity activity);

    /**
     * onDestroy 生命周期
     */
    void onDestroy(Activity activity);
}
