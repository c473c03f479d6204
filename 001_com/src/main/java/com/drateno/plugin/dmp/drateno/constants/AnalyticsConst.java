/*
 * Defines the string names of ad-lifecycle analytics events for interstitial, video, banner and
 * native ads, plus the report field names and their outcome values. Each ad group has an overall
 * step event and per-channel events with matching per-channel result events. The groups do not all
 * have the same steps. Every constant is a static final String literal, so Java inlines the value
 * into any class that uses it, and changing a value means recompiling those callers.
 */
package com.drateno.plugin.dmp.drateno.constants;

public class AnalyticsConst {

    //插屏广告行为


    public static final String InterstitialAdInit = "InterstitialAdInit"; //插屏初始化

    /**
     * Interstitial and video follow the same pattern: init, reload and show steps, each with a
     * per-channel event, and reload and show also have a per-channel result event.
     */
    public static final String InterstitialAdInitChannel = "InterstitialAdInitChannel"; //插屏初始化各个渠道

    public static final String InterstitialAdReload = "InterstitialAdReload"; // 插屏拉取逻辑

    public static final String InterstitialAdReloadChannel = "InterstitialAdReloadChannel"; //插屏拉取各个渠道

    public static final String InterstitialAdReloadResultChannel = "InterstitialAdReloadResultChannel"; //插屏拉取各个渠道结果

    public static final String InterstitialAdShow = "InterstitialAdShow"; //插屏显示逻辑

    public static final String InterstitialAdShowChannel = "InterstitialAdShowChannel";//插屏展示各个渠道
    public static final String InterstitialAdShowResultChannel = "InterstitialAdShowResultChannel";//插屏展示各个渠道结果




    //视频广告行为

    public static final String VideoAdInit = "VideoAdInit"; //视频初始化

    public static final String VideoAdInitChannel = "VideoAdInitChannel"; //视频初始化各个渠道

    public static final String VideoAdReload = "VideoAdReload"; // 视频拉取逻辑

    public static final String VideoAdReloadChannel = "VideoAdReloadChannel"; //视频拉取各个渠道

    public static final String VideoAdReloadResultChannel = "VideoAdReloadResultChannel"; //视频拉取各个渠道结果

    public static final String VideoAdShow = "VideoAdShow"; //视频显示逻辑

    public static final String VideoAdShowChannel = "VideoAdShowChannel";//视频展示各个渠道
    public static final String VideoAdShowResultChannel = "VideoAdShowResultChannel";//视频展示各个渠道结果




    // Banner广告行为

    public static final String BannerAdInit = "BannerAdInit"; //Banner初始化

    public static final String BannerAdInitChannel = "BannerAdInitChannel"; //Banner初始化各个渠道

    /**
     * The banner group has no overall reload event and no show result event, only reload channel
     * and result events plus show and click channel events.
     */
    public static final String BannerAdReloadChannel = "BannerAdReloadChannel"; //Banner拉取(可能为拉取,可能为展示)各个渠道
    public static final String BannerAdReloadResultChannel = "BannerAdReloadResultChannel"; //Banner拉取(可能为拉取,可能为展示)各个渠道结果

    public static final String BannerAdShow = "BannerAdShow"; //Banner显示逻辑

    public static final String BannerAdShowChannel = "BannerAdShowChannel";//Banner展示各个渠道
    public static final String BannerAdClickChannel = "BannerAdClickChannel";//Banner点击事件各个渠道


    //NativeAd原生广告行为

    public static final String NativeAdInit = "NativeAdInit"; //NativeAd初始化

    public static final String NativeAdInitChannel = "NativeAdInitChannel"; //NativeAd各个渠道初始化

    /**
     * The native group has no reload or reload-channel event, only the per-channel reload result,
     * and it adds a click event next to show.
     */
    public static final String NativeAdReloadResultChannel = "NativeAdReloadResultChannel"; //NativeAd拉取NativeAd各个渠道结果

    public static final String NativeAdShow = "NativeAdShow"; //NativeAd显示逻辑

    public static final String NativeAdShowChannel = "NativeAdShowChannel";//NativeAd展示各个渠道
    public static final String  NativeAdClickChannel = "NativeAdClickChannel";//NativeAd点击事件各个渠道

    public static final String  NativeAdShowResultChannel = "NativeAdShowResultChannel";//NativeAd展示各个渠道结果

    //上报字段
    public static final String AdvertCode = "AdvertCode"; //渠道英文
    /**
     * These two are field keys inside a report, not event names, so they live in a separate name
     * space from the constants above.
     */
    public static final String Result = "Result";


    //上报展示成功 点击 关闭 完成 失败
    public static final String ShowResulet_success = "success";
    public static final String ShowResulet_click = "click";
    public static final String ShowResulet_close = "close";
    public static final String ShowResulet_finish = "finish";
    /**
     * "fail" is shared by the show and reload outcomes, so the value alone does not say which kind
     * of step failed; the event name does.
     */
    public static final String ShowResulet_failed = "fail";



    // 拉取成功 失败
    public static final String ReloadResulet_finish = "success";
    public static final String ReloadResulet_failed = "fail";



}
