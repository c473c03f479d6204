/*
 * Base class that each ad network adapter extends: only getAdvertCode is abstract, and every
 * video, interstitial, banner, native and splash method does nothing by default. Load checks
 * return false and the SDK version is null by default, so a caller treats an adapter that
 * overrides nothing as never ready. The five AdLifecycle methods get no bodies here, so each
 * concrete subclass must supply them.
 */
package com.drateno.advert;

import android.app.Activity;

import com.drateno.sdk.kit.Yodo1Privacy;

public abstract class AdapterAdvertBase implements AdLifecycle {

    /**
     * 广告平台唯一标识
     */
    public abstract String getAdvertCode();

    /**
     * SDK版本
     */
    public String getSDKVesion() {
        // Null means no version is reported unless a subclass overrides this.
        return null;
    }

    /**
     * 校验Adapter是否打包成功，并在启动游戏验证，而不是等到广告Onlay后再简单验证
     * 验证适配器，查看是否在游戏启动阶段就有不兼容或其他异常情问题
     */
    public void validateAdsAdapter(Activity context) {

    }

    /**
     * 设置隐私目标设置
     */
    public void setPrivacy(Yodo1Privacy privacy, Activity context) {
    }

    /**
     * 初始化视频广告
     */
    public void initVideoAd(Activity context) {
    }

    /**
     * 显示视频广告
     */
    public void showVideoAdvert(Activity activity, Yodo1AdCallback callback) {
    }

    /**
     * 重新 load 视频广告
     */
    public void reloadVideoAdvert(Activity activity, Yodo1ReloadCallback callback) {
    }

    /**
     * 判断视频广告是否已经 load
     */
    public boolean videoAdvertIsLoaded(Activity activity) {
        // False by default, so an adapter without video support is never treated as loaded.
        return false;
    }

    /**
     * 插屏广告初始化
     */
    public void initInterstitialAd(Activity context) {
    }

    /**
     * 显示插屏视频广告
     */
    public void showIntersititalAdvert(Activity activity, Yodo1AdCallback callback) {
    }

    /**
     * 重新 load 插屏广告
     */
    public void reloadInterstitialAdvert(Activity activity, Yodo1ReloadCallback callback) {
    }

    /**
     * 判断插屏广告是否已经 load
     */
    public boolean interstitialAdvertIsLoaded(Activity activity) {
        return false;
    }

    /**
     * 初始化Banner
     */
    public void initBannerAd(Activity context) {
    }

    /**
     * 显示banner
     */
    public void showBanner(Activity activity, Yodo1AdCallback callback) {
    }

    /**
     * 移除banner
     */
    public void removeBanner(Activity activity) {

    }

    /**
     * 隐藏banner。最多一个banner，无需传 size
     */
    public void hideBanner(Activity activity) {
    }

    /**
     * 设置Banner的位置
     */
    public void setBannerAlign(Activity activity, int align) {
    }

    /**
     * 是否加载成功Banner
     */
    public boolean hasLoadBanner() {
        // Unlike the other load checks this takes no Activity; it returns false unless overridden.
        return false;
    }

    /**
     * 初始化原生广告
     */
    public void initNativeAd(Activity activity) {
    }

    /**
     * Position and size arrive as screen-pixel floats; the base ignores them along with the
     * callback, which is never invoked here.
     */
    public void showNativeAdvert(final Activity activity, float screenPixelX, float screenPixelY, float screenPixelWidth, float screenPixelHeight, Yodo1AdCallback callback) {
    }

    /**
     * 移除广告
     */
    public void removeNativeAdvert(Activity context) {

    }

    /**
     * 重新 load 原生广告
     */
    public void reloadNativeAdvert(Activity activity, Yodo1ReloadCallback callback) {
    }

    /**
     * 判断原生广告是否已经 load
     */
    public boolean nativeAdvertIsLoaded(Activity activity) {
        return false;
    }

    /**
     * 展示闪屏广告
     */
    public void showSplashAdvert(Activity context, Yodo1AdCallback callback) {
    }
}
