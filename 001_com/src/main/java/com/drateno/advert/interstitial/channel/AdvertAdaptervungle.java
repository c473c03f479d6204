/*
 * Shows Vungle interstitials for the app and placement ids held in the static VungleConfig.
 * onCreate and validateAdsAdapter pass the activity to VungleLifecycle. A reload checks the
 * placement id and the SDK state before calling loadAd, and the load result goes to the latest
 * ReloadCallback. A show checks both ids and canPlayAd before playing. Play events are filtered by
 * placement and sent to the latest VideoCallback. Both callbacks are fields read by the shared SDK
 * callback objects, so each call replaces where later events go.
 */
package com.drateno.advert.interstitial.channel;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.drateno.advert.ReloadCallback;
import com.drateno.advert.VideoCallback;
import com.drateno.advert.sdk.vungle.VungleConfig;
import com.drateno.advert.sdk.vungle.VungleLifecycle;
import com.drateno.advert.interstitial.AdvertAdapter;
import com.drateno.core.log.Logger;

/**
 * Interstitial adapter for Vungle.
 */
public class AdvertAdaptervungle extends AdvertAdapter {
    /**
     * Set on every show, even when that show then fails its checks; the play callback reads it.
     */
    private VideoCallback intersititalCallback;
    /**
     * Callback of the last reload, read by vungleLoadAdCallback.
     */
    private ReloadCallback callback;


    public void onCreateApplication(Application application) {

    }

    public void onCreate(Activity activity) {
        VungleLifecycle.getInstance().init(activity);
    }


    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    @Override
    public void validateAdsAdapter(Activity activity) {
        VungleLifecycle.getInstance().validate(activity);
    }

    @Override
    public void showIntersititalAdvert(Activity activity, VideoCallback callback) {
        Logger.info("Vungle, showVideoAdvert");
        intersititalCallback = callback;
        // Each missing-id failure reports 2 straight to the given callback and returns before any
        // SDK call.
        if (TextUtils.isEmpty(VungleConfig.appId)) {
            Logger.warn("Vungle  appid  is null");
            callback.onResult(2, "Vungle  appid  is null", getAdvertCode());
            return;
        }
        if (TextUtils.isEmpty(VungleConfig.placementId)) {
            Logger.warn("Vungle intertitial placementid is null");
            callback.onResult(2, "Vungle  intertitial placementid  is null", getAdvertCode());
            return;
        }

        // canPlayAd is true only when an ad for this placement is ready; otherwise the result is
        // 2, the same code used for missing ids.
        if (Vungle.canPlayAd(VungleConfig.placementId)) {
            // No AdConfig is passed (null), and play events go to vunglePlayAdCallback.
            Vungle.playAd(VungleConfig.placementId, null, vunglePlayAdCallback);
        } else {
            callback.onResult(2, "未成功预加载", getAdvertCode());
        }
    }

    @Override
    public void reloadInterstitialAdvert(Activity activity, ReloadCallback callback) {
        this.callback = callback;
        // A missing placement id fails with code 5 before the SDK state is checked.
        if (TextUtils.isEmpty(VungleConfig.placementId)) {
            callback.onFailed(5, 0, "APPID 为空", getAdvertCode());
            Logger.warn("Vungle,  reloadInterstitialAdvert Interstitial PlacementId  is null");
            return;

        }
        Logger.info("Vungle, reloadInterstitialAdvert");

        // When the SDK is not initialised nothing is loaded and the caller gets failure 6.
        if (!Vungle.isInitialized()) {
            callback.onFailed(6, 0, "Vungle is not initialized", getAdvertCode());
            return;
        }
        // The result arrives later through vungleLoadAdCallback, as onLoaded or as a failure with
        // code 6.
        Vungle.loadAd(VungleConfig.placementId, vungleLoadAdCallback);
    }

    @Override
    public boolean interstitialAdvertIsLoaded(Activity activity) {
        // Unlike show, there is no id check here; the answer comes from canPlayAd alone.
        return Vungle.canPlayAd(VungleConfig.placementId);
    }

    @Override
    public String getAdvertCode() {
        return "Vungle";
    }

    private final LoadAdCallback vungleLoadAdCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String placementId) {
            if (callback != null) {
                callback.onLoaded(getAdvertCode());
            }
        }

        @Override
        public void onError(String placementId, Throwable throwable) {
            if (callback != null) {
                // The message embeds throwable.getCause(), so it reads "null" when the throwable
                // has no cause.
                callback.onFailed(6, 0, "异常码广告位： " + placementId + " 错误信息：" + throwable.getCause(), getAdvertCode());
            }
            Logger.info("Vungle,  onError : " + placementId + "   Throwable : " + throwable.getCause());
        }
    };

    private final PlayAdCallback vunglePlayAdCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String placementId) {
            // Events for other placements are ignored.
            if (placementId.equals(VungleConfig.placementId)) {
                if (intersititalCallback != null) {
                    intersititalCallback.onResult(4, "Vungle");
                }
            }
        }

        @Override
        public void onAdEnd(String placementId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            if (placementId.equals(VungleConfig.placementId)) {
                if (intersititalCallback != null) {
                    // A view whose call to action was clicked produces two results, 2 and then 0;
                    // a view without a click produces only 0.
                    if (wasCallToActionClicked) {
                        intersititalCallback.onResult(2, "Vungle");
                    }
                    intersititalCallback.onResult(0, "Vungle");

                }
            }
        }

        @Override
        public void onError(String placementId, Throwable throwable) {
            Logger.info("Vungle,  onError : " + placementId + "   Throwable : " + throwable.getCause());
            // Play errors for this placement are sent with code 4 and a message built from the
            // throwable's cause.
            if (placementId.equals(VungleConfig.placementId) && intersititalCallback != null) {
                intersititalCallback.onResult(4, "错误信息：" + throwable.getCause(), getAdvertCode());
            }
        }
    };
}
