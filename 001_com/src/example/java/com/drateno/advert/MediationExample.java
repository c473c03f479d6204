package com.drateno.advert;

import static com.drateno.SdkTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.drateno.SdkTestSupport;
import com.drateno.advert.banner.Yodo1BannerAlign;
import com.drateno.advert.helper.Yodo1AdvertHelper;
import com.drateno.advert.open.Yodo1Advert;
import com.drateno.onlineconfig.Yodo1OnlineConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.Backend;

/**
 * The example: what a game does with the mediation on its first launch, under Robolectric with
 * the stand-in backend and ad networks. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationExample {

    private Activity activity;

    /** Presses Close on the ad that shows, if one does. */
    private void pressClose() {
        ViewGroup ad = SdkTestSupport.shownAd(activity);
        if (ad != null) {
            System.out.println("showing: " + SdkTestSupport.label(ad) + ", pressing Close");
            SdkTestSupport.close(ad);
        }
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void run() throws Exception {
        Backend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkTestSupport.connect(activity, ConnectivityManager.TYPE_WIFI);
        SdkTestSupport.AdCallbacks callbacks = new SdkTestSupport.AdCallbacks();
        final Yodo1AdvertHelper ads = Yodo1AdvertHelper.getInstance();

        // the game's Application
        Yodo1OnlineConfig.getInstance().initConfig(activity.getApplication());
        ads.onCreateApplication(activity.getApplication());
        // the game's main Activity
        Yodo1Advert.getPrivacy().setHasUserConsent(true);
        ads.init(activity, "demo_app_key");
        await(() -> ads.interstitialAdIsLoaded(activity) ? true : null);
        System.out.println("interstitialAdIsLoaded = true, videoAdIsLoaded = " + ads.videoAdIsLoaded(activity)
                + ", nativeAdIsLoaded = " + ads.nativeAdIsLoaded(activity));

        System.out.println("showInterstitialAd returned " + ads.showInterstitialAd(activity, callbacks));
        pressClose();

        System.out.println("showVideoAd returned " + ads.showVideoAd(activity, callbacks));
        idleFor(3000);
        pressClose();
        idleFor(500);

        ads.SetBannerAlign(activity, Yodo1BannerAlign.BannerAlignHorizontalCenter | Yodo1BannerAlign.BannerAlignBottom);
        ads.ShowBanner(activity, callbacks);
        pressClose();
        ads.HideBanner1(activity);
        ads.RemoveBanner1(activity);

        System.out.println("showNativeAd returned " + ads.showNativeAd(activity, 0, 400, 600, 200, callbacks));
        pressClose();
        ads.removeNativeAd(activity);

        // the splash list is built from the config cached by an earlier launch, which this first one has not
        System.out.println("showSplashAd returned " + ads.showSplashAd(activity, callbacks));
    }
}
