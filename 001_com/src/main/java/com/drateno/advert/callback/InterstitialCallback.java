package com.drateno.advert.callback;

import com.drateno.advert.entity.AdErrorCode;

/**
 * What the game is told of a interstitial ad that Yodo1AdvertHelper shows.
 */
public interface InterstitialCallback {

    void onInterstitialShowFailed(AdErrorCode errorCode);

    void onInterstitialShowSucceeded();

    void onInterstitialClicked();

    void onInterstitialClosed();
}
