/*
 * Adapts the AppLovin MAX interstitial SDK to the AdvertAdapter contract. onCreate builds one
 * MaxInterstitialAd from the configured unit id and attaches the shared listener.
 * reloadInterstitialAdvert and showIntersititalAdvert store the caller's callbacks in fields and
 * then drive that ad, and the listener reports SDK events through whichever callbacks were stored
 * last. onCreate must run before a reload or show; otherwise the ad stays null and the request is
 * answered at once with an error event. After a dismissal, a display failure or a failed load, the
 * adapter requests a new ad itself, so callers need not reload after every show.
 */
package com.drateno.advert.interstitial.channel;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.drateno.advert.ReloadCallback;
import com.drateno.advert.VideoCallback;
import com.drateno.advert.config.AdConfig;
import com.drateno.advert.platform.applovin.ApplovinAdvertHelper;
import com.drateno.advert.interstitial.AdvertAdapter;
import com.drateno.common.log.Logger;

public class AdvertAdapterapplovinmax extends AdvertAdapter {

    /**
     * Null until onCreate finds a non-empty unit id. Each method that uses it checks for null
     * first, so a missing id turns into error events rather than crashes.
     */
    private MaxInterstitialAd interstitialAd;

    /**
     * Callbacks kept from the latest show and reload calls. The listener reads them when SDK
     * events arrive later, so a newer call redirects events that began under an earlier one.
     */
    private VideoCallback intersititalCallback;
    private ReloadCallback callback;

    //region Overrides of AdvertAdapter

    @Override
    public String getAdvertCode() {
        return "ApplovinMax";
    }

    @Override
    public void onCreateApplication(Application application) {

    }

    @Override
    public void validateAdsAdapter(Activity activity) {
        ApplovinAdvertHelper.getInstance().validate(activity);
    }

    @Override
    public void onCreate(Activity activity) {
        ApplovinAdvertHelper.getInstance().init(activity);

        // The lookup takes the interstitial platform key, the channel code and the id key. A null
        // or empty result leaves interstitialAd null, because TextUtils.isEmpty treats both alike.
        String interstitialId = AdConfig.getConfig(AdConfig.AdConfigKey.Platform_InterstitialAd, "ApplovinMax", "ad_applovin_interstitial_id");

        if (TextUtils.isEmpty(interstitialId)) {
            return;
        }
        interstitialAd = new MaxInterstitialAd(interstitialId, activity);
        // The listener is attached before any loadAd call can happen, so the first load result
        // already reaches the stored reload callback.
        interstitialAd.setListener(adListener);
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void reloadInterstitialAdvert(Activity activity, ReloadCallback callback) {
        // Stored before loading so that onAdLoaded or onAdLoadFailed can report to it later. With
        // no ad object, code 5 goes back synchronously instead.
        this.callback = callback;
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        } else {
            callback.onReloadEvent(5, 0, "ID NULL", getAdvertCode());
        }
    }

    @Override
    public boolean interstitialAdvertIsLoaded(Activity activity) {
        // True only when the ad exists and the SDK reports isReady. A load still in flight and a
        // failed load both give false.
        if (interstitialAd == null) {
            return false;
        }
        if (interstitialAd.isReady()) {
            return true;
        }
        return false;
    }

    @Override
    public void showIntersititalAdvert(final Activity activity, VideoCallback intersititalCallback) {

        this.intersititalCallback = intersititalCallback;
        // Shows only an ad the SDK reports ready. Otherwise event 2 with a message goes back at
        // once, and no load is started here.
        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.showAd();
        } else {
            intersititalCallback.onVideoEvent(2, "未成功预加载", getAdvertCode());
        }
    }
    //endregion

    //region listener
    private MaxAdListener adListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            Logger.info("Applovin Interstitial onAdDisplayed :  " + ad.getAdUnitId());
            if (callback != null) {
                callback.onLoaded(getAdvertCode());
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            Logger.info("Applovin Interstitial onAdDisplayed :  " + ad.getAdUnitId());
            if (intersititalCallback != null) {
                intersititalCallback.onVideoEvent(4, getAdvertCode());
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            Logger.info("Applovin Interstitial onAdHidden :  " + ad.getAdUnitId());
            if (intersititalCallback != null) {
                intersititalCallback.onVideoEvent(0, getAdvertCode());
            }
            // Loads the next ad as soon as this one closes, so interstitialAdvertIsLoaded can turn
            // true again without another reload call. The result goes to the last stored reload
            // callback.
            if (interstitialAd != null) {
                interstitialAd.loadAd();
            }
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            Logger.info("Applovin Interstitial onAdClicked :  " + ad.getAdUnitId());
            if (intersititalCallback != null) {
                intersititalCallback.onVideoEvent(2, getAdvertCode());
            }
        }

        @Override
        public void onAdLoadFailed(String s, int i) {
            Logger.info("Applovin Interstitial onAdDisplayed :  " + s + "   " + i);
            if (callback != null) {
                callback.onReloadEvent(6, i, "error: " + s, getAdvertCode());
            }
            // A failed load retries after 30 seconds, so a load that keeps failing does not flood
            // requests. This class sets no retry count.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (interstitialAd != null) {
                        interstitialAd.loadAd();
                    }
                }
            }, 30000L);
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, int i) {
            Logger.info("Applovin Interstitial onAdDisplayFailed :  " + ad.getAdUnitId());
            // Display failures go to the reload callback with code 6 and to the show callback as
            // error 4. A fresh ad is then loaded.
            if (callback != null) {
                callback.onReloadEvent(6, i, "error: " + ad.getAdUnitId(), getAdvertCode());
            }
            if (intersititalCallback != null) {
                intersititalCallback.onVideoEvent(4, "error: " + ad.getAdUnitId(), getAdvertCode());
            }
            if (interstitialAd != null) {
                interstitialAd.loadAd();
            }
        }
    };

    //endregion
}
