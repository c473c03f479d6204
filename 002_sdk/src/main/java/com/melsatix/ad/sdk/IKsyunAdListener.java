/*
 * Callbacks a shown ad reports to: success, failure with a code, and close.
 */
package com.melsatix.ad.sdk;

/**
 * 开屏广告监听
 */
public interface IKsyunAdListener {

    void onShowSuccess(String adSlotId);

    void onShowFailed(String adSlotId, int errCode, String errMessage);

    void onAdClose(String adSlotId);
}
