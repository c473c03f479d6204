/*
 * Callbacks for preloading: ad info fetched or failed, then each slot loaded.
 */
package com.melsatix.ad.sdk;

/**
 * 预加载广告监听
 */
public interface IKsyunAdPreloadListener {

    void onAdInfoSuccess();

    void onAdInfoFailed(int errCode, String errMessage);

    void onAdLoaded(String adSlotId);
}
