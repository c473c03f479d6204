/*
 * Bridges the app's advert layer to the MoPub SDK for three formats: banner, interstitial and
 * rewarded video. initSdk starts MoPub with any configured unit id and reports success once MoPub
 * finishes. Each format then needs its own init call, which reads its unit id from OnlineConfig
 * and reports code 5 when none is set. MoPub events reach the three listener fields, which set
 * ready flags on the base class and call the stored load and show callbacks. Show methods act only
 * when an ad is ready, and interstitial and rewarded shows clear their flag, so each of those
 * shows needs a fresh load.
 */
package com.drateno.advert.adapter;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.mopub.common.MediationSettings;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;
import com.drateno.advert.AdvertAdapter;
import com.drateno.advert.AdvertInitCallback;
import com.drateno.advert.AdvertLoadCallback;
import com.drateno.advert.AdvertShowCallback;
import com.drateno.advert.banner.BannerViewHelper;
import com.drateno.advert.onlineconfig.OnlineConfig;
import com.drateno.sdk.kit.Logger;
import com.drateno.sdk.kit.PrivacySettings;

import java.util.Set;

public class AdvertAdaptermopub extends AdvertAdapter {

    /**
     * Built in initBanner, which also starts its first load; showBanner and hideBanner move this
     * same view in and out of the activity through BannerViewHelper.
     */
    private MoPubView bannerView;
    /**
     * Created by initInterstitial and set to null in onActivityDestroy, so load and show do
     * nothing until initInterstitial runs again.
     */
    private MoPubInterstitial interstitialAd;

    /**
     * Placement handed to BannerViewHelper.show; setBannerAlign replaces it, and the new value
     * takes effect at the next showBanner.
     */
    private int bannerAlign = 34;
    /**
     * Set by initRewardedVideo and read on each load and show, because MoPub's rewarded calls are
     * static and keyed by this id rather than by an ad object.
     */
    private String rewardedVideoUnitId;

    @Override
    public String getName() {
        // Passed back in every callback so the caller can tell which network reported the event.
        return "Mopub";
    }

    @Override
    public String getSdkVersion() {
        return "5.14.0";
    }

    @Override
    public String getAdapterVersion() {
        return "5.14.0";
    }

    /**
     * Left empty because MoPub is started from initSdk, which needs an activity.
     */
    @Override
    public void onApplicationCreate(Application application) {

    }

    @Override
    public void onActivityCreate(Activity activity) {
        // Forwards the activity lifecycle to MoPub's matching static method; the resume, pause and
        // destroy hooks do the same.
        MoPub.onCreate(activity);
    }

    @Override
    public void onActivityResume(Activity activity) {
        MoPub.onResume(activity);
    }

    @Override
    public void onActivityPause(Activity activity) {
        MoPub.onPause(activity);
    }

    /**
     * The rewarded listener is registered through a static call, so it is cleared here. Otherwise
     * later MoPub events would still reach this adapter after the activity is gone. The
     * interstitial holds the activity, so it is destroyed too; initInterstitial builds a new one.
     */
    @Override
    public void onActivityDestroy(Activity activity) {
        if (bannerView != null) {
            bannerView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
            // Clears the ready flag together with the object so nothing reports an interstitial as
            // ready once it is gone.
            setInterstitialReady(false);
        }
        MoPubRewardedVideos.setRewardedVideoListener(null);
        MoPub.onDestroy(activity);
    }

