package com.drateno.advert;

/**
 * 广告播放回调接口
 */
public interface Yodo1AdCallback {
    /**
     * 广告播放回调
     *
     * @param event      广告事件行为
     * @param advertCode 广告标识
     */
    void onEvent(int event, String advertCode);

    /**
     * 广告播放失败回调
     *
     * @param errorCode       错误码
     * @param advertCode      广告标识
     * @param originErrorInfo 错误信息
     */
    void onAdError(int errorCode, String advertCode, String originErrorInfo);
}
