/*
 * Sends an ad event to an analytics helper found by reflection, so this module compiles without
 * that helper. AF_Event packs the code, result and type into a map and tries one helper class,
 * then a second one. If neither works, the event is dropped with only a debug log.
 */
package com.drateno.advert.utils;

import android.content.Context;

import com.drateno.sdk.kit.YLog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class AppsflyerUtils {
    private static final String TAG = "[AppsflyerUtils] ";

    public static final String AF_VIDEO_EVENT_NAME = "APPSFLYER_VIDEO";
    public static final String AF_INTERSTITIAL_EVENT_NAME = "APPSFLYER_INTERSTITIAL";
    public static final String AF_AD_MONETIZED_EVENT_NAME = "Ad_Monetized";

    public static final String AD_TYPE = "Type";
    public static final String AD_TYPE_VIDEO = "video";
    public static final String AD_TYPE_INTERSTITIAL = "interstitial";

    public static void AF_Event(Context context, String eventName, String advertCode, String result, String type) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("AdvertCode", advertCode);
        eventValue.put("Result", result);
        eventValue.put(AD_TYPE, type);

        Class clazz;
        Method method;
        Object obj;
        try {
            clazz = Class.forName("com.drateno.analytics.helper.Yodo1AnalyticsHelper");
            method = clazz.getMethod("onEventAppsflyer", String.class, Map.class);
            // A new helper instance is created through its public no-arg constructor on every
            // call.
            obj = clazz.newInstance();
            method.invoke(obj, eventName, eventValue);
        } catch (Exception e) {
            YLog.d(TAG + "com.drateno.analytics.helper.Yodo1AnalyticsHelper was not found");
            YLog.d(TAG + "will find com.drateno.android.sdk.helper.Yodo1AnalyticsHelper...");
            try {
                clazz = Class.forName("com.drateno.android.sdk.helper.Yodo1AnalyticsHelper");
                method = clazz.getMethod("eventAppsflyer", String.class, Map.class);
                obj = clazz.newInstance();
                method.invoke(obj, eventName, eventValue);
            } catch (Exception e1) {
                YLog.d(TAG + "com.drateno.android.sdk.helper.Yodo1AnalyticsHelper was not found");
            }
        }
    }
}
