/*
 * Adapts the Audience Network SDK to the AdvertAdapter contract for interstitial and rewarded
 * video ads. initSdk starts the SDK. The two init methods read a placement id from OnlineConfig
 * and build one ad object, plus a load config that carries a listener. The load methods start a
 * request with that config, and the show methods play on the UI thread once the ready check
 * passes. The two listener fields read the load and show callbacks that the base class stored at
 * the latest load or show call, so those calls must come before the events they expect.
 * onActivityDestroy tears both ads down and clears both initialized flags.
 */
package com.drateno.advert.adapter;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.drateno.advert.AdvertAdapter;
import com.drateno.advert.AdvertInitCallback;
import com.drateno.advert.AdvertLoadCallback;
import com.drateno.advert.AdvertShowCallback;
import com.drateno.advert.onlineconfig.OnlineConfig;
import com.drateno.sdk.kit.Logger;
import com.drateno.sdk.kit.PrivacySettings;

public class AdvertAdapterfacebook extends AdvertAdapter {
    /**
     * Created by initInterstitialAd and released by onActivityDestroy. While it is null, loads
     * start nothing and isInterstitialReady returns false.
     */
    private InterstitialAd interstitialAd;

    /**
     * Created by initRewardedVideoAd and released by onActivityDestroy. While it is null, the
     * delayed rewarded load skips its request and isRewardedVideoReady returns false.
     */
    private RewardedVideoAd rewardedVideoAd = null;
    /**
     * Built once per successful init from interstitialAd with interstitialAdListener attached.
     * Every loadInterstitialAd call reuses it, so all interstitial load and show events go through
     * that one listener.
     */
    private InterstitialAd.InterstitialLoadAdConfig interstitialLoadAdConfig;
    /**
     * Built once per successful rewarded init with rewardedVideoAdListener attached, and reused by
     * each delayed rewarded load.
     */
    private RewardedVideoAd.RewardedVideoLoadAdConfig rewardedVideoLoadAdConfig;

    /**
     * Copies the age-restricted flag from the base class's privacy settings into AdSettings as the
     * mixed-audience flag. It runs at SDK init and again before each load, so the next request
     * carries the current flag. With no settings, the SDK flag keeps its previous value and only a
     * log line is written.
     */
    private void applyCoppaSettings() {
        PrivacySettings privacySettings;
        if ((privacySettings = getPrivacySettings()) != null) {
            AdSettings.setMixedAudience(privacySettings.isAgeRestrictedUser());
            if (privacySettings.isAgeRestrictedUser()) {
                Logger.log("[AdvertAdapterfacebook] (COPPA) The user is known to be in an age-restricted category (i.e., under the age of 16)");
            } else {
                Logger.log("[AdvertAdapterfacebook] (COPPA) The user is not known to be in an age-restricted category (i.e., under the age of 16)");
            }
        } else {
            Logger.log("[AdvertAdapterfacebook] Privacy Settings was not obtained");
        }
    }

    @Override
    public String getPlatformName() {
        return "FaceBook";
    }

    @Override
    public String getSdkVersion() {
        return "6.2.0";
    }

    @Override
    public String getAdapterVersion() {
        return "6.2.0";
    }

    @Override
    public void onAppCreate(Application application) {

    }

    @Override
    public void onActivityCreate(Activity activity) {

    }

    @Override
    public void onActivityResume(Activity activity) {

    }

    @Override
    public void onActivityPause(Activity activity) {

    }

    @Override
    public void onActivityDestroy(Activity activity) {
        // After destroy, the fields are null and the ready checks return false. The initialized
        // flags are cleared too, so a later init call rebuilds these objects.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        // Cleared whether or not an ad existed, so isInterstitialInitialized is false after any
        // destroy.
        setInterstitialInitialized(false);

        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
        setRewardedVideoInitialized(false);
        // Reset with the ad so that a rewarded load started after a later re-init is not skipped
        // because of a flag left over from the destroyed ad.
        rewardedVideoLoading = false;
    }

    @Override
    public void initSdk(Activity activity, AdvertInitCallback advertInitCallback) {
        applyCoppaSettings();
        AudienceNetworkAds.initialize(activity);
        AdSettings.addTestDevice("1d6b2709-fca3-4d75-a47a-7d0179a21350");

        setSdkInitialized(true);
        Logger.log("[AdvertAdapterfacebook] Initialize sdk successful");
        if (advertInitCallback != null) {
            advertInitCallback.onInitSuccess(getPlatformName());
        }
    }

