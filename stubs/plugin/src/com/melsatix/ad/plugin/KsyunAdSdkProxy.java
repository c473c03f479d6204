/*
 * Fakes the ad plugin's API through the static INSTANCE. init reads assets/ad_slots.json and the
 * APK manifest's versionName through the plugin manager's AssetManager. For a known appId it
 * replaces the slot map, empties both ad sets and reports the slot ids as a JSON array. Preloading
 * marks a slot both known and local and reports it loaded, while clearCache empties only the local
 * set. showAd needs a local ad: it starts AdProxyActivity with the slot id, or else tells the
 * splash or reward listener of the failure. The ad screen calls onAdShown and onAdClosed back, and
 * closing a non-splash slot counts as a granted reward.
 */
package com.melsatix.ad.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.melsatix.ad.sdk.IKsyunAdApi;
import com.melsatix.ad.sdk.IKsyunAdInitResultListener;
import com.melsatix.ad.sdk.IKsyunAdListener;
import com.melsatix.ad.sdk.IKsyunAdPreloadListener;
import com.melsatix.ad.sdk.IKsyunRewardVideoAdListener;
import com.melsatix.ad.sdk.KsyunAdSdkConfig;
import com.melsatix.ad.sdk.plugin.KsyunPluginManager;
import com.melsatix.ad.sdk.ui.AdPermissionProxyActivity;
import com.melsatix.ad.sdk.ui.AdProxyActivity;
import com.melsatix.ad.sdk.util.KsyunSdkConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the ad platform's plugin: not the ad service itself. It serves the ad slots that
 * its APK's assets/ad_slots.json lists for each appId (each a "splash" or a "reward" slot), and
 * shows a placeholder ad in the shell's AdProxyActivity.
 */
public class KsyunAdSdkProxy implements IKsyunAdApi {

    private static final String TAG = "ad_plugin";
    public static final String KEY_AD_SLOT_ID = "ad_slot_id";
    public static final String SLOT_SPLASH = "splash";

    private static final KsyunAdSdkProxy INSTANCE = new KsyunAdSdkProxy();

    /** slot id to its type, for the app that init was given */
    private final Map<String, String> mSlots = new LinkedHashMap<>();
    private final Set<String> mKnownAds = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> mLocalAds = Collections.synchronizedSet(new HashSet<String>());
    private IKsyunAdListener mAdListener;
    private IKsyunRewardVideoAdListener mRewardListener;
    private String mVersion = "";

    public static KsyunAdSdkProxy getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(Activity activity, String appId, IKsyunAdInitResultListener listener) {
        init(activity, appId, "", new KsyunAdSdkConfig(), listener);
    }

    @Override
    public void init(Activity activity, String appId, String channelId, IKsyunAdInitResultListener listener) {
        init(activity, appId, channelId, new KsyunAdSdkConfig(), listener);
    }

    @Override
    public void init(Activity activity, String appId, KsyunAdSdkConfig sdkConfig, IKsyunAdInitResultListener listener) {
        init(activity, appId, "", sdkConfig, listener);
    }

    @Override
    public synchronized void init(Activity activity, String appId, String channelId,
                                  KsyunAdSdkConfig sdkConfig, IKsyunAdInitResultListener listener) {
        KsyunPluginManager manager = KsyunPluginManager.getInstance(activity);
        JSONObject appSlots;
        try {
            appSlots = readSlotData(manager).optJSONObject(appId);
            mVersion = readVersionName(manager);
        } catch (Exception e) {
            listener.onFailure(KsyunSdkConstants.ERR_CODE_UNKNOWN, "plugin data unreadable: " + e);
            return;
        }
        if (appSlots == null) {
            listener.onFailure(KsyunSdkConstants.ERR_CODE_APPID_INVALID, "app id is invalid: " + appId);
            return;
        }
        mSlots.clear();
        mKnownAds.clear();
        mLocalAds.clear();
        JSONArray slotIds = new JSONArray();
        for (Iterator<String> it = appSlots.keys(); it.hasNext(); ) {
            String slot = it.next();
            mSlots.put(slot, appSlots.optString(slot));
            slotIds.put(slot);
        }
        if (Boolean.TRUE.equals(sdkConfig.getSingleConfig(KsyunAdSdkConfig.KEY_ENABLE_SDK_REQUEST_PERMISSION))) {
            Intent intent = new Intent(activity, AdPermissionProxyActivity.class);
            intent.putExtra(AdPermissionProxyActivity.KEY_PLUGIN_CLASS_NAME,
                    "com.melsatix.ad.plugin.ui.PermissionScreen");
            activity.startActivity(intent);
        }
        Map<String, String> result = new HashMap<>();
        result.put(KsyunSdkConstants.KEY_INIT_RESULT_AD_SLOTS, slotIds.toString());
        listener.onSuccess(result);
    }

