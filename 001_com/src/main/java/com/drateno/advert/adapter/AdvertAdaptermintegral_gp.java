/*
 * Connects the Mintegral SDK's interstitial-video and rewarded-video ads to the base ad-adapter
 * contract under the code "mintegral_gp". initSDK reads the app id and key from online config,
 * applies privacy consent and starts the SDK. initInterstitialAd and initRewardVideoAd then each
 * build one handler from a unit id and a placement id and attach one of the two listener fields.
 * Load and show calls store the caller's callbacks in the base class. The listeners read those
 * callbacks only when an SDK event arrives, so a later load or show replaces the earlier target.
 * Privacy settings are pushed to the SDK at init and again before every load.
 */
package com.drateno.advert.adapter;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;
import com.drateno.advert.AdvertAdapterBase;
import com.drateno.advert.AdvertInitCallback;
import com.drateno.advert.AdvertLoadCallback;
import com.drateno.advert.AdvertShowCallback;
import com.drateno.advert.onlineconfig.OnlineConfig;
import com.drateno.sdk.kit.Logger;
import com.drateno.sdk.kit.PrivacySettings;

import java.util.Map;

public class AdvertAdaptermintegral_gp extends AdvertAdapterBase {

    // ====================================  InterstitialVideo  ====================================

    private final InterstitialVideoListener interstitialVideoListener = new InterstitialVideoListener() {

        // Left empty, so the load callback hears of a successful load only through
        // onVideoLoadSuccess below.
        @Override
        public void onLoadSuccess(String placementId, String unitId) {

        }

        @Override
        public void onVideoLoadSuccess(String placementId, String unitId) {
            Logger.log("[AdvertAdaptermintegral_gp] InterstitialVideo onVideoLoadSuccess, placementId: " + placementId + ", unitId" + unitId);
            // The callback is read when the event arrives, not when the load started, so it is
            // whatever the latest loadInterstitialAd stored. If it is null, the event is dropped.
            if (getInterstitialLoadCallback() != null) {
                getInterstitialLoadCallback().onAdLoaded(getAdvertCode());
            }
        }

        @Override
        public void onVideoLoadFail(String message) {
            Logger.log("[AdvertAdaptermintegral_gp] InterstitialVideo onInterstitialVideoLoadFail, message: " + message);
            if (getInterstitialLoadCallback() != null) {
                // Failures are passed on with the fixed codes 6 and 0 plus the SDK message. The
                // rewarded listener's load failure uses the same codes.
                getInterstitialLoadCallback().onAdLoadFailed(6, 0, message, getAdvertCode());
            }
        }

        @Override
        public void onShowFail(String message) {
            Logger.log("[AdvertAdaptermintegral_gp] InterstitialVideo onShowFail, message: " + message);
            if (getInterstitialShowCallback() != null) {
                // Show failures go to onAdError rather than onAdEvent, carrying code 4 and the SDK
                // message.
                getInterstitialShowCallback().onAdError(4, message, getAdvertCode());
            }
        }

        @Override
        public void onAdShow() {
            Logger.log("[AdvertAdaptermintegral_gp] InterstitialVideo onAdShow");
            if (getInterstitialShowCallback() != null) {
                getInterstitialShowCallback().onAdEvent(4, getAdvertCode());
            }
        }

        // Every close is reported as event 0. isCompleteView is only logged, so callers cannot see
        // from this event whether the video was finished.
        @Override
        public void onAdClose(boolean isCompleteView) {
            Logger.log("[AdvertAdaptermintegral_gp] InterstitialVideo onAdClose, isCompleteView: " + isCompleteView);
            if (getInterstitialShowCallback() != null) {
                getInterstitialShowCallback().onAdEvent(0, getAdvertCode());
            }
        }

        @Override
        public void onVideoAdClicked(String placementId, String unitId) {
            Logger.log("[AdvertAdaptermintegral_gp] InterstitialVideo onVideoAdClicked, placementId: " + placementId + ", unitId" + unitId);
            if (getInterstitialShowCallback() != null) {
                getInterstitialShowCallback().onAdEvent(2, getAdvertCode());
            }
        }

        // Interstitial completion is only logged. Unlike the rewarded listener, no event goes to
        // the show callback.
        @Override
        public void onVideoComplete(String placementId, String unitId) {
            Logger.log("[AdvertAdaptermintegral_gp] InterstitialVideo onVideoComplete, placementId: " + placementId + ", unitId" + unitId);
        }

        // Only logged; the show callback learns of a close through onAdClose alone.
        @Override
        public void onAdCloseWithIVReward(boolean isComplete, int rewardStatus) {
            Logger.log("[AdvertAdaptermintegral_gp] InterstitialVideo onAdCloseWithIVReward");
        }

        @Override
        public void onEndcardShow(String placementId, String unitId) {
            Logger.log("[AdvertAdaptermintegral_gp] InterstitialVideo onEndcardShow, placementId: " + placementId + ", unitId" + unitId);
        }
    };
    /**
     * Created by initInterstitialAd and null until that succeeds. interstitialAdReady treats null
     * as not ready.
     */
    private MTGInterstitialVideoHandler interstitialVideoHandler;

