/*
 * Shows the app's own InterstitialAdView. Each reload builds a new view for the activity and
 * attaches one shared listener. The view's load events set isLoaded and go to the latest
 * ReloadCallback. Its show, close and click events go to the latest VideoCallback, as 4, 0 and 2.
 * A show plays whichever view the last reload created.
 */
package com.drateno.advert.interstitial.channel;

import android.app.Activity;
import android.app.Application;

import com.drateno.advert.ReloadCallback;
import com.drateno.advert.VideoCallback;
import com.drateno.advert.interstitial.AdvertAdapter;
import com.drateno.advert.interstitial.InterstitialAdView;
import com.drateno.advert.interstitial.InterstitialAdView.AdViewListener;
import com.drateno.core.log.Logger;

/**
 * Interstitial adapter for Drateno's own ads.
 */
public class AdvertAdapteryodo1 extends AdvertAdapter {

    /**
     * Null until the first reload, then replaced by a new view on every reload.
     */
    private InterstitialAdView adView;


    /**
     * Set on each show and read by the listener for show, close and click events.
     */
    private VideoCallback adCallback;
    private ReloadCallback reloadCallback;
    /**
     * Set when the view of the last reload has loaded; a reload or a failed load clears it.
     */
    private boolean isLoaded = false;


    public void onCreateApplication(Application application) {

    }

    public void onCreate(Activity activity) {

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
    public void showIntersititalAdvert(Activity activity, VideoCallback callback) {
        adCallback = callback;
        Logger.info("Advert , Drateno  showIntersititalAdvert");
        // Only checks that a reload has created a view; isLoaded is not consulted here.
        if (adView != null) {
            adView.show(activity);
        } else {
            adCallback.onResult(2, "未成功预加载", getAdvertCode());
        }
    }

    @Override
    public void reloadInterstitialAdvert(Activity activity, ReloadCallback reloadCallback) {
        this.reloadCallback = reloadCallback;
        Logger.info("Advert , Drateno  reloadInterstitialAdvert");
        // Cleared before the new view is built, so interstitialAdvertIsLoaded returns false until
        // the new view reports a successful load.
        isLoaded = false;
        adView = new InterstitialAdView(activity);
        adView.setAdViewListener(adsCallBack);
    }

    @Override
    public boolean interstitialAdvertIsLoaded(Activity activity) {
        // True only once the view of the last reload has loaded.
        return isLoaded;
    }

    @Override
    public String getAdvertCode() {
        return "Drateno";
    }


    private AdViewListener adsCallBack = new AdViewListener() {

        @Override
        public void setOnAdLoadSuccessListener() {
            // Set before the callback runs, so code inside onLoaded already sees the adapter as
            // loaded.
            isLoaded = true;
            if (reloadCallback != null) {
                reloadCallback.onLoaded(getAdvertCode());
            }
        }

        @Override
        public void setOnAdLoadFailedListener() {
            // A failed load also clears the flag and is reported as code 6 with a fixed message.
            isLoaded = false;
            if (reloadCallback != null) {
                reloadCallback.onFailed(6, 0, "error: null", getAdvertCode());
            }
        }

        @Override
        public void setOnAdShowSuccessListener() {
            if (adCallback != null) {
                // A successful show reports 4, and closing it reports 0 below.
                adCallback.onResult(4, getAdvertCode());
            }
        }

        @Override
        public void setOnAdCloseListener() {
            if (adCallback != null) {
                adCallback.onResult(0, getAdvertCode());
            }
        }

        @Override
        public void setOnAdClickListener() {
            // A click reports 2, the click event.
            if (adCallback != null) {
                adCallback.onResult(2, getAdvertCode());
            }
        }
    };

}
