package com.drateno.advert.callback;

import com.drateno.advert.entity.AdErrorCode;

/**
 * What the game is told of a native ad that Yodo1AdvertHelper shows.
 */
public interface NativeCallback {

    void onNativeShowFailed(AdErrorCode errorCode);

    void onNativeShow();

    void onNativeClicked();

    void onNativeClosed();
}
