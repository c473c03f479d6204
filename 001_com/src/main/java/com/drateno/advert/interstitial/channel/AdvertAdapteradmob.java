/*
 * Keeps four AdMob interstitial slots, one per configured unit id, and shows the first loaded slot
 * in index order. onCreate reads the ids, builds one shared AdRequest with mediation extras, and
 * creates each InterstitialAd through initAdmob, which does not start a load. Loading begins only
 * when reloadInterstitialAdvert is called. The isLoded list runs parallel to interstitialAds by
 * index: each slot's listener sets its flag on load, and showing a slot clears it. All slots
 * report to the same reloadCallback and intersititalCallback, so one reload call can produce up to
 * four success or failure reports.
 */
package com.drateno.advert.interstitial.channel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.applovin.mediation.AppLovinExtras;
import com.applovin.mediation.ApplovinAdapter;
import com.google.ads.mediation.tapjoy.TapjoyAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mediationsdk.IronSource;
import com.vungle.mediation.VungleInterstitialAdapter;
import com.drateno.advert.VideoCallback;
import com.drateno.advert.ReloadCallback;
import com.drateno.advert.config.AdConfig;
import com.drateno.advert.interstitial.AdvertAdapter;
import com.drateno.advert.sdk.admob.Yodo1AdvertHelper;
import com.drateno.util.log.Logger;

import java.util.ArrayList;

public class AdvertAdapteradmob extends AdvertAdapter {

    private AdRequest adRequest;
    private VideoCallback intersititalCallback;
    private ReloadCallback reloadCallback;
    private ArrayList<String> keys;
    private ArrayList<InterstitialAd> interstitialAds;
    /**
     * Index i matches interstitialAds and keys. Entries are appended in initAdmob and changed by
     * onAdLoaded and showIntersititalAdvert.
     */
    public ArrayList<Boolean> isLoded;
    /**
     * Number of slots, taken from keys.size(), so it is four after onCreate.
     */
    int ads = 0;

    @Override
    public void onCreateApplication(Application application) {

    }

    @Override
    public void onCreate(Activity activity) {
        Yodo1AdvertHelper.getInstance().initSdk(activity);
        isLoded = new ArrayList<>();
        keys = new ArrayList<>();
        keys.add(AdConfig.getConfigValue(AdConfig.AdConfigKey.Platform_InterstitialAd, "AdMob", "ad_admob_interstitial_id1"));
        keys.add(AdConfig.getConfigValue(AdConfig.AdConfigKey.Platform_InterstitialAd, "AdMob", "ad_admob_interstitial_id2"));
        keys.add(AdConfig.getConfigValue(AdConfig.AdConfigKey.Platform_InterstitialAd, "AdMob", "ad_admob_interstitial_id3"));
        keys.add(AdConfig.getConfigValue(AdConfig.AdConfigKey.Platform_InterstitialAd, "AdMob", "ad_admob_interstitial_id4"));
        // keys always holds four entries here, even when a config value is empty, so the empty
        // branch below is not taken. The same checks in other methods succeed only before onCreate
        // has run, while keys is still null.
        ads = keys.size();
        if (keys == null || keys.size() == 0) {
            Logger.error("Admob  APPID  is null");
        } else {
            Logger.debug("Admob Keys : " + keys);
            // The AppLovin extras mute audio, the Tapjoy extras turn on debug, and Vungle gets no
            // bundle. This one request is reused for every slot and every reload.
            Bundle addMobBundle = new AppLovinExtras.Builder().setMuteAudio(true).build();

            Bundle tapjoyExtras = new TapjoyAdapter.TapjoyExtrasBundleBuilder().setDebug(true).build();
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(TapjoyAdapter.class, tapjoyExtras)
                    .addNetworkExtrasBundle(ApplovinAdapter.class, addMobBundle)
                    .addNetworkExtrasBundle(VungleInterstitialAdapter.class, null).build();

            interstitialAds = new ArrayList<InterstitialAd>();
            // Slots are created in index order, which initAdmob relies on so that isLoded.add(ad,
            // ...) appends at the end.
            for (int i = 0; i < ads; i++) {
                Logger.info("admob  初始化第  " + (i + 1) + " 广告  key: " + keys.get(i));
                initAdmob(activity, i);
            }
        }
    }

