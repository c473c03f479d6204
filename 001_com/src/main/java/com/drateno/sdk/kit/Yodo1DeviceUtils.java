package com.drateno.sdk.kit;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

public class Yodo1DeviceUtils {

    /**
     * The Google advertising id, reached only by reflection so that the SDK runs without Google
     * Play services; "" where the client is absent or gives none.
     */
    public static String getGoogleAdId(Context context) {
        try {
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            Method getId = info.getClass().getMethod("getId");
            Object id = getId.invoke(info);
            return id == null ? "" : id.toString();
        } catch (Exception | Error e) {
            YLog.d("getGoogleAdId: advertising id client not found");
            return "";
        }
    }

    /** The device's Android id, "" where it has none. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPhoneVersion() {
        return Build.MODEL;
    }

    public static String getPhoneBrand() {
        return Build.BRAND;
    }
}
