/*
 * Drives the Unity bridge's static methods under Robolectric and checks the strings they send to
 * Unity, which collect in UnityPlayer.messages. Before each test the list is emptied and
 * UnityPlayer gets a freshly set-up Activity. After each test the SDK is reset on that Activity,
 * so no init state carries into the next test. A message can land after the bridge call returns,
 * so awaitMessages polls the list before copying it. initAsksForPermissions re-inits a reset SDK
 * and reads the next Activity started from the current one.
 */
package com.melsatix.ad.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.melsatix.ad.sdk.KsyunAdSdk;
import com.melsatix.ad.sdk.ui.AdPermissionProxyActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KsyunAdSdkUnityMethodsTest {

    /**
     * The success message for demo_app, with its two slots in the plugin's order; the second init
     * below and every permission check expect exactly this.
     */
    private static final String SUCCESS = "KsyunAdGameObj.initSdkSuccess({\"adSlots\":[\"splash_001\",\"reward_001\"]})";

    @Before
    public void startGame() {
        UnityPlayer.messages.clear();
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void reset() {
        KsyunAdSdk.getInstance().resetSdk(UnityPlayer.currentActivity);
    }

    /** Waits for the count of messages Unity has received to reach n, and returns them. */
    private static List<String> awaitMessages(int n) throws InterruptedException {
        // Polls at most 500 times, 20 ms apart, for about 10 seconds, then returns whatever has
        // come; a shortfall then fails the caller's assertEquals and shows the received messages,
        // instead of hanging.
        for (int i = 0; i < 500 && UnityPlayer.messages.size() < n; i++) {
            Thread.sleep(20);
        }
        // Copies while holding the list's monitor, so the caller asserts on a snapshot that later
        // messages can't change.
        synchronized (UnityPlayer.messages) {
            return new ArrayList<>(UnityPlayer.messages);
        }
    }

    @Test
    public void initAndPreloadReachUnity() throws Exception {
        // An unknown app id fails with 1009 and echoes the id, yet the next init still succeeds;
        // the failure stays in the list, so the success is read at index 1 of two.
        KsyunAdSdkUnityMethods.init("no_such_app", "channel");
        assertEquals(Arrays.asList("KsyunAdGameObj.initSdkFailure({\"code\":1009,\"message\":\"app id is invalid: no_such_app\"})"),
                awaitMessages(1));
        KsyunAdSdkUnityMethods.init("demo_app");
        assertEquals(SUCCESS, awaitMessages(2).get(1));

        UnityPlayer.messages.clear();
        // The unnamed preload reports info success once, then one load per slot in slot order; the
        // unknown slot gets only failure 1010, with no info success.
        KsyunAdSdkUnityMethods.preloadAd();
        KsyunAdSdkUnityMethods.preloadAd("no_such_slot");
        assertEquals(Arrays.asList("KsyunAdGameObj.preloadAdInfoSuccess()",
                "KsyunAdGameObj.preloadAdLoaded(splash_001)", "KsyunAdGameObj.preloadAdLoaded(reward_001)",
                "KsyunAdGameObj.preloadAdInfoFailure({\"code\":1010,\"message\":\"ad slot id is invalid: no_such_slot\"})"),
                awaitMessages(4));
        assertTrue(KsyunAdSdkUnityMethods.hasAd("splash_001"));
        KsyunAdSdkUnityMethods.clearCache();
        assertEquals(false, KsyunAdSdkUnityMethods.hasLocalAd("splash_001"));
        assertEquals("1.0.5", KsyunAdSdkUnityMethods.getSdKVersion());
    }

    /** Inits through the three-argument bridge and tells whether the plugin asked for permissions. */
    private boolean initAsksForPermissions(String config) throws Exception {
        KsyunAdSdk.getInstance().resetSdk(UnityPlayer.currentActivity);
        UnityPlayer.messages.clear();
        KsyunAdSdkUnityMethods.init("demo_app", "channel", config);
        assertEquals(Arrays.asList(SUCCESS), awaitMessages(1));
        // Robolectric hands back the oldest Intent this Activity started and not yet read, or
        // null; only an Intent aimed at the permission proxy counts.
        Intent started = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        return started != null && AdPermissionProxyActivity.class.getName().equals(started.getComponent().getClassName());
    }

    @Test
    public void threeArgumentInitReadsTheConfigJson() throws Exception {
        // The flags are capitalised, unquoted True and False, and the bridge still reads them:
        // with the permission key True the proxy starts, with False it doesn't.
        assertTrue(initAsksForPermissions("{\"KeyIsShowClose\":True,\"KeyCloseComingTime\":3,\"KeySdkEnv\":0,"
                + "\"KeyEnableSdkRequestPermission\":True}"));
        assertEquals(false, initAsksForPermissions("{\"KeyIsShowClose\":False,\"KeyCloseComingTime\":3,\"KeySdkEnv\":0,"
                + "\"KeyEnableSdkRequestPermission\":False}"));
        // a missing key leaves the defaults, which ask for nothing
        assertEquals(false, initAsksForPermissions("{\"KeyIsShowClose\":True,\"KeyCloseComingTime\":3,"
                + "\"KeyEnableSdkRequestPermission\":True}"));
    }
}
