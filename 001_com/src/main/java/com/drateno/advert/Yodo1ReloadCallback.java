package com.drateno.advert;

/**
 * 重试回调接口
 */
public interface Yodo1ReloadCallback {
    /**
     * 重试成功回调
     */
    void onReloadSuccess(String platform);

    /**
     * 重试失败回调
     */
    void onReloadFailed(int type, int errorCode, String advertCode, String originErrorInfo);
}