    /**
     * Mirrors the interstitial listener for rewarded video with two differences: onVideoComplete
     * also sends event 5, and onAdClose receives a reward name and amount, which are only logged.
     */
    private final RewardVideoListener rewardVideoListener = new RewardVideoListener() {
        @Override
        public void onLoadSuccess(String placementId, String unitId) {

        }

        @Override
        public void onVideoLoadSuccess(String placementId, String unitId) {
            Logger.log("[AdvertAdaptermintegral_gp] RewardVideo onVideoLoadSuccess, placementId: " + placementId + ", unitId" + unitId);
            if (getRewardVideoLoadCallback() != null) {
                getRewardVideoLoadCallback().onAdLoaded(getAdvertCode());
            }
        }

        @Override
        public void onVideoLoadFail(String message) {
            Logger.log("[AdvertAdaptermintegral_gp] RewardVideo onVideoLoadFail, message: " + message);
            if (getRewardVideoLoadCallback() != null) {
                getRewardVideoLoadCallback().onAdLoadFailed(6, 0, message, getAdvertCode());
            }
        }

        @Override
        public void onShowFail(String message) {
            Logger.log("[AdvertAdaptermintegral_gp] RewardVideo onShowFail, message: " + message);
            if (getRewardVideoShowCallback() != null) {
                getRewardVideoShowCallback().onAdError(4, message, getAdvertCode());
            }
        }

        @Override
        public void onAdShow() {
            Logger.log("[AdvertAdaptermintegral_gp] RewardVideo onAdShow");
            if (getRewardVideoShowCallback() != null) {
                getRewardVideoShowCallback().onAdEvent(4, getAdvertCode());
            }
        }

        // The show callback gets event 0 for every close, without the completion flag or reward
        // details.
        @Override
        public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
            Logger.log("[AdvertAdaptermintegral_gp] RewardVideo onAdClose, isCompleteView:" + isCompleteView + ", rewardName: " + rewardName + ", rewardAmount: " + rewardAmount);
            if (getRewardVideoShowCallback() != null) {
                getRewardVideoShowCallback().onAdEvent(0, getAdvertCode());
            }
        }

        @Override
        public void onVideoAdClicked(String placementId, String unitId) {
            Logger.log("[AdvertAdaptermintegral_gp] RewardVideo onVideoAdClicked, placementId: " + placementId + ", unitId" + unitId);
            if (getRewardVideoShowCallback() != null) {
                getRewardVideoShowCallback().onAdEvent(2, getAdvertCode());
            }
        }

        @Override
        public void onVideoComplete(String placementId, String unitId) {
            Logger.log("[AdvertAdaptermintegral_gp] RewardVideo onVideoComplete, placementId: " + placementId + ", unitId" + unitId);
            // This is the only place the adapter emits event 5, and it happens only for rewarded
            // video.
            if (getRewardVideoShowCallback() != null) {
                getRewardVideoShowCallback().onAdEvent(5, getAdvertCode());
            }
        }

