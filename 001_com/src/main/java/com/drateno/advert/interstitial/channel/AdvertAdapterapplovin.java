/*
 * Serves AppLovin interstitials by holding at most one preloaded ad. reloadInterstitialAdvert asks
 * the ad service for the next interstitial, with this object as load listener. adReceived stores
 * the ad in currentAd, and showIntersititalAdvert renders it in a new dialog and clears the field.
 * The same object is the dialog's display, click and video listener, and it forwards display,
 * click and hide to the VideoCallback from the last show. The lifecycle hooks do nothing; onCreate
 * and validateAdsAdapter only delegate to ApplovinAdvertHelper.
 */
package com.drateno.advert.interstitial.channel;

import android.app.Activity;
import android.app.Application;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.drateno.advert.VideoCallback;
import com.drateno.advert.ReloadCallback;
import com.drateno.advert.interstitial.AdvertAdapter;
import com.drateno.advert.sdk.applovin.ApplovinAdvertHelper;

public class AdvertAdapterapplovin extends AdvertAdapter implements AppLovinAdClickListener, AppLovinAdDisplayListener, AppLovinAdLoadListener, AppLovinAdVideoPlaybackListener {

    private VideoCallback intersititalCallback;
    /**
     * Callback from the last reloadInterstitialAdvert; both receive and failure results go to it.
     */
    private ReloadCallback callback;
    /**
     * Set by adReceived and cleared right after showing, so each received ad is rendered at most
     * once.
     */
    private AppLovinAd currentAd;

    @Override
    public void onCreateApplication(Application application) {

    }

    @Override
    public void onCreate(Activity activity) {
        ApplovinAdvertHelper.getInstance().initSdk(activity);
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
    public void validateAdsAdapter(Activity activity) {
        ApplovinAdvertHelper.getInstance().validateSdk(activity);
    }

    @Override
    public void reloadInterstitialAdvert(Activity activity, final ReloadCallback callback) {
        this.callback = callback;
        // The result arrives later, through adReceived or failedToReceiveAd on this object.
        AppLovinSdk.getInstance(activity.getApplicationContext()).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, this);
    }

    @Override
    public boolean interstitialAdvertIsLoaded(Activity activity) {
        // True from the time an ad is received until it is shown, which clears currentAd.
        if (currentAd == null)
            return false;
        else
            return true;
    }

    @Override
    public void showIntersititalAdvert(Activity activity, VideoCallback callback) {
        intersititalCallback = callback;
        if (currentAd != null) {
            AppLovinSdk mainSdk = AppLovinSdk.getInstance(activity);
            // A new dialog is created for every show, and this object is attached as its display,
            // click and playback listener.
            AppLovinInterstitialAdDialog alidad = AppLovinInterstitialAd.create(mainSdk, activity);
            alidad.setAdDisplayListener(this);
            alidad.setAdClickListener(this);
            alidad.setAdVideoPlaybackListener(this);
            alidad.showAndRender(currentAd);
            // Cleared straight after the call, so a later show fails until another ad is received.
            currentAd = null;
        } else {
            callback.onAdvertFailed(2, "未成功预加载", getAdvertCode());
        }
    }

    @Override
    public String getAdvertCode() {
        return "Applovin";
    }

    @Override
    public void adClicked(AppLovinAd appLovinAd) {
        if (intersititalCallback != null) {
            intersititalCallback.onAdvertEvent(2, getAdvertCode());
        }
    }

    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {
        if (intersititalCallback != null) {
            intersititalCallback.onAdvertEvent(4, getAdvertCode());
        }
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {
        if (intersititalCallback != null) {
            intersititalCallback.onAdvertEvent(0, getAdvertCode());
        }
    }

    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        // Overwrites any earlier ad that has not been shown yet.
        currentAd = appLovinAd;
        if (callback != null) {
            callback.onReloadSuccess(getAdvertCode());
        }
    }

    @Override
    public void failedToReceiveAd(int i) {
        if (callback != null) {
            // The SDK error code i is passed both as the second argument and inside the message.
            callback.onReloadFailed(6, i, "error: " + i, getAdvertCode());
        }
    }

    @Override
    public void videoPlaybackBegan(AppLovinAd appLovinAd) {

    }

    @Override
    public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean b) {

    }
}
