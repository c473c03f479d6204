package com.melsatix.ad.sdk;

import java.util.Map;

/**
 * 初始化结果监听
 */
public interface IKsyunAdInitResultListener {

    /**
     * @param initResult holds the app's ad slots as JSON under KsyunSdkConstants.KEY_INIT_RESULT_AD_SLOTS
     */
    void onSuccess(Map<String, String> initResult);

    void onFailure(int errCode, String errMessage);
}
