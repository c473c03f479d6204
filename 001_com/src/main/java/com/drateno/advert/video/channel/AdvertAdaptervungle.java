/*
 * Adapts the Vungle SDK to AdvertAdapter, using the app and placement ids held in VungleConfig.
 * Reloading starts loadAd only once Vungle is initialized and reports the outcome through
 * vungleLoadAdCallback. Showing checks both ids and canPlayAd before calling playAd, and
 * vunglePlayAdCallback turns the playback events into VideoCallback codes. Whether an ad is loaded
 * is read from the SDK each time rather than tracked here. The activity lifecycle goes through the
 * VungleLifecycle singleton, which is initialized in onCreate and resumed from validateAdsAdapter.
 */
package com.drateno.advert.video.channel;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.drateno.advert.VideoCallback;
import com.drateno.advert.ReloadCallback;
import com.drateno.advert.sdk.vungle.VungleConfig;
import com.drateno.advert.sdk.vungle.VungleLifecycle;
import com.drateno.advert.video.AdvertAdapter;
import com.drateno.core.util.Logger;

public class AdvertAdaptervungle extends AdvertAdapter {

    /**
     * Set on every show and read by the play callback, so playback events go to the most recent
     * show's caller.
     */
    private VideoCallback videoCallback;
    private ReloadCallback reloadCallback;

    @Override
    public void showVideoAdvert(Activity activity, VideoCallback callback) {
        Logger.info("Vungle, showVideoAdvert");
        this.videoCallback = callback;
        // Both ids must be non-empty and an ad must be playable. Each failing check sends code 2
        // with its own message and returns.
        if (TextUtils.isEmpty(VungleConfig.appId)) {
            Logger.debug("Vungle  appid  is null");
            callback.onEvent(2, "Vungle  appid  is null", getAdvertCode());
            return;
        }
        if (TextUtils.isEmpty(VungleConfig.placementId)) {
            Logger.debug("Vungle video placementid is null");
            callback.onEvent(2, "Vungle  video placementid  is null", getAdvertCode());
            return;
        }
        if (Vungle.canPlayAd(VungleConfig.placementId)) {//是否有无广告的可播放
            // Playback events come back through vunglePlayAdCallback, and the null second argument
            // passes no ad config.
            Vungle.playAd(VungleConfig.placementId, null, vunglePlayAdCallback);
        } else {
            callback.onEvent(2, "未成功预加载", getAdvertCode());
        }
    }

    @Override
    public void reloadVideoAdvert(Activity activity, ReloadCallback callback) {
        this.reloadCallback = callback;
        // An empty placement id fails at once with code 5, and no load is attempted.
        if (TextUtils.isEmpty(VungleConfig.placementId)) {
            callback.onLoadFailure(5, 0, "APPID 为空", getAdvertCode());
            Logger.debug("Vungle,  reloadVideoAdvert Video PlacementId  is null");
            return;
        }
        Logger.info("Vungle, reloadVideoAdvert");
        // If the SDK is not initialized yet, no load starts and the caller gets failure 6.
        if (Vungle.isInitialized()) {
            Vungle.loadAd(VungleConfig.placementId, vungleLoadAdCallback);
        } else {
            callback.onLoadFailure(6, 0, "Vungle is not initialized", getAdvertCode());
        }
    }


    @Override
    public boolean videoAdvertIsLoaded(Activity activity) {
        // Asks the SDK directly, so the answer follows loads and plays without any flag kept in
        // this class.
        return Vungle.canPlayAd(VungleConfig.placementId);
    }

    @Override
    public String getAdvertCode() {
        return "Vungle";
    }

    @Override
    public void validateAdsAdapter(Activity activity) {
        // Validation reuses the lifecycle helper's resume call.
        VungleLifecycle.getInstance().onResume(activity);
    }

    @Override
    public void onCreateApplication(Application application) {

    }


    @Override
    public void onCreate(Activity activity) {
        VungleLifecycle.getInstance().init(activity);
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

    //加载广告回调
    private final LoadAdCallback vungleLoadAdCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String id) {
            // Results reach whichever reload callback is stored when the SDK answers; if none is
            // stored, they are dropped.
            if (reloadCallback != null) {
                reloadCallback.onLoadSuccess(getAdvertCode());
            }
        }

        @Override
        public void onError(String id, Throwable cause) {
            if (reloadCallback != null) {
                // The failure message carries the placement id and the throwable's cause, which
                // can be null.
                reloadCallback.onLoadFailure(6, 0, "异常码广告位ID： " + id + " 错误信息：" + cause.getCause(), getAdvertCode());
            }
            Logger.info("Vungle,  onError : " + id + "   Throwable : " + cause.getCause());
        }
    };
    //播放广告的   回调
    private final PlayAdCallback vunglePlayAdCallback = new PlayAdCallback() {

        @Override
        public void onAdStart(String id) {
            // Events for any other placement id are ignored.
            if (id.equals(VungleConfig.placementId)) {
                if (videoCallback != null) {
                    videoCallback.onEvent(4, "Vungle");
                }
            }
        }


        @Override
        public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
            // Codes go out in a fixed order: 2 if the call to action was clicked, 5 if the ad
            // completed, then 0 on every end. A completed view without a click therefore gives 5
            // and then 0.
            if (id.equals(VungleConfig.placementId)) {
                if (videoCallback != null) {
                    // Click event 2 is sent only when the call to action was clicked.
                    if (isCTAClicked) {
                        videoCallback.onEvent(2, "Vungle");
                    }
                    if (completed) {
                        Logger.info("Vungle,  onAdEnd  关闭");
                        videoCallback.onEvent(5, "Vungle");

                    }
                    videoCallback.onEvent(0, "Vungle");
                }
            }
        }

        @Override
        public void onError(String id, Throwable cause) {
            // Playback errors of the configured placement reach the video callback as error 4.
            Logger.info("Vungle,  onError : " + id + "   Throwable : " + cause.getCause());
            if (id.equals(VungleConfig.placementId) && videoCallback != null) {
                videoCallback.onEvent(4, "错误信息：" + cause.getCause(), getAdvertCode());
            }
        }
    };


}
