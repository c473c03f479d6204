package com.drateno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateno.advert.callback.BannerCallback;
import com.drateno.advert.callback.InterstitialCallback;
import com.drateno.advert.callback.NativeCallback;
import com.drateno.advert.callback.SplashCallback;
import com.drateno.advert.callback.VideoCallback;
import com.drateno.advert.entity.AdErrorCode;
import com.drateno.advert.factory.Yodo1AdvertAdapterFactory;
import com.drateno.advert.helper.Yodo1AdvertHelper;
import com.drateno.advert.open.Yodo1Advert;
import com.drateno.onlineconfig.Yodo1OnlineConfig;
import com.drateno.plugin.dmp.drateno.helper.Yodo1AnalyticsForDrateno;
import com.drateno.plugin.dmp.drateno.helper.Yodo1AnalyticsManage;
import com.drateno.plugin.dmp.drateno.open.Yodo1Analytics;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the 001_com tests share: a fresh start of the SDK's singletons in each test, and waiting
 * for answers that reach the main thread.
 */
public class SdkTestSupport {

    /** Sets a static field, as a new run of the app finds it. */
    public static void setStatic(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Forgets the online config of an earlier test. */
    public static void newOnlineConfig() throws Exception {
        setStatic(Yodo1OnlineConfig.class, "instance", null);
        setStatic(Yodo1OnlineConfig.class, "time", 0L);
        Yodo1OnlineConfig.getInstance().setBuildCode(Yodo1OnlineConfig.ENV_BUILD_PRODUCTION);
    }

    /** Forgets the analytics of an earlier test: its sessions, timers and upload time. */
    public static void newAnalytics() throws Exception {
        Yodo1AnalyticsManage.getInstance().closeUpdate();
        setStatic(Yodo1AnalyticsManage.class, "instance", null);
        setStatic(Yodo1AnalyticsManage.class, "helper", new Yodo1AnalyticsForDrateno());
        setStatic(Yodo1AnalyticsManage.class, "sessionid", "");
        setStatic(Yodo1Analytics.class, "manage", Yodo1AnalyticsManage.getInstance());
        fiveMinutesPass();
    }

    /** Clears the time of the last upload, which holds back another for five minutes. */
    public static void fiveMinutesPass() throws Exception {
        setStatic(Yodo1AnalyticsForDrateno.class, "uptime", 0L);
    }

    /** Puts the device on a connected network of the type, ConnectivityManager.TYPE_WIFI or TYPE_MOBILE. */
    public static void connect(Context context, int type) throws Exception {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        Field typeName = NetworkInfo.class.getDeclaredField("mTypeName");
        typeName.setAccessible(true);
        typeName.set(info, type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /** Forgets the mediation of an earlier test: its play lists, adapters and the game's settings. */
    public static Yodo1AdvertHelper newMediation() throws Exception {
        Constructor<Yodo1AdvertHelper> make = Yodo1AdvertHelper.class.getDeclaredConstructor();
        make.setAccessible(true);
        Class<?> holder = Class.forName(Yodo1AdvertHelper.class.getName() + "$SingletonHolder");
        setStatic(holder, "singleTon", make.newInstance());
        Yodo1AdvertAdapterFactory.getInstance().getAdapters().clear();
        Yodo1Advert.loadAdForTypeMobile = false;
        Yodo1Advert.getPrivacy().setHasUserConsent(false);
        return Yodo1AdvertHelper.getInstance();
    }

    /** Runs the main thread's messages until check gives a value, which it returns. */
    public static <T> T await(Callable<T> check) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Every mediation callback, in order, as "method" or "method(argument)"; each is printed too. */
    public static class AdCallbacks implements InterstitialCallback, VideoCallback, BannerCallback, NativeCallback, SplashCallback {
        public final List<String> events = new ArrayList<>();

        private void add(String event) {
            System.out.println("callback " + event);
            events.add(event);
        }

        public void onInterstitialShowFailed(AdErrorCode errorCode) { add("onInterstitialShowFailed(" + errorCode + ")"); }
        public void onInterstitialShowSucceeded() { add("onInterstitialShowSucceeded"); }
        public void onInterstitialClicked() { add("onInterstitialClicked"); }
        public void onInterstitialClosed() { add("onInterstitialClosed"); }
        public void onVideoShowFailed(AdErrorCode errorCode) { add("onVideoShowFailed(" + errorCode + ")"); }
        public void onVideoShow() { add("onVideoShow"); }
        public void onVideoClicked() { add("onVideoClicked"); }
        public void onVideoClosed(boolean isFinished) { add("onVideoClosed(" + isFinished + ")"); }
        public void onBannerShowFailed(AdErrorCode errorCode) { add("onBannerShowFailed(" + errorCode + ")"); }
        public void onBannerShow() { add("onBannerShow"); }
        public void onBannerClicked() { add("onBannerClicked"); }
        public void onBannerClosed() { add("onBannerClosed"); }
        public void onNativeShowFailed(AdErrorCode errorCode) { add("onNativeShowFailed(" + errorCode + ")"); }
        public void onNativeShow() { add("onNativeShow"); }
        public void onNativeClicked() { add("onNativeClicked"); }
        public void onNativeClosed() { add("onNativeClosed"); }
        public void onSplashShowFailed(AdErrorCode errorCode) { add("onSplashShowFailed(" + errorCode + ")"); }
        public void onSplashShow() { add("onSplashShow"); }
        public void onSplashClicked() { add("onSplashClicked"); }
        public void onSplashClosed() { add("onSplashClosed"); }
    }

    /** The ad view that a network shows on the activity last, or null. */
    public static ViewGroup shownAd(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        if (last instanceof RelativeLayout) {
            last = ((RelativeLayout) last).getChildAt(0);
        }
        return (ViewGroup) last;
    }

    /** The ad's label, "<network> <type> ad". */
    public static String label(ViewGroup ad) {
        return ((TextView) ad.getChildAt(0)).getText().toString();
    }

    /** Presses the ad's Close. */
    public static void close(ViewGroup ad) {
        ad.getChildAt(1).performClick();
    }
}
