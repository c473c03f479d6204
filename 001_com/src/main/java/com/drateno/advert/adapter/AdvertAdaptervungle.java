/*
 * Adapts the Vungle SDK to the AdvertAdapter contract for interstitial and rewarded video ads.
 * initSdk reads an app id from OnlineConfig and runs Vungle.init on the UI thread. The two
 * placement init methods only read and store placement ids. Loads, readiness checks and plays go
 * through static Vungle calls keyed by placement id. Two shared callback objects route SDK events
 * back by comparing the reported placement id with the stored ones. The ids are static and shared
 * by all instances, and loads only proceed once the SDK reports itself initialized.
 */
package com.drateno.advert.adapter;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;
import com.drateno.advert.AdvertAdapter;
import com.drateno.advert.AdvertInitCallback;
import com.drateno.advert.AdvertLoadCallback;
import com.drateno.advert.AdvertShowCallback;
import com.drateno.advert.onlineconfig.OnlineConfig;
import com.drateno.sdk.kit.Logger;
import com.drateno.sdk.kit.PrivacySettings;

public class AdvertAdaptervungle extends AdvertAdapter {


    /**
     * Set by initSdk from the video config, or from the interstitial config when the video entry
     * is empty. SdkInitRunnable reads it both for Vungle.init and for its log line.
     */
    static String appId;
    /**
     * Overwritten by every initRewardedVideoAd call, even one that fails. Event routing compares
     * it with equals, so if both placements are configured with the same id, each event reaches
     * both callbacks.
     */
    private static String rewardedVideoPlacementId;
    /**
     * Overwritten by every initInterstitialAd call, even one that fails. The load, play and ready
     * checks for interstitials all use it.
     */
    private static String interstitialPlacementId;

    /**
     * Shared by both show methods. Each event is sent to whichever show callbacks match the
     * placement id. Ends send event 0, starts send 4 and clicks send 2. Reward sends 5, and only
     * to the rewarded callback. An event for an unmatched placement is only logged.
     */
    private final PlayAdCallback playAdCallback = new PlayAdCallback() {
        @Override
        public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
            // Not used; handled by onAdEnd(String), onAdClick and onAdRewarded
        }

        @Override
        public void onAdEnd(String placementId) {
            Logger.log("[AdvertAdaptervungle] PlayAdCallback onAdEnd, placementId: " + placementId);
            if (placementId.equals(interstitialPlacementId) && getInterstitialShowCallback() != null) {
                getInterstitialShowCallback().onAdvertEvent(0, getPlatformName());
            }
            if (placementId.equals(rewardedVideoPlacementId) && getRewardedShowCallback() != null) {
                getRewardedShowCallback().onAdvertEvent(0, getPlatformName());
            }
        }

        @Override
        public void onAdStart(String placementId) {
            Logger.log("[AdvertAdaptervungle] PlayAdCallback onAdStart, placementId: " + placementId);
            if (placementId.equals(interstitialPlacementId) && getInterstitialShowCallback() != null) {
                getInterstitialShowCallback().onAdvertEvent(4, getPlatformName());
            }
            if (placementId.equals(rewardedVideoPlacementId) && getRewardedShowCallback() != null) {
                getRewardedShowCallback().onAdvertEvent(4, getPlatformName());
            }
        }

        @Override
        public void onAdClick(String placementId) {
            Logger.log("[AdvertAdaptervungle] PlayAdCallback onAdClick, placementId: " + placementId);
            if (placementId.equals(interstitialPlacementId) && getInterstitialShowCallback() != null) {
                getInterstitialShowCallback().onAdvertEvent(2, getPlatformName());
            }
            if (placementId.equals(rewardedVideoPlacementId) && getRewardedShowCallback() != null) {
                getRewardedShowCallback().onAdvertEvent(2, getPlatformName());
            }
        }