        @Override
        public void onEndcardShow(String placementId, String unitId) {
            Logger.log("[AdvertAdaptermintegral_gp] RewardVideo onEndcardShow, placementId: " + placementId + ", unitId" + unitId);
        }
    };
    /**
     * Created by initRewardVideoAd and null until that succeeds. rewardVideoAdReady treats null as
     * not ready.
     */
    private MTGRewardVideoHandler rewardVideoHandler;

    /**
     * Copies the base class's privacy settings into the shared SDK instance. Consent maps to 1 or
     * 0 and is written both as the private-info type under "authority_all_info" and as the consent
     * status. For example, hasUserConsent() returning true sends 1 to both calls. When no settings
     * are available, the SDK is not touched.
     */
    private void applyPrivacySettings(Activity activity) {
        PrivacySettings privacySettings = getPrivacySettings();
        if (privacySettings != null) {
            MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
            int consentStatus = privacySettings.hasUserConsent() ? 1 : 0;
            sdk.setUserPrivateInfoType(activity, "authority_all_info", consentStatus);
            sdk.setConsentStatus(activity, consentStatus);
            if (privacySettings.hasUserConsent()) {
                Logger.log("[AdvertAdaptermintegral_gp] (GDPR) The user has consented");
            } else {
                Logger.log("[AdvertAdaptermintegral_gp] (GDPR) The user has not consented");
            }

            // Do-not-track is set only in the opted-out case, and then always to true. Otherwise
            // the SDK's do-not-track status is left as it was.
            if (privacySettings.isDoNotSell()) {
                sdk.setDoNotTrackStatus(privacySettings.isDoNotSell());
                Logger.log("[AdvertAdaptermintegral_gp] (CCPA) The user has opted out of the sale of their personal information");
            } else {
                Logger.log("[AdvertAdaptermintegral_gp] (CCPA) The user has not opted out of the sale of their personal information");
            }
        } else {
            Logger.log("[AdvertAdaptermintegral_gp] Privacy Settings was not obtained");
        }
    }

    /**
     * Every OnlineConfig lookup below passes "mintegral_gp" literally rather than calling this
     * method, so changing the code means changing those keys as well.
     */
    @Override
    public String getAdvertCode() {
        return "mintegral_gp";
    }

    @Override
    public String getSdkVersion() {
        return "14.3.01";
    }

    @Override
    public String getAdapterVersion() {
        return "14.3.01";
    }

    /**
     * The lifecycle hooks do nothing; all SDK setup happens in initSDK and in the two ad init
     * methods.
     */
    @Override
    public void onCreateApplication(Application application) {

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

    }

    @Override
    public void initSDK(Activity activity, AdvertInitCallback initCallback) {
        // A null callback aborts before anything is read or initialized, because results are
        // reported only through it.
        if (initCallback == null) {
            return;
        }

        // Credentials are read from the video-ad config first. The interstitial config is
        // consulted only when both values are empty there. For example, if the video config has an
        // id but no key, there is no fallback and the check below fails.
        String mintegral_appid = OnlineConfig.getConfigParam(OnlineConfig.PlatformType.Platform_VideoAd, "mintegral_gp", "ad_mintegral_gp_appid");
        String mintegral_appKey = OnlineConfig.getConfigParam(OnlineConfig.PlatformType.Platform_VideoAd, "mintegral_gp", "ad_mintegral_gp_appkey");
        if (TextUtils.isEmpty(mintegral_appid) && TextUtils.isEmpty(mintegral_appKey)) {
            mintegral_appid = OnlineConfig.getConfigParam(OnlineConfig.PlatformType.Platform_InterstitialAd, "mintegral_gp", "ad_mintegral_gp_appid");
            mintegral_appKey = OnlineConfig.getConfigParam(OnlineConfig.PlatformType.Platform_InterstitialAd, "mintegral_gp", "ad_mintegral_gp_appkey");
        }

        // Both values must be non-empty. This failure passes an empty message, while the ad-unit
        // init failures name the missing id.
        if (TextUtils.isEmpty(mintegral_appid) ||
            TextUtils.isEmpty(mintegral_appKey)) {
            Logger.log("[AdvertAdaptermintegral_gp] Initialize sdk failure, AppID or AppKey is null");
            initCallback.onInitFailure(5, 0, "", getAdvertCode());
            return;
        }

        // Default SDK configuration
        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        // Set User privacy
        applyPrivacySettings(activity);

        // Privacy was applied just above, so the SDK starts with the current consent. The SDK
        // builds its configuration map from the id and key.
        Map<String, String> map = sdk.getMTGConfigurationMap(mintegral_appid, mintegral_appKey);
        sdk.init(map, activity.getApplication());

        // The adapter is marked initialized as soon as init returns. No SDK completion is awaited,
        // so success is reported synchronously.
        setSdkInitialized(true);
        Logger.log("[AdvertAdaptermintegral_gp] Initialize sdk successful, AppID: " + mintegral_appid);
        initCallback.onInitSuccess(getAdvertCode());
    }

    @Override
    public void initInterstitialAd(Activity activity, AdvertInitCallback initCallback) {
        if (initCallback == null) {
            return;
        }

        // When already initialized, the method returns without calling initCallback, so a repeated
        // init gets no reply and the first handler is kept.
        if (isInterstitialInitialized()) {
            return;
        }

        String interstitialUnitId = OnlineConfig.getConfigParam(OnlineConfig.PlatformType.Platform_InterstitialAd, "mintegral_gp", "ad_mintegral_gp_interstitialUnitId");
        String interstitialPlacementId = OnlineConfig.getConfigParam(OnlineConfig.PlatformType.Platform_InterstitialAd, "mintegral_gp", "ad_mintegral_gp_interstitialPlacementId");
        // The unit id is checked before the placement id, so when both are missing the failure
        // names only the unit id.
        if (TextUtils.isEmpty(interstitialUnitId)) {
            Logger.log("[AdvertAdaptermintegral_gp] Initialize interstitial ad failure, interUnitId is null");
            initCallback.onInitFailure(5, 0, "interUnitId is null", getAdvertCode());
            return;
        }

        if (TextUtils.isEmpty(interstitialPlacementId)) {
            Logger.log("[AdvertAdaptermintegral_gp] Initialize interstitial ad failure, interPlacementId is null");
            initCallback.onInitFailure(5, 0, "interPlacementId is null", getAdvertCode());
            return;
        }

        // The handler is bound to this activity and these ids. Later show and load calls use it
        // whatever activity they receive.
        this.interstitialVideoHandler = new MTGInterstitialVideoHandler(activity, interstitialPlacementId, interstitialUnitId);
        this.interstitialVideoHandler.setInterstitialVideoListener(this.interstitialVideoListener);

        setInterstitialInitialized(true);

        Logger.log("[AdvertAdaptermintegral_gp] Initialize interstitial ad successful, interPlacementId: " + interstitialPlacementId + " interUnitId: " + interstitialUnitId);
        initCallback.onInitSuccess(getAdvertCode());
    }

    @Override
    public void showInterstitialAd(Activity activity, AdvertShowCallback showCallback) {
        // The show callback is stored before the readiness check. It therefore replaces the
        // previous one even when nothing is shown, and if no ad is ready no callback fires at all.
        setInterstitialShowCallback(showCallback);
        Logger.log("[AdvertAdaptermintegral_gp] Showing interstitial ad...");
        if (interstitialAdReady(activity)) {
            this.interstitialVideoHandler.show();
        }
    }

    @Override
    public void loadInterstitialAd(Activity activity, AdvertLoadCallback loadCallback) {
        Logger.log("[AdvertAdaptermintegral_gp] Loading interstitial ad...");
        setInterstitialLoadCallback(loadCallback);
        // Privacy is re-applied before every request, so settings changed since initSDK reach the
        // SDK.
        applyPrivacySettings(activity);
        // Precondition: initInterstitialAd must have succeeded, because this branch calls load()
        // on the handler it creates. When an ad is already ready, no request is made and the load
        // callback is not called here.
        if (interstitialAdReady(activity) == false) {
            this.interstitialVideoHandler.load();
        }
    }

    @Override
    public boolean interstitialAdReady(Activity activity) {
        // The activity argument is unused; readiness depends only on the handler.
        return interstitialVideoHandler != null && interstitialVideoHandler.isReady();
    }


    // ====================================  RewardVideo  ====================================

    @Override
    public void initRewardVideoAd(Activity activity, AdvertInitCallback initCallback) {
        if (initCallback == null) {
            return;
        }

        // As with interstitials, a repeated init returns silently, without calling initCallback.
        if (isRewardVideoInitialized()) {
            return;
        }

        String mintegral_videoUnitId = OnlineConfig.getConfigParam(OnlineConfig.PlatformType.Platform_VideoAd, "mintegral_gp", "ad_mintegral_gp_rewardUnitId");
        String mintegral_videoPlacementId = OnlineConfig.getConfigParam(OnlineConfig.PlatformType.Platform_VideoAd, "mintegral_gp", "ad_mintegral_gp_rewardPlacementId");
        // The unit id is checked first, so a config missing both ids reports only "videoUnitId is
        // null".
        if (TextUtils.isEmpty(mintegral_videoUnitId)) {
            Logger.log("[AdvertAdaptermintegral_gp] Initialize rewarded video ad failure, videoUnitId is null");
            initCallback.onInitFailure(5, 0, "videoUnitId is null", getAdvertCode());
            return;
        }

        if (TextUtils.isEmpty(mintegral_videoPlacementId)) {
            Logger.log("[AdvertAdaptermintegral_gp] Initialize rewarded video ad failure, videoPlacementId is null");
            initCallback.onInitFailure(5, 0, "videoPlacementId is null", getAdvertCode());
            return;
        }

        // Both ids come from the video-ad config only, with no fallback to the interstitial config
        // as in initSDK.
        this.rewardVideoHandler = new MTGRewardVideoHandler(activity, mintegral_videoPlacementId, mintegral_videoUnitId);
        this.rewardVideoHandler.setRewardVideoListener(this.rewardVideoListener);

        setRewardVideoInitialized(true);

        Logger.log("[AdvertAdaptermintegral_gp] Initialize rewarded video ad successful, videoPlacementId: " + mintegral_videoPlacementId + " videoUnitId: " + mintegral_videoUnitId);
        initCallback.onInitSuccess(getAdvertCode());
    }

    @Override
    public void showRewardVideoAd(Activity activity, AdvertShowCallback showCallback) {
        // The callback is replaced before readiness is checked. If no ad is ready, nothing is
        // shown and no callback fires.
        setRewardVideoShowCallback(showCallback);
        Logger.log("[AdvertAdaptermintegral_gp] Showing rewarded video ad...");
        if (rewardVideoAdReady(activity)) {
            this.rewardVideoHandler.show("1");
        }
    }

    @Override
    public void loadRewardVideoAd(Activity activity, AdvertLoadCallback loadCallback) {
        setRewardVideoLoadCallback(loadCallback);
        Logger.log("[AdvertAdaptermintegral_gp] Loading rewarded video ad...");
        // Privacy is pushed again before each rewarded request, in the same order as the
        // interstitial load.
        applyPrivacySettings(activity);
        // Requires a successful initRewardVideoAd, since load() is called on the handler when no
        // ad is ready. A ready ad skips the request without notifying the load callback.
        if (rewardVideoAdReady(activity) == false) {
            this.rewardVideoHandler.load();
        }
    }

    @Override
    public boolean rewardVideoAdReady(Activity activity) {
        // Readiness depends only on the handler; the activity is ignored.
        return this.rewardVideoHandler != null && this.rewardVideoHandler.isReady();
    }


    // ====================================  Privacy  ====================================

    @Override
    public void setPrivacy(PrivacySettings privacySettings, Activity activity) {
        // No SDK call is made here. applyPrivacySettings reads getPrivacySettings() at the next
        // initSDK or load.
        super.setPrivacy(privacySettings, activity);
    }

}
