/*
 * Connects the AppLovin MAX rewarded ad to the AdvertAdapter contract through one MaxRewardedAd
 * and one shared listener. onCreate initializes the AppLovin helper, reads the ad unit id from
 * AdConfig and builds the ad; without an id, rewardedAd stays null and show or reload report
 * failure at once. reloadVideoAdvert and showVideoAdvert each store their callback before acting,
 * and listener events are forwarded to whichever callbacks were stored last. Hiding the ad or
 * failing to display it starts a new load, so an ad is usually ready for the next show.
 */
package com.drateno.advert.video.channel;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.drateno.advert.ReloadCallback;
import com.drateno.advert.VideoCallback;
import com.drateno.advert.config.AdConfig;
import com.drateno.advert.platform.applovin.ApplovinAdvertHelper;
import com.drateno.advert.video.AdvertAdapter;
import com.drateno.core.log.Logger;

public class AdvertAdapterapplovinmax extends AdvertAdapter {
    /**
     * Null until onCreate finds a non-empty ad unit id, and every later use checks it first.
     */
    private MaxRewardedAd rewardedAd;
    /**
     * Each of these two fields holds the callback from the latest show or reload call, so a new
     * call replaces the earlier receiver of listener events.
     */
    private VideoCallback videoCallback;
    private ReloadCallback reloadCallback;

    @Override
    public void onCreateApplication(Application application) {

    }

    @Override
    public void validateAdsAdapter(Activity activity) {
        ApplovinAdvertHelper.getInstance().validate(activity);
    }

    @Override
    public void onCreate(Activity activity) {

        // Runs before the id check, so the helper is initialized even when no rewarded ad is
        // built.
        ApplovinAdvertHelper.getInstance().init(activity);

        String videoID = AdConfig.getValue(AdConfig.AdConfigKey.Platform_VideoAd, "ApplovinMax", "ad_applovin_video_id");
        if (TextUtils.isEmpty(videoID)) {
            return;
        }

        rewardedAd = MaxRewardedAd.getInstance(videoID, activity);
        // The listener is attached before any load is requested, so the first load's result is not
        // lost.
        rewardedAd.setListener(adListener);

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
    public void showVideoAdvert(Activity activity, VideoCallback callback) {
        this.videoCallback = callback;
        // This uses the same test as videoAdvertIsLoaded, so a caller that checked that first will
        // not reach the result-2 branch.
        if (rewardedAd != null && rewardedAd.isReady()) {
            rewardedAd.showAd();
        }else {
            videoCallback.onResult(2, "未成功预加载", getAdvertCode());
        }
    }

    @Override
    public void reloadVideoAdvert(Activity activity, ReloadCallback callback) {
        this.reloadCallback = callback;
        if (rewardedAd != null) {
            // The outcome arrives later through onAdLoaded or onAdLoadFailed, and goes to the
            // callback stored just above.
            rewardedAd.loadAd();
        }else {
            // A missing id is reported synchronously with code 5 and error number 0. Load failures
            // use code 6.
            callback.onFailed(5, 0, "error : ID NULL", getAdvertCode());

        }
    }

    @Override
    public boolean videoAdvertIsLoaded(Activity activity) {
        return rewardedAd != null && rewardedAd.isReady();
    }

    @Override
    public String getAdvertCode() {
        return "ApplovinMax";
    }

    private MaxRewardedAdListener adListener =new MaxRewardedAdListener() {
        @Override
        public void onAdLoaded(MaxAd maxAd) {

            Logger.info("Applovin Video onAdLoaded");
            // If no reload call was ever made, loads started by onAdHidden or the retry still
            // finish, but nobody is notified.
            if (reloadCallback != null) {
                reloadCallback.onLoaded(getAdvertCode());
            }


        }

        //错误回调
        @Override
        public void onAdLoadFailed(String s, int error) {

            Logger.info("Applovin Video  onAdLoadFailed, : " + error + "   " + s);
            if (reloadCallback != null) {

                reloadCallback.onFailed(6, error, s, getAdvertCode());

            }
            // A failed load requests another one after 30 seconds, with no count, so a load that
            // keeps failing does not flood requests; each failure reaches reloadCallback as code 6.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (rewardedAd != null) {
                        rewardedAd.loadAd();
                    }
                }
            }, 30000L);
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            Logger.info("Applovin Video onAdDisplayed :  " + maxAd.getAdUnitId());
        }

        //自动消失
        @Override
        public void onAdHidden(MaxAd maxAd) {

            Logger.info("Applovin Video onAdHidden :  " + maxAd.getAdUnitId());
            // For one shown ad, events reach videoCallback in the order started 4, completed 5,
            // hidden 0, with 2 added for any click.
            if (videoCallback != null) {
                videoCallback.onResult(0, getAdvertCode());
            }
            // Reloading right after close prepares the next ad without waiting for a reload call.
            if (rewardedAd != null) {
                rewardedAd.loadAd();
            }
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {

            Logger.info("Applovin Video onAdClicked :  " + maxAd.getAdUnitId());
            if (videoCallback != null) {
                // A click reports 2, the same number as the not-preloaded case in showVideoAdvert
                // but without a message.
                videoCallback.onResult(2, getAdvertCode());
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, int error) {
            Logger.warn("Advert, Applovin Video onAdDisplayFailed, : " + error + "   " + maxAd.getAdUnitId());
            // A display failure is reported through reloadCallback and, as error 4, through
            // videoCallback, and is followed by a fresh load.
            if (reloadCallback != null) {

                reloadCallback.onFailed(6, error, "error :  " + maxAd.getAdUnitId(), getAdvertCode());

            }
            if (videoCallback != null) {
                videoCallback.onResult(4, "error :  " + maxAd.getAdUnitId(), getAdvertCode());
            }
            if (rewardedAd != null) {
                rewardedAd.loadAd();
            }
        }

        @Override
        public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
            return;
        }

        @Override
        public void onRewardedVideoStarted(MaxAd maxAd) {

            Logger.info("Applovin Video onRewardedVideoStarted :  " + maxAd.getAdUnitId());
            if (videoCallback != null) {
                videoCallback.onResult(4, getAdvertCode());
            }
        }

        @Override
        public void onRewardedVideoCompleted(MaxAd maxAd) {

            Logger.info("Applovin Video onRewardedVideoCompleted :  " + maxAd.getAdUnitId());
            if (videoCallback != null) {
                videoCallback.onResult(5, getAdvertCode());
            }
        }
    };
}
