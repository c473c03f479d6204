/*
 * Callbacks telling whether a reward video ad's award succeeded or failed, with a code.
 */
package com.melsatix.ad.sdk;

/**
 * 激励视频广告监听
 */
public interface IKsyunRewardVideoAdListener {

    void onAdAwardSuccess(String adSlotId);

    void onAdAwardFailed(String adSlotId, int errCode, String errMessage);
}
