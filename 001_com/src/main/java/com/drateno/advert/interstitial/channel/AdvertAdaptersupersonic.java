/*
 * Adapts the ironSource interstitial SDK to the AdvertAdapter contract. onCreate reads the app id
 * into the static SupersonicConfig.appId, initializes the SDK for interstitials and registers the
 * listener. With no id it stops early, and later reload and show calls report errors instead. The
 * SDK holds the ad itself, so the adapter keeps no ad object: loading, readiness checks and
 * showing are static IronSource calls. The listener forwards load results to the stored reload
 * callback, and display, click and close events to the stored show callback.
 */
package com.drateno.advert.interstitial.channel;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.drateno.advert.ReloadCallback;
import com.drateno.advert.VideoCallback;
import com.drateno.advert.config.AdConfig;
import com.drateno.advert.platform.supersonic.SupersonicConfig;
import com.drateno.advert.interstitial.AdvertAdapter;
import com.drateno.common.log.Logger;

public class AdvertAdaptersupersonic extends AdvertAdapter {


    /**
     * Each show or reload call overwrites these fields. The listener, which the SDK calls later,
     * reports to whichever callback was stored last.
     */
    private VideoCallback intersititalCallback;
    private ReloadCallback reloadCallback;

    @Override
    public String getAdvertCode() {
        return "Supersonic";
    }

    @Override
    public void onCreateApplication(Application application) {

    }

    @Override
    public void validateAdsAdapter(Activity activity) {

    }

    @Override
    public void onCreate(Activity activity) {

        SupersonicConfig.appId = AdConfig.getConfig(AdConfig.AdConfigKey.Platform_InterstitialAd, "Supersonic", "ad_supersonic_app_id");

        // An empty id leaves the SDK uninitialized and the listener unregistered, so no SDK event
        // reaches this adapter.
        if (TextUtils.isEmpty(SupersonicConfig.appId)) {
            Logger.error("Supersonic  APPID  is null");
            return;
        }


        IronSource.init(activity, SupersonicConfig.appId, IronSource.AD_UNIT.INTERSTITIAL);
        // The listener is registered on the SDK as a whole, not on a single ad, which is why the
        // callbacks it uses live in fields.
        IronSource.setInterstitialListener(listener);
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

        this.reloadCallback = callback;

        // Without an app id the SDK was never initialized in onCreate, so no load is attempted and
        // code 5 is reported at once with an empty message.
        if (TextUtils.isEmpty(SupersonicConfig.appId)) {
            Logger.error("Supersonic  APPID  is null");

            this.reloadCallback.onReloadEvent(5, 0, "", getAdvertCode());
            return;
        }
        IronSource.loadInterstitial();


    }

    @Override
    public boolean interstitialAdvertIsLoaded(Activity activity) {


        // No null check is needed because there is no local ad object; the answer comes straight
        // from the SDK.
        return IronSource.isInterstitialReady();

    }

    @Override
    public void showIntersititalAdvert(final Activity activity, VideoCallback callback) {
        this.intersititalCallback = callback;
        Logger.debug("Supersonic show");
        if (TextUtils.isEmpty(SupersonicConfig.appId)) {
            Logger.error("Supersonic  APPID  is null");
            this.intersititalCallback.onVideoEvent(2, "未成功预加载", getAdvertCode());
            return;
        }

        // The readiness check and the show both run on the UI thread, so the not-ready event is
        // delivered there too, possibly after this method has returned.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (IronSource.isInterstitialReady()) {
                    IronSource.showInterstitial();
                } else {
                    if (intersititalCallback != null) {
                        intersititalCallback.onVideoEvent(2, "未成功预加载", getAdvertCode());
                    }
                }
            }
        });
    }


    //region listener
    InterstitialListener listener = new InterstitialListener() {

        @Override
        public void onInterstitialAdReady() {
            if (reloadCallback != null) {
                reloadCallback.onLoaded(getAdvertCode());
            }
        }

        @Override
        public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
            if (reloadCallback != null) {
                reloadCallback.onReloadEvent(6, ironSourceError.getErrorCode(), ironSourceError.getErrorMessage(), getAdvertCode());
            }

            Logger.debug("Supersonic onInterstitialAdLoadFailed  = " + ironSourceError.getErrorCode() + "   msg = " + ironSourceError.getErrorMessage());

        }

        // Opening is not reported; event 4 is sent from onInterstitialAdShowSucceeded instead.
        @Override
        public void onInterstitialAdOpened() {

        }

        @Override
        public void onInterstitialAdClosed() {
            if (intersititalCallback != null) {
                intersititalCallback.onVideoEvent(0, getAdvertCode());
            }
        }

        @Override
        public void onInterstitialAdShowSucceeded() {
            if (intersititalCallback != null) {
                intersititalCallback.onVideoEvent(4, getAdvertCode());
            }
        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
            Logger.debug("Supersonic onInterstitialAdShowFailed  = " + ironSourceError.getErrorCode());
            if (intersititalCallback != null) {
                // A show failure takes the error form, with a message, and error 4 (display
                // failed). A successful show is event 4, without one.
                intersititalCallback.onVideoEvent(4, "onInterstitialAdShowFailed", getAdvertCode());
            }
        }

        @Override
        public void onInterstitialAdClicked() {
            if (intersititalCallback != null) {
                intersititalCallback.onVideoEvent(2, getAdvertCode());
            }

        }
    };

    //endregion
}
