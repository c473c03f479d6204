/*
 * Example run of the Unity bridge under Robolectric, making in turn each call a Unity game makes
 * and printing the results instead of asserting them. Init results reach Unity as messages, so the
 * run waits on UnityPlayer.messages after each of the three init forms: app id alone, app id with
 * channel, then with a JSON config string. After the ad calls, the service that the successful
 * init started is created and started by hand, and the statistics lines it stored are printed.
 */
package com.melsatix.ad.sdk.unity;

import android.app.Activity;
import android.content.Intent;

import com.melsatix.ad.sdk.service.AdProxyService;
import com.melsatix.ad.sdk.util.KsyunFileUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example: what a Unity game does with the bridge, under Robolectric with the stand-ins for
 * Unity and the ad platform's plugin. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeExample {

    /** Waits until Unity has received n messages in all. */
    private static void awaitMessages(int n) throws InterruptedException {
        // Polls up to 500 times with 20 ms sleeps, about 10 seconds, and returns without failing
        // if fewer messages came.
        for (int i = 0; i < 500 && UnityPlayer.messages.size() < n; i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void run() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        // The SDK's own tests expect this app id to be refused with 1009, so the first message
        // here reports a failure.
        KsyunAdSdkUnityMethods.init("no_such_app");
        awaitMessages(1);
        KsyunAdSdkUnityMethods.init("demo_app", "channel_1");
        awaitMessages(2);
        // The third form passes the config as one JSON string.
        KsyunAdSdkUnityMethods.init("demo_app", "channel_1", "{\"KeyIsShowClose\":True,\"KeyCloseComingTime\":5,"
                + "\"KeySdkEnv\":1,\"KeyEnableSdkRequestPermission\":False}");
        awaitMessages(3);

        KsyunAdSdkUnityMethods.preloadAd();
        KsyunAdSdkUnityMethods.preloadAd("reward_001");
        System.out.println("hasAd(splash_001) = " + KsyunAdSdkUnityMethods.hasAd("splash_001"));
        System.out.println("hasLocalAd(splash_001) = " + KsyunAdSdkUnityMethods.hasLocalAd("splash_001"));
        KsyunAdSdkUnityMethods.showAd("splash_001");
        // showAd started an activity from Unity's current activity; the shadow's next started
        // intent shows which one and its extras.
        Intent shown = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        System.out.println("showAd(splash_001) started " + shown.getComponent().getShortClassName()
                + " with " + shown.getExtras());
        System.out.println("getSdKVersion() = " + KsyunAdSdkUnityMethods.getSdKVersion());
        KsyunAdSdkUnityMethods.clearCache();
        System.out.println("after clearCache: hasAd(splash_001) = " + KsyunAdSdkUnityMethods.hasAd("splash_001")
                + ", hasLocalAd(splash_001) = " + KsyunAdSdkUnityMethods.hasLocalAd("splash_001"));

        // Android starts the AdProxyService that a successful init asked for
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Start id 1, as the first start of the service.
        Robolectric.buildService(AdProxyService.class, service).create().startCommand(0, 1);
        for (String line : KsyunFileUtils.getStatisInfoData(UnityPlayer.currentActivity)) {
            System.out.println("statis_info: " + line);
        }
    }
}
