/*
 * Adapts the IronSource mediation SDK to the AdvertAdapter contract for rewarded video and
 * interstitial ads. initSdk reads an app id from online config and starts the SDK.
 * initRewardedVideo and initInterstitial then register the two listeners, which turn SDK events
 * into calls on the load and show callbacks kept by the base class. Load and show methods store
 * their callback first, so later listener events reach it, and they answer at once when the SDK
 * already reports an ad as ready, or for show as not ready. Privacy flags from the base class are
 * pushed to the SDK on init and on each load.
 */
package com.drateno.advert.adapter;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.drateno.advert.AdvertAdapter;
import com.drateno.advert.AdvertInitCallback;
import com.drateno.advert.AdvertLoadCallback;
import com.drateno.advert.AdvertShowCallback;
import com.drateno.advert.onlineconfig.OnlineConfig;
import com.drateno.sdk.kit.Logger;
import com.drateno.sdk.kit.PrivacySettings;

public class AdvertAdaptersupersonic extends AdvertAdapter {

    // Ad listener to listen for Ad events

    private final RewardedVideoListener rewardedVideoListener = new RewardedVideoListener() {
        /**
         * Called when the ad is closed.
         */
        @Override
        public void onRewardedVideoAdClosed() {
            Logger.log("[AdvertAdaptersupersonic] onRewardedVideoAdClosed");
            // Each handler reads the callback through its getter when the event fires, so the
            // callback stored by the latest show call gets the event, and with no callback the
            // event is only logged. A close is sent as show event 0, the same code the
            // interstitial close uses.
            if (getRewardedVideoShowCallback() != null) getRewardedVideoShowCallback().onEvent(0, getAdvertCode());
        }

        /**
         * Called when the Ad changes availability state.
         *
         * @param available The new rewarded video availability. 'true' if available and ready to be shown,
         *                  'false' otherwise.
         */
        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            Logger.log("[AdvertAdaptersupersonic] onRewardedVideoAvailabilityChanged, available: " + available);
            // Only a change to available is reported as a load. A change to unavailable is logged
            // and dropped, so a waiting load callback gets no failure from it.
            if (getRewardedVideoLoadCallback() != null && available) {
                getRewardedVideoLoadCallback().onAdvertLoaded(getAdvertCode());
            }
        }

        /**
         * Called when the ad has started playing.
         */
        @Override
        public void onRewardedVideoAdStarted() {
            Logger.log("[AdvertAdaptersupersonic] onRewardedVideoAdStarted");
        }

        /**
         * Called when the ad finished playing.
         */
        @Override
        public void onRewardedVideoAdEnded() {
            Logger.log("[AdvertAdaptersupersonic] onRewardedVideoAdEnded");
        }

