package com.drateno.advert.callback;

import com.drateno.advert.entity.AdErrorCode;

/**
 * What the game is told of a banner ad that Yodo1AdvertHelper shows.
 */
public interface BannerCallback {

    void onBannerShowFailed(AdErrorCode errorCode);

    void onBannerShow();

    void onBannerClicked();

    void onBannerClosed();
}
