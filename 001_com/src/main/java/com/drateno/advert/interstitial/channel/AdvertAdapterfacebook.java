/*
 * Adapts the Audience Network interstitial SDK to the AdvertAdapter contract. onCreate only fills
 * the static FacebookConfig.interstitialId. Each reloadInterstitialAdvert call destroys any
 * previous InterstitialAd, builds a new one with that id and the shared listener, and starts a
 * load. showIntersititalAdvert shows it only once the SDK reports it loaded, and the listener
 * passes load, display, click and close events to the callbacks stored by the last reload and show
 * calls. After a dismissal the ad is destroyed and nothing reloads it, so the caller must reload
 * before the next show.
 */
package com.drateno.advert.interstitial.channel;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.drateno.advert.ReloadCallback;
import com.drateno.advert.VideoCallback;
import com.drateno.advert.core.AdInitializer;
import com.drateno.advert.config.AdConfig;
import com.drateno.advert.platform.facebook.FacebookConfig;
import com.drateno.advert.interstitial.AdvertAdapter;
import com.drateno.common.log.Logger;

public class AdvertAdapterfacebook extends AdvertAdapter {

    //region Overrides of AdvertAdapter


    private VideoCallback intersititalCallback;

    private ReloadCallback callback;

    /**
     * Recreated on every reload and set to null on dismissal or in onDestroy, so null means no ad
     * is waiting to be shown.
     */
    private InterstitialAd interstitialAd;

    @Override
    public String getAdvertCode() {
        return "FaceBook";
    }

    @Override
    public void onCreateApplication(Application application) {

    }

    @Override
    public void validateAdsAdapter(Activity activity) {

        AdInitializer.getInstance().validate(activity);

    }

    @Override
    public void onCreate(Activity activity) {
        FacebookConfig.interstitialId = AdConfig.getConfig(AdConfig.AdConfigKey.Platform_InterstitialAd, "FaceBook", "ad_facebook_sdk_key");
        // The configured value is replaced by a fixed placement id
        FacebookConfig.interstitialId = "YOUR_FACEBOOK_PLACEMENT_ID";
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

        // Releases the SDK ad and clears the field, so a later interstitialAdvertIsLoaded returns
        // false until the next reload.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    @Override
    public void reloadInterstitialAdvert(Activity activity, ReloadCallback callback) {

        this.callback = callback;

        // An empty id is reported as code 5 with an empty message, and no ad object is created.
        if (TextUtils.isEmpty(FacebookConfig.interstitialId)) {
            Logger.error("Facebook  interstitialId  is null");
            callback.onReloadEvent(5, 0, "", getAdvertCode());
            return;
        }

        // Each reload starts from a fresh InterstitialAd. Destroying the old one first releases it
        // before the field is overwritten.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }

        interstitialAd = new InterstitialAd(activity, FacebookConfig.interstitialId);
        interstitialAd.setAdListener(adListener);

        interstitialAd.loadAd();

    }

    @Override
    public boolean interstitialAdvertIsLoaded(Activity activity) {
        if (interstitialAd == null) {
            return false;
        }
        if (interstitialAd.isAdLoaded()) {
            return true;
        }
        return false;
    }

    @Override
    public void showIntersititalAdvert(Activity activity, VideoCallback intersititalCallback) {
        this.intersititalCallback = intersititalCallback;
        // The id check comes first, so an unconfigured channel reports event 2 with its own
        // message without touching interstitialAd.
        if (TextUtils.isEmpty(FacebookConfig.interstitialId)) {
            Logger.error("Facebook  interstitialId  is null");
            this.intersititalCallback.onVideoEvent(2, "Facebook  interstitialId  is null", getAdvertCode());
            return;
        }
        // An exception thrown by isAdLoaded or show becomes the same event 2 as an ad that is not
        // loaded, so callers see one failure path.
        try {
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            } else {
                this.intersititalCallback.onVideoEvent(2, "未成功预加载", getAdvertCode());
            }

        } catch (Exception e) {
            this.intersititalCallback.onVideoEvent(2, "未成功预加载", getAdvertCode());
        }

    }


    //endregion

    //region Facebook Advert
    private InterstitialAdListener adListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {

            if (intersititalCallback != null) {
                intersititalCallback.onVideoEvent(4, getAdvertCode());
            }
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {

            if (intersititalCallback != null) {
                intersititalCallback.onVideoEvent(0, getAdvertCode());
            }

            // The shown ad is released here, so the next show finds interstitialAd null and
            // reports event 2 until reloadInterstitialAdvert runs again.
            interstitialAd.destroy();
            interstitialAd = null;
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // SDK errors go only to the reload callback, even when they arrive during a show. The
            // show callback gets no event from here.
            Logger.error("Advert 异常码： " + adError.getErrorCode() + " 错误信息：" + adError.getErrorMessage());
            if (callback != null) {
                callback.onReloadEvent(6, adError.getErrorCode(), adError.getErrorMessage(), getAdvertCode());
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if (callback != null) {
                callback.onLoaded(getAdvertCode());
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (intersititalCallback != null) {
                intersititalCallback.onVideoEvent(2, getAdvertCode());
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };
    //endregion
}
