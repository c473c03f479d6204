/*
 * Shows Unity Ads interstitials through the UnityMonetization API. onCreate reads the interstitial
 * placement id and app id from AdConfig and hands the activity to the shared AdInitializer. A
 * reload only registers the monetization listener, which reports readiness of that one placement
 * to the latest ReloadCallback. Show plays the placement's content when it is ready and sends
 * start and finish results to the given VideoCallback. onCreate must run first: until then the
 * placement id is null, so a reload fails with 5 and a show reports 2.
 */
package com.drateno.advert.interstitial.channel;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.UnityServices;
import com.unity3d.services.monetization.IUnityMonetizationListener;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;
import com.drateno.advert.ReloadCallback;
import com.drateno.advert.VideoCallback;
import com.drateno.advert.config.AdConfig;
import com.drateno.advert.sdk.unityads.AdInitializer;
import com.drateno.advert.interstitial.AdvertAdapter;
import com.drateno.core.log.Logger;

/**
 * Interstitial adapter for Unity Ads.
 */
public class AdvertAdapterunityads extends AdvertAdapter {
    /**
     * Callback of the most recent reload; the shared listener reads this field, so each reload
     * changes where later ready and error events are reported.
     */
    private ReloadCallback reloadCallback;
    /**
     * Assigned only in onCreate, so it stays null until then; every other method checks it with
     * TextUtils.isEmpty, which is true for both null and "".
     */
    private String interstitialPlacementId;

    public void onCreateApplication(Application application) {

    }

    public void onCreate(Activity activity) {
        interstitialPlacementId= AdConfig.getConfig(AdConfig.AdConfigKey.Platform_InterstitialAd, "Unityads", "ad_unityads_interstitial_id");
        // The app id is only logged in this method; the SDK is started through AdInitializer with
        // the activity.
        String unityGameID = AdConfig.getConfig(AdConfig.AdConfigKey.Platform_InterstitialAd, "Unityads", "ad_unityads_app_id");
        AdInitializer.getInstance().init(activity);
        Logger.error("Unityads  interstitialPlacementId ： " + interstitialPlacementId);
        Logger.error("Unityads  unityGameID ： " + unityGameID);

    }

    public void onResume(Activity activity) {

    }

    public void onPause(Activity activity) {

    }

    public void onDestroy(Activity activity) {

    }

    public void validateAdsAdapter(Activity activity) {
    }

    @Override
    public void showIntersititalAdvert(Activity activity, final VideoCallback callback) {
        Logger.info("Advert , Unityads  showIntersititalAdvert");

        // An empty id short-circuits before isReady is called, so both a missing id and a
        // placement that is not ready produce result 2.
        if (!TextUtils.isEmpty(interstitialPlacementId) && UnityMonetization.isReady(interstitialPlacementId)) {
            final PlacementContent placementContent = UnityMonetization.getPlacementContent(interstitialPlacementId);

            // Only content of type SHOW_AD is cast and shown; other content types leave the method
            // without calling the callback.
            if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
                ShowAdPlacementContent adPlacement = (ShowAdPlacementContent) placementContent;
                adPlacement.show(activity, new IShowAdListener() {
                    @Override
                    public void onAdStarted(String s) {
                        Logger.info("Advert , Unityads  interstitial onAdStarted! " + s);
                        // Start is reported as 4, and the finish below as 0, so a normal show
                        // produces 4 and then 0.
                        callback.onResult(4, getAdvertCode());
                    }

                    @Override
                    public void onAdFinished(String s, UnityAds.FinishState finishState) {
                        Logger.info("Advert , Unityads  interstitial onAdFinished! " + s + "  FinishState : " + finishState);
                        // Sends 0 for every FinishState; the state itself is only logged.
                        callback.onResult(0, getAdvertCode());
                    }
                });
            }

        } else {
            callback.onResult(2, "未成功预加载", getAdvertCode());
        }
    }

    @Override
    public void reloadInterstitialAdvert(Activity activity, ReloadCallback reloadCallback) {
        // Stored before the guard, so the failure with code 5 goes to this caller's callback as
        // well.
        this.reloadCallback = reloadCallback;

        if (TextUtils.isEmpty(interstitialPlacementId)) {
            Logger.error("Advert , Unityads  , placementInterstitial is null");
            this.reloadCallback.onFailed(5, 0, "", getAdvertCode());
            return;
        }
        // No load is requested here; the listener is registered, and a later
        // onPlacementContentReady for this placement reports the load.
        UnityMonetization.setListener(unityAdsListener);
    }

    @Override
    public boolean interstitialAdvertIsLoaded(Activity activity) {
        // Uses the same test as showIntersititalAdvert, so a true result here means a show passes
        // its readiness guard.
        if (!TextUtils.isEmpty(interstitialPlacementId) && UnityMonetization.isReady(interstitialPlacementId)) {
            return true;
        }
        return false;
    }

    @Override
    public String getAdvertCode() {
        return "Unityads";
    }

    /**
     * Shared SDK listener; only a ready event for interstitialPlacementId reports loaded.
     */
    private IUnityMonetizationListener unityAdsListener = new IUnityMonetizationListener() {
        @Override
        public void onPlacementContentReady(String placementId, PlacementContent placementContent) {
            Logger.info("Advert , Unityads  Video onPlacementContentReady: " + placementId);
            // Ready events for other placements are ignored, and the null check covers events that
            // arrive before any reload.
            if (reloadCallback != null && placementId.equals(interstitialPlacementId)) {
                reloadCallback.onLoaded(getAdvertCode());
            }
        }

        @Override
        public void onPlacementContentStateChange(String placementId, PlacementContent placementContent, UnityMonetization.PlacementContentState previousState, UnityMonetization.PlacementContentState newState) {
            // State changes are only logged and never reach the callback.
            Logger.info("Advert , Unityads  Video onPlacementContentStateChange: " + placementId);
        }

        @Override
        public void onUnityServicesError(UnityServices.UnityServicesError serviceError, String systemError) {
            Logger.info("Advert , Unityads  Video onUnityServicesError: " + serviceError.name() + " 错误信息：" + systemError);
            // Any services error fails the current reload with code 6, whichever placement it
            // concerns, and the message carries the error name and the system text.
            if (reloadCallback != null) {
                reloadCallback.onFailed(6, 0, "异常码： " + serviceError.name() + " 错误信息：" + systemError, getAdvertCode());
            }
        }

    };
}
