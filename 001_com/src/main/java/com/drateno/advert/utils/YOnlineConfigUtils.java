package com.drateno.advert.utils;

import android.content.Context;

import com.drateno.advert.onlineconfig.Yodo1OnlineConfigAgent;
import com.drateno.onlineconfig.Yodo1OnlineConfig;
import com.drateno.sdk.kit.Yodo1CommonUtils;
import com.drateno.sdk.kit.Yodo1SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The mediation's settings in the online config. Switches are "on" or "off"; times are in
 * milliseconds.
 */
public class YOnlineConfigUtils {

    private static String param(String key, String defaultValue) {
        return Yodo1OnlineConfig.getInstance().getConfigParam(key, defaultValue);
    }

    /** The ad type's switch, "<type>Switch"; only "off" turns it off. */
    public static boolean isTrunOnYodo1Ads(Yodo1OnlineConfigAgent.AdvertType type) {
        return !"off".equals(param(type.name() + "Switch", "on"));
    }

    /**
     * True when "Platform_AdForChina" is "on", which keeps the ads for users of simplified
     * Chinese, and this device's user is not one.
     */
    public static boolean isTrunOnAdForChina(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        boolean simplifiedChinese = "zh".equals(locale.getLanguage()) && "CN".equals(locale.getCountry());
        return "on".equals(param("Platform_AdForChina", "off")) && !simplifiedChinese;
    }

    /** "Platform_RequestPermission": whether the SDK asks for its permissions at init. */
    public static boolean isNeedRequestPermisson() {
        return "on".equals(param("Platform_RequestPermission", "off"));
    }

    /** Whether the config server named this device as one of the app's test devices. */
    public static boolean isTestModule(Context context) {
        return Yodo1SharedPreferences.getBoolean(context, "OnlineConfigParams_TestDevice");
    }

    /** Where the config server has the test devices from. */
    public static String testDeviceSource(Context context) {
        return Yodo1SharedPreferences.getString(context, "OnlineConfigParams_TestDeviceSource");
    }

    /** Whether the config server gave no test list. */
    public static boolean isEmptyTestAdList() {
        try {
            JSONObject testList = Yodo1OnlineConfig.getInstance().getJsonTestData();
            return testList == null || testList.length() == 0;
        } catch (JSONException e) {
            return true;
        }
    }

    /** "Platform_InterstitialAdInterval": the least time between two interstitials, 0 by default. */
    public static long getIntervalAdvertInterstitial() {
        return Yodo1CommonUtils.getLongValues(param("Platform_InterstitialAdInterval", "0"));
    }

    /** "Platform_NativeAdInterval": the least time between two native ads, 0 by default. */
    public static long getNativeAdvertInterstitial() {
        return Yodo1CommonUtils.getLongValues(param("Platform_NativeAdInterval", "0"));
    }

    /** "Platform_BannerAdSwitchingCycle": how long a banner shows before the next, 30 s by default. */
    public static long getSwitchingCycle() {
        return Yodo1CommonUtils.getLongValues(param("Platform_BannerAdSwitchingCycle", "30000"));
    }
}