        /**
         * Called when there was a problem playing the ad.
         *
         * @param error The reason behind the error.
         */
        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError error) {
            Logger.log("[AdvertAdaptersupersonic] onRewardedVideoAdShowFailed, " + error.toString());
            if (getRewardedVideoLoadCallback() != null) {
                // A show failure goes to both callbacks: to the load callback as failure type 6
                // with the SDK error code and message, and to the show callback as error 4.
                getRewardedVideoLoadCallback().onAdvertLoadFailed(6, error.getErrorCode(), error.getErrorMessage(), getAdvertCode());
            }
            if (getRewardedVideoShowCallback() != null) {
                getRewardedVideoShowCallback().onError(4, error.getErrorMessage(), getAdvertCode());
            }
        }

        /**
         * Called when the ad is clicked.
         *
         * @param placement The placement of the clicked ad.
         */
        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            Logger.log("[AdvertAdaptersupersonic] onRewardedVideoAdClicked");
            // A click becomes show event 2, an open becomes event 4 and a reward becomes event 5.
            // The interstitial listener uses 2 and 4 for its click and show-succeeded cases.
            if (getRewardedVideoShowCallback() != null) getRewardedVideoShowCallback().onEvent(2, getAdvertCode());
        }

        /**
         * Called when the video opened successfully.
         */
        @Override
        public void onRewardedVideoAdOpened() {
            Logger.log("[AdvertAdaptersupersonic] onRewardedVideoAdOpened");
            if (getRewardedVideoShowCallback() != null) getRewardedVideoShowCallback().onEvent(4, getAdvertCode());
        }

        /**
         * Called when the user completed watching the ad.
         *
         * @param placement The placement to be validated.
         */
        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            Logger.log("[AdvertAdaptersupersonic] onRewardedVideoAdRewarded, " + placement.toString());
            // The reward reaches the caller only as event 5. Nothing from the placement is passed
            // on.
            if (getRewardedVideoShowCallback() != null) getRewardedVideoShowCallback().onEvent(5, getAdvertCode());
        }
    };

    // Setup an Ad listener to listen to Ad events

    private final InterstitialListener interstitialListener = new InterstitialListener() {

        @Override
        public void onInterstitialAdReady() {
            Logger.log("[AdvertAdaptersupersonic] onInterstitialAdReady");
            // The interstitial load result reaches the caller through this listener and
            // onInterstitialAdLoadFailed; loadInterstitial itself reports only an ad already ready.
            if (getInterstitialLoadCallback() != null) getInterstitialLoadCallback().onAdvertLoaded(getAdvertCode());
        }

        @Override
        public void onInterstitialAdLoadFailed(IronSourceError error) {
            Logger.log("[AdvertAdaptersupersonic] onInterstitialAdLoadFailed, " + error.toString());
            if (getInterstitialLoadCallback() != null) {
                // Interstitial load failures use the same failure type 6, with the SDK code and
                // message, as the rewarded show-failure path.
                getInterstitialLoadCallback().onAdvertLoadFailed(6, error.getErrorCode(), error.getErrorMessage(), getAdvertCode());
            }
        }

        @Override
        public void onInterstitialAdOpened() {
            // Opening is only logged. The show callback learns that an interstitial was shown
            // through onInterstitialAdShowSucceeded instead.
            Logger.log("[AdvertAdaptersupersonic] onInterstitialAdOpened");
        }

        @Override
        public void onInterstitialAdClosed() {
            Logger.log("[AdvertAdaptersupersonic] onInterstitialAdClosed");
            if (getInterstitialShowCallback() != null) getInterstitialShowCallback().onEvent(0, getAdvertCode());
        }

        @Override
        public void onInterstitialAdShowSucceeded() {
            Logger.log("[AdvertAdaptersupersonic] onInterstitialAdShowSucceeded");
            if (getInterstitialShowCallback() != null) getInterstitialShowCallback().onEvent(4, getAdvertCode());
        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError error) {
            Logger.log("[AdvertAdaptersupersonic] onInterstitialAdShowFailed, " + error.toString());
            // A show failure goes only to the show callback as error 4. Unlike the rewarded
            // listener, this one does not tell the load callback.
            if (getInterstitialShowCallback() != null) getInterstitialShowCallback().onError(4, error.getErrorMessage(), getAdvertCode());
        }

        @Override
        public void onInterstitialAdClicked() {
            Logger.log("[AdvertAdaptersupersonic] onInterstitialAdClicked");
            if (getInterstitialShowCallback() != null) getInterstitialShowCallback().onEvent(2, getAdvertCode());
        }
    };

    @Override
    public String getAdvertCode() {
        // This code tags every callback this adapter makes, and it is the same literal that
        // initSdk uses as the network key for its config lookup.
        return "Supersonic";
    }

    @Override
    public String getSdkVersion() {
        // Both version getters return a fixed string rather than a value read from the SDK at run
        // time.
        return "7.0.3";
    }

    @Override
    public String getCompiledSdkVersion() {
        return "7.0.3";
    }

    /**
     * Creation hooks do no work. The SDK is started only in initSdk.
     */
    @Override
    public void onApplicationCreate(Application application) {
    }

    @Override
    public void onActivityCreate(Activity context) {
    }

    @Override
    public void onActivityResume(Activity activity) {
        // Resume and pause are passed to the SDK only after initSdk has succeeded and set the
        // initialized flag. Before that, both calls are skipped.
        if (!isSdkInitialized()) return;
        IronSource.onResume(activity);
    }

    @Override
    public void onActivityPause(Activity activity) {
        if (!isSdkInitialized()) return;
        IronSource.onPause(activity);
    }

    @Override
    public void onActivityDestroy(Activity activity) {
    }

    @Override
    public void initSdk(Activity activity, AdvertInitCallback initCallback) {
        // A null callback stops initialization before anything else happens, so the SDK is not
        // started.
        if (initCallback == null) return;
        // The app id is looked up first under the video-ad placement type and then, if that is
        // empty, under the interstitial type, so setting either one is enough.
        String appId = OnlineConfig.getConfigValue(OnlineConfig.AdPlacementType.Platform_VideoAd, "Supersonic", "ad_supersonic_app_id");
        if (TextUtils.isEmpty(appId)) {
            appId = OnlineConfig.getConfigValue(OnlineConfig.AdPlacementType.Platform_InterstitialAd, "Supersonic", "ad_supersonic_app_id");
        }
        // When both lookups are empty, failure type 5 with code 0 is reported and the initialized
        // flag stays false, which keeps the resume and pause hooks inert.
        if (TextUtils.isEmpty(appId)) {
            Logger.logError("[AdvertAdaptersupersonic] Initialize sdk failure, appId: " + appId);
            initCallback.onInitFailure(5, 0, "appId is null", getAdvertCode());
            return;
        }
        // The initialized flag is set only after init, the integration check and the privacy push
        // have returned.
        IronSource.init(activity, appId);
        IntegrationHelper.validateIntegration(activity);
        applyPrivacySettings();
        setSdkInitialized(true);
        Logger.log("[AdvertAdaptersupersonic] Initialize sdk successful, appId: " + appId);
        initCallback.onInitSuccess(getAdvertCode());
    }

    @Override
    public void initRewardedVideo(Activity activity, AdvertInitCallback initCallback) {
        if (initCallback == null) return;
        // Registering the listener is the only setup step. Success is reported at once, without
        // waiting for any SDK event.
        IronSource.setRewardedVideoListener(rewardedVideoListener);
        setRewardedVideoInitialized(true);
        Logger.log("[AdvertAdaptersupersonic] Initialize rewarded video ad successful");
        initCallback.onInitSuccess(getAdvertCode());
    }

    @Override
    public void showRewardedVideo(Activity activity, AdvertShowCallback showCallback) {
        // The callback is stored before the ready check. When no video is available, nothing is
        // shown and the callback receives error 3.
        setRewardedVideoShowCallback(showCallback);
        Logger.log("[AdvertAdaptersupersonic] Showing rewarded video ad...");
        // Example: with no video available, the SDK show is never called and the callback gets
        // error 3 at once. With one available, later results arrive through the listener as events
        // 4, 2, 5 and 0, or as error 4.
        if (isRewardedVideoLoaded(activity))
            IronSource.showRewardedVideo();
        else if (showCallback != null)
            showCallback.onError(3, "The AD has not been cached successfully, try again later.", getAdvertCode());
    }

    @Override
    public void loadRewardedVideo(Activity activity, AdvertLoadCallback loadCallback) {
        // This stores the callback and reapplies privacy. A successful load arrives through
        // onRewardedVideoAvailabilityChanged(true), or at once when a video is already available.
        setRewardedVideoLoadCallback(loadCallback);
        // No load request is made here. Privacy is reapplied and the SDK is only asked whether a
        // video is already available.
        applyPrivacySettings();
        if (loadCallback != null && isRewardedVideoLoaded(activity)) loadCallback.onAdvertLoaded(getAdvertCode());
    }

    @Override
    public boolean isRewardedVideoLoaded(Activity activity) {
        // Availability comes straight from the SDK, and the activity argument is not used.
        return IronSource.isRewardedVideoAvailable();
    }

    @Override
    public void initInterstitial(Activity activity, AdvertInitCallback initCallback) {
        if (initCallback == null) return;
        // As with rewarded video, setting the listener is all the setup there is, and success is
        // reported at once.
        IronSource.setInterstitialListener(interstitialListener);
        setInterstitialInitialized(true);
        Logger.log("[AdvertAdaptersupersonic] Initialize interstitial ad successful");
        initCallback.onInitSuccess(getAdvertCode());
    }

    @Override
    public void showInterstitial(final Activity activity, AdvertShowCallback showCallback) {
        // The callback is stored before the runnable is posted, and the runnable reads it back
        // through the getter. If showInterstitial is called again before the runnable runs, the
        // newer callback is the one that gets error 3.
        setInterstitialShowCallback(showCallback);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The ready check and the show both run on the UI thread, so the activity must not
                // be null.
                boolean ready = isInterstitialLoaded(activity);
                Logger.log("[AdvertAdaptersupersonic] Showing interstitial ad...");
                if (ready) IronSource.showInterstitial();
                else if (getInterstitialShowCallback() != null)
                    getInterstitialShowCallback().onError(3, "The AD has not been cached successfully, try again later.", getAdvertCode());
            }
        });
    }

    @Override
    public void loadInterstitial(Activity activity, AdvertLoadCallback loadCallback) {
        // The callback is stored first so that onInterstitialAdReady or onInterstitialAdLoadFailed
        // can report to it when the requested load finishes.
        setInterstitialLoadCallback(loadCallback);
        Logger.log("[AdvertAdaptersupersonic] Loading interstitial ad...");
        applyPrivacySettings();
        // A load is requested only when no interstitial is ready. If one is already ready, it is
        // reported as loaded at once.
        if (!isInterstitialLoaded(activity)) IronSource.loadInterstitial();
        else if (loadCallback != null) loadCallback.onAdvertLoaded(getAdvertCode());
    }

    @Override
    public boolean isInterstitialLoaded(Activity activity) {
        // Readiness comes straight from the SDK, and the activity argument is not used.
        return IronSource.isInterstitialReady();
    }

    @Override
    public void setPrivacy(PrivacySettings privacySettings, Activity context) {
        // The base class keeps the settings. They reach the SDK only at the next initSdk or load
        // call, through applyPrivacySettings.
        super.setPrivacy(privacySettings, context);
        Logger.log("[AdvertAdaptersupersonic] Set privacy, consent: " + privacySettings.hasUserConsent());
    }

    /**
     * Pushes consent and the do-not-sell flag from the stored settings to the SDK. With no stored
     * settings, nothing is sent to the SDK and only a log line is written.
     */
    private void applyPrivacySettings() {
        PrivacySettings privacySettings;
        if ((privacySettings = getPrivacySettings()) != null) {
            // GDPR
            IronSource.setConsent(privacySettings.hasUserConsent());
            // The log lines only echo the consent value that was just sent to the SDK.
            if (privacySettings.hasUserConsent()) {
                Logger.log("[AdvertAdaptersupersonic] (GDPR) The user has consented");
            } else {
                Logger.log("[AdvertAdaptersupersonic] (GDPR) The user has not consented");
            }

            // CCPA
            IronSource.setMetaData("do_not_sell", Boolean.toString(privacySettings.isDoNotSell()));
            // The do-not-sell flag has already been sent as the text true or false, produced by
            // Boolean.toString, under the metadata key do_not_sell.
            if (privacySettings.isDoNotSell()) {
                Logger.log("[AdvertAdaptersupersonic] (CCPA) The user has opted out of the sale of their personal information");
            } else {
                Logger.log("[AdvertAdaptersupersonic] (CCPA) The user has not opted out of the sale of their personal information");
            }
        } else {
            Logger.log("[AdvertAdaptersupersonic] Privacy Settings was not obtained");
        }
    }
}