    @Override
    public void initSdk(final Activity activity, final AdvertInitCallback callback) {
        // With no callback the SDK is not started at all, so the initialized flag stays false.
        if (callback == null) {
            return;
        }
        // AdUnitId 随意一个就好 只需要初始化一次
        String adUnitId = OnlineConfig.getConfig(OnlineConfig.AdPlacementType.Platform_VideoAd, "Mopub", "ad_mopub_video_id");
        // Falls back to the interstitial id only when no rewarded id is configured; if both are
        // empty the builder still receives whatever the second lookup returned.
        if (TextUtils.isEmpty(adUnitId)) {
            adUnitId = OnlineConfig.getConfig(OnlineConfig.AdPlacementType.Platform_InterstitialAd, "Mopub", "ad_mopub_interstitial_id");
        }
        SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder(adUnitId);
        // Turns MoPub's own logging off; this adapter logs through Logger instead.
        configBuilder.withLogLevel(MoPubLog.LogLevel.NONE);
        // Completion arrives asynchronously through the listener, and consent is applied before
        // the initialized flag is set and before the caller is told, so loads that follow success
        // already carry the consent state.
        MoPub.initializeSdk(activity, configBuilder.build(), new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                applyGdprConsent();
                setSdkInitialized(true);
                callback.onInitSuccess(getName());
            }
        });
    }

    /**
     * Copies the app's consent choice into MoPub's PersonalInfoManager: granted when hasConsent is
     * true, revoked otherwise, and left untouched when no PrivacySettings is available. It runs
     * after init, before each rewarded load and before each banner show, so a consent change takes
     * effect at the next of those calls.
     */
    private void applyGdprConsent() {
        PrivacySettings privacySettings = getPrivacySettings();
        if (privacySettings != null) {
            PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
            personalInfoManager.getConsentData();
            if (privacySettings.hasConsent()) {
                personalInfoManager.grantConsent();
                Logger.log("[AdvertAdaptermopub] (GDPR) The user has consented");
            } else {
                personalInfoManager.revokeConsent();
                Logger.log("[AdvertAdaptermopub] (GDPR) The user has not consented");
            }
        } else {
            Logger.log("[AdvertAdaptermopub] Privacy Settings was not obtained");
        }
    }

    /**
     * Interstitial Ad
     **/
    private MoPubInterstitial.InterstitialAdListener interstitialListener = new MoPubInterstitial.InterstitialAdListener() {
        // Marks the ad ready only when MoPub also reports isReady, so a load event for an ad that
        // cannot be shown leaves both the flag and the callback untouched.
        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            if (interstitial != null && interstitial.isReady()) {
                Logger.log("[AdvertAdaptermopub] InterstitialAd onInterstitialLoaded");
                setInterstitialReady(true);
                if (getInterstitialLoadCallback() != null) {
                    getInterstitialLoadCallback().onAdLoaded(getName());
                }
            }
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            // Failure reaches the caller as code 6 with MoPub's integer error code and an empty
            // message.
            Logger.log("[AdvertAdaptermopub] InterstitialAd onInterstitialFailed, errorCode: " + errorCode.name());
            setInterstitialReady(false);
            if (getInterstitialLoadCallback() != null) {
                getInterstitialLoadCallback().onAdLoadFailed(6, errorCode.getIntCode(), "", getName());
            }
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            // Only logged; the show callback receives nothing at this point.
            Logger.log("[AdvertAdaptermopub] InterstitialAd onInterstitialShown");
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
            // Click and dismiss go to the show callback stored by the latest showInterstitial,
            // with event codes 2 and 0.
            Logger.log("[AdvertAdaptermopub] InterstitialAd onInterstitialClicked");
            if (getInterstitialShowCallback() != null) {
                getInterstitialShowCallback().onAdEvent(2, getName());
            }
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            Logger.log("[AdvertAdaptermopub] InterstitialAd onInterstitialDismissed");
            if (getInterstitialShowCallback() != null) {
                getInterstitialShowCallback().onAdEvent(0, getName());
            }
        }
    };

    @Override
    public void initInterstitial(Activity activity, AdvertInitCallback callback) {
        if (callback == null) {
            return;
        }
        String interstitialUnitId = OnlineConfig.getConfig(OnlineConfig.AdPlacementType.Platform_InterstitialAd, "Mopub", "ad_mopub_interstitial_id");
        if (TextUtils.isEmpty(interstitialUnitId)) {
            Logger.log("[AdvertAdaptermopub] Initialize interstitial ad failure, interstitialUnitId is null");
            callback.onInitFailed(5, 0, "interstitialUnitId is null", getName());
            return;
        }
        interstitialAd = new MoPubInterstitial(activity, interstitialUnitId);
        interstitialAd.setInterstitialAdListener(interstitialListener);
        setInterstitialInitialized(true);
        Logger.log("[AdvertAdaptermopub] Initialize interstitial ad successful, interstitialUnitId: " + interstitialUnitId);
        callback.onInitSuccess(getName());
    }

    @Override
    public void showInterstitial(Activity activity, AdvertShowCallback callback) {
        // Stores the callback first, then shows only when the object exists and MoPub reports it
        // ready; otherwise it returns without telling the callback.
        setInterstitialShowCallback(callback);
        Logger.log("[AdvertAdaptermopub] Showing interstitial ad...");

        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.show();
            // Clears the flag that only onInterstitialLoaded sets, so a new load must succeed
            // before it is true again.
            setInterstitialReady(false);
        }
    }

    @Override
    public void loadInterstitial(Activity activity, AdvertLoadCallback callback) {
        setInterstitialLoadCallback(callback);
        Logger.log("[AdvertAdaptermopub] Loading interstitial ad...");

        if (interstitialAd != null) {
            interstitialAd.load();
        }
    }

    @Override
    public boolean isInterstitialReady(Activity activity) {
        return isInterstitialLoaded();
    }


    /**
     * RewardedVideo Ad
     **/
    private MoPubRewardedVideoListener rewardedVideoListener = new MoPubRewardedVideoListener() {
        @Override
        public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
            // The rewarded listener is registered through a static call, so the success event is
            // checked with hasRewardedVideo and ignored when MoPub holds no ad for that id.
            if (!MoPubRewardedVideos.hasRewardedVideo(adUnitId)) {
                return;
            }
            Logger.log("[AdvertAdaptermopub] RewardedVideoAd onRewardedVideoLoadSuccess adUnitId: " + adUnitId);
            setRewardedVideoReady(true);
            if (getRewardedVideoLoadCallback() != null) {
                getRewardedVideoLoadCallback().onAdLoaded(getName());
            }
        }

        @Override
        public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
            // Same failure shape as the interstitial: code 6, MoPub's integer code, empty message.
            Logger.log("[AdvertAdaptermopub] RewardedVideoAd onRewardedVideoLoadFailure, error code: " + errorCode.name());
            setRewardedVideoReady(false);
            if (getRewardedVideoLoadCallback() != null) {
                getRewardedVideoLoadCallback().onAdLoadFailed(6, errorCode.getIntCode(), "", getName());
            }
        }

        @Override
        public void onRewardedVideoStarted(@NonNull String adUnitId) {
            Logger.log("[AdvertAdaptermopub] RewardedVideoAd onRewardedVideoStarted, adUnitId: " + adUnitId);
        }

        @Override
        public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
            // Playback errors are only logged; the show callback receives no event for them.
            Logger.log("[AdvertAdaptermopub] RewardedVideoAd onRewardedVideoPlaybackError, adUnitId: " + adUnitId + " errorCode: " + errorCode.getIntCode());
        }

        @Override
        public void onRewardedVideoClicked(@NonNull String adUnitId) {
            Logger.log("[AdvertAdaptermopub] RewardedVideoAd onRewardedVideoClicked");
            if (getRewardedVideoShowCallback() != null) {
                getRewardedVideoShowCallback().onAdEvent(2, getName());
            }
        }

        @Override
        public void onRewardedVideoClosed(@NonNull String adUnitId) {
            Logger.log("[AdvertAdaptermopub] RewardedVideoAd onRewardedVideoClosed");
            if (getRewardedVideoShowCallback() != null) {
                getRewardedVideoShowCallback().onAdEvent(0, getName());
            }
        }

        @Override
        public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
            // Completion sends event 5 to the show callback; the reward and the set of unit ids
            // are not passed on.
            Logger.log("[AdvertAdaptermopub] RewardedVideoAd onRewardedVideoCompleted");
            if (getRewardedVideoShowCallback() != null) {
                getRewardedVideoShowCallback().onAdEvent(5, getName());
            }
        }
    };

    @Override
    public void initRewardedVideo(Activity activity, AdvertInitCallback callback) {
        if (callback == null) {
            return;
        }
        rewardedVideoUnitId = OnlineConfig.getConfig(OnlineConfig.AdPlacementType.Platform_VideoAd, "Mopub", "ad_mopub_video_id");
        if (TextUtils.isEmpty(rewardedVideoUnitId)) {
            Logger.log("[AdvertAdaptermopub] Initialize rewarded video ad failure, videoUnitId is null");
            callback.onInitFailed(5, 0, "videoUnitId is null", getName());
            return;
        }
        MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoListener);
        setRewardedVideoInitialized(true);
        Logger.log("[AdvertAdaptermopub] Initialize rewarded video ad successful, videoUnitId: " + rewardedVideoUnitId);
        callback.onInitSuccess(getName());
    }

    @Override
    public void showRewardedVideo(Activity activity, AdvertShowCallback callback) {
        setRewardedVideoShowCallback(callback);
        if (isRewardedVideoReady(activity)) {
            Logger.log("[AdvertAdaptermopub] Showing rewarded video ad...");
            MoPubRewardedVideos.showRewardedVideo(rewardedVideoUnitId); // Show ad
            setRewardedVideoReady(false);
        }
    }

    @Override
    public void loadRewardedVideo(Activity activity, AdvertLoadCallback callback) {
        setRewardedVideoLoadCallback(callback);
        Logger.log("[AdvertAdaptermopub] Loading rewarded video ad...");
        applyGdprConsent();
        MoPubRewardedVideos.loadRewardedVideo(rewardedVideoUnitId, new MediationSettings[0]);
    }

    @Override
    public boolean isRewardedVideoReady(Activity activity) {
        return isRewardedVideoLoaded();
    }


    /**
     * Banner Ad
     **/
    private MoPubView.BannerAdListener bannerListener = new MoPubView.BannerAdListener() {
        @Override
        public void onBannerLoaded(@NonNull MoPubView moPubView) {
            setBannerReady(true);
            Logger.log("[AdvertAdaptermopub] BannerAd onBannerLoaded");
        }

        @Override
        public void onBannerFailed(MoPubView moPubView, MoPubErrorCode errorCode) {
            setBannerReady(false);
            Logger.log("[AdvertAdaptermopub] BannerAd onBannerFailed, errorCode: " + errorCode.name());
        }

        @Override
        public void onBannerClicked(MoPubView moPubView) {
            Logger.log("[AdvertAdaptermopub] BannerAd onBannerClicked");
            if (getBannerShowCallback() != null) {
                getBannerShowCallback().onAdEvent(2, getName());
            }
        }

        @Override
        public void onBannerExpanded(MoPubView moPubView) {
            Logger.log("[AdvertAdaptermopub] BannerAd onBannerExpanded");
        }

        @Override
        public void onBannerCollapsed(MoPubView moPubView) {
            // Collapse goes to the show callback as event 0, the same code the interstitial and
            // rewarded listeners send on close.
            Logger.log("[AdvertAdaptermopub] BannerAd onBannerCollapsed");
            if (getBannerShowCallback() != null) {
                getBannerShowCallback().onAdEvent(0, getName());
            }
        }
    };

    @Override
    public void initBanner(Activity activity, AdvertInitCallback callback) {
        String bannerUnitId = OnlineConfig.getConfig(OnlineConfig.AdPlacementType.Platform_BannerAd, "Mopub", "ad_mopub_banner_id");
        if (TextUtils.isEmpty(bannerUnitId)) {
            Logger.log("[AdvertAdaptermopub] Initialize banner ad failure, bannerUnitId is null");
            callback.onInitFailed(5, 0, "bannerUnitId is null", getName());
            return;
        }
        bannerView = new MoPubView(activity);
        bannerView.setAdUnitId(bannerUnitId);
        bannerView.setBannerAdListener(bannerListener);
        bannerView.loadAd();
        setBannerInitialized(true);
        Logger.log("[AdvertAdaptermopub] Initialize banner ad successful, bannerUnitId: " + bannerUnitId);
        callback.onInitSuccess(getName());
    }

    @Override
    public void showBanner(Activity activity, AdvertShowCallback callback) {
        setBannerShowCallback(callback);
        Logger.log("[AdvertAdaptermopub] Showing banner ad...");
        applyGdprConsent();
        if (isBannerReady()) {
            BannerViewHelper.show(activity, bannerView, bannerAlign);
            callback.onAdEvent(4, getName());
        }
    }

    @Override
    public void hideBanner(Activity activity) {
        Logger.log("[AdvertAdaptermopub] Hide banner ad...");
        if (bannerView != null) {
            BannerViewHelper.hide(activity, bannerView);
        }
    }

    @Override
    public void setBannerAlign(Activity activity, int align) {
        bannerAlign = align;
        Logger.log("[AdvertAdaptermopub] setBannerAlign, align:" + align);
    }

    @Override
    public boolean isBannerReady() {
        return isBannerLoaded();
    }
}
