/*
 * Supplies the distinct id that the analytics store keeps under the key events_distinct_id in
 * shared preferences. Values are saved and loaded unchanged, and create returns the device's
 * Android ID when enabled and judged valid by SensorsDataUtils, otherwise a random UUID string.
 */
package com.sensorsdata.analytics.android.minisdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.sensorsdata.analytics.android.minisdk.util.SensorsDataUtils;

import java.util.UUID;
import java.util.concurrent.Future;

/**
 * 存储 DistinctID
 */
class PersistentDistinctId extends PersistentIdentity<String> {

    PersistentDistinctId(Future<SharedPreferences> loadStoredPreferences, final Context context, final boolean enableAndroidId) {
        super(loadStoredPreferences, "events_distinct_id", new PersistentIdentity.PersistentSerializer<String>() {
            @Override
            public String load(String value) {
                return value;
            }

            @Override
            public String save(String item) {
                return item;
            }

            @Override
            public String create() {
                String androidID = null;
                if (enableAndroidId) {
                    androidID = SensorsDataUtils.getAndroidID(context);
                }
                // The enable flag is checked again so a disabled setting never returns the Android
                // ID; an invalid or missing one falls back to a UUID that differs on each create
                // call.
                if (enableAndroidId && SensorsDataUtils.isValidAndroidId(androidID)) {
                    return androidID;
                }
                return UUID.randomUUID().toString();
            }
        });
    }
}
