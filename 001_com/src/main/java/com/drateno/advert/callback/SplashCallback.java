package com.drateno.advert.callback;

import com.drateno.advert.entity.AdErrorCode;

/**
 * What the game is told of a splash ad that Yodo1AdvertHelper shows.
 */
public interface SplashCallback {

    void onSplashShowFailed(AdErrorCode errorCode);

    void onSplashShow();

    void onSplashClicked();

    void onSplashClosed();
}