        @Override
        public void onAdRewarded(String placementId) {
            Logger.log("[AdvertAdaptervungle] PlayAdCallback onAdRewarded, placementId: " + placementId);
            if (placementId.equals(rewardedVideoPlacementId) && getRewardedShowCallback() != null) {
                getRewardedShowCallback().onAdvertEvent(5, getPlatformName());
            }
        }

        @Override
        public void onAdLeftApplication(String placementId) {
            Logger.log("[AdvertAdaptervungle] PlayAdCallback onAdLeftApplication, placementId: " + placementId);
        }

        @Override
        public void onError(String placementId, VungleException exception) {
            // A play error reaches the show callback of its placement as failure 4.
            Logger.log("[AdvertAdaptervungle] PlayAdCallback onError, placementId: " + placementId + ", " + exception.getLocalizedMessage());
            if (placementId.equals(interstitialPlacementId) && getInterstitialShowCallback() != null) {
                getInterstitialShowCallback().onShowFailed(4, exception.getLocalizedMessage() + "", getPlatformName());
            }
            if (placementId.equals(rewardedVideoPlacementId) && getRewardedShowCallback() != null) {
                getRewardedShowCallback().onShowFailed(4, exception.getLocalizedMessage() + "", getPlatformName());
            }
        }
    };

    /**
     * Routes load results by placement id to the callbacks stored by the latest load calls. Errors
     * become failure 6 with sub-code 0. Adding "" to the message turns a null localized message
     * into the text "null".
     */
    private final LoadAdCallback loadAdCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String placementId) {
            Logger.log("[AdvertAdaptervungle] LoadAdCallback onAdLoad, placementId: " + placementId);
            if (getInterstitialLoadCallback() != null && placementId.equals(interstitialPlacementId)) {
                getInterstitialLoadCallback().onLoadSuccess(getPlatformName());
            }
            if (getRewardedLoadCallback() != null && placementId.equals(rewardedVideoPlacementId)) {
                getRewardedLoadCallback().onLoadSuccess(getPlatformName());
            }
        }

        @Override
        public void onError(String placementId, VungleException exception) {
            Logger.log("[AdvertAdaptervungle] LoadAdCallback onError placementId: " + placementId + ", " + exception.getLocalizedMessage());
            if (getInterstitialLoadCallback() != null && placementId.equals(interstitialPlacementId)) {
                getInterstitialLoadCallback().onLoadFailed(6, 0, exception.getLocalizedMessage() + "", getPlatformName());
            }
            if (getRewardedLoadCallback() != null && placementId.equals(rewardedVideoPlacementId)) {
                getRewardedLoadCallback().onLoadFailed(6, 0, exception.getLocalizedMessage() + "", getPlatformName());
            }
        }
    };

    /**
     * Pushes GDPR consent as OPTED_IN or OPTED_OUT. CCPA is mapped the other way round:
     * isDoNotSell true sends OPTED_OUT and false sends OPTED_IN. Called before every load so each
     * request carries the current values. With no settings, nothing is sent to the SDK.
     */
    final void updatePrivacySettings() {
        PrivacySettings privacySettings;
        if ((privacySettings = getPrivacySettings()) != null) {

            Vungle.Consent hasConsent = privacySettings.hasUserConsent() ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT;
            Vungle.updateConsentStatus(hasConsent, "");
            if (privacySettings.hasUserConsent()) {
                Logger.log("[AdvertAdaptervungle] (GDPR) The user has consented");
            } else {
                Logger.log("[AdvertAdaptervungle] (GDPR) The user has not consented");
            }

            Vungle.Consent doNotSell = privacySettings.isDoNotSell() ? Vungle.Consent.OPTED_OUT : Vungle.Consent.OPTED_IN;
            Vungle.updateCCPAStatus(doNotSell);
            if (privacySettings.isDoNotSell()) {
                Logger.log("[AdvertAdaptervungle] (CCPA) The user has opted out of the sale of their personal information");
            } else {
                Logger.log("[AdvertAdaptervungle] (CCPA) The user has not opted out of the sale of their personal information");
            }
        } else {
            Logger.log("[AdvertAdaptervungle] Privacy Settings was not obtained");
        }
    }

    @Override
    public String getPlatformName() {
        return "Vungle";
    }

    @Override
    public String getSdkVersion() {
        return "6.8.0";
    }

    @Override
    public String getAdapterVersion() {
        return "6.8.0";
    }

    @Override
    public void onAppCreate(Application application) {

    }

    @Override
    public void onActivityCreate(final Activity activity) {

    }

    @Override
    public void onActivityResume(Activity activity) {

    }

    @Override
    public void onActivityPause(Activity activity) {

    }

    @Override
    public void onActivityDestroy(Activity activity) {

    }

    /**
     * Carries the activity and callback onto the UI thread, where it calls Vungle.init with the
     * static appId. The result arrives later through InitCallback, and only success sets the
     * SDK-initialized flag, so initSdk can run again after a failure.
     */
    class SdkInitRunnable implements Runnable {
        private final Activity activity;
        private final AdvertInitCallback advertInitCallback;

        SdkInitRunnable(Activity activity, AdvertInitCallback advertInitCallback) {
            this.activity = activity;
            this.advertInitCallback = advertInitCallback;
        }

        @Override
        public void run() {
            final InitCallback initCallback = new InitCallback() {
                @Override
                public void onSuccess() {
                    // Set before the callback so a caller that checks isSdkInitialized from inside
                    // onInitSuccess already sees true.
                    setSdkInitialized(true);
                    Logger.log("[AdvertAdaptervungle] Initialize sdk successful, appId: " + appId);
                    advertInitCallback.onInitSuccess(getPlatformName());
                }

                @Override
                public void onError(VungleException throwable) {
                    Logger.log("[AdvertAdaptervungle] Initialize sdk failure, errorMessage: " + throwable.getMessage());
                    advertInitCallback.onInitFailed(5, 0, throwable.getLocalizedMessage() + "", getPlatformName());
                }

                // Auto-cache notices are ignored; both ready checks ask Vungle.canPlayAd directly
                // instead.
                @Override
                public void onAutoCacheAdAvailable(String placementId) {
                }
            };
            Vungle.init(appId, activity.getApplicationContext(), initCallback);
        }
    }

    @Override
    public void initSdk(final Activity activity, final AdvertInitCallback advertInitCallback) {
        if (advertInitCallback == null || isSdkInitialized()) {
            return;
        }

        appId = OnlineConfig.getConfigValue(OnlineConfig.AdPlacementType.Platform_VideoAd, getPlatformName(), "ad_vungle_app_id");
        if (TextUtils.isEmpty(appId)) {
            appId = OnlineConfig.getConfigValue(OnlineConfig.AdPlacementType.Platform_InterstitialAd, getPlatformName(), "ad_vungle_app_id");
        }

        if (TextUtils.isEmpty(appId)) {
            Logger.log("[AdvertAdaptervungle] Initialize sdk failure, appId: " + appId);
            advertInitCallback.onInitFailed(5, 0, "appId is null", getPlatformName());
            return;
        }

        activity.runOnUiThread(new SdkInitRunnable(activity, advertInitCallback));
    }

    @Override
    public void initInterstitialAd(Activity activity, AdvertInitCallback advertInitCallback) {
        if (advertInitCallback == null) {
            return;
        }

        interstitialPlacementId = OnlineConfig.getConfigValue(OnlineConfig.AdPlacementType.Platform_InterstitialAd, getPlatformName(), "ad_vungle_inter_placementid");
        if (TextUtils.isEmpty(interstitialPlacementId)) {
            Logger.log("[AdvertAdaptervungle] Initialize interstitial ad failure, interstitialPlacementId is null");
            advertInitCallback.onInitFailed(5, 0, "interstitialPlacementId is null", getPlatformName());
            return;
        }

        setInterstitialInitialized(true);
        Logger.log("[AdvertAdaptervungle] Initialize interstitial ad successful, interstitialPlacementId: " + interstitialPlacementId);
        advertInitCallback.onInitSuccess(getPlatformName());

    }

    @Override
    public void showInterstitialAd(Activity activity, AdvertShowCallback showCallback) {
        setInterstitialShowCallback(showCallback);

        boolean isAdPlayable = isInterstitialReady(activity);

        Logger.log("[AdvertAdaptervungle] Showing interstitial ad...");
        if (isAdPlayable) {
            Vungle.playAd(interstitialPlacementId, null, playAdCallback);
        } else {
            showCallback.onShowFailed(3, "The AD has not been cached successfully, try again later.", getPlatformName());
        }
    }

    @Override
    public void loadInterstitialAd(Activity activity, AdvertLoadCallback loadCallback) {
        setInterstitialLoadCallback(loadCallback);

        Logger.log("[AdvertAdaptervungle] Loading interstitial ad...");
        updatePrivacySettings();
        // Before SDK init succeeds, the load is skipped and the load callback gets failure 6.
        if (Vungle.isInitialized()) {
            Vungle.loadAd(interstitialPlacementId, loadAdCallback);
        } else if (loadCallback != null) {
            loadCallback.onLoadFailed(6, 0, "Vungle is not initialized", getPlatformName());
        }
    }

    @Override
    public boolean isInterstitialReady(Activity activity) {
        return Vungle.canPlayAd(interstitialPlacementId);
    }

    @Override
    public void initRewardedVideoAd(Activity activity, AdvertInitCallback advertInitCallback) {
        if (advertInitCallback == null) {
            return;
        }

        rewardedVideoPlacementId = OnlineConfig.getConfigValue(OnlineConfig.AdPlacementType.Platform_VideoAd, getPlatformName(), "ad_vungle_video_placementid");
        if (TextUtils.isEmpty(rewardedVideoPlacementId)) {
            Logger.log("[AdvertAdaptervungle] Initialize rewarded video ad failure, rewardedVideoPlacementId is null");
            advertInitCallback.onInitFailed(5, 0, "rewardedVideoPlacementId is null", getPlatformName());
            return;
        }

        setRewardedVideoInitialized(true);
        Logger.log("[AdvertAdaptervungle] Initialize rewarded video ad successful, rewardedVideoPlacementId: " + rewardedVideoPlacementId);
        advertInitCallback.onInitSuccess(getPlatformName());

    }

    @Override
    public void showRewardedVideoAd(final Activity activity, AdvertShowCallback showCallback) {
        setRewardedShowCallback(showCallback);

        boolean isAdPlayable = isRewardedVideoReady(activity);

        Logger.log("[AdvertAdaptervungle] Showing rewarded video ad...");
        if (isAdPlayable) {
            Vungle.playAd(rewardedVideoPlacementId, null, playAdCallback);
        } else {
            showCallback.onShowFailed(2, "The AD has not been cached successfully, try again later.", getPlatformName());
        }
    }

    @Override
    public void loadRewardedVideoAd(Activity activity, AdvertLoadCallback loadCallback) {
        setRewardedLoadCallback(loadCallback);

        Logger.log("[AdvertAdaptervungle] Loading rewarded video ad...");
        updatePrivacySettings();
        if (Vungle.isInitialized()) {
            Vungle.loadAd(rewardedVideoPlacementId, loadAdCallback);
        } else if (loadCallback != null) {
            loadCallback.onLoadFailed(6, 0, "Vungle is not initialized", getPlatformName());
        }
    }

    @Override
    public boolean isRewardedVideoReady(Activity activity) {
        return Vungle.canPlayAd(rewardedVideoPlacementId);
    }
}