    @Override
    public void initInterstitialAd(Activity activity, AdvertInitCallback advertInitCallback) {
        if (advertInitCallback == null) {
            return;
        }

        if (isInterstitialInitialized()) {
            advertInitCallback.onInitSuccess(getPlatformName());
            return;
        }

        String placementId = OnlineConfig.getConfigValue(OnlineConfig.AdPlacementType.Platform_InterstitialAd, getPlatformName(), "ad_facebook_sdk_key");
        if (TextUtils.isEmpty(placementId)) {
            Logger.log("[AdvertAdapterfacebook] Initialize interstitial ad failure, placementId is null");
            advertInitCallback.onInitFailed(5, 0, "placementId is null", getPlatformName());
            return;
        }

        interstitialAd = new InterstitialAd(activity, placementId);
        interstitialLoadAdConfig = interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build();

        setInterstitialInitialized(true);
        Logger.log("[AdvertAdapterfacebook] Initialize interstitial ad successful, placementId: " + placementId);
        advertInitCallback.onInitSuccess(getPlatformName());
    }

    @Override
    public void showInterstitialAd(Activity activity, final AdvertShowCallback showCallback) {
        // The callback is stored before the hop to the UI thread, so the listener's display, click
        // and dismiss events go to this caller. Readiness is checked again inside the runnable. An
        // ad that was invalidated in the meantime gives failure 3, and an exception from show
        // gives failure 2.
        setInterstitialShowCallback(showCallback);

        Logger.log("[AdvertAdapterfacebook] Showing interstitial ad...");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isInterstitialReady(activity)) {
                        interstitialAd.show();
                    } else {
                        showCallback.onShowFailed(3, "The AD has not been cached successfully, try again later.", getPlatformName());
                    }
                } catch (Exception e) {
                    showCallback.onShowFailed(2, "No cached ads", getPlatformName());
                }
            }
        });
    }

    @Override
    public boolean isInterstitialReady(Activity activity) {
        // Ready only when all three hold: the ad exists, the SDK reports it loaded, and it has not
        // been invalidated. Example: a loaded ad that the SDK later invalidates returns false
        // until a new load finishes.
        return interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated();
    }

    @Override
    public void loadInterstitialAd(Activity activity, AdvertLoadCallback loadCallback) {
        setInterstitialLoadCallback(loadCallback);

        Logger.log("[AdvertAdapterfacebook] Loading interstitial ad...");
        applyCoppaSettings();
        if (interstitialAd != null) {
            interstitialAd.loadAd(interstitialLoadAdConfig);
        }

    }

    @Override
    public void initRewardedVideoAd(Activity activity, AdvertInitCallback advertInitCallback) {
        if (advertInitCallback == null) {
            return;
        }

        if (isRewardedVideoInitialized()) {
            advertInitCallback.onInitSuccess(getPlatformName());
            return;
        }

        String placementId = OnlineConfig.getConfigValue(OnlineConfig.AdPlacementType.Platform_VideoAd, getPlatformName(), "ad_facebook_video_key");
        if (TextUtils.isEmpty(placementId)) {
            Logger.log("[AdvertAdapterfacebook] Initialize rewarded video ad failure, placementId is null");
            advertInitCallback.onInitFailed(5, 0, "placementId is null", getPlatformName());
            return;
        }

        rewardedVideoAd = new RewardedVideoAd(activity, placementId);
        rewardedVideoLoadAdConfig = rewardedVideoAd.buildLoadAdConfig().withAdListener(rewardedVideoAdListener).build();

        setRewardedVideoInitialized(true);
        Logger.log("[AdvertAdapterfacebook] Initialize rewarded video ad successful, placementId: " + placementId);
        advertInitCallback.onInitSuccess(getPlatformName());
    }

    @Override
    public void showRewardedVideoAd(Activity activity, final AdvertShowCallback showCallback) {
        setRewardedShowCallback(showCallback);

        Logger.log("[AdvertAdapterfacebook] Showing rewarded video ad...");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isRewardedVideoReady(activity)) {
                    rewardedVideoAd.show();
                } else {
                    if (showCallback != null) {
                        showCallback.onShowFailed(3, "The AD has not been cached successfully, try again later.", getPlatformName());
                    }
                }
            }
        });

    }

    @Override
    public void loadRewardedVideoAd(final Activity activity, AdvertLoadCallback loadCallback) {
        setRewardedLoadCallback(loadCallback);

        Logger.log("[AdvertAdapterfacebook] Loading rewarded video ad...");
        applyCoppaSettings();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isRewardedVideoReady(activity)) {
                    // If neither onAdLoaded nor onError ever arrives, the flag stays set and every
                    // later rewarded load is skipped.
                    // Before a successful init, or after onActivityDestroy, rewardedVideoAd is
                    // null and nothing is loaded, as for interstitials.
                    if (!rewardedVideoLoading && rewardedVideoAd != null) {
                        rewardedVideoAd.loadAd(rewardedVideoLoadAdConfig);
                        rewardedVideoLoading = true;
                    }
                }
            }
        }, 1000L);
    }

    @Override
    public boolean isRewardedVideoReady(Activity activity) {
        return rewardedVideoAd != null && rewardedVideoAd.isAdLoaded() && !rewardedVideoAd.isAdInvalidated();
    }

    /**
     * Used only in log lines; the callbacks receive the code and message as separate arguments.
     */
    public String formatError(AdError rawAdError) {
        return "errorCode:" + rawAdError.getErrorCode() + ", errorMessage:" + rawAdError.getErrorMessage();
    }

    /**
     * Set when a delayed rewarded load is sent. Cleared by onAdLoaded, onError or
     * onActivityDestroy. While it is set, later delayed rewarded loads send no request.
     */
    private boolean rewardedVideoLoading = false;
    /**
     * Reads the interstitial callbacks at the time each event arrives. Display sends event 4,
     * dismiss sends 0 and click sends 2 to the show callback. A load error becomes failure 6 with
     * the SDK's code and message, and a successful load goes to the load callback. Impressions are
     * only logged.
     */
    private final InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
            Logger.log("[AdvertAdapterfacebook] onInterstitialDisplayed");
            if (getInterstitialShowCallback() != null) {
                getInterstitialShowCallback().onAdvertEvent(4, getPlatformName());
            }
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            Logger.log("[AdvertAdapterfacebook] onInterstitialDismissed");
            if (getInterstitialShowCallback() != null) {
                getInterstitialShowCallback().onAdvertEvent(0, getPlatformName());
            }
        }

        @Override
        public void onError(Ad ad, AdError error) {
            Logger.log("[AdvertAdapterfacebook] InterstitialAd onError, " + formatError(error));
            if (getInterstitialLoadCallback() != null) {
                getInterstitialLoadCallback().onLoadFailed(6, error.getErrorCode(), error.getErrorMessage(), getPlatformName());
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Logger.log("[AdvertAdapterfacebook] InterstitialAd onAdLoaded");
            if (getInterstitialLoadCallback() != null) {
                getInterstitialLoadCallback().onLoadSuccess(getPlatformName());
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Logger.log("[AdvertAdapterfacebook] InterstitialAd onLoggingImpression");
        }

        @Override
        public void onAdClicked(Ad ad) {
            Logger.log("[AdvertAdapterfacebook] InterstitialAd onAdClicked");
            if (getInterstitialShowCallback() != null) {
                getInterstitialShowCallback().onAdvertEvent(2, getPlatformName());
            }
        }
    };

    /**
     * Routes rewarded events the same way as the interstitial listener, except that the impression
     * rather than the display sends event 4 and completion sends event 5. Both load outcomes clear
     * rewardedVideoLoading before the callback runs, so the next delayed load is not blocked.
     */
    private final RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoCompleted() {
            Logger.log("[AdvertAdapterfacebook] onRewardedVideoCompleted");
            if (getRewardedShowCallback() != null) {
                getRewardedShowCallback().onAdvertEvent(5, getPlatformName());
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Logger.log("[AdvertAdapterfacebook] VideoAd onLoggingImpression");
            if (getRewardedShowCallback() != null) {
                getRewardedShowCallback().onAdvertEvent(4, getPlatformName());
            }
        }

        @Override
        public void onRewardedVideoClosed() {
            Logger.log("[AdvertAdapterfacebook] onRewardedVideoClosed");
            if (getRewardedShowCallback() != null) {
                getRewardedShowCallback().onAdvertEvent(0, getPlatformName());
            }
        }

        @Override
        public void onError(Ad ad, AdError error) {
            Logger.log("[AdvertAdapterfacebook] RewardedVideoAd onError, " + formatError(error));
            rewardedVideoLoading = false;
            if (getRewardedLoadCallback() != null) {
                getRewardedLoadCallback().onLoadFailed(6, error.getErrorCode(), error.getErrorMessage(), getPlatformName());
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Logger.log("[AdvertAdapterfacebook] RewardedVideoAd onAdLoaded");
            rewardedVideoLoading = false;
            if (getRewardedLoadCallback() != null) {
                getRewardedLoadCallback().onLoadSuccess(getPlatformName());
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            Logger.log("[AdvertAdapterfacebook] RewardedVideoAd onAdClicked");
            if (getRewardedShowCallback() != null) {
                getRewardedShowCallback().onAdvertEvent(2, getPlatformName());
            }
        }
    };
}