    @Override
    public void onResume(Activity activity) {
        // Only IronSource receives resume and pause; the AdMob interstitials get no lifecycle
        // calls here.
        IronSource.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        IronSource.onPause(activity);
    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void validateAdsAdapter(Activity activity) {
        Yodo1AdvertHelper.getInstance().validateSdk(activity);
    }

    public void reloadAdvert(InterstitialAd interstitialAd) {
        // Skips slots the SDK already reports as loaded, so a reload requests only empty slots.
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Starts no loads. It returns true at the first index whose isLoded flag is set; for example,
     * flags [false, true, false, false] return true at index 1.
     */
    public boolean reloadAdvertForAll(ArrayList<InterstitialAd> interstitialAds) {
        for (int i = 0; i < interstitialAds.size(); i++) {
            if (isLoaded(interstitialAds.get(i), i)) {
                Logger.info("admob  第  " + (i + 1) + " 广告位有广告");
                return true;
            }
        }
        return false;
    }

    @Override
    public void reloadInterstitialAdvert(Activity activity, ReloadCallback callback) {
        this.reloadCallback = callback;
        if (keys == null || keys.size() == 0) {
            Logger.error("Admob  APPID  is null");
            callback.onReloadFailed(5, 0, "", getAdvertCode());
        } else {
            for (int i = 0; i < ads; i++) {
                Logger.info("admob  请求第  " + (i + 1) + " 个广告位");
                reloadAdvert(interstitialAds.get(i));
            }
        }
    }

    /**
     * Reads only the isLoded flag at index i; the InterstitialAd argument is not used.
     */
    public boolean isLoaded(InterstitialAd interstitialAd, int i) {
        return isLoded.get(i);
    }

    @Override
    public boolean interstitialAdvertIsLoaded(Activity activity) {
        if (keys == null || keys.size() == 0) {
            Logger.error("Admob  APPID  is null");
            return false;
        } else {
            return reloadAdvertForAll(interstitialAds);
        }
    }

    @Override
    public void showIntersititalAdvert(Activity activity, VideoCallback callback) {
        intersititalCallback = callback;
        if (keys == null || keys.size() == 0) {
            Logger.error("Admob  APPID  is null");
            callback.onAdvertFailed(2, "未成功预加载", getAdvertCode());
        } else {
            // Shows the first flagged slot and clears its flag, so the next call moves to another
            // slot or fails. With flags [false, true, false, false], index 0 is logged as not
            // loaded, index 1 is shown and the loop stops. With no flag set, the failure is
            // reported when i reaches ads - 1.
            for (int i = 0; i < ads && i >= 0; i++) {
                Logger.info("admob  展示第  " + (i + 1) + " 个广告位");
                if (!isLoaded(interstitialAds.get(i), i)) {
                    Logger.info("admob第" + (i + 1) + "个广告位广告预加载失败");
                    if (i == ads - 1) {
                        callback.onAdvertFailed(2, "未成功预加载", getAdvertCode());
                        return;
                    }
                } else {
                    interstitialAds.get(i).show();
                    isLoded.set(i, false);
                    break;
                }
            }
        }
    }

    //初始化admob
    private void initAdmob(Activity activity, final int ad) {
        // Inserting at index ad is the same as appending, because onCreate calls this with 0, 1,
        // 2, 3 in order.
        isLoded.add(ad, false);
        InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(keys.get(ad));
        // Set the AdListener.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (intersititalCallback != null) {
                    intersititalCallback.onAdvertEvent(0, getAdvertCode());
                }
            }

            @Override
            public void onAdFailedToLoad(int adErrorCode) {
                Logger.info("Advert, Admob Interstitial onAdFailedToLoad, adErrorCode = " + adErrorCode);
                // reloadCallback is shared, so a failure in any one slot is reported even if
                // another slot loads.
                if (reloadCallback != null) {
                    reloadCallback.onReloadFailed(6, adErrorCode, "异常码： " + adErrorCode + " 错误信息：" + adErrorCode, getAdvertCode());
                }
            }

            @Override
            public void onAdOpened() {
                if (intersititalCallback != null) {
                    intersititalCallback.onAdvertEvent(4, getAdvertCode());
                }
            }

            @Override
            public void onAdLeftApplication() {
                if (intersititalCallback != null) {
                    intersititalCallback.onAdvertEvent(2, getAdvertCode());
                }
            }

            @Override
            public void onAdLoaded() {
                Logger.info("Advert, AdMob Interstitial onAdLoaded ... ");
                // Marks only this slot as ready. Each slot that loads calls onReloadSuccess on its
                // own.
                isLoded.set(ad, true);
                if (reloadCallback != null) {
                    reloadCallback.onReloadSuccess(getAdvertCode());
                }
            }
        });
        // Appended after its isLoded entry, so both lists keep the same length.
        interstitialAds.add(interstitialAd);
    }

    @Override
    public String getAdvertCode() {
        return "AdMob";
    }
}
