/*
 * Runs every ad format for the app through one shared instance. It builds a playlist of network
 * codes for each format from online configuration, creates and preloads the matching network
 * adapters, and serves each show request by trying playlist entries in order until one succeeds.
 * init must run first: its online-config callback loads the playlists and only then creates the
 * adapters, which are initialised and preloaded for the formats whose playlists name them. Each
 * completed play goes to showEnd, which updates per-network counts and reorders that format's
 * playlist through sortAdvert toward the configured shares. Splash ads use their own list, built
 * in onCreateApplication from display counts kept in preferences.
 */
package com.drateno.advert.helper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.TextUtils;

import com.drateno.advert.AdapterAdvertBase;
import com.drateno.advert.Yodo1AdCallback;
import com.drateno.advert.Yodo1AdConst;
import com.drateno.advert.Yodo1ReloadCallback;
import com.drateno.advert.callback.BannerCallback;
import com.drateno.advert.callback.InterstitialCallback;
import com.drateno.advert.callback.NativeCallback;
import com.drateno.advert.callback.SplashCallback;
import com.drateno.advert.callback.VideoCallback;
import com.drateno.advert.entity.AdErrorCode;
import com.drateno.advert.entity.AdvertType;
import com.drateno.advert.factory.Yodo1AdvertAdapterFactory;
import com.drateno.advert.onlineconfig.AdsConfigEntity;
import com.drateno.advert.onlineconfig.Yodo1OnlineConfigAgent;
import com.drateno.advert.open.Yodo1Advert;
import com.drateno.advert.utils.AppsflyerUtils;
import com.drateno.advert.utils.YOnlineConfigUtils;
import com.drateno.onlineconfig.Yodo1OnlineConfig;
import com.drateno.onlineconfig.Yodo1OnlineConfigListener;
import com.drateno.plugin.dmp.drateno.open.Yodo1Analytics;
import com.drateno.sdk.kit.YLog;
import com.drateno.sdk.kit.Yodo1NetWorkUtils;
import com.drateno.sdk.kit.Yodo1PermissonUtils;
import com.drateno.sdk.kit.Yodo1Privacy;
import com.drateno.sdk.kit.Yodo1SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Yodo1AdvertHelper {

    private final static String TAG = "[Yodo1AdvertHelper] ";

    /**
     * Privacy settings handed to each non-null adapter in onCreatAdverts before that adapter's
     * onCreate. While this stays null, adapters get no privacy call at all. The analytics consent
     * check reads the public entry point's privacy object, not this field.
     */
    private Yodo1Privacy privacy;

    /**
     * Ordered network codes for an interstitial show: index 0 is tried first and each later entry
     * is a fallback. initAdvertList fills it once, and sortAdvert rebuilds it in place after every
     * counted play, so all callers share the same list object.
     */
    private ArrayList<String> playlist_interstitial = new ArrayList<String>();
    /**
     * One AdvertBean per configured interstitial network, in config order. It holds the share and
     * cap that sortAdvert uses to rebuild playlist_interstitial. Entries are never removed here,
     * even when the playlist drops a network.
     */
    private ArrayList<AdvertBean> adverts_interstitial = new ArrayList<AdvertBean>();
    /**
     * Completed interstitial plays in this process, counted in showEnd. sortAdvert divides each
     * network's played count by it to get that network's share so far. It is reset to 0 only when
     * the playlists are loaded.
     */
    private int playtimes_interstitial = 0;
    /**
     * Wall-clock milliseconds of the last interstitial display. It is 0 until the first display,
     * so the first interval check passes for any interval smaller than the current epoch time.
     */
    private long showtimes_interstitial = 0;

    private ArrayList<String> playlist_video = new ArrayList<String>();
    private ArrayList<AdvertBean> adverts_video = new ArrayList<AdvertBean>();
    /**
     * Completed video plays. showEnd counts a video only on a finish event, so skipped videos do
     * not raise this count.
     */
    private int playtimes_video = 0;

    private ArrayList<String> playlist_banner = new ArrayList<String>();
    private ArrayList<AdvertBean> adverts_banner = new ArrayList<AdvertBean>();
    /**
     * Banner displays counted by showEnd. Each rotation step that reaches a display adds one.
     */
    private int playtimes_banner = 0;

    private ArrayList<String> playlist_native = new ArrayList<String>();
    private ArrayList<AdvertBean> adverts_native = new ArrayList<AdvertBean>();
    private int playtimes_native = 0;
    /**
     * Time in milliseconds of the last native display. showNativeAd uses it to enforce the
     * configured gap between native shows.
     */
    private long showtimes_native = 0;

    /**
     * Splash codes ordered by initSplashAds, with under-shown networks first. Entries are appended
     * to this list and never cleared in this class.
     */
    private ArrayList<String> playlist_splash = new ArrayList<String>();
    /**
     * Total splash displays, read from preferences during splash init. showSplashAd writes this
     * value plus one back to preferences but does not advance the field itself.
     */
    private int showAllTimes_splash = 0;

    /**
     * Makes loadAdvertPlayList build the playlists and beans at most once. It is set even when the
     * China-only check then leaves every list empty.
     */
    private boolean initPlayList = false;
    /**
     * Set before the asynchronous online-config request. A second init therefore returns early
     * even if that request later delivers no data and no adverts are ever created.
     */
    private boolean isInit = false;
    /**
     * Set to true by HideBanner1 and RemoveBanner1 and back to false when ShowBanner starts. The
     * banner rotation reads it on each timer tick to decide whether to stop. Plain HideBanner and
     * RemoveBanner leave it unchanged.
     */
    private boolean isDismissBanner = false;

    private Yodo1AdvertHelper() {

    }

    /**
     * The instance is created when getInstance first touches this holder class, and JVM class
     * initialization runs that once.
     */
    private static class SingletonHolder {
        private static Yodo1AdvertHelper singleTon = new Yodo1AdvertHelper();
    }

    public static Yodo1AdvertHelper getInstance() {
        return SingletonHolder.singleTon;
    }

    // 隐私协议传输
    public void setPrivacy(Yodo1Privacy mPrivacy) {
        this.privacy = mPrivacy;
    }

    // 在application中初始化  开屏广告
    public void onCreateApplication(Context context) {
        // Adapters are registered before the splash setup because initSplashAds drops every
        // configured splash code that has no registered adapter.
        Yodo1AdvertAdapterFactory.getInstance().initAdvertAdapters(context);
        initSplashAds(context);
    }

    public void init(final Activity activity, final String appKey) {

        if (isInit) {
            YLog.d(TAG + "Drateno Ad core has been initialized");
            return;
        }
        // Check whether the init is valid
        if (activity == null || TextUtils.isEmpty(appKey)) {
            YLog.e(TAG + "Drateno Ad initialization failed, activity is null or appKey is null, please check your code.");
            return;
        }

        isInit = true;

        //在线参数获取需最先进行初始化
        String classPathName = activity.getClass().getName();
        // Stores the launching activity's fully qualified class name in preferences, under a fixed
        // key, before the online-config request starts.
        Yodo1SharedPreferences.put(activity, "DRATENO_MAIN_CLASS", classPathName);
        Yodo1OnlineConfig.getInstance().init(activity, appKey);

        Yodo1OnlineConfig.getInstance().getOnlineConfig(new Yodo1OnlineConfigListener() {
            @Override
            public void getDataFinish(int code, String data) {
                //获取在线参数
                if (TextUtils.isEmpty(data)) {
                    // With empty data, setup stops here. The playlists stay empty and no adapter
                    // is created, so later interstitial, video, banner and native shows fail with
                    // the no-ad-list error once the network check passes. The code argument is not
                    // consulted.
                    YLog.d(TAG + "\u5728\u7ebf\u53c2\u6570\u6ca1\u62ff\u5230");
                    return;
                }
                // The playlists must be built before onCreatAdverts runs. That method initialises
                // and preloads a format on an adapter only when the adapter's code is already in
                // that format's playlist.
                loadAdvertPlayList(activity);

                //创建广告
                onCreatAdverts(activity, appKey);
            }

        });
    }

    //1.初始化播放列表
    private void loadAdvertPlayList(Context context) {

        if (initPlayList) {
            YLog.d(TAG + "Drateno Ad list have been loaded");
            return;
        }
        initPlayList = true;

        // 仅面向简体中文用户投放时 不加载广告列表
        if (YOnlineConfigUtils.isTrunOnAdForChina(context)) {
            // Returning here leaves all four playlists empty while initPlayList stays true, so the
            // lists are not built later in this process.
            YLog.v(TAG + "Drateno ads have been configured for simplified Chinese users only.");
            return;
        }
        YLog.d(TAG + "Initialize the Drateno Ads list...");
        // Registers the adapters again, even if onCreateApplication already did. initAdvertList
        // filters the config entries against this registry.
        Yodo1AdvertAdapterFactory.getInstance().initAdvertAdapters(context);
        // The play counters restart at 0 because sortAdvert divides each network's played count by
        // them.
        playtimes_interstitial = 0;
        playtimes_video = 0;
        playtimes_banner = 0;
        playtimes_native = 0;
        // Each call appends to that format's bean list and playlist without clearing them. The
        // initPlayList guard above keeps this block from running twice.
        initAdvertList(context, Yodo1OnlineConfigAgent.AdvertType.Platform_InterstitialAd);
        initAdvertList(context, Yodo1OnlineConfigAgent.AdvertType.Platform_VideoAd);
        initAdvertList(context, Yodo1OnlineConfigAgent.AdvertType.Platform_BannerAd);
        initAdvertList(context, Yodo1OnlineConfigAgent.AdvertType.Platform_NativeAd);
    }

    //2.循环创建广告 adapter
    private void onCreatAdverts(final Activity activity, String gameAppkey) {

        // Any Error or Exception thrown in this block is caught and dropped. This also ends the
        // adapter loop, so adapters after the one that threw are neither created nor preloaded.
        try {
            boolean needRequestPermission = YOnlineConfigUtils.isNeedRequestPermisson();
            if (needRequestPermission) {
                YLog.v(TAG + "Drateno Ad SDK will request the necessary permissions");
                Yodo1PermissonUtils.requestPermisson(activity);
            }

            // 初始化测试窗口
            if (YOnlineConfigUtils.isTestModule(activity)) {
                // The test window opens only in test mode, and only when the test device source
                // equals the literal compared below.
                String dataSource = YOnlineConfigUtils.testDeviceSource(activity);
                if (dataSource.equals("PA")) {
                    Yodo1TestHelper.showTestWindow(activity);
                }
            }

            // The analytics SDK is initialised only when the user has consented and is not age
            // restricted. The onEvent calls below are made either way.
            boolean hasUserConsent = Yodo1Advert.getPrivacy().isHasUserConsent();
            boolean isAgeRestrictedUser = Yodo1Advert.getPrivacy().isAgeRestrictedUser();
            if (!isAgeRestrictedUser && hasUserConsent) {

                Yodo1Analytics.initSDK(activity, gameAppkey);
            }

            //广告报错上报初始化
            Yodo1ErrorUpdataHelper.getInstance().updata(activity, gameAppkey);

            // 上报各广告类型的初始化事件
            Yodo1Analytics.onEvent("InterstitialAdInit", "", "");
            Yodo1Analytics.onEvent("VideoAdInit", "", "");
            Yodo1Analytics.onEvent("BannerAdInit", "", "");
            Yodo1Analytics.onEvent("NativeAdInit", "", "");

            // Loops over every registered adapter, not only those in playlists. Each one gets
            // privacy and onCreate; initialisation for a given format depends on playlist
            // membership.
            Map<String, AdapterAdvertBase> adapters = Yodo1AdvertAdapterFactory.getInstance().getAdapters();

            for (Map.Entry<String, AdapterAdvertBase> entry : adapters.entrySet()) {
                // A null map value is skipped entirely, including its analytics events.
                if (entry.getValue() != null) {
                    if (privacy != null) {
                        entry.getValue().setPrivacy(privacy, activity);
                    }

                    // 调用adapter创建
                    entry.getValue().onCreate(activity);
                    String advertCode = entry.getValue().getAdvertCode();
                    String sdkversion = entry.getValue().getSDKVesion();

                    String version = TextUtils.isEmpty(sdkversion) ? "Not fetched" : sdkversion;
                    YLog.d(TAG + "[" + advertCode + "] SDK version: " + version);

                    // Init-channel events are sent for all four formats for every adapter, whether
                    // or not that format's playlist lists it.
                    Yodo1Analytics.onEvent("BannerAdInitChannel", entry.getKey(), "");
                    Yodo1Analytics.onEvent("NativeAdInitChannel", entry.getKey(), "");
                    Yodo1Analytics.onEvent("VideoAdInitChannel", entry.getKey(), "");
                    Yodo1Analytics.onEvent("InterstitialAdInitChannel", entry.getKey(), "");

                    // Interstitial, video and native are initialised and then preloaded at once.
                    // The reload methods themselves skip the request when the device is offline.
                    if (playlist_interstitial.contains(entry.getKey())) {
                        entry.getValue().initInterstitialAd(activity);
                        reloadInterstitialAdvert(entry.getValue(), activity, entry.getKey());
                    }
                    if (playlist_video.contains(entry.getKey())) {
                        entry.getValue().initVideoAd(activity);
                        reloadVideoAdvert(entry.getValue(), activity, entry.getKey());
                    }
                    if (playlist_native.contains(entry.getKey())) {
                        entry.getValue().initNativeAd(activity);
                        reloadNativeAdvert(entry.getValue(), activity, entry.getKey());

                    }
                    // Banners are only initialised here, with no reload call. ShowBanner shows a
                    // code only once bannerIsIsLoaded reports a loaded banner for it.
                    if (playlist_banner.contains(entry.getKey())) {
                        entry.getValue().initBannerAd(activity);
                    }

                }
            }
        } catch (Error | Exception ignored) {
        }
    }

    /**
     * Returns true when a show attempt started, not when an ad appeared; the outcome arrives
     * through callback. callback must be non-null on the early failure paths. On failure the next
     * attempt uses playlist_interstitial as it stands at that moment.
     */
    public boolean showInterstitialAd(final Activity activity, final InterstitialCallback callback) {

        YLog.d(TAG + "showInterstitialAd call ...");
        Yodo1Analytics.onEvent("InterstitialAdShow", "", "");

        // Check whether the network is available
        if (!Yodo1NetWorkUtils.isNetworkConnected(activity)) {
            // The network is checked first, so with no network the result is ADVERT_ERROR_NETWORK
            // even when the list is also empty.
            YLog.v(TAG + "Show interstitial ad failed, the network is unavailable.");

            Yodo1Analytics.onEvent("InterstitialAdShow", "", "fail");
            callback.onInterstitialShowFailed(AdErrorCode.ADVERT_ERROR_NETWORK);
            return false;
        }
        // Check whether the ads list is empty
        if (playlist_interstitial.size() == 0) {
            YLog.v(TAG + "Show interstitial ad failed, ad list is empty");
            Yodo1Analytics.onEvent("InterstitialAdShow", "", "fail");
            callback.onInterstitialShowFailed(AdErrorCode.ADVERT_ERROR_NO_ADLIST);
            return false;
        }

        // Check whether the time interval is completed
        long interval = YOnlineConfigUtils.getIntervalAdvertInterstitial();

        // Example: with an interval of 30000 and the last display 10000 ms ago, 10000 < 30000, so
        // the call fails with MISS_INTERVAL. The timestamp moves only on a display event, so
        // failed or rejected attempts never start a new interval.
        if ((System.currentTimeMillis() - showtimes_interstitial) < interval) {
            YLog.v(TAG + "Show interstitial ad failed, ad interval not completed.");
            Yodo1Analytics.onEvent("InterstitialAdShow", "", "fail");
            callback.onInterstitialShowFailed(AdErrorCode.ADVERT_ERROR_MISS_INTERVAL);
            return false;
        }
        // Get first ad code
        final String advertCode = playlist_interstitial.get(0);

        YLog.d(TAG + "The interstitial ads list: " + playlist_interstitial.toString() + ", first ad code: " + advertCode);

        showInterstitialAdByChannel(activity, advertCode, new Yodo1AdCallback() {
            // index tracks which playlist entry this attempt chain has reached. The same callback
            // object is passed back into showInterstitialAdByChannel for each fallback, so the
            // counter carries across attempts.
            private int index = 0;
            private boolean isFinish = false;

            @Override
            public void onEvent(int code, String advert) {

                YLog.d(TAG + "showInterstitialAd onEvent, event code: " + code + ", advert code: " + advert);

                switch (code) {
                    
                    // 广告展示成功
                    case Yodo1AdConst.ADVERT_EVENT_DISPLAY:
                        YLog.d(TAG + "Display [" + advert + "] interstitial ad successfully");
                        // Only a display event starts the interval window that the next
                        // showInterstitialAd checks.
                        showtimes_interstitial = System.currentTimeMillis();
                        callback.onInterstitialShowSucceeded();
                        sendMsg(activity, "DisPlay", advert);
                        break;


                    case Yodo1AdConst.ADVERT_EVENT_CLOSE:
                        sendMsg(activity, "Close", advert);
                        callback.onInterstitialClosed();
                        Yodo1Analytics.onEvent("InterstitialAdShow", "", "close");
                        AppsflyerUtils.AF_Event(activity, "Ad_Monetized", advert, "close", "interstitial");
                        break;


                    case Yodo1AdConst.ADVERT_EVENT_CLICK:
                        sendMsg(activity, "Click", advert);
                        callback.onInterstitialClicked();
                        break;

                }

            }

            @Override
            public void onAdError(int code, String msg, String advert) {
                sendMsg(activity, "ShowFailed", advert);
                // 处理失败

                // 判断是否还有备用广告可使用
                if (index < playlist_interstitial.size() - 1) {
                    // Example with list [A, B, C]: A fails and 0 < 2, so B is tried with index 1.
                    // B fails and 1 < 2, so C is tried with index 2. When C fails, 2 < 2 is false,
                    // and the caller gets ADVERT_ERROR_LOADED_FAILED once.
                    index++;

                    String advertCode = playlist_interstitial.get(index);

                    YLog.d(TAG + "Show [" + advert + "] interstitial ad failed, error code:" + code + ", error message: " + msg + ", will try to play [" + advertCode + "] interstitial ad.");

                    showInterstitialAdByChannel(activity, advertCode, this);
                } else {

                    YLog.i(TAG + "No cached interstitial ads successfully");

                    Yodo1Analytics.onEvent("InterstitialAdShow", "", "fail");

                    if (callback != null) {
                        callback.onInterstitialShowFailed(AdErrorCode.ADVERT_ERROR_LOADED_FAILED);
                    }
                }
            }
        });

        return true;
    }

    private void showInterstitialAdByChannel(final Activity activity, final String advertCode, final Yodo1AdCallback callback) {

        YLog.d(TAG + "showInterstitialAdByChannel call ... advertCode:" + advertCode);
        // A code with no registered adapter reports error 11 through the chain callback. That
        // moves the caller on to the next playlist entry instead of failing outright.
        AdapterAdvertBase adapter = Yodo1AdvertAdapterFactory.getInstance().getAdapters().get(advertCode);
        if (adapter == null) {
            YLog.v(TAG + "Try to show [" + advertCode + "] interstitial ad failed, the network adapter is not exist.");
            callback.onAdError(11, "the network adapter is not exist", advertCode);
            return;
        }
        try {
            // An exception thrown synchronously by the adapter's show becomes the same error 11,
            // so it also advances the fallback chain. Exceptions raised later inside the adapter's
            // callbacks are not caught here.
            Yodo1Analytics.onEvent("InterstitialAdShowChannel", advertCode, "");

            // Unlike the video, native, banner and splash paths, this show call runs on the
            // calling thread and is not posted with runOnUiThread.
            adapter.showIntersititalAdvert(activity, (new Yodo1AdCallback() {
                @Override
                public void onEvent(int code, String advert) {

                    YLog.d(TAG + "showInterstitialAdByChannel onEvent, event code: " + code + ", ad code: " + advert);

                    callback.onEvent(code, advert);
                    // 处理完成
                    if (code == Yodo1AdConst.ADVERT_EVENT_CLOSE) {
                        // On close, the outer callback is told first. Then showEnd counts the play
                        // and may reorder playlist_interstitial, and only after that is a new ad
                        // requested from the same adapter.
                        YLog.d(TAG + "Show [" + advert + "] interstitial ad successfully, will preloading it again");

                        Yodo1Analytics.onEvent("InterstitialAdShowResultChannel", advert, "close");
                        showEnd(AdvertType.Interstitial, advert);
                        reloadInterstitialAdvert(adapter, activity, advert);
                    } else if (code == Yodo1AdConst.ADVERT_EVENT_CLICK) {
                        Yodo1Analytics.onEvent("InterstitialAdShowResultChannel", advert, "click");

                    }


                }

                @Override
                public void onAdError(int errorCode, String msg, String advert) {
                    // The error is forwarded before the failed channel is reloaded. Forwarding may
                    // already have started the next network's show synchronously, so this reload
                    // runs alongside that attempt.
                    YLog.d(TAG + "showInterstitialAdByChannel onAdError, [" + advert + "] interstitial ad failed, ErrorCode: " + errorCode + ", ErrorMessage: " + msg);
                    callback.onAdError(errorCode, msg, advert);

                    Yodo1Analytics.onEvent("InterstitialAdShowResultChannel", advert, "fail");
                    // 重新加载该广告
                    reloadInterstitialAdvert(adapter, activity, advert);
                }
            }));

        } catch (Exception e) {
            callback.onAdError(11, "try catch", advertCode);
        }
    }

    public void reloadInterstitialAdvert(final AdapterAdvertBase adapterBase, final Activity activity, final String advertCode) {

        // Check whether the network is available
        if (!Yodo1NetWorkUtils.isNetworkConnected(activity)) {
            // An offline reload is dropped silently, with no analytics event and no error
            // collection.
            YLog.v(TAG + "Load interstitial ad failed, the network is unavailable.");
            return;
        }
        // The loaded check and the reload request both run inside the posted task on the UI
        // thread, whatever thread the caller is on.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A network that already reports a loaded interstitial is left alone and only
                // logged.
                if (adapterBase.interstitialAdvertIsLoaded(activity) == false) {

                    YLog.d(TAG + "loading [" + advertCode + "] interstitial ad");

                    Yodo1Analytics.onEvent("InterstitialAdReloadChannel", advertCode, "");

                    adapterBase.reloadInterstitialAdvert(activity, new Yodo1ReloadCallback() {
                        @Override
                        public void onReloadSuccess(String advert) {


                            Yodo1Analytics.onEvent("InterstitialAdReloadResultChannel", advert, "success");
                            YLog.d(TAG + "Load [" + advert + "] interstitial ad successfully");
                        }

                        @Override
                        public void onReloadFailed(int errorCode, int code, String msg, String advert) {

                            YLog.d(TAG + "Load [" + advert + "] interstitial ad failed, ErrorCode: " + code + ", ErrorMessage: " + msg);

                            Yodo1Analytics.onEvent("InterstitialAdReloadResultChannel", advert, "fail");

                            // Reload failures go to the error collector with both codes; the log
                            // line above prints only the second one.
                            Yodo1ErrorUpdataHelper.getInstance().ErrorCollection(activity, advert, errorCode, code, msg, AdvertType.Interstitial);
                        }
                    });
                } else {
                    YLog.d(TAG + "[" + advertCode + "] interstitial ad has been loaded, don't need to reload it again.");

                }
            }
        });
    }

    public boolean interstitialAdIsLoaded(Activity activity) {

        // Returns true when at least one listed network reports a loaded ad. Every entry is
        // visited even after a hit, so each unloaded network gets a reload request as a side
        // effect. Codes without an adapter are skipped.
        boolean isLoaded = false;
        if (playlist_interstitial.size() == 0) {
            YLog.v(TAG + "No cached interstitial ads, ad list is empty.");
            return isLoaded;
        }

        for (int i = 0; i < playlist_interstitial.size(); i++) {
            String advertCode = playlist_interstitial.get(i);

            AdapterAdvertBase adapter = Yodo1AdvertAdapterFactory.getInstance().getAdapters().get(advertCode);
            if (adapter == null) {
                YLog.d(TAG + "Try to load [" + advertCode + "] interstitial ad failed, the network adapter is not exist.");
                continue;
            }
            if (adapter.interstitialAdvertIsLoaded(activity)) {
                YLog.d(TAG + "[" + advertCode + "] interstitial ad has been loaded");
                isLoaded = true;
            } else {
                YLog.d(TAG + "[" + advertCode + "] interstitial ad preloading failed, will reload it again.");
                reloadInterstitialAdvert(adapter, activity, advertCode);
            }
        }

        return isLoaded;
    }


    /**
     * Follows the same attempt chain as showInterstitialAd but has no minimum interval between
     * shows. It returns true once the first channel attempt has been started, and the close
     * outcome is delivered 500 ms after the adapter's close event.
     */
    public boolean showVideoAd(final Activity activity, final VideoCallback callback) {
        Yodo1Analytics.onEvent("VideoAdShow", "", "");
        YLog.d(TAG + "showVideoAd call ...");
        // Check whether the network is available
        if (!Yodo1NetWorkUtils.isNetworkConnected(activity)) {
            YLog.v(TAG + "Show rewarded video ad failed, the network is unavailable.");
            Yodo1Analytics.onEvent("VideoAdShow", "", "fail");
            callback.onVideoShowFailed(AdErrorCode.ADVERT_ERROR_NETWORK);
            return false;
        }
        // Check whether the ads list is empty
        if (playlist_video.size() == 0) {
            YLog.v(TAG + "Show rewarded video ad failed, ads list is empty.");
            Yodo1Analytics.onEvent("VideoAdShow", "", "fail");
            callback.onVideoShowFailed(AdErrorCode.ADVERT_ERROR_NO_ADLIST);
            return false;
        }
        // Get first ad code
        final String advertCode = playlist_video.get(0);

        YLog.d(TAG + "The rewarded video ads list: " + playlist_video.toString() + ", first ad code: " + advertCode);

        showVideoAdByChannel(activity, advertCode, new Yodo1AdCallback() {
            private int index = 0;
            private boolean isFinish = false;

            @Override
            public void onEvent(int code, final String advert) {
                YLog.d(TAG + "showVideoAd onEvent, event code: " + code + ", ad code: " + advert);
                switch (code) {
                    // A finish event only sets the flag; completion is reported later, together
                    // with the close.
                    case Yodo1AdConst.ADVERT_EVENT_FINISH:
                        isFinish = true;
                        break;

                    // The close outcome is decided when the delayed task runs, so a finish event
                    // arriving up to 500 ms after close still yields onVideoClosed(true). new
                    // Handler() binds to the looper of the thread that delivers the close event,
                    // so that thread must have one.
                    case Yodo1AdConst.ADVERT_EVENT_CLOSE:

                        // Deliver the close callback after a 0.5 second delay
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinish) {
                                    YLog.d(TAG + "Show [" + advert + "] rewarded video ad completely");
                                    callback.onVideoClosed(true);
                                    sendMsg(activity, "Finish", advert);
                                    Yodo1Analytics.onEvent("VideoAdShow", "", "finish");
                                    AppsflyerUtils.AF_Event(activity, "Ad_Monetized", advert, "finish", "video");
                                } else {
                                    YLog.d(TAG + "Show [" + advert + "] rewarded video ad incompletely, the ad is skiped");
                                    callback.onVideoClosed(false);
                                    sendMsg(activity, "Close", advert);
                                    Yodo1Analytics.onEvent("VideoAdShow", "", "close");
                                    AppsflyerUtils.AF_Event(activity, "Ad_Monetized", advert, "close", "video");
                                }
                            }
                        }, 500);

                        break;

                    case Yodo1AdConst.ADVERT_EVENT_DISPLAY:
                        YLog.d(TAG + "Display [" + advert + "] rewarded video ad successfully");

                        sendMsg(activity, "DisPlay", advert);

                        callback.onVideoShow();
                        break;

                    case Yodo1AdConst.ADVERT_EVENT_CLICK:
                        sendMsg(activity, "Click", advert);
                        callback.onVideoClicked();
                        break;
                }
            }

            @Override
            public void onAdError(int code, String msg, String advert) {
                sendMsg(activity, "ShowFailed", advert);
                // 处理失败

                // 判断是否还有备用广告可使用
                if (index < playlist_video.size() - 1) {
                    // Fallback works as in showInterstitialAd. Each step goes through
                    // showVideoAdByChannel, which posts the next network's show to the UI thread.
                    index++;

                    String advertCode = playlist_video.get(index);

                    YLog.d(TAG + "Show [" + advert + "] rewarded video ad failed, will try to play [" + advertCode + "] rewarded video ad.");

                    showVideoAdByChannel(activity, advertCode, this);
                } else {

                    YLog.i(TAG + "No cached rewarded video ads successfully");

                    Yodo1Analytics.onEvent("VideoAdShow", "", "fail");
                    if (callback != null) {
                        callback.onVideoShowFailed(AdErrorCode.ADVERT_ERROR_LOADED_FAILED);
                    }
                }
            }
        });

        return true;
    }

    private void showVideoAdByChannel(final Activity activity, final String advertCode, final Yodo1AdCallback callback) {

        YLog.d(TAG + "showVideoAdByChannel call ...");
        // A missing adapter reports error 11 synchronously, on the caller's thread, before
        // anything is posted.
        final AdapterAdvertBase adapter = Yodo1AdvertAdapterFactory.getInstance().getAdapters().get(advertCode);
        if (adapter == null) {
            YLog.d(TAG + "Try to show [" + advertCode + "] rewarded video ad failed, the network adapter is not exist.");
            callback.onAdError(11, "the network adapter is not exist", advertCode);
            return;
        }

        // The show call is posted to the UI thread, so this method returns before the adapter is
        // asked to show.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Yodo1Analytics.onEvent("VideoAdShowChannel", advertCode, "");
                adapter.showVideoAdvert(activity, (new Yodo1AdCallback() {
                    @Override
                    public void onEvent(int code, String advert) {

                        YLog.d(TAG + "showVideoAdByChannel onEvent, event code: " + code + ", ad code: " + advert);

                        callback.onEvent(code, advert);
                        // 处理完成
                        if (code == Yodo1AdConst.ADVERT_EVENT_FINISH) {

                            // A video counts toward playtimes_video and the reordering only on
                            // finish. A close without a finish is not counted.
                            Yodo1Analytics.onEvent("VideoAdShowResultChannel", advert, "finish");
                            // 记录有效广告成功播放
                            showEnd(AdvertType.Video, advert);

                        } else if (code == Yodo1AdConst.ADVERT_EVENT_CLOSE) {

                            // The reload happens on close, so the next video is requested only
                            // once the current one has gone.
                            Yodo1Analytics.onEvent("VideoAdShowResultChannel", advert, "close");

                            YLog.d(TAG + "[" + advert + "] rewarded video ad has been shown, will preloading it again.");
                            // 重新加载该广告
                            reloadVideoAdvert(adapter, activity, advert);

                        } else if (code == Yodo1AdConst.ADVERT_EVENT_CLICK) {

                            Yodo1Analytics.onEvent("VideoAdShowResultChannel", advert, "click");

                        }


                    }

                    @Override
                    public void onAdError(int errorCode, String msg, String advert) {

                        YLog.d(TAG + "Show [" + advert + "] rewarded video ad failed, ErrorCode: " + errorCode + ", ErrorMessage: " + msg);

                        callback.onAdError(errorCode, msg, advert);

                        Yodo1Analytics.onEvent("VideoAdShowResultChannel", advert, "fail");

                        // 重新加载该广告
                        reloadVideoAdvert(adapter, activity, advert);
                    }
                }));
            }
        });
    }


    public void reloadVideoAdvert(final AdapterAdvertBase adapterBase, final Activity activity, final String advertCode) {
        // Check whether the network is available
        if (!Yodo1NetWorkUtils.isNetworkConnected(activity)) {
            YLog.v(TAG + "Load rewarded video ad failed, the network is unavailable.");
            return;
        }
        // With mobile loading turned off, reloads run only when the connected type equals
        // TYPE_WIFI. Any other type returns here without error collection.
        if (!Yodo1Advert.loadAdForTypeMobile) {
            if (Yodo1NetWorkUtils.getConnectedType(activity) != ConnectivityManager.TYPE_WIFI) {
                YLog.v(TAG + "Load rewarded video ad failed, ads are no longer requested in non-wifi state.");
                return;
            }
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapterBase.videoAdvertIsLoaded(activity) == false) {
                    Yodo1Analytics.onEvent("VideoAdReloadChannel", advertCode, "");

                    adapterBase.reloadVideoAdvert(activity, new Yodo1ReloadCallback() {
                        @Override
                        public void onReloadSuccess(String advert) {

                            YLog.d(TAG + "Load [" + advert + "] rewarded video ad successfully");

                            Yodo1Analytics.onEvent("VideoAdReloadResultChannel", advert, "success");
                        }

                        @Override
                        public void onReloadFailed(int errorCode, int code, String msg, String advert) {

                            YLog.d(TAG + "Load [" + advert + "] rewarded video ad failed, ErrorCode: " + code + ", ErrorMessage: " + msg);

                            Yodo1Analytics.onEvent("VideoAdReloadResultChannel", advert, "fail");

                            Yodo1ErrorUpdataHelper.getInstance().ErrorCollection(activity, advert, errorCode, code, msg, AdvertType.Video);
                        }
                    });
                } else {
                    YLog.d(TAG + "[" + advertCode + "] rewarded video ad has been loaded, don't need to reload it again.");
                }
            }
        });
    }

    /**
     * Unlike interstitialAdIsLoaded, this returns false while offline without visiting any
     * adapter, so no reloads are triggered then. When online, it returns true if any listed
     * network has a loaded video and requests reloads for the rest.
     */
    public boolean videoAdIsLoaded(Activity activity) {
        YLog.d(TAG + "videoAdIsLoaded call ...");
        // Check whether the network is available
        if (!Yodo1NetWorkUtils.isNetworkConnected(activity)) {
            YLog.v(TAG + "No cached rewarded video ads, the network is unavailable.");
            return false;
        }
        if (playlist_video.size() == 0) {
            YLog.v(TAG + "No cached rewarded video ads, ad list is empty.");
            return false;
        }

        boolean isLoaded = false;
        for (int i = 0; i < playlist_video.size(); i++) {
            String advertCode = playlist_video.get(i);

            YLog.d(TAG + "adverts_video advertCode :  " + advertCode);
            AdapterAdvertBase adapter = Yodo1AdvertAdapterFactory.getInstance().getAdapters().get(advertCode);
            if (adapter == null) {
                YLog.d(TAG + "Try to load [" + advertCode + "] rewarded video ad failed, the network adapter is not exist.");
                continue;
            }
            if (adapter.videoAdvertIsLoaded(activity)) {
                YLog.d(TAG + "[" + advertCode + "] rewarded video ad has been loaded");
                isLoaded = true;
            } else {
                YLog.d(TAG + "[" + advertCode + "] rewarded video ad preloading failed, will reload it again.");
                reloadVideoAdvert(adapter, activity, advertCode);
            }
        }

        return isLoaded;
    }

    private void preloadVideoAd(final Activity activity, final String advertCode) {
        YLog.d(TAG + "preloadVideoAd call ...");
        // Both preload helpers reject an empty code and check the network, then hand off to the
        // matching reload method. That method checks the network again and skips a network whose
        // ad is already loaded.
        if (TextUtils.isEmpty(advertCode)) {
            YLog.v(TAG + "Preload rewarded video ad failed, the ad code cannot be empty.");
            return;
        }
        if (!Yodo1NetWorkUtils.isNetworkConnected(activity)) {
            YLog.v(TAG + "Preload rewarded video ad failed, the network is unavailable.");
            return;
        }

        AdapterAdvertBase adapter = Yodo1AdvertAdapterFactory.getInstance().getAdapters().get(advertCode);
        if (adapter != null) {
            reloadVideoAdvert(adapter, activity, advertCode);
        } else {
            YLog.d(TAG + "Try to preload [" + advertCode + "] rewarded video ad failed, the network adapter is not exist.");
        }
    }


    private void preloadInterstitialAd(final Activity activity, final String advertCode) {
        YLog.d(TAG + "preloadInterstitialAd call ...");

        if (TextUtils.isEmpty(advertCode)) {
            YLog.v(TAG + "Preload interstitial ad failed, the ad code cannot be empty.");
            return;
        }

        if (!Yodo1NetWorkUtils.isNetworkConnected(activity)) {
            YLog.v(TAG + "Preload interstitial ad failed, the network is unavailable.");
            return;
        }

        AdapterAdvertBase adapter = Yodo1AdvertAdapterFactory.getInstance().getAdapters().get(advertCode);
        if (adapter != null) {
            reloadInterstitialAdvert(adapter, activity, advertCode);
        } else {
            YLog.d(TAG + "Try to preload [" + advertCode + "] interstitial ad failed, the network adapter is not exist.");
        }
    }

    /**
     * Alignment is pushed to every adapter in the banner playlist, not only the one currently
     * showing, with each call posted to the UI thread.
     */
    public void SetBannerAlign(final Activity activity, final int align) {
        YLog.d(TAG + "Yodo1AdvertHelper, SetBannerAlign call ...");
        for (int i = 0; i < playlist_banner.size(); i++) {
            String advertCode = playlist_banner.get(i);

            final AdapterAdvertBase adapter = Yodo1AdvertAdapterFactory.getInstance().getAdapters().get(advertCode);
            if (adapter == null) {
                YLog.d(TAG + "Try to set [" + advertCode + "] banner ad align failed, the network adapter is not exist.");
                continue;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setBannerAlign(activity, align);
                }
            });
        }
    }

    public void ShowBanner(final Activity activity, BannerCallback callback) {

        YLog.d(TAG + "Yodo1AdvertHelper, showBannerAd call ...");
        // Hides any banner currently shown by any listed network before a new chain starts.
        HideBanner(activity);
        Yodo1Analytics.onEvent("BannerAdShow", "", "");
        // Clearing the dismiss flag lets the rotation started by this call continue past each
        // timer tick.
        isDismissBanner = false;
        // Check whether the network is available
        if (!Yodo1NetWorkUtils.isNetworkConnected(activity)) {
            YLog.v(TAG + "Show banner ad failed, the network is unavailable.");
            Yodo1Analytics.onEvent("BannerAdShow", "", "fail");
            callback.onBannerShowFailed(AdErrorCode.ADVERT_ERROR_NETWORK);
            return;
        }
        // Check whether the ads list is empty
        if (playlist_banner.size() == 0) {
            YLog.v(TAG + "Show banner ad failed, ad list is empty.");
            Yodo1Analytics.onEvent("BannerAdShow", "", "fail");
            callback.onBannerShowFailed(AdErrorCode.ADVERT_ERROR_NO_ADLIST);
            return;
        }
        // Get time interval
        final long interval = YOnlineConfigUtils.getSwitchingCycle();
        // Get first ad code
        final String advertCode = playlist_banner.get(0);
        YLog.d(TAG + "The banner ads list: " + playlist_banner.toString() + ", first ad code: " + advertCode);
        // index and disPlaySuccessful carry across rotation and fallback because this same
        // callback object is passed to every later showBannerAdByChannel call. time is used only
        // in log lines.
        showBannerAdByChannel(activity, advertCode, interval, new Yodo1AdCallback() {
            private int index = 0;
            private long time = 0;
            private boolean disPlaySuccessful = false;

            @Override
            public void onEvent(final int code, final String advert) {

                YLog.d(TAG + "ShowBanne onEvent, event code: " + code + ", ad code: " + advert);
                switch (code) {

                    // 广告展示成功
                    case Yodo1AdConst.ADVERT_EVENT_DISPLAYSUCCESS:
                        YLog.d(TAG + "Show [" + advert + "] banner ad successfully");
                        Yodo1Analytics.onEvent("BannerAdShow", "", "success");
                        time = System.currentTimeMillis();
                        YLog.d(TAG + "Time1 == " + time + "   " + advert);
                        callback.onBannerShow();
                        sendMsg(activity, "DisPlay", advert);
                        break;

                    // 切换周期结束 开始播放下一个广告
                    case 4:

                        // Event 4 comes from the timer that showBannerAdByChannel sets after each
                        // display. A dismissed banner stops the chain here without hiding or
                        // showing anything.
                        if (isDismissBanner == true) {
                            YLog.d(TAG + "Banner\u5e7f\u544a\u9690\u85cf\u6216\u8005\u5173\u95ed  \u4e2d\u6b62\u5faa\u73af");
                            return;
                        }
                        // With a single banner network, the displayed banner stays up and no
                        // further tick follows, since only a new display schedules one.
                        if (playlist_banner.size() == 1) {
                            YLog.d(TAG + "Banner\u5217\u8868\u552f\u4e00  \u4e2d\u6b62\u5faa\u73af");
                            return;
                        }

                        // Records that at least one rotation has happened. onAdError uses this to
                        // restart from the top instead of failing when every later entry errors.
                        disPlaySuccessful = true;
                        YLog.d(TAG + "Time2 == " + System.currentTimeMillis() + "   " + advert);
                        YLog.d(TAG + "Time3 == " + (System.currentTimeMillis() - time) + "   " + advert);
                        YLog.d(TAG + "Banner\u6b63\u5e38\u64ad\u653e  advertCode == " + advert);

                        String advertCode = "";
                        // Example with [A, B, C]: ticks at index 0 and 1 move to B and then C, and
                        // the tick at index 2 wraps to 0 and shows A again. showEnd may have
                        // reordered playlist_banner in the meantime, so index is a position in the
                        // list, not a fixed network.
                        if (index < playlist_banner.size() - 1) {
                            index++;
                            advertCode = playlist_banner.get(index);
                            YLog.d(TAG + "[" + advert + "] banner ad has been shown, will try to play [" + advertCode + "] banner ad.");
                        } else {
                            index = 0;
                            advertCode = playlist_banner.get(index);
                            YLog.d(TAG + "All banner ads are played finish, in one loop, the ad code: " + advertCode);
                        }
                        HideBanner(activity);
                        showBannerAdByChannel(activity, advertCode, interval, this);

                        break;

                    case Yodo1AdConst.ADVERT_EVENT_CLOSE:

                        // A close from the network hides every listed banner but does not set
                        // isDismissBanner. A tick already scheduled by the last display therefore
                        // still rotates.
                        callback.onBannerClosed();
                        HideBanner(activity);
                        sendMsg(activity, "Close", advert);

                        break;

                    case Yodo1AdConst.ADVERT_EVENT_CLICK:
                        callback.onBannerClicked();
                        sendMsg(activity, "Click", advert);

                        break;

                }

            }

            @Override
            public void onAdError(int code, String msg, String advert) {

                sendMsg(activity, "ShowFailed", advert);
                // 处理失败

                Yodo1ErrorUpdataHelper.getInstance().ErrorCollection(activity, advert, code, 0, msg, AdvertType.Banner);
                // 判断是否还有备用广告可使用
                if (index < playlist_banner.size() - 1) {
                    // Fallback moves forward only. Entries before the current index are retried
                    // only through the restart below, once the end of the list is reached.
                    index++;

                    String advertCode = playlist_banner.get(index);

                    YLog.d(TAG + "Show [" + advert + "] banner ad failed, will try to play [" + advertCode + "] banner ad.");

                    showBannerAdByChannel(activity, advertCode, interval, this);

                } else {
                    YLog.d(TAG + "Show all banner ads failed...");
                    // Example: after rotating through [A, B], a tick shows A again. If A then
                    // fails and B fails at the end of the list, disPlaySuccessful is true, so it
                    // is cleared and the chain restarts at A. A second full round of failures
                    // reports ADVERT_ERROR_LOADED_FAILED.
                    if (disPlaySuccessful) {
                        disPlaySuccessful = false;

                        index = 0;

                        String advertCode = playlist_banner.get(index);
                        HideBanner(activity);
                        YLog.d(TAG + "Will try to play [" + advertCode + "] banner ad.");

                        showBannerAdByChannel(activity, advertCode, interval, this);
                    } else {

                        Yodo1Analytics.onEvent("BannerAdShow", "", "fail");
                        callback.onBannerShowFailed(AdErrorCode.ADVERT_ERROR_LOADED_FAILED);
                    }

                }
            }
        });
    }

    /**
     * Before posting to the UI thread, this requires a registered adapter and a loaded banner.
     * Either miss reports error 0 synchronously, so the caller's fallback runs at once.
     */
    private void showBannerAdByChannel(final Activity activity, final String advertCode, final long interval, final Yodo1AdCallback callback) {

        YLog.d(TAG + "showBannerAdByChannel call ..." + advertCode);

        Yodo1Analytics.onEvent("BannerAdShowChannel", advertCode, "");
        final AdapterAdvertBase adapter = Yodo1AdvertAdapterFactory.getInstance().getAdapters().get(advertCode);
        if (adapter == null) {
            YLog.d(TAG + "Try to show [" + advertCode + "] banner ad failed, the network adapter is not exist.");
            Yodo1Analytics.onEvent("BannerAdShowChannel", advertCode, "fail");
            callback.onAdError(0, "the network adapter is not exist", advertCode);
            return;
        }
        if (bannerIsIsLoaded(advertCode) == false) {
            YLog.d(TAG + "Try to show [" + advertCode + "] banner ad failed, no cached ads.");
            Yodo1Analytics.onEvent("BannerAdShowChannel", advertCode, "fail");
            callback.onAdError(0, "no cached banner ads", advertCode);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.showBanner(activity, (new Yodo1AdCallback() {
                    @Override
                    public void onEvent(int code, final String advert) {

                        YLog.d(TAG + "onEvent, event code: " + code + ", ad code: " + advert);


                        switch (code) {
                            // Each adapter display is counted through showEnd and reported upward
                            // as a display success. It also starts one timer that later sends
                            // event 4 for this same advert.
                            case Yodo1AdConst.ADVERT_EVENT_DISPLAY:
                                showEnd(AdvertType.Banner, advert);

                                Yodo1Analytics.onEvent("BannerAdShowChannel", advert, "success");

                                // 6: 展示成功; 4: 切换周期结束
                                callback.onEvent(Yodo1AdConst.ADVERT_EVENT_DISPLAYSUCCESS, advert);
                                YLog.d(TAG + "showBannerAdByChannel \u5207\u6362\u65f6\u95f4 = " + interval);
                                // new Handler() uses the looper of the thread that delivers this
                                // display event. This method never cancels the timer; the dismiss
                                // check in ShowBanner decides what happens when it fires.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onEvent(4, advert);
                                    }
                                }, interval);
                                break;
                            case Yodo1AdConst.ADVERT_EVENT_CLOSE:
                                callback.onEvent(Yodo1AdConst.ADVERT_EVENT_CLOSE, advert);
                                break;

                            case Yodo1AdConst.ADVERT_EVENT_CLICK:
                                Yodo1Analytics.onEvent("BannerAdShowChannel", advert, "click");

                                callback.onEvent(Yodo1AdConst.ADVERT_EVENT_CLICK, advert);
                                break;
                        }
                    }

                    @Override
                    public void onAdError(int code, String msg, String advert) {
                        YLog.d(TAG + "Show [" + advert + "] banner ad failed, ErrorCode: " + code + ", ErrorMessage: " + msg);

                        Yodo1Analytics.onEvent("BannerAdShowChannel", advert, "fail");
                        // The adapter's own error code is replaced by 0 before forwarding, so the
                        // collector in ShowBanner records 0 rather than the network's code.
                        callback.onAdError(0, msg, advert);
                    }
                }));
            }
        });
    }

    //Check whether the banner is preloaded
    public boolean bannerIsIsLoaded(String advertCode) {

        // True only for a registered adapter that reports a loaded banner. An unknown code gives
        // false rather than an error.
        final AdapterAdvertBase adapter = Yodo1AdvertAdapterFactory.getInstance().getAdapters().get(advertCode);

        if (adapter != null && adapter.hasLoadBanner()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * The variants ending in 1 set the dismiss flag first, so the rotation stops at its next tick.
     * RemoveBanner and HideBanner alone affect only what is shown now.
     */
    public void RemoveBanner1(Activity activity) {

        isDismissBanner = true;
        RemoveBanner(activity);
    }

    public void HideBanner1(Activity activity) {
        isDismissBanner = true;
        HideBanner(activity);
    }

    //移除所有Banner广告
    public void RemoveBanner(Activity activity) {
        // Calls removeBanner on every listed network's adapter directly on the calling thread;
        // unlike the show paths, nothing is posted to the UI thread.
        YLog.d(TAG + "removeBannerAd call ...");

        for (int i = 0; i < playlist_banner.size(); i++) {
            String advertCode = playlist_banner.get(i);

            AdapterAdvertBase adapter = Yodo1AdvertAdapterFactory.getInstance().getAdapters().get(advertCode);
            if (adapter != null) {
                adapter.removeBanner(activity);
            }
        }
    }

    /**
     * Called from ShowBanner and from each rotation step, so every network's banner is hidden
     * before the next one is shown.
     */
    public void HideBanner(Activity activity) {
        YLog.d(TAG + "HideBanner call ...");

        for (int i = 0; i < playlist_banner.size(); i++) {
            String advertCode = playlist_banner.get(i);

            AdapterAdvertBase adapter = Yodo1AdvertAdapterFactory.getInstance().getAdapters().get(advertCode);
            if (adapter != null) {
                adapter.hideBanner(activity);
            }
        }
    }

    /**
     * Uses the same chain shape as showInterstitialAd. The position and size are passed unchanged
     * to each adapter tried.
     */
    public boolean showNativeAd(final Activity activity, final float px, final float py, final float pw, final float ph, final NativeCallback callback) {
        YLog.d(TAG + "showNative call ...");
        Yodo1Analytics.onEvent("NativeAdShow", "", "");


        if (!Yodo1NetWorkUtils.isNetworkConnected(activity)) {
            YLog.v(TAG + "Show native ad failed, the network is unavailable.");

            Yodo1Analytics.onEvent("NativeAdShow", "", "fail");
            callback.onNativeShowFailed(AdErrorCode.ADVERT_ERROR_NETWORK);
            return false;
        }

        if (playlist_native.size() == 0) {

            YLog.v(TAG + "Show native ad failed, native ad list is null.");
            Yodo1Analytics.onEvent("NativeAdShow", "", "fail");

            callback.onNativeShowFailed(AdErrorCode.ADVERT_ERROR_NO_ADLIST);
            return false;
        }

        // 判断展示间隔是否完成
        long interval = YOnlineConfigUtils.getNativeAdvertInterstitial();
        // showtimes_native starts at 0 and moves only on a native display event, so the first call
        // passes and failed shows do not restart the gap.
        if ((System.currentTimeMillis() - showtimes_native) < interval) {

            YLog.v("Show native ad failed, ad interval not completed.");
            Yodo1Analytics.onEvent("NativeAdShow", "", "fail");

            callback.onNativeShowFailed(AdErrorCode.ADVERT_ERROR_MISS_INTERVAL);
            return false;
        }
        final String advertCode = playlist_native.get(0);
        YLog.d(TAG + "The native ads list: " + playlist_native.toString() + ", first ad code: " + advertCode);
        showNativeByChannel(activity, advertCode, px, py, pw, ph, new Yodo1AdCallback() {
            private int index = 0;
            private boolean isFinish = false;

            @Override
            public void onEvent(int code, final String advert) {
                YLog.d("showNativeAd onEvent, event code: " + code + ", advert code: " + advert);
                switch (code) {

                    case Yodo1AdConst.ADVERT_EVENT_CLICK:
                        sendMsg(activity, "Click", advert);
                        callback.onNativeClicked();
                        Yodo1Analytics.onEvent("NativeAdShow", "", "click");
                        break;
                    case Yodo1AdConst.ADVERT_EVENT_CLOSE:
                        sendMsg(activity, "Close", advert);
                        callback.onNativeClosed();
                        Yodo1Analytics.onEvent("NativeAdShow", "", "close");
                        break;
                    case Yodo1AdConst.ADVERT_EVENT_DISPLAY:
                        showtimes_native = System.currentTimeMillis();
                        callback.onNativeShow();
                        YLog.d(TAG + "Display [" + advert + "] native(\u539f\u751f\u5e7f\u544a) ad successfully");
                        sendMsg(activity, "DisPlay", advert);
                        break;

                }
            }

            @Override
            public void onAdError(int code, String msg, String advert) {

                sendMsg(activity, "ShowFailed", advert);
                // 处理失败

                // 判断是否还有备用广告可使用
                if (index < playlist_native.size() - 1) {
                    // The fallback passes the same coordinates and size to the next network.
                    index++;

                    String advertCode = playlist_native.get(index);

                    YLog.d(TAG + "Show [" + advert + "] native(\u539f\u751f\u5e7f\u544a) ad failed, will try to play [" + advertCode + "] native ad.");

                    showNativeByChannel(activity, advertCode, px, py, pw, ph, this);
                } else {

                    YLog.i(TAG + "No cached native ads successfully");

                    Yodo1Analytics.onEvent("NativeAdShowChannel", "", "fail");

                    if (callback != null) {
                        callback.onNativeShowFailed(AdErrorCode.ADVERT_ERROR_LOADED_FAILED);
                    }
                }
            }
        });
        return true;
    }

    private void showNativeByChannel(final Activity activity, final String advertCode, final float px, final float py, final float pw, final float ph, final Yodo1AdCallback callback) {
        final AdapterAdvertBase adapter = Yodo1AdvertAdapterFactory.getInstance().getAdapters().get(advertCode);
        if (adapter == null) {
            YLog.d(TAG + "Try to show [" + advertCode + "] native ad failed, the network adapter is not exist.");
            // Native errors are forwarded with code 2, both here and for adapter errors, so the
            // network's own code is not passed up.
            callback.onAdError(2, "the network adapter is not exist", advertCode);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Yodo1Analytics.onEvent("NativeAdShowChannel", advertCode, "");

                adapter.showNativeAdvert(activity, px, py, pw, ph, new Yodo1AdCallback() {
                    @Override
                    public void onEvent(int code, String advert) {

                        YLog.d(TAG + "showNativeByChannel onEvent, event code: " + code + ", ad code: " + advert);
                        switch (code) {
                            // On close, the event is forwarded first, then showEnd counts the
                            // play, then the same adapter is reloaded. Displays are forwarded but
                            // not counted.
                            case Yodo1AdConst.ADVERT_EVENT_CLOSE:

                                Yodo1Analytics.onEvent("NativeAdShowResultChannel", advert, "close");
                                callback.onEvent(Yodo1AdConst.ADVERT_EVENT_CLOSE, advert);
                                showEnd(AdvertType.Native, advert);
                                // 重新加载该Native广告
                                reloadNativeAdvert(adapter, activity, advert);
                                break;

                            case Yodo1AdConst.ADVERT_EVENT_CLICK:

                                Yodo1Analytics.onEvent("NativeAdShowResultChannel", advert, "click");
                                callback.onEvent(Yodo1AdConst.ADVERT_EVENT_CLICK, advert);
                                break;

                            case Yodo1AdConst.ADVERT_EVENT_DISPLAY:
                                callback.onEvent(Yodo1AdConst.ADVERT_EVENT_DISPLAY, advert);
                                break;
                        }

                    }

                    @Override
                    public void onAdError(int code, String msg, String advert) {
                        YLog.d(TAG + "Show [" + advert + "] native(\u539f\u751f\u5e7f\u544a) ad failed, ErrorCode: " + code + ", ErrorMessage: " + msg);

                        Yodo1Analytics.onEvent("NativeAdShowResultChannel", advert, "fail");

                        callback.onAdError(2, msg, advert);
                        // 重新加载该Native广告
                        reloadNativeAdvert(adapter, activity, advert);
                    }
                });
            }
        });
    }

    /**
     * Returns true when any listed network reports a loaded native ad, and requests a reload for
     * each one that does not. A missing adapter is skipped without a log line, and there is no
     * network check.
     */
    public boolean nativeAdIsLoaded(Activity activity) {
        boolean isLoaded = false;

        if (playlist_native.size() == 0) {
            YLog.v(TAG + "No cached native ads, ad list is empty.");
            return isLoaded;
        }

        for (int i = 0; i < playlist_native.size(); i++) {
            String advertCode = playlist_native.get(i);

            AdapterAdvertBase adapter = Yodo1AdvertAdapterFactory.getInstance().getAdapters().get(advertCode);
            if (adapter != null) {
                if (adapter.nativeAdvertIsLoaded(activity)) {
                    YLog.d(TAG + "[" + advertCode + "] native(\u539f\u751f\u5e7f\u544a) ad has been loaded, don't need to reload it again.");
                    isLoaded = true;
                } else {
                    YLog.d(TAG + "[" + advertCode + "] native(\u539f\u751f\u5e7f\u544a) ad preloading failed, will reload it again.");

                    reloadNativeAdvert(adapter, activity, advertCode);
                }
            }
        }

        return isLoaded;
    }

    public void reloadNativeAdvert(final AdapterAdvertBase adapterBase, final Activity activity, final String advertCode) {

        // Unlike the interstitial and video reloads, this one has no network check and no
        // already-loaded check, so every call asks the adapter to load. The start event reuses the
        // result event name with an empty result.
        Yodo1Analytics.onEvent("NativeAdReloadResultChannel", advertCode, "");

        YLog.d(TAG + "reloadNativeAdvert: " + advertCode);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapterBase.reloadNativeAdvert(activity, new Yodo1ReloadCallback() {
                    @Override
                    public void onReloadSuccess(String advert) {

                        YLog.d(TAG + "Load [" + advert + "] native ad successfully");
                        Yodo1Analytics.onEvent("NativeAdReloadResultChannel", advert, "success");

                    }

                    @Override
                    public void onReloadFailed(int errorCode, int code, String msg, String advert) {

                        YLog.d(TAG + "Load [" + advert + "] native ad failed, ErrorCode: " + code + ", ErrorMessage: " + msg);

                        Yodo1Analytics.onEvent("NativeAdReloadResultChannel", advert, "fail");

                        Yodo1ErrorUpdataHelper.getInstance().ErrorCollection(activity, advert, errorCode, code, msg, AdvertType.Native);
                    }
                });
            }
        });
    }

    /**
     * Removal is requested on the calling thread for every listed network, whether or not it is
     * showing.
     */
    public void removeNativeAd(Activity activity) {
        for (int i = 0; i < playlist_native.size(); i++) {
            String advertCode = playlist_native.get(i);
            AdapterAdvertBase adapter = Yodo1AdvertAdapterFactory.getInstance().getAdapters().get(advertCode);
            if (adapter != null) {
                adapter.removeNativeAdvert(activity);
            }
        }
    }

    private void initSplashAds(Context activity) {
        // Runs from onCreateApplication. A switched-off splash leaves playlist_splash empty, so
        // showSplashAd fails with the no-ad-list error.
        if (!YOnlineConfigUtils.isTrunOnYodo1Ads(Yodo1OnlineConfigAgent.AdvertType.Platform_SplashAd)) {
            YLog.d(TAG + "Init splash ad failed, the switch is trun off.");
            return;
        }
        List<AdsConfigEntity> adList = Yodo1OnlineConfigAgent.getAdsControl(Yodo1OnlineConfigAgent.AdvertType.Platform_SplashAd);
        // 删除本地未集成的广告平台
        for (int i = adList.size() - 1; i >= 0; i--) {
            // The loop walks backwards so that removing index i does not shift entries still to be
            // visited.
            String advertCode = adList.get(i).getAdvertCode();
            AdapterAdvertBase adapter = Yodo1AdvertAdapterFactory.getInstance().getAdapters().get(advertCode);
            if (adapter == null) {
                adList.remove(i);
            }
        }
        if (adList.size() == 0) {
            YLog.d(TAG + "Init splash ad failed, SplashAdControl is empty.");
            return;
        }

        // The stored launch count is incremented and written back before the threshold check, so
        // every launch that gets this far is counted.
        int save_time = Yodo1SharedPreferences.getInt(activity, "Platform_SplashAdShowFirstTimes") + 1;
        // Integer.valueOf below throws NumberFormatException if the config value is not an integer
        // string.
        String showFirstTime = Yodo1OnlineConfig.getInstance().getConfigParam("Platform_SplashAdShowFirstTimes", "1");
        int time = Integer.valueOf(showFirstTime);
        Yodo1SharedPreferences.put(activity, "Platform_SplashAdShowFirstTimes", save_time);

        // Example with a threshold of 3: launches 1 and 2 give save_time 1 and 2, both below 3,
        // and return with an empty list; launch 3 gives 3 and proceeds. With a threshold of 1, the
        // first launch already proceeds.
        if (time > save_time) {
            YLog.d(TAG + "\u7b2c" + time + "\u6b21\u542f\u52a8\u5f00\u59cb\u5c55\u793a\u5f00\u5c4f\u5e7f\u544a");
            return;
        }

        List<String> priorityList = new ArrayList<String>();
        List<String> behindList = new ArrayList<String>();

        // 获取已展示总次数
        showAllTimes_splash = Yodo1SharedPreferences.getInt(activity, "Platform_SplashAdShowAllTimes");
        // The sum of the integer ratios is the denominator for each network's target share. Each
        // ratio must parse as an int here, unlike the float ratios in initAdvertList.
        int splash_total = 0;
        for (int i = 0; i < adList.size(); i++) {
            int showTimes = Integer.valueOf(adList.get(i).getRatio());
            splash_total += showTimes;
        }
        for (int i = 0; i < adList.size(); i++) {
            // With no recorded displays, every network goes to the priority list in config order.
            if (showAllTimes_splash == 0) {
                priorityList.add(adList.get(i).getAdvertCode());
            } else {
                String adCode = adList.get(i).getAdvertCode();
                int showTimes_local = Yodo1SharedPreferences.getInt(activity, adList.get(i).getAdvertCode().toLowerCase());
                // Example: ratios A=2 and B=1 give targets 0.667 and 0.333. With 4 total displays,
                // A shown 3 times (0.75) and B once (0.25), A goes behind and B goes to priority,
                // giving [B, A]. A tie goes behind.
                float ratio_local = (float) showTimes_local / showAllTimes_splash;

                int showTimes_online = Integer.valueOf(adList.get(i).getRatio());
                float ratio_online = (float) showTimes_online / splash_total;
                if (ratio_local < ratio_online) {
                    priorityList.add(adCode);
                } else {
                    behindList.add(adCode);
                }
            }
        }
        // Priority networks come first, and each group keeps config order. Entries are appended to
        // whatever playlist_splash already holds.
        playlist_splash.addAll(priorityList);
        playlist_splash.addAll(behindList);

        YLog.d(TAG + "The Splash ads list: " + playlist_splash.toString());
    }

    public boolean showSplashAd(final Activity activity, final SplashCallback callback) {

        YLog.d(TAG + "showSplashAd call ...");

        // Splash has no network check; only an empty list fails up front. callback is used without
        // a null check on every failure path.
        if (playlist_splash.size() == 0) {
            YLog.v(TAG + "Show splash ads is failed, ad list is empty.");
            callback.onSplashShowFailed(AdErrorCode.ADVERT_ERROR_NO_ADLIST);
            return false;
        }
        final String advertCode = playlist_splash.get(0);

        YLog.d(TAG + "showSplashAdByChannel: " + advertCode);
        showSplashAdByChannel(activity, advertCode, new Yodo1AdCallback() {
            private int index = 0;

            @Override
            public void onEvent(int code, String advert) {

                switch (code) {
                    case Yodo1AdConst.ADVERT_EVENT_CLICK:
                        callback.onSplashClicked();
                        break;
                    case Yodo1AdConst.ADVERT_EVENT_CLOSE:
                        callback.onSplashClosed();
                        break;
                    case Yodo1AdConst.ADVERT_EVENT_DISPLAY:
                        YLog.d(TAG + "Show [" + advert + "] Splash ad successfully");
                        callback.onSplashShow();
                        // 保存启动开屏广告的次数
                        int showTimes_local = Yodo1SharedPreferences.getInt(activity, advert.toLowerCase());
                        // Per-network counts are stored under the lowercased code, the same key
                        // initSplashAds reads, so the next launch's ordering reflects this
                        // display.
                        Yodo1SharedPreferences.put(activity, advert.toLowerCase(), showTimes_local + 1);
                        // The total is written as the value read at init plus one, so a second
                        // display in the same process writes the same total again.
                        Yodo1SharedPreferences.put(activity, "Platform_SplashAdShowAllTimes", showAllTimes_splash + 1);
                        break;
                }
            }

            @Override
            public void onAdError(int code, String msg, String advert) {
                // 处理失败
                Yodo1ErrorUpdataHelper.getInstance().ErrorCollection(activity, advert, code, 0, msg, AdvertType.Splash);
                // 判断是否还有备用广告可使用
                if (index < playlist_splash.size() - 1) {
                    // Fallback works as in the other formats. The final failure goes to the
                    // callback without an analytics event.
                    index++;
                    String advertCode = playlist_splash.get(index);

                    YLog.d(TAG + "Show [" + advert + "] Splash ad failed, will try to play [" + advertCode + "] interstitial ad.");

                    showSplashAdByChannel(activity, advertCode, this);
                } else {

                    YLog.d(TAG + "Show all Splash ads failed...");

                    callback.onSplashShowFailed(AdErrorCode.ADVERT_ERROR_LOADED_FAILED);
                }
            }
        });

        return true;
    }

    private void showSplashAdByChannel(final Activity activity, final String advertCode, final Yodo1AdCallback callback) {

        YLog.d(TAG + "showInterstitialAdByChannel call ...");
        final AdapterAdvertBase adapter = Yodo1AdvertAdapterFactory.getInstance().getAdapters().get(advertCode);
        // As in the other channel helpers, a missing adapter reports error 11 synchronously, so
        // the caller moves on to the next splash code.
        if (adapter == null) {
            YLog.d(TAG + "Try to show [" + advertCode + "] splash ad failed, the network adapter is not exist.");
            callback.onAdError(11, "the network adapter is not exist", advertCode);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.showSplashAdvert(activity, new Yodo1AdCallback() {
                    @Override
                    public void onEvent(int code, String advert) {

                        YLog.d(TAG + "showSplashAdByChannel onEvent, event code: " + code + ", ad code: " + advert);
                        callback.onEvent(code, advert);
                    }

                    @Override
                    public void onAdError(int code, String msg, String advert) {
                        YLog.d(TAG + "Show [" + advert + "] splash ad failed, ErrorCode " + code + ", ErrorMessage: " + msg);
                        callback.onAdError(code, msg, advert);
                    }
                });

            }
        });
    }

    /**
     * Counts one completed play of one network for one format, then rebuilds that format's
     * playlist. Splash is not handled here.
     */
    private void showEnd(AdvertType advertType, String adCode) {

        YLog.d(TAG + "showEnd call ...");
        // The incoming code is lowercased before matching, and the match against each bean's
        // stored code is exact. Only beans whose code is stored in lower case are counted, but the
        // format's total counter rises regardless.
        adCode = adCode.toLowerCase();
        if (advertType == AdvertType.Interstitial) {
            playtimes_interstitial++;

            YLog.d(TAG + "Interstitial\u603b\u5171\u64ad\u653e\u4e86" + playtimes_interstitial + "\u6b21");

            for (int i = 0; i < adverts_interstitial.size(); i++) {

                // A bean with an empty or null code is skipped before the comparison.
                if (!TextUtils.isEmpty(adverts_interstitial.get(i).advertCode)) {
                    if (adverts_interstitial.get(i).advertCode.equals(adCode)) {
                        adverts_interstitial.get(i).played++;

                        YLog.d(TAG + "\u5f53\u524d[" + adCode + "]\u64ad\u653e\u4e86" + adverts_interstitial.get(i).played + "\u6b21");
                    }
                }

            }
            sortAdvert(adverts_interstitial, playlist_interstitial, playtimes_interstitial);

        } else if (advertType == AdvertType.Video) {
            playtimes_video++;

            YLog.d(TAG + "Video\u603b\u5171\u64ad\u653e\u4e86" + playtimes_video + "\u6b21");

            for (int i = 0; i < adverts_video.size(); i++) {
                // 跳过advertCode为空的项
                if (!TextUtils.isEmpty(adverts_video.get(i).advertCode)) {
                    if (adverts_video.get(i).advertCode.equals(adCode)) {
                        adverts_video.get(i).played++;

                        YLog.d(TAG + "\u5f53\u524d[" + adCode + "]\u64ad\u653e\u4e86" + adverts_video.get(i).played + "\u6b21");
                    }
                }
            }
            sortAdvert(adverts_video, playlist_video, playtimes_video);

        } else if (advertType == AdvertType.Banner) {
            playtimes_banner++;

            YLog.d(TAG + "Banner\u603b\u5171\u64ad\u653e\u4e86" + playtimes_banner + "\u6b21");

            for (int i = 0; i < adverts_banner.size(); i++) {
                if (adverts_banner.get(i).advertCode.equals(adCode)) {
                    adverts_banner.get(i).played++;

                    YLog.d(TAG + "\u5f53\u524d[" + adCode + "]\u64ad\u653e\u4e86" + adverts_banner.get(i).played + "\u6b21");
                }
            }
            sortAdvert(adverts_banner, playlist_banner, playtimes_banner);
        } else if (advertType == AdvertType.Native) {
            playtimes_native++;

            YLog.d(TAG + "Native\u603b\u5171\u64ad\u653e\u4e86" + playtimes_native + "\u6b21");
            for (int i = 0; i < adverts_native.size(); i++) {
                if (adverts_native.get(i).advertCode.equals(adCode)) {
                    adverts_native.get(i).played++;

                    YLog.d(TAG + "\u5f53\u524d[" + adCode + "]\u64ad\u653e\u4e86" + adverts_native.get(i).played + "\u6b21");
                }
            }
            sortAdvert(adverts_native, playlist_native, playtimes_native);
        }
    }

    /**
     * Rebuilds playList in place from the beans. Networks at their cap are dropped, zero-share
     * networks go first, then networks below their target share, then those at or above it, each
     * group in bean order. The caller's list is cleared and refilled, so the field keeps the same
     * object.
     */
    private void sortAdvert(ArrayList<AdvertBean> advertsLst, ArrayList<String> playList, int playtimes) {

        YLog.d(TAG + "sortAdvert call ...");

        if (playList != null) {
            playList.clear();
        } else {
            playList = new ArrayList<String>();
        }
        
        List<String> overAdvert = new ArrayList<String>();
        List<String> overMaxAdvert = new ArrayList<String>();
        List<Yodo1AdvertHelper.AdvertBean> fixAdvert = new ArrayList<Yodo1AdvertHelper.AdvertBean>();

        for (int i = 0; i < advertsLst.size(); i++) {
            AdvertBean bean = advertsLst.get(i);
            YLog.d(TAG + bean.advertCode + "   \u64ad\u653e\u6b21\u6570\u4e3a : " + bean.played);
            YLog.d(TAG + bean.advertCode + "   \u6700\u5927\u64ad\u653e\u6b21\u6570\u4e3a : " + bean.maxPlayeTimes);
            // A maxPlayeTimes of -1 means no cap. Otherwise a network whose played count is at or
            // above the cap is left out of the playlist. Since played is never lowered in this
            // class, it stays out for the rest of the process.
            if (bean.maxPlayeTimes != -1) {
                if (bean.played >= bean.maxPlayeTimes) {
                    overMaxAdvert.add(bean.advertCode);
                    YLog.d(TAG + bean.advertCode + " " + "\u5df2\u64ad\u653e\u81f3\u6700\u5927\u64ad\u653e\u6b21\u6570" + "  \u64ad\u653e\u6b21\u6570\u4e3a : " + bean.maxPlayeTimes);
                    continue;
                }
            }

            // A zero share goes straight into the front group. A share of -1 goes to the ranked
            // group, where no played share of 0 or more is below -1, so it always lands in the
            // trailing group.
            if (bean.percentage == 0) {
                playList.add(bean.advertCode);
                YLog.d(TAG + bean.advertCode + " " + "\u653e\u5165\u5bf9\u9996 ");
            } else {
                YLog.d(TAG + bean.advertCode + " " + "\u9700\u8fdb\u5165\u6392\u5e8f\u961f\u5217 ");

                fixAdvert.add(bean);
            }
        }

        for (int i = 0; i < fixAdvert.size(); i++) {
            AdvertBean bean = fixAdvert.get(i);

            // playtimes comes from showEnd after it was incremented, so it is at least 1 here.
            float percentage_played = (float) bean.played / playtimes;
            YLog.d(TAG + bean.advertCode + " " + "percentage_played : " + percentage_played);
            YLog.d(TAG + bean.advertCode + " " + "bean.percentage : " + bean.percentage);
            // Example with shares A=0.75 and B=0.25 after one play of A: A has 1/1 = 1.0, not
            // below 0.75, so it goes to the end. B has 0/1 = 0 < 0.25, so the list becomes [B, A].
            if (percentage_played < bean.percentage) {
                playList.add(bean.advertCode);
            } else {
                overAdvert.add(bean.advertCode);
            }
        }

        if (overAdvert.size() > 0) {
            playList.addAll(overAdvert);
        }
        if (overMaxAdvert.size() > 0) {
            YLog.d(TAG + "\u8d85\u8fc7\u6700\u5927\u64ad\u653e\u6b21\u6570\u7684\u5e7f\u544a\u5217\u8868 : " + overMaxAdvert.toString());
        }

        YLog.d(TAG + "\u6392\u5e8f\u540e" + " playList : " + playList.toString());
    }

    /**
     * Builds one format's beans and playlist from online config, appending to the field lists
     * chosen by the switch. loadAdvertPlayList calls it once per format.
     */
    private void initAdvertList(Context context, Yodo1OnlineConfigAgent.AdvertType advertType) {

        YLog.d(TAG + "initAdvertList call ...");
        // 判断广告平台是否开启
        if (!YOnlineConfigUtils.isTrunOnYodo1Ads(advertType)) {
            YLog.v(TAG + "Initialize " + (advertType + "").replace("Platform_", "") + " failed, the switch is turn off.");
            return;
        }

        List<AdsConfigEntity> adList = Yodo1OnlineConfigAgent.getAdsControl(advertType);
        // 删除本地未集成的广告平台
        for (int i = adList.size() - 1; i >= 0; i--) {
            // Codes without a registered adapter are removed, so the playlist, the beans and the
            // share total cover only networks the factory knows.
            String advertCode = adList.get(i).getAdvertCode();
            AdapterAdvertBase adapter = Yodo1AdvertAdapterFactory.getInstance().getAdapters().get(advertCode);
            if (adapter == null) {
                adList.remove(i);
            }
        }

        // Local aliases for the field lists; every add below changes the helper's own lists.
        ArrayList<AdvertBean> advertsLst = null;
        ArrayList<String> playList = null;
        switch (advertType) {
            case Platform_InterstitialAd:
                advertsLst = adverts_interstitial;
                playList = playlist_interstitial;
                break;
            case Platform_VideoAd:
                advertsLst = adverts_video;
                playList = playlist_video;
                break;
            case Platform_BannerAd:
                advertsLst = adverts_banner;
                playList = playlist_banner;
                break;

            case Platform_NativeAd:
                advertsLst = adverts_native;
                playList = playlist_native;
                break;
            default:
                YLog.v(TAG + "\u521d\u59cb\u5316\u64ad\u653e\u5217\u8868\u5f02\u5e38\uff0c \u4f20\u5165\u7684AdvertType\u4e0d\u6b63\u786e, advertType: " + advertType);
                return;
        }

        // 如果是测试模式，initlist只传Yodo1广告
        if (YOnlineConfigUtils.isTestModule(context) && YOnlineConfigUtils.isEmptyTestAdList()) {
            // In test mode with an empty test ad list, the format gets a single fixed code with no
            // cap and a share left at 0, so sortAdvert keeps it at the front.
            AdvertBean bean = new AdvertBean();

            bean.advertCode = "drateno";
            bean.weight = 1;
            bean.maxPlayeTimes = -1;
            playList.add(bean.advertCode);

            YLog.d(TAG + "\u521d\u59cb\u5316 Test Mode [" + advertType + "]\u64ad\u653e\u5217\u8868\uff1a" + playList.toString());
            advertsLst.add(bean);
            return;
        }

        // Empty ratios and "-1" are left out of the total, so shares are computed over the
        // networks that carry a ratio. Example: "3", "1" and "-1" give a total of 4 and shares of
        // 0.75, 0.25 and -1.
        float total = 0;
        for (int i = 0; i < adList.size(); i++) {
            String ratio = adList.get(i).getRatio();
            if (TextUtils.isEmpty(ratio) == false && ratio.equals("-1") == false) {
                total += Float.valueOf(ratio);
            }
        }
        for (int i = 0; i < adList.size(); i++) {
            AdvertBean bean = new AdvertBean();
            bean.advertCode = adList.get(i).getAdvertCode();
            // weight records the 1-based config position.
            bean.weight = i + 1;
            bean.maxPlayeTimes = Integer.valueOf(adList.get(i).getMaxShowTimes());

            // The ratio is parsed again here. A ratio of -1 keeps a share of -1, which sortAdvert
            // places after all ranked networks.
            float ratio = Float.valueOf(adList.get(i).getRatio());
            if (ratio != -1) {
                bean.percentage = ratio / total;

                YLog.d(TAG + "ratio: " + ratio + ", total: " + total);
            } else {
                bean.percentage = -1;
            }

            YLog.d(TAG + "bean: " + bean.advertCode + ", percentage: " + bean.percentage);

            advertsLst.add(bean);
            // Reading back advertsLst.get(i) returns this bean only because the list starts empty
            // on the single call for each format.
            playList.add(advertsLst.get(i).advertCode);

            YLog.d(TAG + "\u521d\u59cb\u5316[" + advertType + "]\u64ad\u653e\u5217\u8868, \u5e8f\u5217" + (i + 1) + ":" + playList.get(i));
        }

        YLog.d(TAG + "\u521d\u59cb\u5316[" + advertType + "]\u64ad\u653e\u5217\u8868\uff1a" + playList.toString());
    }


    /**
     * Per-network state for one format: the configured share and cap, plus a running count of
     * completed plays. It is an inner, non-static class, so each instance holds a reference to the
     * helper.
     */
    public class AdvertBean {
        /**
         * The network code as configured. showEnd matches it exactly against the lowercased code
         * from the event.
         */
        public String advertCode;
        public int weight;
        /**
         * Target fraction of that format's plays: the ratio divided by the sum of ratios, -1 when
         * the ratio is -1, or 0 when never set.
         */
        public float percentage;
        /**
         * Completed plays counted by showEnd. sortAdvert compares it with maxPlayeTimes and
         * divides it by the format's play total.
         */
        public int played = 0;
        /**
         * Parsed from config; -1 disables the cap.
         */
        public int maxPlayeTimes;
    }

    // 目前不做任何处理
    private void sendMsg(Context context, String event, String advertCode) {
    }

}
