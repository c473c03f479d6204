package com.melsatix.ad.sdk;

import android.app.Activity;

/**
 * 广告SDK API接口</br>
 * 定义广告SDK的开放API,聚合SDK和各个平台SDK需要实现该接口</br>
 * 方法说明:</br>
 * 1、sdk初始化(init)</br>
 * 2、开屏广告(showAd)</br>
 * 3、监听广告动作(setAdListener)及移除监听(removeAdListener)</br>
 * 4、获取sdk版本号(getSdkVersion)
 */

public interface IKsyunAdApi {

    /**
     * SDK初始化
     * @param activity Activity
     * @param appId APPID
     * @param listener IKsyunAdInitResultListener
     */
    public void init(Activity activity, String appId, IKsyunAdInitResultListener listener);

    /**
     * SDK初始化
     * @param activity Activity
     * @param appId APPID
     * @param channelId 渠道ID
     * @param listener IKsyunAdInitResultListener
     */
    public void init(Activity activity, String appId, String channelId, IKsyunAdInitResultListener listener);

    /**
     * SDK初始化，设置配置文件
     * @param activity Activity
     * @param appId 分配的AppId
     * @param sdkConfig 设置配置文件
     * @param listener IKsyunAdInitResultListener
     */
    public void init(Activity activity, String appId, KsyunAdSdkConfig sdkConfig, IKsyunAdInitResultListener listener);

    /**
     * SDK初始化，设置配置文件
     * @param activity Activity
     * @param appId 分配的AppId
     * @param channelId 广告渠道Id
     * @param sdkConfig 设置配置文件
     * @param listener IKsyunAdInitResultListener
     */
    public void init(Activity activity, String appId, String channelId, KsyunAdSdkConfig sdkConfig, IKsyunAdInitResultListener listener);

    /**
     * 预加载指定广告位的广告
     * @param adSlotId 广告位ID
     * @param listener IKsyunAdPreloadListener
     */
    public void preloadAd(String adSlotId, IKsyunAdPreloadListener listener);

    //preload
    public void preloadAd(IKsyunAdPreloadListener listener);

    /**
     * Returns whether an ad is ready for the given slot. The rule for what counts as ready belongs
     * to the implementation.
     */
    public boolean hasAd(String adSlotId);

    /**
     * Like hasAd, but limited to ads the implementation holds locally for the slot.
     */
    public boolean hasLocalAd(String adSlotId);

    /**
     * 展示开屏广告
     * @param activity
     */
    public void showAd(Activity activity, String adSlotId);

    /**
     * 设置激励视频广告监听器
     * @param adListener 监听器接口
     */
    public void setRewardVideoAdListener(IKsyunRewardVideoAdListener adListener);

    /**
     * Sets the listener for splash ads. removeAdListener and removeAllListener undo it.
     */
    public void setAdListener(IKsyunAdListener adListener);

    /**
     * 移除监听器
     */
    //取消监听开屏广告
    public void removeAdListener();

    //取消监听激励视频广告
    public void removeRewardVideoAdListener();

    //取消监听所有广告
    public void removeAllListener();

    /**
     * 获取SDK版本
     * @return string
     */
    public String getSdkVersion();

    /**
     * Drops whatever ad data the implementation has cached.
     */
    public void clearCache();

    /**
     * Lifecycle hooks. Call them from the host Activity's onResume, onPause and onDestroy.
     */
    public void onResume(Activity activity);
    public void onPause(Activity activity);
    public void onDestroy(Activity activity);
}