    private static JSONObject readSlotData(KsyunPluginManager manager) throws Exception {
        InputStream in = manager.getAssetManager().open("ad_slots.json");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return new JSONObject(out.toString("UTF-8"));
    }

    /** The versionName of the plugin APK's own manifest. */
    private static String readVersionName(KsyunPluginManager manager) throws Exception {
        XmlResourceParser parser = manager.getAssetManager().openXmlResourceParser("AndroidManifest.xml");
        while (parser.next() != XmlResourceParser.END_DOCUMENT) {
            if ("manifest".equals(parser.getName())) {
                return parser.getAttributeValue("http://schemas.android.com/apk/res/android", "versionName");
            }
        }
        return "";
    }

    @Override
    public void preloadAd(String adSlotId, IKsyunAdPreloadListener listener) {
        if (!mSlots.containsKey(adSlotId)) {
            listener.onAdInfoFailed(KsyunSdkConstants.ERR_CODE_AD_SLOT_ID_INVALID, "ad slot id is invalid: " + adSlotId);
            return;
        }
        listener.onAdInfoSuccess();
        load(adSlotId, listener);
    }

    @Override
    public void preloadAd(IKsyunAdPreloadListener listener) {
        listener.onAdInfoSuccess();
        for (String slot : mSlots.keySet()) {
            load(slot, listener);
        }
    }

    private void load(String adSlotId, IKsyunAdPreloadListener listener) {
        mKnownAds.add(adSlotId);
        mLocalAds.add(adSlotId);
        listener.onAdLoaded(adSlotId);
    }

    @Override
    public boolean hasAd(String adSlotId) {
        return mKnownAds.contains(adSlotId);
    }

    @Override
    public boolean hasLocalAd(String adSlotId) {
        return mLocalAds.contains(adSlotId);
    }

    @Override
    public void showAd(Activity activity, String adSlotId) {
        if (!hasLocalAd(adSlotId)) {
            String message = "no ad for slot " + adSlotId;
            if (isSplash(adSlotId)) {
                if (mAdListener != null) {
                    mAdListener.onShowFailed(adSlotId, KsyunSdkConstants.ERR_CODE_NO_CORRESPOND_AD_EXIST, message);
                }
            } else if (mRewardListener != null) {
                mRewardListener.onAdAwardFailed(adSlotId, KsyunSdkConstants.ERR_CODE_NO_CORRESPOND_AD_EXIST, message);
            }
            return;
        }
        Intent intent = new Intent(activity, AdProxyActivity.class);
        intent.putExtra(AdProxyActivity.KEY_PLUGIN_CLASS_NAME, "com.melsatix.ad.plugin.ui.AdScreen");
        intent.putExtra(KEY_AD_SLOT_ID, adSlotId);
        activity.startActivity(intent);
    }

    private boolean isSplash(String adSlotId) {
        return SLOT_SPLASH.equals(mSlots.get(adSlotId));
    }

    /** The ad screen reports that it shows the slot's ad. */
    public void onAdShown(String adSlotId) {
        if (isSplash(adSlotId) && mAdListener != null) {
            mAdListener.onShowSuccess(adSlotId);
        }
    }

    /** The ad screen reports that the viewer closed the slot's ad. */
    public void onAdClosed(String adSlotId) {
        if (isSplash(adSlotId)) {
            if (mAdListener != null) {
                mAdListener.onAdClose(adSlotId);
            }
        } else if (mRewardListener != null) {
            mRewardListener.onAdAwardSuccess(adSlotId);
        }
    }

    @Override
    public void setRewardVideoAdListener(IKsyunRewardVideoAdListener adListener) {
        mRewardListener = adListener;
    }

    @Override
    public void setAdListener(IKsyunAdListener adListener) {
        mAdListener = adListener;
    }

    @Override
    public void removeAdListener() {
        mAdListener = null;
    }

    @Override
    public void removeRewardVideoAdListener() {
        mRewardListener = null;
    }

    @Override
    public void removeAllListener() {
        removeAdListener();
        removeRewardVideoAdListener();
    }

    @Override
    public String getSdkVersion() {
        return mVersion;
    }

    @Override
    public void clearCache() {
        mLocalAds.clear();
    }

    @Override
    public void onResume(Activity activity) {
        Log.d(TAG, "onResume " + activity);
    }

    @Override
    public void onPause(Activity activity) {
        Log.d(TAG, "onPause " + activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy " + activity);
    }
}
