/*
 * Collects SDK settings in a map keyed by strings that is handed to the plugin's init. Each typed
 * setter stores a boxed value under one of the KEY_ constants, and setSingleConfig and
 * getSingleConfig write and read any key. The *_ENV ints are the values meant for KEY_SDK_ENV.
 */
package com.melsatix.ad.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * KsyunAdSdk 配置
 */

public class KsyunAdSdkConfig {
    
    /**
     * 激励视频广告设置关闭按钮是否显示
     */
    public static final String KEY_SHOW_CLOSE_BTN_OF_REWARD_VIDEO = "KeyIsShowClose"; //boolean

    /**
     * 激励视频广告关闭按钮出现的时间
     */
    public static final String KEY_CLOSE_BTN_COMING_TIME_OF_REWARD_VIDEO = "KeyCloseComingTime"; //Int

    /**
     * SDK运行环境配置，可调用 {@link KsyunAdSdkConfig#setSdkEnvironment(int)} 设置
     */
    public static final String KEY_SDK_ENV = "KeySdkEnv"; // Int

    /**
     * 是否启动广告SDK自动获取权限功能
     */
    public static final String KEY_ENABLE_SDK_REQUEST_PERMISSION = "KeyEnableSdkRequestPermission"; //boolean

    /**
     * 开发环境
     */
    public static final int DEV_ENV = 0x00;

    /**
     * 测试环境
     */
    public static final int TEST_ENV = 0x01;

    /**
     * 线上环境
     */
    public static final int RELEASE_ENV = 0x02;

    /**
     * 广告沙盒测试环境
     */
    public static final int SANDBOX_ENV = 0x03;

    /**
     * 预发布环境
     */
    public static final int PRELEASE_ENV = 0x04;

    /**
     * The map is public and is read by key. A later put for the same key replaces the earlier
     * value, whether it came from a typed setter or from setSingleConfig.
     */
    public Map<String, Object> mSdkConfigMap = new HashMap<>();


    public void setSingleConfig(String key, Object obj) {
        mSdkConfigMap.put(key, obj);
    }

    public void setShowCloseBtnOfRewardVideo(boolean isShow) {
        mSdkConfigMap.put(KEY_SHOW_CLOSE_BTN_OF_REWARD_VIDEO, isShow);
    }

    public void setCloseBtnComingTimeOfRewardVideo(int mills) {
        mSdkConfigMap.put(KEY_CLOSE_BTN_COMING_TIME_OF_REWARD_VIDEO, mills);
    }

    public void setSdkEnvironment(int env) {
        mSdkConfigMap.put(KEY_SDK_ENV, env);
    }

    public void setEnabeSdkRequestPermission(boolean enabe) {
        mSdkConfigMap.put(KEY_ENABLE_SDK_REQUEST_PERMISSION, enabe);
    }

    /**
     * Returns null for a key that was never set; otherwise the boxed value stored under it, such
     * as an Integer for KEY_SDK_ENV.
     */
    public Object getSingleConfig(String key) {
        return mSdkConfigMap.get(key);
    }
}
