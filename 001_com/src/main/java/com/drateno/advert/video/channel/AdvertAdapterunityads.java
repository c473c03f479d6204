/*
 * Adapts Unity Monetization rewarded placements to AdvertAdapter. onCreate reads the placement id
 * from AdConfig and starts the SDK through AdInitializer; before that the id is null, so showing,
 * reloading and the loaded check all report nothing available. Reloading does not request content
 * itself but registers unityAdsListener, whose content-ready event for this placement reports load
 * success and whose service errors report failure 6. Showing fetches the placement content and
 * plays it when its type is SHOW_AD. Playback start maps to code 4, and a finish maps to code 5
 * for a completed rewarded view, followed by code 0.
 */
package com.drateno.advert.video.channel;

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
import com.drateno.advert.VideoCallback;
import com.drateno.advert.ReloadCallback;
import com.drateno.advert.config.AdConfig;
import com.drateno.advert.sdk.unityads.AdInitializer;
import com.drateno.advert.video.AdvertAdapter;
import com.drateno.core.util.Logger;

public class AdvertAdapterunityads extends AdvertAdapter {

    private ReloadCallback reloadCallback;

    /**
     * Filled in onCreate, and every other method treats a null or empty value as not ready.
     */
    private String rewardedPlacementId;

    @Override
    public void showVideoAdvert(Activity activity, final VideoCallback callback) {
        Logger.info("Advert , Unityads  showVideoAdvert");
        //  判断是否是可用广告
        if (TextUtils.isEmpty(rewardedPlacementId) || !UnityMonetization.isReady(rewardedPlacementId)) {
            //没成功预加载
            callback.onEvent(2, "未成功预加载", getAdvertCode());
            return;
        }
        // The content is looked up from the SDK at show time, because the instance passed to
        // onPlacementContentReady is not stored.
        PlacementContent placementContent = UnityMonetization.getPlacementContent(rewardedPlacementId);
        // Only SHOW_AD content is cast and shown; for any other type the method returns without
        // calling the callback.
        if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
            ShowAdPlacementContent showAdPlacementContent = (ShowAdPlacementContent) placementContent;
            showAdPlacementContent.show(activity, new IShowAdListener() {
                @Override
                public void onAdStarted(String placementId) {
                    Logger.info("Advert , Unityads  Video onAdStarted! " + placementId);
                    callback.onEvent(4, getAdvertCode());
                }

                @Override
                public void onAdFinished(String placementId, UnityAds.FinishState finishState) {
                    Logger.info("Advert , Unityads  Video onAdFinished! " + placementId + "  FinishState : " + finishState);
                    // Code 5 needs both the rewarded id and a COMPLETED state; a SKIPPED finish,
                    // for example, sends only the code 0 below.
                    if (placementId.equals(rewardedPlacementId) && (finishState == UnityAds.FinishState.COMPLETED)) {//是激励视频
                        callback.onEvent(5, getAdvertCode());
                    }
                    // Sent on every finish, after any code 5.
                    callback.onEvent(0, getAdvertCode());
                }
            });
        }
    }


    @Override
    public void reloadVideoAdvert(Activity activity, ReloadCallback callback) {
        this.reloadCallback = callback;
        if (TextUtils.isEmpty(rewardedPlacementId)) {
            Logger.error("Unityads  rewardedPlacementId  is null");
            callback.onLoadFailure(5, 0, " 错误信息：ID NULL", getAdvertCode());
            return;
        }
        // Load success or failure arrives later through unityAdsListener. That listener reads
        // reloadCallback only when the event fires, so a later reload redirects results to the
        // newer caller.
        UnityMonetization.setListener(unityAdsListener);
    }


    @Override
    public boolean videoAdvertIsLoaded(Activity activity) {
        // Readiness is asked of the SDK on each call rather than cached, so it follows the SDK's
        // current state for the rewarded id.
        if (TextUtils.isEmpty(rewardedPlacementId) || !UnityMonetization.isReady(rewardedPlacementId)) {
            return false;
        }
        return true;
    }

    @Override
    public String getAdvertCode() {
        return "Unityads";
    }

    @Override
    public void onCreateApplication(Application application) {

    }

    @Override
    public void validateAdsAdapter(Activity activity) {

    }

    @Override
    public void onCreate(Activity activity) {
        // The id is read from the video-ad platform config under this adapter's code and the key
        // ad_unityads_rewarded_id, before AdInitializer starts the SDK.
        rewardedPlacementId = AdConfig.get(AdConfig.AdConfigKey.Platform_VideoAd, getAdvertCode(), "ad_unityads_rewarded_id");
        AdInitializer.getInstance().init(activity);
        Logger.error("Unityads  rewardedPlacementId ： " + rewardedPlacementId);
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

    private IUnityMonetizationListener unityAdsListener = new IUnityMonetizationListener() {
        @Override
        public void onPlacementContentReady(String placementId, PlacementContent placementContent) {
            Logger.info("Advert , Unityads  Video onPlacementContentReady: " + placementId);
            // Success is reported only when the rewarded placement becomes ready.
            if (reloadCallback != null && placementId.equals(rewardedPlacementId)) {
                reloadCallback.onLoadSuccess(getAdvertCode());
            }
        }

        @Override
        public void onPlacementContentStateChange(String placementId, PlacementContent placementContent, UnityMonetization.PlacementContentState placementContentState, UnityMonetization.PlacementContentState placementContentState1) {
            // State changes are only logged, since readiness is taken from onPlacementContentReady
            // and UnityMonetization.isReady instead.
            Logger.info("Advert , Unityads  Video onPlacementContentStateChange: " + placementId);
        }

        @Override
        public void onUnityServicesError(UnityServices.UnityServicesError unityServicesError, String message) {
            Logger.info("Advert , Unityads  Video onUnityServicesError: " + unityServicesError.name() + " 错误信息：" + message);
            if (reloadCallback != null) {
                reloadCallback.onLoadFailure(6, 0, "异常码： " + unityServicesError.name() + " 错误信息：" + message, getAdvertCode());
            }
        }
    };
}
