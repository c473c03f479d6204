package com.drateno.advert.callback;

import com.drateno.advert.entity.AdErrorCode;

/**
 * What the game is told of a video ad that Yodo1AdvertHelper shows.
 */
public interface VideoCallback {

    void onVideoShowFailed(AdErrorCode errorCode);

    void onVideoShow();

    void onVideoClicked();

    /**
     * @param isFinished whether the video played to its end, which earns the reward
     */
    void onVideoClosed(boolean isFinished);
}
